/*
 * Re-acquires DRM licenses for downloaded content; the store-file deletion in deleteDrmStore is a
 * separate call that this class does not chain to rebuild. rebuild starts a chain of asynchronous
 * steps, each begun from the previous step's success callback. It reads downloads from the product
 * store, groups them by delivery capability id, sends one entitlement validation per group asking
 * for license tokens, and then acquires a license for each entitlement that has a token. All
 * methods are static and share no state. Errors at any step are only logged and end that branch.
 */
package app.tordavia.shared.util;

import android.content.Context;

import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.obmelia.drm.LicenseAcquirer;
import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;
import sdk.tordavia.common.interfaces.ILicenseAcquirer;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.productstore.ProductStoreException;
import sdk.tordavia.productstore.delegates.ProductStoreClientDelegate;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.ValidateEntitlements;
import sdk.tordavia.webservice.models.Entitlement;
import sdk.tordavia.webservice.util.WebServiceException;

public class ObmeLiaDrmRebuilder {

    /**
     * Logs the action and hands the deletion to CDDrmAgent; nothing is returned to the caller.
     */
    public static void deleteDrmStore(Context ctx)
    {
        CDLog.getLogger().log(Level.INFO, "Deleting Drm Store");
        CDDrmAgent.deletePlayReadyStoreFile(ctx);
    }

