package app.tordavia.shared.broadcast.models;

/**
 * Holds some common-core constants that concern broadcasting.
 */
public class BaseBroadcastConstants {
    /**
     * Tag for tracking log output. The string keys below are looked up by name in event argument
     * bundles, so changing a value stops readers from finding entries that writers still store
     * under the old key.
     */
    public static final String LOG_TAG = "Tracking";

    /**
     * Logging message bundle keys.
     */
    public static final String TRACK_KEY_LOG_TAG = "trk_key_log_tag";

    /**
     * Logging message bundle keys.
     */
    public static final String TRACK_KEY_LOG_MESSAGE = "trk_key_log_msg";

    /**
     * Logging message bundle keys.
     */
    public static final String TRACK_KEY_LOG_LEVEL = "trk_key_log_level";

    /**
     * Logging message bundle keys.
     */
    public static final String TRACK_KEY_LOG_EXCEPTION = "trk_key_log_ex";

    /**
     * Key under which a broadcast event is passed.
     */
    public static final String EVENT_BROADCAST_KEY = "event";

    /**
     * String to reference Main Menu item on all trackable events.
     */
    public static final String MAIN_MENU_ITEM_TITLE_BUNDLE_KEY = "mainMenuItemTitle";

    /**
     * Product id for trackable events related to products.
     */
    public static final String PRODUCTID_BUNDLE_KEY = "productId";

    /**
     * Product name for trackable events related to products.
     */
    public static final String PRODUCTNAME_BUNDLE_KEY = "productName";

    /**
     * Boolean that denotes this is a standalone event.
     */
    public static final String IS_STANDALONE = "isStandalone";

    /**
     * String key for peer rating for trackable events.
     */
    public static final String PEER_RATING_BUNDLE_KEY = "peerRating";

    /**
     * Denotes whether a favorite was added or not.
     */
    public static final String FAVORITE_WAS_ADDED = "favoriteWasAdded";

    /**
     * Denotes the video content's name.
     */
    public static final String VIDEO_CONTENT_NAME = "videoContentName";

    /**
     * Denotes the video content's URL.
     */
    public static final String VIDEO_CONTENT_URL = "videoContentURL";
}
