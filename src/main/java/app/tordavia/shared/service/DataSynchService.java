package app.tordavia.shared.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cd.sdk.interfaces.IApplicationSettings;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.db.message.RetrieveDownloadedInfoForValidateEntitlement;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.ValidateEntitlements;
import sdk.tordavia.webservice.models.Entitlement;

/** Validates the entitlements of downloaded content in the background and removes invalid downloads.
 *  Set up static methods for starting the service and unregistering its status receiver.
 *
 */
public class DataSynchService extends IntentService {

    private static final String LOG_TAG = DataSynchService.class.getSimpleName();

    public static final String INTENT_DATA_SYNCH_SERVICE = "intent.tordavia.shared.service.DataSynchService.SYNCH_LOCKERS_ACTION";
    public static final String INTENT_ARG_SYNCH_LOCKER_TYPE = "___SynchLockerType";
    public static final String INTENT_ARG_SYNCH_STATUS = "___SynchStatus";
    public static final String INTENT_ARG_SYNCH_ACTION = "___SynchAction";
    public static final String INTENT_ARG_SYNCH_CD_LOCKER = "SynchCDLocker";
    public static final String INTENT_ARG_SYNCH_UV_LOCKER = "SynchUVLocker";

    private boolean _hasSynchErrorOccurred;

    /**
     * Sent as ordinal(), so reordering these constants changes the numbers receivers compare
     * against.
     */
    public enum SynchLockerType {
        Unknown,
        TordaViaLocker,
        UltravioletLocker,
        ValidateEntitlement,
        All
    }

    /** Type of action DataSyncService should take for execution */
    public enum SyncAction {
        SynchLocker, ValidateDownloads
    }

    /**
     * Receivers compare these by ordinal(), so the constant order is part of the broadcast format.
     */
    public enum SynchStatus {
        Processing,
        Completed,
        Error
    }

    public DataSynchService() {
        super("DataSynchService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CDLog.getLogger().log(Level.FINE, "DataSynchService created");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CDLog.getLogger().log(Level.FINE, "DataSynchService received intent: " + intent);
        handleStart(intent);
    }

    @Override
    public void onDestroy() {
        CDLog.getLogger().log(Level.FINE, "DataSynchService: OnDestroy Called");
        super.onDestroy();
    }

	/** Method to start the sync service.
	* 
	* @param context Used to start the sync service.
	* @param sc The settings for the current sync lockers.
	* @param receiver Registered to receive the sync status broadcasts.
	* @return true if the service was started, false if the user is not authenticated.
	*/
    public static boolean startDataSyncService(Context context,
                                               IApplicationSettings sc, BroadcastReceiver receiver) {
        boolean mIsStartService = false;
        if (sc.getUserAuthInfo() != null
                && sc.getUserAuthInfo().getAuthenticationKey() != null) {

            CDLog.getLogger().log(Level.FINE, "starting DataSyncService...");

            //Register the data synch listener for broadcast
            context.registerReceiver(receiver, new IntentFilter(DataSynchService.INTENT_DATA_SYNCH_SERVICE));

            // We will startup the data sync service to check for anything that changed
            Intent mIntentDataSynch = new Intent(context, DataSynchService.class);
            mIntentDataSynch.putExtra(DataSynchService.INTENT_ARG_SYNCH_CD_LOCKER, sc.getShowTordaViaLocker());
            mIntentDataSynch.putExtra(DataSynchService.INTENT_ARG_SYNCH_UV_LOCKER, sc.getShowUVLocker());
            // IntentService runs queued intents one at a time on its worker thread, so repeated
            // starts run one after another.
            context.startService(mIntentDataSynch);

            mIsStartService = true;
        }
        return mIsStartService;
    }

	/** Unregisters the broadcast receiver of the sync service.
	* 
	* @param context Used to unregister the broadcast receiver.
	* @param receiver The broadcast receiver to unregister.
	*/
    public static void stopDataSyncService(Context context, BroadcastReceiver receiver) {
        // The receiver must still be registered on this context. Android throws
        // IllegalArgumentException for one that is not.
        context.unregisterReceiver(receiver);
    }

	/** Method called when the service receives an intent; goes ahead and removes 
	 *  the invalid downloads.
	 *  
	 *  @param intent The intent received by the service. 
	 */
    public void handleStart(Intent intent) {
        CDLog.getLogger().log(Level.FINE, "Pcosessing intent: " + intent);
        // Reset on every intent so a flag left by an earlier run does not skip removal here.
        _hasSynchErrorOccurred = false;
        // Always runs for All, whatever extras the intent carries.
        completeLockerSynch(SynchLockerType.All);
    }

	/** This method completes the sync service by removing invalid downloads, 
	*	if no sync error occurred, and broadcasts the completed status.
	* 
	* @param type Used to get the correct sync type: 0 for Unknown, 1 for TordaVia,
	* 	2 for Ultraviolet, 3 for ValidateEntitlement, and 4 for All.
	*/
    private void completeLockerSynch(SynchLockerType type) {
        if (!_hasSynchErrorOccurred) {
            removeInvalidDownloads();
        }

        _hasSynchErrorOccurred = false;
        // Completed is sent even when removal failed, because removeInvalidDownloads logs and
        // swallows its exceptions.
        sendSynchStatusBroadcast(type, SynchStatus.Completed);
    }
	/** Removes any downloads whose entitlements are no longer valid.
	* 	Builds an entitlement summary list for downloads without a license expiration
	* 	date and validates it with the web service.
	*/
    private void removeInvalidDownloads() {
        // Any exception, including a failed web call, ends removal early. The run still reports
        // Completed.
        try {
            ProductStoreClient ps = new ProductStoreClient(this);

            // Get downloads
            RetrieveDownloadsRequest retDownloads = new RetrieveDownloadsRequest(this);
            // Downloads flagged as not loaded are also checked.
            retDownloads.includeNotLoadedDownloads = true;
            PersistAccessResponse<DownloadedInfo> response = ps.RetrieveDownloads(retDownloads);

            //validate downloads without a license expiration date; rentals are skipped
            ArrayList<Entitlement> entitlementSummaries = new ArrayList<Entitlement>();
            for (DownloadedInfo download : response.itemList) {
                // Downloads with an expiration date are treated as rentals and never sent for
                // validation. Only ProductId is set, so the logged PricingPlanId is the
                // Entitlement default.
                if (download.LicenseExpirationDate == null) {
                    Entitlement entSum = new Entitlement();
                    entSum.ProductId = download.ProductId;
                    entitlementSummaries.add(entSum);
                    CDLog.getLogger().log(Level.FINE,  "Creating Entitlement for ProductId: " + entSum.ProductId + ", PricingPlanId: " + entSum.PricingPlanId);
                } else {
                    CDLog.getLogger().log(Level.FINE,  "Not validating rental download expires: " + download.LicenseExpirationDate);
                }// if
            }// for

            // An empty list makes no web call.
            if (entitlementSummaries.size() != 0) {
                // Call validateEntitlements in background
                ValidateEntitlements.Request validateReq = ValidateEntitlements.createEmptyRequest();
                validateReq.Entitlements = entitlementSummaries;
                // A blocking call is acceptable here because onHandleIntent runs on the
                // IntentService worker thread, not the main thread.
                ValidateEntitlements.Response validateRes = CDWebServiceClient.getInstance(this).ValidateEntitlementsSync(validateReq);

                // A null list and an empty list both mean nothing is removed.
                if (validateRes.InvalidEntitlements != null && !validateRes.InvalidEntitlements.isEmpty()) {
                    RetrieveDownloadedInfoForValidateEntitlement request = new RetrieveDownloadedInfoForValidateEntitlement(this);
                    // The server's invalid entitlements are the key for finding the matching local
                    // downloads.
                    request.entSummaryList = validateRes.InvalidEntitlements;

                    // Process invalid entitlements list
                    ProductStoreClient psClient = new ProductStoreClient(this);
                    PersistAccessResponse<DownloadedInfo> retInvalidDownloadRes = psClient.RetrieveDownloadsForValidateEntitlement(request);
                    List<DownloadedInfo> invalidEntitlements = removeFilesForInvalidDownloads(retInvalidDownloadRes.itemList);
                    CDLog.getLogger().log(Level.FINE,  "Removed files for  " + invalidEntitlements.size() + " invalid entitlements.");
                } else {
                    CDLog.getLogger().log(Level.INFO,  "No found invalid downloads.");
                }// if
            } else {
                CDLog.getLogger().log(Level.INFO,  "No found invalid downloads.");
            }// if
        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE,  "An error occurred trying to remove invalid downloads: ", e);
        }
    }