    /**
     * Returns as soon as the download query is queued; the rest of the work runs in callbacks, and
     * the caller gets no completion or error signal.
     */
    public static void rebuild(final Context ctx)
    {
        CDLog.getLogger().log(Level.INFO, "Rebuilding the DRM db");
        RetrieveDownloadsRequest downloadRequest = new RetrieveDownloadsRequest(ctx);
        // Downloads flagged as not loaded are included, so their licenses are rebuilt too.
        downloadRequest.includeNotLoadedDownloads = true;

        ProductStoreClient psClient = new ProductStoreClient(ctx);
        psClient.RetrieveDownloadsAsync(downloadRequest, new ProductStoreClientDelegate<DownloadedInfo>()
        {
            @Override
            public void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> persistResponse)
            {
                // A null or empty result ends the rebuild here without any further log line.
                if (persistResponse.itemList != null && persistResponse.itemList.size() > 0)
                {
                    CDLog.getLogger().log(Level.INFO, "Downloads found");
                    List<DownloadedInfo> downloads = persistResponse.itemList;

                    // Each key in this map leads to its own ValidateEntitlements request in
                    // RetrieveEntitlements.
                    HashMap<Integer, List<DownloadedInfo>> downloadsMap = DownloadedInfo.createDownloadsMapByDcId(downloads);

                    RetrieveEntitlements(ctx, downloadsMap);
                }
            }

            @Override
            public void OnRequestError(ProductStoreException ex)
            {
                CDLog.getLogger().log(Level.SEVERE, "Error loading downloaded products from DB", ex);
            }
        });
    }

    /**
     * Sends one request per delivery capability id without waiting between them, so responses and
     * the license calls they start can arrive in any order.
     */
    private static void RetrieveEntitlements(final Context ctx, Map<Integer, List<DownloadedInfo>> downloadsMap)
    {
        CDLog.getLogger().log(Level.INFO, "Retrieving entitlements");
        CDLog.getLogger().log(Level.INFO, "Downloads map size: " + downloadsMap.size());
        // Create Validate Entitlements request based on downloads using the DeliveryCapabily Id
        for (final Integer dcId : downloadsMap.keySet())
        {
            final ArrayList<Entitlement> entitlements = new ArrayList<>();

            // The key can be null; the log guards against that, and the null is then sent as the
            // request's DeliveryCapabilityId.
            CDLog.getLogger().log(Level.INFO, "Retrieving validate entitlements for dcId: " + (dcId == null ? "null" : dcId.toString()));
            final List<DownloadedInfo> downloads = downloadsMap.get(dcId);
            CDLog.getLogger().log(Level.INFO, "Number of downloads: " + downloads.size());
            // A group with no downloads sends no request.
            if (downloads.size() > 0)
            {


                // Builds one entitlement per download from its product and pricing plan. For
                // example, downloads (product 7, plan 3) and (product 9, plan 0) give two
                // entitlements with those same pairs.
                for (DownloadedInfo download : downloads)
                {
                    Entitlement entitlementToValidate = new Entitlement();
                    entitlementToValidate.ProductId = download.ProductId;
                    entitlementToValidate.PricingPlanId = download.EntitledPricingPlanId;
                    entitlements.add(entitlementToValidate);
                }

                ValidateEntitlements validateEntitlementsClient = new ValidateEntitlements();
                ValidateEntitlements.Request req = ValidateEntitlements.createEmptyRequest();
                // Asks the service to return license tokens; GetLicenses uses LicenseRequestToken
                // and skips entitlements without one.
                req.RetrieveLicenseToken = true;
                req.DeliveryCapabilityId = dcId;
                req.Entitlements = entitlements;

                // The callback captures this group's downloads, so license matching only looks at
                // downloads with the same delivery capability id.
                CDWebServiceClient.getInstance(ctx).ValidateEntitlements(req, new JsonClientDelegate<ValidateEntitlements.Response>(ctx)
                {
                    @Override
                    public void OnRequestSuccessful(ValidateEntitlements.Response response)
                    {
                        CDLog.getLogger().log(Level.INFO, "Validate entitlements successful");
                        // A null or empty list of valid entitlements ends this group with nothing
                        // further logged.
                        if (response.ValidEntitlements != null && response.ValidEntitlements.size() > 0)
                        {
                            GetLicenses(ctx, response.ValidEntitlements, downloads);
                        }
                    }

                    @Override
                    public void OnRequestError(WebServiceException ex)
                    {
                        CDLog.getLogger().log(Level.SEVERE, "Error occured retrieving validate entitlements", ex);
                    }
                });
            }
        }
    }

    /**
     * Makes a new LicenseAcquirer for each entitlement that has a token and fires its request
     * without waiting for a result; results are only logged.
     */
    private static void GetLicenses(Context ctx, List<Entitlement> entitlements, List<DownloadedInfo> downloads)
    {
        for (Entitlement entitlement : entitlements)
        {
            CDLog.getLogger().log(Level.INFO, "Queuing licence calls");

            // A null, empty or whitespace-only token skips this entitlement.
            if (entitlement.LicenseRequestToken != null && !entitlement.LicenseRequestToken.trim().isEmpty())
            {
                CDLog.getLogger().log(Level.INFO, "Queuing license call for product: " + entitlement.ProductId);

                ILicenseAcquirer licenseAcquirer = new LicenseAcquirer(ctx, EnvironmentSettings.getInstance(ctx).getServicesDomain());

                // When no download matches, acquireLicense is given a null content URL but is
                // still called.
                DownloadedInfo matchingDownload = findMatchingDownload(entitlement, downloads);
                licenseAcquirer.acquireLicense(matchingDownload != null ? matchingDownload.ContentURL : null,
                        entitlement.LicenseRequestToken, new DRMDownloadClientDelegate<AcquireLicenseResponse>()
                        {
                            @Override
                            public void OnRequestSuccessful(AcquireLicenseResponse response)
                            {
                                CDLog.getLogger().log(Level.INFO, "License response returned successfully");
                            }

                            @Override
                            public void OnRequestError(DRMDownloadException ex)
                            {
                                CDLog.getLogger().log(Level.INFO, "License response errored", ex);
                            }
                        });
            }
        }
    }

    /**
     * Returns the first download in list order that has the same product id and either a zero
     * pricing plan on either side or equal plans. For example, entitlement (product 7, plan 3)
     * against downloads [(7, 5), (7, 0)] skips the first, because 5 is not 3 and neither is 0, and
     * returns the second by the zero rule.
     */
    private static DownloadedInfo findMatchingDownload(Entitlement entitlement, List<DownloadedInfo> downloads)
    {
        DownloadedInfo retVal = null;

        for (DownloadedInfo download : downloads)
        {
            // Both lines log on every pass, so log output grows with the number of downloads
            // checked.
            CDLog.getLogger().log(Level.INFO, "Download: " + download.toString());
            CDLog.getLogger().log(Level.INFO, "Entitlement: " + entitlement.toString());
            if (download.ProductId.equals(entitlement.ProductId))
            {
                // A pricing plan of 0 on either side matches any plan
                if (download.EntitledPricingPlanId.equals(0) || entitlement.PricingPlanId.equals(0))
                {
                    retVal = download;
                    break;
                }
                // Return if pricing plans match
                else if (entitlement.PricingPlanId.equals(download.EntitledPricingPlanId))
                {
                    retVal = download;
                    break;
                }
            }
        }

        // A null result only logs a warning here; GetLicenses then passes a null content URL.
        if (retVal == null)
        {
            CDLog.getLogger().log(Level.WARNING, "No download found for entitelement.productId = : " + entitlement.ProductId);
        }

        return retVal;
    }
}
