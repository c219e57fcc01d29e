/*
 * Builds analytics events for screens, filters, purchases, search and playback and sends them as
 * local broadcasts. Each helper packs its details into a Bundle under fixed string keys, picks an
 * action (CLICK or NAVIGATE) and a view category, and hands them to the four-argument trackEvent.
 * trackEvent wraps them in a CDBaseBroadcastEvent under the "event" extra, which
 * CDBaseBroadcastReceiver reads back with the same key, and sends it through LocalBroadcastManager
 * on the action named by the receiverIntentFilter string resource. Nothing is sent while
 * CDApplication.CDBaseBroadcastReceiver or the context is null, so events raised before that field
 * is set are dropped without notice.
 */
package app.tordavia.shared.broadcast.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.models.CDBaseBroadcastEvent;
import app.tordavia.shared.settings.FilterDialogOption;
import app.tordavia.shared.settings.GroupedFilterDialogOption;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class TrackingUtil {

    /**
     * Used for events with no details, such as trackDeleteDownloads and trackValueSelection with a
     * null value; the args passed on are null.
     */
    public static boolean trackEvent(Context ctx, BaseBroadcastEnums.EnumTrackingAction enumAction, BaseBroadcastEnums.EnumTrackingViewCategory enumViewCategory) {
        return trackEvent(ctx, enumAction, enumViewCategory, null);
    }

    /**
     * Returns true only when the broadcast was sent and LocalBroadcastManager matched at least one
     * registered receiver; returns false when the null checks skip sending.
     */
    public static boolean trackEvent(Context ctx, BaseBroadcastEnums.EnumTrackingAction enumAction, BaseBroadcastEnums.EnumTrackingViewCategory enumViewCategory, Bundle args) {
        boolean broadcastSuccess = false;
        // The static receiver field acts only as a gate here; delivery goes to whatever receivers
        // registered for the action string, not to that field directly.
        if (CDApplication.CDBaseBroadcastReceiver != null && ctx != null) {
            // Both enums must be non-null at this point because name() is called on each of them
            // before the intent is built.
            CDLog.getLogger().log(Level.FINE, "Tracking event: " + enumAction.name() + ", " + enumViewCategory.name());
            // The action comes from a string resource, so a receiver only gets the event if its
            // filter was registered with the same receiverIntentFilter value.
            Intent intent = new Intent(ctx.getResources().getString(R.string.receiverIntentFilter));
            CDBaseBroadcastEvent event = new CDBaseBroadcastEvent(enumAction, enumViewCategory, args);
            // The key "event" has to match the getParcelableExtra("event") lookups in
            // CDBaseBroadcastReceiver, or the receiver sees no event.
            intent.putExtra("event", event);
            broadcastSuccess = LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }
        return broadcastSuccess;
    }

    public static void trackNavigateByPage(Context context, BaseBroadcastEnums.EnumTrackingViewCategory enumTrackingViewCategory, String screenTitle) {
        Bundle args = new Bundle();
        // A null title is left out instead of stored, so the bundle may be empty but is never
        // null.
        if (screenTitle != null)
            args.putString("screen", screenTitle);
        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.NAVIGATE, enumTrackingViewCategory, args);
    }

    /**
     * Unlike trackNavigateByPage, both values are stored even when null; moduleName goes under the
     * shared "screen" key.
     */
    public static void trackProductListScreenTypeSelection(Context context, String moduleName, String viewOption) {
        Bundle args = new Bundle();
        args.putString("screen", moduleName);
        args.putString("viewOptions", viewOption);
        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.SCREENTYPE, args);
    }

    public static void trackProductListScreenSortSelection(Context context, String moduleName, String sortOption) {
        Bundle args = new Bundle();
        args.putString("screen", moduleName);
        args.putString("sortOption", sortOption);
        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.SORT, args);
    }

    public static void trackBrowseFilterNavigate(Context context, String categoryName) {
        Bundle args = new Bundle();
        args.putString("categoryName", categoryName);
        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.NAVIGATE, BaseBroadcastEnums.EnumTrackingViewCategory.BROWSEFILTER, args);
    }

    public static void trackFilterClick(Context context, FilterDialogOption option, String categoryName, boolean isChecked) {
        // Only GroupedFilterDialogOption instances are tracked; null or any other option type
        // sends nothing, and the instanceof test alone already rejects null.
        if (option != null && option instanceof GroupedFilterDialogOption) {
            Bundle args = new Bundle();

            // Filter group type: 1 genre, 2 rating, 3 locker
            int type = ((GroupedFilterDialogOption) option).getType();
            BaseBroadcastEnums.EnumTrackingViewCategory enumTrackingViewCategory = null;
            if (type == GroupedFilterDialogOption.GENRE)
                enumTrackingViewCategory = BaseBroadcastEnums.EnumTrackingViewCategory.GENREFILTER;
            if (type == GroupedFilterDialogOption.RATING)
                enumTrackingViewCategory = BaseBroadcastEnums.EnumTrackingViewCategory.RATINGFILTER;
            if (type == GroupedFilterDialogOption.LOCKER)
                enumTrackingViewCategory = BaseBroadcastEnums.EnumTrackingViewCategory.LOCKERFILTER;

            args.putString("filterName", option.name);
            // The checked state travels as the text "on" or "off", the same encoding
            // trackValueSelection uses for its Boolean.
            args.putString("value", isChecked ? "on" : "off");
            // Locker filters are sent without a category name; genre and rating filters include
            // it, even when categoryName is null.
            if (type != GroupedFilterDialogOption.LOCKER)
                args.putString("categoryName", categoryName);
            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, enumTrackingViewCategory, args);
        }
    }

    /**
     * Reset, apply and cancel send the same one-key bundle and differ only in the view category
     * they report.
     */
    public static void trackBrowseFilterReset(Context context, String categoryName) {
        Bundle args = new Bundle();
        args.putString("categoryName", categoryName);
        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.BROWSEFILTER_RESET, args);
    }

    public static void trackBrowseFilterApply(Context context, String categoryName) {
        Bundle args = new Bundle();
        args.putString("categoryName", categoryName);
        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.BROWSEFILTER_APPLY, args);
    }

    public static void trackBrowseFilterCancel(Context context, String categoryName) {
        Bundle args = new Bundle();
        args.putString("categoryName", categoryName);
        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.BROWSEFILTER_CANCEL, args);
    }

    /**
     * Sends the event with no argument bundle at all.
     */
    public static void trackDeleteDownloads(Context context) {
        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.DELETEDOWNLOADS);
    }

    /**
     * A null value still sends the click, just without a bundle; true becomes "on" and false
     * becomes "off".
     */
    public static void trackValueSelection(Context context, BaseBroadcastEnums.EnumTrackingViewCategory category, Boolean value) {
        if (value != null) {
            Bundle args = new Bundle();
            args.putString("value", value ? "on" : "off");

            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, category, args);
        } else {
            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, category);
        }
    }

    public static void trackACCPreferenceSelection(Context context, String preferenceName) {
        // Nothing is sent for a null preference name.
        if (preferenceName != null) {
            Bundle args = new Bundle();
            args.putString("preferenceName", preferenceName);

            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.ACCPREFERENCE, args);
        }
    }

    public static void trackCarouselProductClick(Context context, String value, boolean isExternalLink) {
        if (value != null) {
            Bundle args = new Bundle();
            // One flag picks both the bundle key and the category: true stores value under
            // "externalLink" with CAROUSELMARKETINGIMAGE, false under "productName" with
            // CAROUSELPRODUCT.
            args.putString(isExternalLink ? "externalLink" : "productName", value);

            BaseBroadcastEnums.EnumTrackingViewCategory category = isExternalLink ? BaseBroadcastEnums.EnumTrackingViewCategory.CAROUSELMARKETINGIMAGE : BaseBroadcastEnums.EnumTrackingViewCategory.CAROUSELPRODUCT;

            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, category, args);
        }
    }

    public static void trackBucketProductClick(Context context, String bucketName, String productName) {
        // Sends only when both names are non-null; otherwise the click is silently skipped.
        if (bucketName != null && productName != null) {
            Bundle args = new Bundle();
            args.putString("productName", productName);
            args.putString("bucketName", bucketName);

            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.BUCKETPRODUCT, args);
        }
    }

    public static void trackOrderNavigate(Context context, String productName, String pricingName, String planType) {
        // All three values must be non-null or no order-summary event goes out; pricingName is
        // stored under "planName", the key the purchase helpers share.
        if (productName != null && pricingName != null && planType != null) {
            Bundle args = new Bundle();
            args.putString("productName", productName);
            args.putString("planName", pricingName);
            args.putString("planType", planType);

            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.NAVIGATE, BaseBroadcastEnums.EnumTrackingViewCategory.ORDERSUMMARY, args);
        }
    }

    /**
     * Unlike trackOrderNavigate there are no null checks here; this and the apply, change-payment
     * and order-complete helpers store nulls as they come.
     */
    public static void trackRedeemGiftCard(Context context, String productName, String pricingName, String planType) {
        Bundle args = new Bundle();
        args.putString("productName", productName);
        args.putString("planName", pricingName);
        args.putString("planType", planType);

        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.REDEEMGIFTCARD, args);
    }

    public static void trackRedeemCoupon(Context context, String couponCode, String productName, String pricingName, String planType) {
        // Only the coupon code is required; product and plan fields may be null and are stored as
        // given.
        if (couponCode != null) {
            Bundle args = new Bundle();
            args.putString("couponCode", couponCode);
            args.putString("productName", productName);
            args.putString("planName", pricingName);
            args.putString("planType", planType);

            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.REDEEMCOUPON, args);
        }
    }

    public static void trackApplyGiftCard(Context context, String productName, String pricingName, String planType) {
        Bundle args = new Bundle();
        args.putString("productName", productName);
        args.putString("planName", pricingName);
        args.putString("planType", planType);

        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.APPLYGIFTCARD, args);
    }

    /**
     * Carries only product name and plan type, no plan name, unlike the other purchase-flow
     * helpers.
     */
    public static void trackPurchaseClick(Context context, String productName, String planType) {
        Bundle args = new Bundle();
        args.putString("productName", productName);
        args.putString("planType", planType);

        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.PURCHASE, args);
    }

    /**
     * Stores the plan name it is given directly under "planName", the same key the order helpers
     * fill from pricingName.
     */
    public static void trackPurchasePlanClick(Context context, String planType, String planName) {
        Bundle args = new Bundle();
        args.putString("planType", planType);
        args.putString("planName", planName);

        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.PURCHASEPLAN, args);
    }

    public static void trackCompletePurchaseClick(Context context, Float total, String productName, String pricingName, String planType) {
        // A null total skips the event; otherwise the Float is unboxed and stored with putFloat,
        // e.g. 9.99f under "total".
        if (total != null) {
            Bundle args = new Bundle();
            args.putFloat("total", total);
            args.putString("productName", productName);
            args.putString("planName", pricingName);
            args.putString("planType", planType);

            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.COMPLETEPURCHASE, args);
        }
    }

    public static void trackChangePayment(Context context, String productName, String pricingName, String planType) {
        Bundle args = new Bundle();
        args.putString("productName", productName);
        args.putString("planName", pricingName);
        args.putString("planType", planType);

        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.CHANGEPAYMENT, args);
    }

    /**
     * Same bundle as trackOrderNavigate, but sent as NAVIGATE to ORDERCOMPLETE with no null
     * checks.
     */
    public static void trackOrderCompleteNavigate(Context context, String productName, String pricingName, String planType) {
        Bundle args = new Bundle();
        args.putString("productName", productName);
        args.putString("planName", pricingName);
        args.putString("planType", planType);

        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.NAVIGATE, BaseBroadcastEnums.EnumTrackingViewCategory.ORDERCOMPLETE, args);
    }

    public static void trackSearchEvent(Context context, String searchText) {
        // "searchString" is also used by trackSuggestionClick, so both events carry the typed text
        // under one key.
        if (searchText != null) {
            Bundle args = new Bundle();
            args.putString("searchString", searchText);

            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.SEARCH, args);
        }
    }

    public static void trackSuggestionClick(Context context, String trackingSearchText, String suggestion) {
        // Sends only when both the typed text and the chosen suggestion are present.
        if (trackingSearchText != null && suggestion != null) {
            Bundle args = new Bundle();
            args.putString("suggestedName", suggestion);
            args.putString("searchString", trackingSearchText);

            trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.SEARCHSUGGESTION, args);
        }
    }

    public static void trackPlayerNavigate(Context context, String productName, String quality, int requestType) {
        Bundle args = new Bundle();
        args.putString("productName", productName);
        args.putString("quality", quality);

        String contentType = null;
        // requestType 1 gives "Stream", 2 gives "Download" and 3 gives "Preview"; any other value
        // leaves contentType null, and the null is stored under "contentType".
        switch (requestType) {
            case 1:
                contentType = "Stream";
                break;
            case 2:
                contentType = "Download";
                break;
            case 3:
                contentType = "Preview";
                break;
        }
        args.putString("contentType", contentType);

        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.NAVIGATE, BaseBroadcastEnums.EnumTrackingViewCategory.VIDEOPLAYER, args);
    }

    public static void trackPlayerClickAction(Context context, BaseBroadcastEnums.EnumTrackingViewCategory category, String productName, String display, String language) {
        // productName is stored even when null, while display and language are added only when
        // non-null, so the receiver finds them absent instead of null.
        Bundle args = new Bundle();
        args.putString("productName", productName);
        if (display != null)
            args.putString("display", display);
        if (language != null)
            args.putString("language", language);

        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, category, args);
    }

    public static void trackProductDetailsAction(Context context, BaseBroadcastEnums.EnumTrackingViewCategory category, String productName, String screen, String productType) {
        // Same pattern as trackPlayerClickAction: productName is always stored, screen and
        // productType only when non-null.
        Bundle args = new Bundle();
        args.putString("productName", productName);
        if (screen != null)
            args.putString("screen", screen);
        if (productType != null)
            args.putString("productType", productType);

        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.CLICK, category, args);
    }

    public static void trackProductDetailsNavigate(Context context, String productName, Integer productType, String navigateFrom) {
        Bundle args = new Bundle();
        args.putString("productName", productName);
        String sProductType;
        // Switching on the Integer unboxes it, so productType must not be null; 2 gives "Bundle",
        // 4 and 5 give "Season", and every other value, e.g. 1 or 3, gives "Video".
        switch (productType) {
            case 2:
                sProductType = "Bundle";
                break;
            case 4:
            case 5:
                sProductType = "Season";
                break;
            default:
                sProductType = "Video";
                break;
        }
        args.putString("productType", sProductType);
        args.putString("navigateFrom", navigateFrom);
        // A NAVIGATE event to PRODUCTDETAIL is the case in which CDBaseBroadcastReceiver stores
        // the bundle's "productName" as the PRODUCTDETAIL Crashlytics key.
        trackEvent(context, BaseBroadcastEnums.EnumTrackingAction.NAVIGATE, BaseBroadcastEnums.EnumTrackingViewCategory.PRODUCTDETAIL, args);
    }
}
