package app.tordavia.shared.broadcast.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.tordavia.shared.settings.MainMenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief Defines enumerations that may be broadcasted from the app and ultimately tracked by a tool dependent on intent.
 */
public class BaseBroadcastEnums {

    /**
     * Maps main menu item types to their tracking view categories.
     */
    public static final Map<MainMenuItem.MenuType, EnumTrackingViewCategory> menuItemToEnumMap = new HashMap<MainMenuItem.MenuType, EnumTrackingViewCategory>() {{
        // Keys are menu types and values are tracking categories. A menu type not listed here gets
        // null from get(), so callers must handle a missing category. This is an anonymous HashMap
        // subclass filled once in its instance initializer.
        put(MainMenuItem.MenuType.PLAYERPAGE, EnumTrackingViewCategory.PLAYER);
        put(MainMenuItem.MenuType.BROWSE, EnumTrackingViewCategory.BROWSE);
        put(MainMenuItem.MenuType.MYMOVIES, EnumTrackingViewCategory.LOCKER);
        put(MainMenuItem.MenuType.DOWNLOADS, EnumTrackingViewCategory.DOWNLOADS);
        put(MainMenuItem.MenuType.SETTINGS, EnumTrackingViewCategory.SETTINGS);
        put(MainMenuItem.MenuType.LOGIN, EnumTrackingViewCategory.LOGIN);
        put(MainMenuItem.MenuType.ONLINESTORE, EnumTrackingViewCategory.ONLINESTORE);
        put(MainMenuItem.MenuType.WATCHLIST, EnumTrackingViewCategory.WATCHLIST);
        put(MainMenuItem.MenuType.QUEUE, EnumTrackingViewCategory.QUEUE);
        put(MainMenuItem.MenuType.EXTERNALHTMLLINK, EnumTrackingViewCategory.EXTERNALHTMLLINK);
        put(MainMenuItem.MenuType.EXTERNALAPPLINK, EnumTrackingViewCategory.EXTERNALAPPLINK);
        put(MainMenuItem.MenuType.DASH, EnumTrackingViewCategory.DASH);
        put(MainMenuItem.MenuType.WISHLIST, EnumTrackingViewCategory.WISHLIST);
        put(MainMenuItem.MenuType.LIVE, EnumTrackingViewCategory.LIVE);
        put(MainMenuItem.MenuType.REDEMPTION, EnumTrackingViewCategory.REDEMPTION);
    }};

    /**
     * Actions are written to a Parcel as their ordinal, not their name. Inserting, removing or
     * reordering constants changes the int for every later constant. Both the writing and the
     * reading side must be built from the same constant order, or an action unparcels as a
     * different value. UNKNOWN is last, so new actions placed before it shift its ordinal too.
     */
    public enum EnumTrackingAction implements Parcelable {
        /**
         * Navigation tracking action.
         */
        NAVIGATE,
        /**
         * Click tracking action.
         */
        CLICK,
        /**
         * Download Complete tracking action.
         */
        DOWNLOAD_COMPLETE,
        /**
         * Order complete tracking action.
         */
        ORDER_COMPLETE,
        /**
         * Search tracking action.
         */
        SEARCH,
        /**
         * Delete tracking action.
         */
        DELETE,
        /**
         * App in foreground action.
         */
        APP_IN_FOREGROUND,
        /**
         * App in background action.
         */
        APP_IN_BACKGROUND,
        /**
         * Time spent on overlay tracking action.
         */
        OVERLAY,
        /**
         * Time spent in play initialization.
         */
        PLAY_INITIALIZATION,
        /**
         * Time spent streaming video.
         */
        PLAY_STREAM,
        /**
         * Live streaming.
         */
        PLAY_STREAM_LIVE,
        /**
         * Playing downloaded tracking action.
         */
        PLAY_DOWNLOADED,
		/**
         * Download action.
         */
        DOWNLOAD,
        /**
         * App log open.
         */
        OPEN,
        /**
         * App log close.
         */
        CLOSED,
        /**
         * App logging.
         */
        LOGGING,
        /**
         * Unknown tracking action.
         */
        UNKNOWN;
		
