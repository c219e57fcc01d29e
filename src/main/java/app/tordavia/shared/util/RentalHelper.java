/*
 * Decides whether a purchased or downloaded title has expired and builds the localized expiry text
 * for it. Expiry comes from two sources: the purchase policies in the product's
 * RetrieveProductContext response, picked out by STREAM, DOWNLOAD and ALL action codes, and the
 * license fields of a DownloadedInfo. getExpirationDateStringForEntitlement combines both sources,
 * asks getExpirationDateForEntitlement for the earliest date that applies and formats it through
 * getDate. attachResources must be called before any method that builds text, because those
 * methods read strings from the stored Resources.
 */
package app.tordavia.shared.util;

import android.content.res.Resources;

import app.tordavia.shared.CDApplication;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.message.RetrieveProductContext;
import sdk.tordavia.webservice.models.DeliveryCapabilityAction;
import sdk.tordavia.webservice.models.MergedProduct;
import sdk.tordavia.webservice.models.PurchasedProductPolicy;

@SuppressWarnings("UnusedDeclaration")
public class RentalHelper {
    private Resources mResources;

    public void attachResources(Resources resources) {
        mResources = resources;
    }

    /**
     * Is the section entitlement expired
     *
     * @param product Merged product you want to check the expiration based on
     * @param info    Download information about the product
     * @return Boolean flag to indicate if the content has expired
     */
    public boolean isExpired(MergedProduct product, DownloadedInfo info) {
        // Starts as expired, so a product whose policy list exists but has no available stream or
        // download policy reports expired, unless download info below replaces the result.
        boolean expired = true;

        List<PurchasedProductPolicy> purchasedProductPolicies = null;
        // Each level of the response is checked. A missing product, context or policy list goes to
        // the else branch, which reports not expired.
        if (null != product
                && null != ((RetrieveProductContext.Response) product.contextResponse).ProductContext
                && null != ((RetrieveProductContext.Response) product.contextResponse).ProductContext.PurchasePolicies)
            purchasedProductPolicies = ((RetrieveProductContext.Response) product.contextResponse).ProductContext.PurchasePolicies;

        if (null != purchasedProductPolicies) {

            PurchasedProductPolicy streamPolicy = sdk.tordavia.webservice.models.MergedProduct.locatePurchasedProductPolicy(purchasedProductPolicies, DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM.getValue());
            PurchasedProductPolicy downloadPolicy = sdk.tordavia.webservice.models.MergedProduct.locatePurchasedProductPolicy(purchasedProductPolicies, DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD.getValue());

            if (null != streamPolicy && streamPolicy.Available)
                expired = false;

            if (null != downloadPolicy && downloadPolicy.Available)
                expired = false;

            // When download info is given, its result replaces the policy checks above. The title
            // is expired only if the license date is set and already past: a license that ended
            // yesterday gives true, a null date gives false. With downloading disabled in the
            // application, the result is true whatever the date.
            if (null != info) {
                expired = (null != info.LicenseExpirationDate && info.LicenseExpirationDate.before(new Date()));

                if (!CDApplication.getCDApplication().getInstance().getAllowDownloading())
                    expired = true;
            }
        } else {
            expired = false;
        }

        return expired;
    }

    /**
     * Is the download content expired
     *
     * @param info Downloaded information for the product you want to check the expiration based on
     * @return Boolean flag to indicate if the content has expired
     */
    public boolean isDownloadExpired(DownloadedInfo info) {
        // Starts as not expired, so a null info returns false.
        boolean expired = false;

        if (null != info) {

            expired = (null != info.LicenseExpirationDate && info.LicenseExpirationDate.before(new Date()));

            if (!CDApplication.getCDApplication().getInstance().getAllowDownloading())
                expired = true;
        }

        return expired;
    }