	/** Sends a silent delete request for each invalid download.
	*
	* @param invalidDownloads The downloads to delete; may be null.
	* @return The downloads for which a delete was attempted.
	*/
    private List<DownloadedInfo> removeFilesForInvalidDownloads(List<DownloadedInfo> invalidDownloads) {
        // The result also holds downloads whose delete request failed. The caller's log counts
        // attempts, not successful deletes.
        List<DownloadedInfo> invalidEntitlements = new ArrayList<DownloadedInfo>();
        if (invalidDownloads != null) {
            for (DownloadedInfo downInfo : invalidDownloads) {
                if (!DownloaderService.sendDownloadActionRequest(getBaseContext(),
                        Enums.DownloadAction.DELETE_SILENT,
                        downInfo,
                        null,
                        false,
                        null,
                        false)) {
                    CDLog.getLogger().log(Level.WARNING,  "Failed to delete download for..." + downInfo.LocalVideoFilePath);
                } else {
                    CDLog.getLogger().log(Level.FINE,  "Successfully submitted delete for download..." + downInfo.LocalVideoFilePath );
                }// if
                invalidEntitlements.add(downInfo);
            }// for
        }// if

        return invalidEntitlements;
    }

	/** Broadcasts the current status of the sync service.
	*
	* @param type Used to determine which locker is currently running in the sync service. 
	* @param status The current sync status.
	*/
    public void sendSynchStatusBroadcast(SynchLockerType type, SynchStatus status) {
        Intent intent = new Intent(DataSynchService.INTENT_DATA_SYNCH_SERVICE);
        intent.putExtra(DataSynchService.INTENT_ARG_SYNCH_LOCKER_TYPE, type.ordinal());
        intent.putExtra(DataSynchService.INTENT_ARG_SYNCH_STATUS, status.ordinal());
        // The broadcast is sent with only an action, so every receiver registered for that action
        // gets it.
        sendBroadcast(intent);
    }
}