		/**
		 * Turns the int written by writeToParcel back into the constant. This only works while the
		 * constant order is the same as when the value was written.
		 */
		public static final Creator<EnumTrackingAction> CREATOR = new Creator<EnumTrackingAction>() {
            @Override
            public EnumTrackingAction createFromParcel(Parcel source) {
                // values() returns a fresh array on each call. An int at or beyond the number of
                // constants, or a negative one, throws ArrayIndexOutOfBoundsException instead of
                // mapping to UNKNOWN.
                return EnumTrackingAction.values()[source.readInt()];
            }

            @Override
            public EnumTrackingAction[] newArray(int size) {
                // Array factory required by Parcelable.Creator; the elements start as null.
                return new EnumTrackingAction[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so the content flags are zero.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the ordinal, one int, and ignores flags. For example, CLICK is written
            // as 1 and NAVIGATE as 0.
            dest.writeInt(this.ordinal());
        }
    }

    /**
     * View categories are parcelled by ordinal, the same way as EnumTrackingAction. Any change to
     * the constant order changes the int for every later constant. UNKNOWN sits in the middle of
     * this enum, not at the end, so it is not an upper bound and not a fallback for unknown ints.
     * Some names here, such as SEARCH and DOWNLOAD, also appear in EnumTrackingAction, but the two
     * are separate types with unrelated ordinals.
     */
    public enum EnumTrackingViewCategory implements Parcelable {
        /**
         * Login tracking action.
         */
        LOGIN,
        /**
         * Logout tracking action.
         */
        LOGOUT,
        /**
         * Facebook login tracking action.
         */
        FB_LOGIN,
        /**
         * Register tracking action.
         */
        REGISTER,
        /**
         * About Us view tracking action.
         */
        ABOUTUS,
        /**
         * Player view tracking action.
         */
        PLAYER,
        /**
         * Storefront view tracking action.
         */
        STOREFRONT,
        /**
         * Profile tracking action.
         */
        PROFILE,
        /**
         * Main tracking action.
         */
        MAIN,
        /**
         * UV Redemption view tracking action.
         */
        UVREDEMPTION,
        /**
         * Swimlane tracking action.
         */
        SWIMLANE,
        /**
         * Settings view tracking action.
         */
        SETTINGS,
        /**
         * UV Settings view tracking action.
         */
        UVSETTINGS,
        /**
         * Playback Settings view tracking action.
         */
        PLAYBACKSETTINGS,
        /**
         * Parental Control Settings view tracking action.
         */
        PARENTCONTROLSETTINGS,
        /**
         * External URL Settings view tracking action.
         */
        EXTERNALURLSETTINGS,
        /**
         * Download Settings view tracking action.
         */
        DOWNLOADSETTINGS,
        /**
         * Advanced Close Caption Settings view tracking action.
         */
        ADVANCEDCLOSEDCAPTIONSSETTINGS,
        /**
         * Device Settings view tracking action.
         */
        DEVICESETTINGS,
        /**
         * Customer Support view tracking action.
         */
        CUSTOMERSUPPORT,
        /**
         * Privacy Policy view tracking action.
         */
        PRIVACYPOLICY,
        /**
         * Terms of Use view tracking action.
         */
        TERMSOFUSE,
        /**
         * FAQ view tracking action.
         */
        FAQ,
        /**
         * SearchResults view tracking action.
         */
        SEARCHRESULTS,
        /**
         * Search view tracking action.
         */
        SEARCH,
        /**
         * Policy Details view tracking action.
         */
        POLICYDETAILS,
        /**
         * OfflineRetry view tracking action.
         */
        OFFLINERETRY,
        /**
         * Loading view tracking action.
         */
        LOADING,
        /**
         * Jailbroken view tracking action.
         */
        JAILBREAK,
        /**
         * Home view tracking action.
         */
        HOME,
        /**
         * ForceUpgrade view tracking action.
         */
        FORCEUPGRADE,
        /**
         * Locker Filter view tracking action.
         */
        LOCKERFILTER,
        /**
         * Feature Product view tracking action.
         */
        FEATUREPRODUCT,
        /**
         * Episodic details view tracking action.
         */
        EPISODICDETAILS,
        /**
         * Entitlements view tracking action.
         */
        ENTITLEMENTS,
        /**
         * Chapters view tracking action.
         */
        CHAPTERS,
        /**
         * VideoPlayer view tracking action.
         */
        VIDEOPLAYER,
        /**
         * VideoPlayer control overlay tracking action.
         */
        VIDEOPLAYER_OVERLAY,
        /**
         * VideoPlayer program details tracking action.
         */
        VIDEOPLAYER_PROGRAM_DETAILS,
        /**
         * Menu activity tracking action.
         */
        MENU,
        /**
         * Add to favorites action.
         */
        FAVORITE,
        /**
         * Thumbs up action.
         */
        THUMBS_UP,
        /**
         * Thumbs down action.
         */
        THUMBS_DOWN,
        /**
         * Tracks time on Store tracking action.
         */
        ONLINESTORE,
        /**
         * Tracks time on browse tracking action.
         */
        BROWSE,
        /**
         * Tracks time on locker tracking action.
         */
        LOCKER,
        /**
         * Tracks time on downloads tracking action.
         */
        DOWNLOADS,
        /**
         * Tracks time on watchlist tracking action.
         */
        WATCHLIST,
        /**
         * Tracks time spent sorting list of products/contents.
         */
        SORT,
        /**
         * Browse page filter tracking action.
         */
        BROWSEFILTER,
        /**
         * Filter reset tracking action.
         */
        BROWSEFILTER_RESET,
        /**
         * Apply filter tracking action.
         */
        BROWSEFILTER_APPLY,
        /**
         * Cancel filter tracking action.
         */
        BROWSEFILTER_CANCEL,
        /**
         * Genre filter tracking action.
         */
        GENREFILTER,
        /**
         * Rating filter tracking action.
         */
        RATINGFILTER,
        /**
         * Screen Type filter tracking action.
         */
        SCREENTYPE,
        /**
         * Unknown view category.
         */
        UNKNOWN,
        /**
         * Wishlist tracking action.
         */
        WISHLIST,
        /**
         * Live tracking action.
         */
        LIVE,
        /**
         * Live initialization tracking action.
         */
        LIVE_INITIALIZATION,
        /**
         * Live unentitled tracking action.
         */
        LIVE_UNENTITLED,
        /**
         * Live channel drawer tracking action.
         */
        LIVE_CHANNEL_DRAWER,
        /**
         * UV Redemption tracking action.
         */
        REDEMPTION,
        /**
         * Chromecast connected.
         */
        CHROMECAST,
        /**
         * Keeps track of the content that was downloaded.
         */
        CONTENTDOWNLOAD,
        /**
         * Keeps track of the content that was played.
         */
        CONTENTPLAY,
        /**
         * Keeps track of the content when it was either pause or resumed on its playback.
         */
        CONTENTPAUSERESUME,
        /**
         * Keeps track of the content that was deleted.
         */
        CONTENTDELETE,
        /**
         * Keeps track of the content that was added to the wishlist.
         */
        CONTENTADDTOWISHLIST,
        /**
         * Keeps track of user setting.
         */
        DELETEDOWNLOADS,
        /**
         * These three share the ordinal encoding. A constant inserted anywhere above the last one
         * shifts the parcelled int of everything below it, including these.
         */
        DOWNLOADOVERDATA,
        STREAMOVERDATA,
        USEEXTERNALSTORAGE,
        /**
         * Unregister device tracking action.
         */
        UNREGISTERDEVICE,
        /**
         * Email Support view tracking action.
         */
        EMAILSUPPORT,
        /**
         * Access Control tracking action.
         */
        ACC,
        /**
         * Access Control Preference activity tracking action.
         */
        ACCPREFERENCE,
        /**
         * Carousel product tracking action.
         */
        CAROUSELPRODUCT,
        /**
         * Carousel marketing image tracking action.
         */
        CAROUSELMARKETINGIMAGE,
        /**
         * Bucket product tracking action.
         */
        BUCKETPRODUCT,
        /**
         * Order summary activity tracking action.
         */
        ORDERSUMMARY,
        /**
         * Payment link tracking action.
         */
        ADDPAYMENTLINK,
        /**
         * Payment change tracking action.
         */
        CHANGEPAYMENT,
        /**
         * Redeem coupon tracking action.
         */
        REDEEMCOUPON,
        /**
         * Apply gift card tracking action.
         */
        APPLYGIFTCARD,
        /**
         * Purchase tracking action.
         */
        PURCHASE,
        /**
         * Purchase plan tracking action.
         */
        PURCHASEPLAN,
        /**
         * Complete purchase tracking action.
         */
        COMPLETEPURCHASE,
        /**
         * Order complete tracking action.
         */
        ORDERCOMPLETE,
        /**
         * Redeem gift card tracking action.
         */
        REDEEMGIFTCARD,
        /**
         * Search suggestion tracking action.
         */
        SEARCHSUGGESTION,
        /**
         * Player resume tracking action.
         */
        PLAYER_RESUME,
        /**
         * Player pause tracking action.
         */
        PLAYER_PAUSE,
        /**
         * Player seek tracking action.
         */
        PLAYER_SEEK,
        /**
         * Player rewind tracking action.
         */
        PLAYER_REWIND,
        /**
         * Player overlay tracking action.
         */
        PLAYER_OVERLAY,
        /**
         * Player audio change tracking action.
         */
        PLAYER_AUDIOCHANGE,
        /**
         * Player caption change tracking action.
         */
        PLAYER_CAPTIONCHANGE,
        /**
         * Product detail page activity tracking action.
         */
        PRODUCTDETAIL,
        /**
         * Play preview click tracking action.
         */
        PLAYPREVIEW,
        /**
         * Play video click tracking action.
         */
        PLAYVIDEO,
        /**
         * Download button tracking action.
         */
        DOWNLOAD,
        /**
         * Pause download button tracking action.
         */
        PAUSEDOWNLOAD,
        /**
         * Resume download button tracking action.
         */
        RESUMEDOWNLOAD,
        /**
         * Delete download button tracking action.
         */
        DELETEDOWNLOAD,
        /**
         * Add to wishlist action.
         */
        ADDTOWISHLIST,
        /**
         * Logging tracking action.
         */
        LOG,
        /**
         * Menu item external app link (open) tracking action.
         */
        EXTERNALAPPLINK,
        /**
         * Menu item external html link (open) tracking action.
         */
        EXTERNALHTMLLINK,
        /**
         * Forgot password tracking action.
         */
        FORGOTPASSWORD,
        /**
         * Orders entitlement tracking action.
         */
        ORDERS,
        /**
         * Payments entitlement tracking action.
         */
        PAYMENTS,
        /**
         * Address entitlement tracking action.
         */
        ADDRESSES,
        /**
         * Subscriptions entitlement tracking action.
         */
        SUBSCRIPTIONS,
        /**
         * Devices entitlement tracking action.
         */
        DEVICES,
        /**
         * Households entitlement tracking action.
         */
        HOUSEHOLDS,
        /**
         * The queue menu item.
         */
        QUEUE,
        /**
         * The Dash menu item.
         */
        DASH,
        /**
         * A marketed page tracked upon its associated activity starting.
         */
        MARKETEDPAGE;

        /**
         * Rebuilds a category from its ordinal. It depends on the writer and reader using the same
         * constant order.
         */
        public static final Creator<EnumTrackingViewCategory> CREATOR = new Creator<EnumTrackingViewCategory>() {
            @Override
            public EnumTrackingViewCategory createFromParcel(Parcel source) {
                // An out-of-range int throws ArrayIndexOutOfBoundsException; it does not fall back
                // to UNKNOWN.
                return EnumTrackingViewCategory.values()[source.readInt()];
            }

            @Override
            public EnumTrackingViewCategory[] newArray(int size) {
                return new EnumTrackingViewCategory[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes a single int ordinal and ignores flags. For example, LOGIN is 0 and LOGOUT is
            // 1.
            dest.writeInt(this.ordinal());
        }
    }
}