    /**
     * Get the expiration text for the product's entitlement
     *
     * @param product Merged product you want to check the expiration based on
     * @param info    Downloaded information for the product you want to check the expiration based on
     * @return Localized expiration text, empty if there is none
     */
    public String getExpirationDateStringForEntitlement(MergedProduct product, DownloadedInfo info) {
        String expireString = "";
        boolean available = false;
        boolean accessRequestAvailable = false;

        // Missing download info counts as not loaded, so the plain 'expired' branch below can
        // apply when the policies are used up.
        Enums.CDDLStatus downloadStatus;
        if (null != info)
            downloadStatus = info.DownloadStatus;
        else
            downloadStatus = Enums.CDDLStatus.CDDLStatusNotLoaded;

        if (null != product
                && null != ((RetrieveProductContext.Response) product.contextResponse).ProductContext
                && null != ((RetrieveProductContext.Response) product.contextResponse).ProductContext.PurchasePolicies) {
            // Only STREAM and DOWNLOAD policies count. A policy allows access requests when its
            // remaining count is null or above zero; a count of 0 leaves the flag false unless
            // another policy sets it.
            for (PurchasedProductPolicy purchasedPolicy : ((RetrieveProductContext.Response) product.contextResponse).ProductContext.PurchasePolicies) {
                Integer dcCode = purchasedPolicy.ActionCode;

                if (dcCode == DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM.getValue()
                        || dcCode == DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD.getValue()) {

                    if ((purchasedPolicy.AccessRequestsRemaining == null)
                            || (null != purchasedPolicy.AccessRequestsRemaining && purchasedPolicy.AccessRequestsRemaining > 0)) {
                        accessRequestAvailable = true;
                    }

                    if (purchasedPolicy.Available) {
                        available = true;
                    }
                }
            }
        }

        if (null != info) {
            Date postPurchaseLicenseExpiration = getExpirationDateForLicensedContent(info);
            // A local license that has already ended sets both flags. The plain 'expired' text is
            // then skipped, and the else branch shows the dated 'expired by' text.
            if (null != postPurchaseLicenseExpiration && postPurchaseLicenseExpiration.before(new Date())) {
                available = true;
                accessRequestAvailable = true;
            }
        }
        // && binds tighter than ||, so this reads: not loaded, and either no access requests or no
        // available policy. Any other download status goes to the dated branch.
        if (!accessRequestAvailable && downloadStatus == Enums.CDDLStatus.CDDLStatusNotLoaded
                || !available && downloadStatus == Enums.CDDLStatus.CDDLStatusNotLoaded) {
            expireString = mResources.getString(app.tordavia.shared.R.string.expired);
        } else {
            Calendar expirationDate = getExpirationDateForEntitlement(product, info);
            // When no source supplied a date, the result stays the empty string.
            if (null != expirationDate) {
                if (expirationDate.getTime().before(new Date())) {
                    expireString = String.format(mResources.getString(app.tordavia.shared.R.string.expiredByDate), getDate(expirationDate.getTime()));
                } else {
                    expireString = String.format(mResources.getString(app.tordavia.shared.R.string.expires), getDate(expirationDate.getTime()));
                }
            }
        }
        return expireString;
    }

    /**
     * Get the date of when the product expires
     *
     * @param product Merged product you want to check the expiration based on
     * @param info    Downloaded information for the product you want to check the expiration based on
     * @return Calendar expiration date
     */
    public Calendar getExpirationDateForEntitlement(MergedProduct product, DownloadedInfo info) {
        // Candidate dates are collected into one list and the earliest is returned. The candidates
        // are the local license end, the ALL and STREAM policy dates, and either the end of a
        // playback window or the DOWNLOAD policy date.
        Date licensePostPurchaseExpirationDate = getExpirationDateForLicensedContent(info);
        ArrayList<Date> dates = new ArrayList<>();
        if (null != licensePostPurchaseExpirationDate) {
            dates.add(licensePostPurchaseExpirationDate);
        }

        PurchasedProductPolicy allPolicy = null;
        PurchasedProductPolicy streamPolicy = null;
        PurchasedProductPolicy downloadPolicy = null;
        if (null != product) {
            allPolicy = product.locatePurchasedProductPolicy(DeliveryCapabilityAction.ACTION_CODE_TYPE.ALL.getValue());
            streamPolicy = product.locatePurchasedProductPolicy(DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM.getValue());
            downloadPolicy = product.locatePurchasedProductPolicy(DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD.getValue());
        }

        if (null != allPolicy && null != allPolicy.ExpirationDate) {
            dates.add(allPolicy.ExpirationDate);
        }

        if (null != streamPolicy && null != streamPolicy.ExpirationDate) {
            dates.add(streamPolicy.ExpirationDate);
        }

        // The playback window counts from first play: a first play at 10:00 with 48 hours ends two
        // days later at 10:00. The DOWNLOAD policy date is used only when info is null.
        if (null != info && null != info.LicensePostInitialPlaybackHours && null != info.FirstPlayDate) {
            if (info.LicensePostInitialPlaybackHours > 0) {
                Calendar initialPlaybackExpiryDate = Calendar.getInstance();
                initialPlaybackExpiryDate.setTime(info.FirstPlayDate);
                initialPlaybackExpiryDate.add(Calendar.HOUR, info.LicensePostInitialPlaybackHours);
                dates.add(initialPlaybackExpiryDate.getTime());
            }
        } else if (null != downloadPolicy && null != downloadPolicy.ExpirationDate && null == info) {
            dates.add(downloadPolicy.ExpirationDate);
        }

        // Linear scan for the earliest date. indexOf returns the first equal entry, so ties keep
        // the entry added first. For days 5, 2 and 9, the index moves to 1 at day 2 and stays
        // there.
        int expiryDateIndex = 0;
        for (Date date : dates) {
            if (date.before(dates.get(expiryDateIndex)))
                expiryDateIndex = dates.indexOf(date);
        }

        Calendar expiryDate = null;
        // An empty list returns null.
        if (!dates.isEmpty()) {
            expiryDate = Calendar.getInstance();
            expiryDate.setTime(dates.get(expiryDateIndex));
        }

        return expiryDate;
    }

    /**
     * Get the date of when the product expires
     *
     * @param info Downloaded information for the product you want to check the expiration based on
     * @return Date expiration date
     */
    public Date getExpirationDateForLicensedContent(DownloadedInfo info) {
        // The license date counts only when the content has a URL and its status is not 'not
        // loaded'. Otherwise the result is null, even if LicenseExpirationDate is set.
        Date expirationDate = null;
        if (null != info
                && null != info.ContentURL
                && info.DownloadStatus != Enums.CDDLStatus.CDDLStatusNotLoaded) {
            expirationDate = info.LicenseExpirationDate;
        }

        return expirationDate;
    }

    /**
     * Builds 'day at time'. The day is the today, tomorrow or yesterday word when the date falls
     * on that calendar day, and a long localized date otherwise. The three parts fill the
     * rental_date_at_time pattern.
     */
    public String getDate(Date value) {
        // Get todays date
        Calendar calToday = Calendar.getInstance();
        // Convert expiration date
        Calendar calExpiration = Calendar.getInstance();
        calExpiration.setTimeInMillis(value.getTime());
        String at = mResources.getString(app.tordavia.shared.R.string.at);

        String date;

        // Get tomorrow
        Calendar calTomorrow = Calendar.getInstance();
        calTomorrow.setTime(calToday.getTime());
        calTomorrow.add(Calendar.DATE, 1);

        // Get yesterday
        Calendar calYesterday = Calendar.getInstance();
        calYesterday.setTime(calToday.getTime());
        calYesterday.add(Calendar.DATE, -1);

        // Year is compared as well as day-of-year, so the same day in another year is not taken as
        // today. Calendar.add rolls over year ends: the last day of a year plus one is day 1 of
        // the next year.
        if (calToday.get(Calendar.DAY_OF_YEAR) == calExpiration.get(Calendar.DAY_OF_YEAR) && calToday.get(Calendar.YEAR) == calExpiration.get(Calendar.YEAR)) {
            date = mResources.getString(app.tordavia.shared.R.string.today);
        } else if (calTomorrow.get(Calendar.DAY_OF_YEAR) == calExpiration.get(Calendar.DAY_OF_YEAR) && calTomorrow.get(Calendar.YEAR) == calExpiration.get(Calendar.YEAR)) {
            date = mResources.getString(app.tordavia.shared.R.string.tomorrow);
        } else if (calYesterday.get(Calendar.DAY_OF_YEAR) == calExpiration.get(Calendar.DAY_OF_YEAR) && calYesterday.get(Calendar.YEAR) == calExpiration.get(Calendar.YEAR)) {
            date = mResources.getString(app.tordavia.shared.R.string.yesterday);
        } else {
            DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
            date = dateFormatter.format(calExpiration.getTime());
        }

        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        // The time uses the same time zone as the day comparison, so the hour matches the chosen
        // day word.
        timeFormatter.setTimeZone(calExpiration.getTimeZone());
        String hour = timeFormatter.format(calExpiration.getTime());

        return String.format(mResources.getString(app.tordavia.shared.R.string.rental_date_at_time), date, at, hour);
    }

    /**
     * True only when the context response holds a non-empty policy list. A null product, context
     * or list, or an empty list, gives false.
     */
    public boolean isAnyPolicyConfigured(MergedProduct product) {
        boolean ret = true;
        if (null == product
                || null == ((RetrieveProductContext.Response) product.contextResponse).ProductContext
                || null == ((RetrieveProductContext.Response) product.contextResponse).ProductContext.PurchasePolicies || ((RetrieveProductContext.Response) product.contextResponse).ProductContext.PurchasePolicies.isEmpty()) {
            ret = false;
        }
        return ret;
    }
}
