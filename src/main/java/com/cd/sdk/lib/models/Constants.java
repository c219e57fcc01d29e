/*
 * Shared static literals used across the library. They include Intent extra keys for passing
 * playback and product data to a player screen, and analytics argument keys and values. They also
 * cover file and folder names for settings and captions, logger and preference names, activity
 * result codes and license-acquisition time limits. Nothing is computed here; other classes read
 * each value, so renaming a string changes the key both writers and readers use. Several constants
 * hold the same string, which makes them the same entry in a Bundle.
 */
package com.cd.sdk.lib.models;

public class Constants {

    /**
     * Android limits log tags to 23 characters, and older releases reject longer tags in
     * Log.isLoggable. A tag taken from a long class name has to be trimmed to this length.
     */
    public static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * The value carries a dotted activity path, which keeps it from clashing with other
     * saved-state keys.
     */
    public static final String SAVED_REDEMPTION_CODE = "app.tordavia.shared.activities.RedemptionActivity.mRedemptionCode";
    /**
     * These are the bounds for a redemption code's length. A 4-character code falls below the
     * minimum and a 51-character code exceeds the maximum.
     */
    public static final int MIN_REDEMPTION_CODE_LENGTH = 5;
    public static final int MAX_REDEMPTION_CODE_LENGTH = 50;

    /**
     * The extra keys from here down to UPDATE_DEVICE_TYPE_ID share one dotted prefix and differ
     * only in their suffix. Each therefore names its own entry when several are put into the same
     * Intent.
     */
    public static final String VIDEO_PLAYER_STARTUP_TYPE_KEY = "app.tordavia.shared.player.START_UP_TYPE_KEY";
    public static String PLAYER_IS_DOWNLOADED_CONTENT = "app.tordavia.shared.player.IS_DOWNLOADED_CONTENT";
    public static String PLAYER_IS_STREAMING_CONTENT = "app.tordavia.shared.player.IS_STREAMING_CONTENT";
    public static String UPDATE_PLAYER_PROGRESS_EXTRA_CUSTOM_URL = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CUSTOM_URL";
    public static String UPDATE_PLAYER_PROGRESS_EXTRA_START_FROM = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_START_FROM";
    public static String UPDATE_PLAYER_PROGRESS_EXTRA_ENT_ID = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_ENT_ID";
    public static final String UPDATE_PLAYER_CONTENT_ITEM_ID = "app.tordavia.shared.player.UPDATE_PLAYER_CONTENT_ITEM_ID";
    public static String PLAYER_CC_FILE_PATH = "app.tordavia.shared.player.PLAYER_CC_FILE_PATH";
    public static String UPDATE_PLAYER_PROGRESS_DOWNLOADED_ID = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_DOWNLOADED_ID";
    public static String UPDATE_PLAYER_PROGRESS_PLAYBACK_IS_PROTECTED = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_PLAYBACK_IS_PROTECTED";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_TITLE = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_TITLE";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_IMAGE_URL = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_IMAGE_URL";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_YEAR = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_YEAR";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_RATING = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_RATING";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_DESCRIPTION = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_DESCRIPTION";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_SEASON_NUMBER = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_SEASON_NUMBER";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_EPISODE_NUMBER = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_EPISODE_NUMBER";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_STUDIO = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_STUDIO";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_GENRE = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_GENRE";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_LANGUAGES = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_LANGUAGES";
    public static String UPDATE_PLAYER_PROGRESS_CONTENT_RUNTIME = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CONTENT_RUNTIME";
    public static String UPDATE_PLAYER_PRODUCT_ID = "app.tordavia.shared.player.UPDATE_PLAYER_PRODUCT_ID";
    public static String UPDATE_PLAYER_PRICING_PLAN_ID = "app.tordavia.shared.player.UPDATE_PLAYER_PRICING_PLAN_ID";
    public static String UPDATE_PLAYER_PRICING_PLAN_NAME = "app.tordavia.shared.player.UPDATE_PLAYER_PRICING_PLAN_NAME";
    public static String UPDATE_PLAYER_REFERENCE_ID = "app.tordavia.shared.player.UPDATE_PLAYER_REFERENCE_ID";
    public static String UPDATE_DELIVERY_CAPABILITY_ID = "app.tordavia.shared.player.UPDATE_DELIVERY_CAPABILITY_ID";
    public static String UPDATE_DEVICE_TYPE_ID = "app.tordavia.shared.player.UPDATE_DEVICE_TYPE_ID";
    /**
     * Unlike the keys above, this has no dotted prefix, so it is a bare key that any other
     * "startPlayer" entry would collide with.
     */
    public static String START_PLAYER = "startPlayer";

    /**
     * Both this and DEFAULT_ENVIRONMENT_SETTINGS_FILE are bare JSON file names with no directory
     * part.
     */
    public static final String SETTINGS_FILE = "settings.json";


    /**
     * This is LOGGER_NAME plus ".sdk", so in a dot-separated logger hierarchy it nests under that
     * logger.
     */
    public static final String SDK_LOGGER_NAME = "com.ascendon.sdk";

    public static final String DRM_ERROR = "DRM_ERROR";

    /**
     * This is not a full URL: it stops at a dot, so a domain must be appended. The endpoint below
     * starts with a slash so it can follow that host as the path.
     */
    public static final String CD_SERVICE_URL = "https://services.";
    public static final String CD_LICENSE_SERVER_ENDPOINT = "/current/PlayReadyRightsManager.asmx";

    /**
     * close caption files naming constant
     */
    public static final String DFXP_EXTENSION = ".dfxp";
    /**
     * Caption metadata lives in this JSON file. The captions file name below already ends with
     * DFXP_EXTENSION, and the temp folder name is relative.
     */
    public static final String CAPTION_METADATA_FILENAME = "captions.json";
    public static final String CLOSED_CAPTIONS_DFXP = "closedCaptions.dfxp";
    public static final String CAPTION_TEMP_FOLDER = "temp";

    public static final String DEFAULT_ENVIRONMENT_SETTINGS_FILE = "environmentSettings.json";


    public static final String LOGGER_NAME = "com.ascendon";
    /**
     * This names a SharedPreferences file, not a key; PREFERENCES_SHOW_SUBTITLES is a key stored
     * inside such a file.
     */
    public static final String SHARED_PREF_USER_SETTINGS = "__CD_USERSETTINGS__";

    public static final String PREFERENCES_SHOW_SUBTITLES = "PREFERENCES_SHOW_SUBTITLES";
    /**
     * These labels hold the same strings as TRACK_ARGS_VALUE_HD and TRACK_ARGS_VALUE_SD.
     */
    public static final String CHROMECAST_QUALITY_SD = "SD";
    public static final String CHROMECAST_QUALITY_HD = "HD";

    /**
     * The maximum wait equals the connection timeout plus the data timeout: 30 + 60 = 90. The unit
     * is not stated here.
     */
    public static final int LICENSE_ACQUISITION_MAX_WAIT = 90;
    public static final int LICENSE_ACQUISITION_CONNECTION_TIMEOUT = 30;
    public static final int LICENSE_ACQUISITION_CONNECTION_DATA_TIMEOUT = 60;





    //region Track Arguments
    public static final String TRACK_ARGS_SEARCH = "searchString";
    /**
     * This key, TRACK_ARGS_PRODUCT_NAME, TRACK_ARGS_ORDER_PRODUCT_NAME,
     * TRACK_ARGS_PLAYER_PRODUCT_NAME and VERIFY_ORDER_RESULT_PRODUCT_NAME all hold "productName".
     * A Bundle given two of them keeps only the value put last.
     */
    public static final String TRACK_ARGS_ACTION_PRODUCTNAME = "productName";
    public static final String TRACK_ARGS_ACTION_NAVIGATEDFROM = "navigateFrom";
    public static final String TRACK_ARGS_ACTION_PRODUCTTYPE = "productType";
    public static final String TRACK_ARGS_PRODUCT_NAME = "productName";
    public static final String TRACK_ARGS_BUCKET_NAME = "bucketName";
    public static final String TRACK_ARGS_SEARCH_SUGGESTION = "suggestedName";
    /**
     * Five browse-filter keys hold "categoryName": apply, reset, cancel, navigate and the
     * genre/rating category. Like the product-name keys, they overwrite one another in a single
     * Bundle.
     */
    public static final String TRACK_ARGS_BROWSEFILTER_APPLY_KEY = "categoryName";
    public static final String TRACK_ARGS_BROWSEFILTER_RESET_KEY = "categoryName";
    public static final String TRACK_ARGS_BROWSEFILTER_CANCEL_KEY = "categoryName";
    public static final String TRACK_ARGS_BROWSEFILTER_NAVIGATE = "categoryName";
    public static final String TRACK_ARGS_BROWSEFILTER_GENRERATINGFILTER_NAME_KEY = "filterName";
    public static final String TRACK_ARGS_BROWSEFILTER_GENRERATINGFILTER_CATEGORYNAME_KEY = "categoryName";
    public static final String TRACK_ARGS_SCREEN_KEY = "screen";
    public static final String TRACK_ARGS_PREFERENCE = "preferenceName";
    public static  final String TRACK_ARGS_CAROUSEL_MARKETING_IMAGE = "externalLink";

    /**
     * The view-options key pairs with exactly two values defined here, grid and list.
     */
    public static final String TRACK_ARGS_VIEW_OPTIONS_KEY = "viewOptions";
    public static final String TRACK_ARGS_VIEW_OPTIONS_VALUE_GRID = "grid";
    public static final String TRACK_ARGS_VIEW_OPTIONS_VALUE_LIST = "list";
    /**
     * No matching values are defined for the sort key, so callers supply their own.
     */
    public static final String TRACK_ARGS_SORT_OPTION_KEY = "sortOption";

    /**
     * These are the argument keys for an order event. The total is stored under "total" like any
     * other argument.
     */
    public static final String TRACK_ARGS_ORDER_PLAN_NAME = "planName";
    public static final String TRACK_ARGS_ORDER_PLAN_TYPE = "planType";
    public static final String TRACK_ARGS_ORDER_PRODUCT_NAME = "productName";
    public static final String TRACK_ARGS_ORDER_COUPON_CODE = "couponCode";
    public static final String TRACK_ARGS_ORDER_TOTAL = "total";

    /**
     * The content-type key takes one of the three values that follow: Preview, Download or Stream.
     */
    public static final String TRACK_ARGS_PLAYER_CONTENT_TYPE = "contentType";
    public static final String TRACK_ARGS_PLAYER_VALUE_PREVIEW = "Preview";
    public static final String TRACK_ARGS_PLAYER_VALUE_DOWNLOAD = "Download";
    public static final String TRACK_ARGS_PLAYER_VALUE_STREAM = "Stream";
    public static final String TRACK_ARGS_PLAYER_PRODUCT_NAME = "productName";
    public static final String TRACK_ARGS_PLAYER_LANGUAGE = "language";
    public static final String TRACK_ARGS_PLAYER_DISPLAY_OVERLAY = "display";
    public static final String TRACK_ARGS_PLAYER_QUALITY = "quality";

    /**
     * TRACK_ARGS_VALUE is a generic key, while TRACK_ARGS_VALUE_BUNDLE is a value string; the two
     * are not interchangeable.
     */
    public static final String TRACK_ARGS_VALUE_BUNDLE = "Bundle";
    public static final String TRACK_ARGS_VALUE = "value";

    /**
     * These are the argument values. They come as product kinds, quality labels, and on/off and
     * show/hide pairs, so a toggle event records one member of a pair.
     */
    public static final String TRACK_ARGS_VALUE_VIDEO = "Video";
    public static final String TRACK_ARGS_VALUE_SEASON = "Season";
    public static final String TRACK_ARGS_VALUE_HD = "HD";
    public static final String TRACK_ARGS_VALUE_SD = "SD";
    public static final String TRACK_ARGS_VALUE_ON = "on";
    public static final String TRACK_ARGS_VALUE_OFF = "off";
    public static final String TRACK_ARGS_VALUE_SHOW = "show";
    public static final String TRACK_ARGS_VALUE_HIDE = "hide";
    /**
     * These are screen labels as they appear in tracked data, including a space in "Product
     * Details".
     */
    public static final String TRACK_ARGS_VALUE_MY_DOWNLOADS = "Downloads";
    public static final String TRACK_ARGS_VALUE_PRODUCT_DETAILS = "Product Details";
    public static final String TRACK_ARGS_VALUE_BUY = "Buy";
    public static final String TRACK_ARGS_VALUE_RENT = "Rent";

    //endregion

    //region Redemption Success Screen
    public static final String LIST_REDEEMED_PRODUCT_IMAGES = "app.tordavia.shared.activities.RedemptionSuccessFragment.productimages";
    /**
     * This key and the images key share a fragment-path prefix and differ only in their last
     * segment.
     */
    public static final String LIST_REDEEMED_PRODUCTS = "app.tordavia.shared.activities.RedemptionSuccessFragment.products";
    //endregion

    //region Activity Results
    public static final int MARKETED_PAGE_RESULT_CODE = 992;
    /**
     * The codes 992, 993 and 1999 differ from one another and from the playback codes 994 to 999.
     * A single result switch can therefore tell every outcome apart.
     */
    public static final int VERIFY_ORDER_RESULT_CODE = 993;
    //Verify order result extras
    public static final String VERIFY_ORDER_RESULT_PRODUCT_NAME = "productName";
    /**
     * These are extras read alongside VERIFY_ORDER_RESULT_CODE. The product-name key equals the
     * analytics "productName" keys.
     */
    public static final String VERIFY_ORDER_RESULT_EPISODE_NUMBER = "episodeNumber";

    public static final int INTENT_RESULT_CODE = 1999;

    //region PlayBack intents
    public static final String INTENT_PLAYBACK_DATA_NO_CONTENT_URL = "app.tordavia.shared.player.INTENT_PLAYBACK_DATA_NO_CONTENT_URL";
    /**
     * Each playback outcome pairs a string key with an int code. The codes count down from 999 to
     * 994 in the order listed.
     */
    public static final int INTENT_PLAYBACK_DATA_NO_CONTENT_URL_CODE = 999;

    public static final String INTENT_PLAYBACK_ERR_DRM_GENERAL = "app.tordavia.shared.player.INTENT_PLAYBACK_ERR_DRM_GENERAL";
    public static final int INTENT_PLAYBACK_ERR_DRM_GENERAL_CODE = 998;

    public static final String INTENT_PLAYBACK_NO_RIGHTS_AVAILABLE = "app.tordavia.shared.player.INTENT_PLAYBACK_NO_RIGHTS_AVAILABLE";
    public static final int INTENT_PLAYBACK_NO_RIGHTS_AVAILABLE_CODE = 997;

    public static final String INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED = "app.tordavia.shared.player.INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED";
    public static final int INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED_CODE = 996;

    public static final String INTENT_PLAYBACK_STRING_EXTRA_ERR_MSG = "app.tordavia.shared.player.INTENT_PLAYBACK_STRING_EXTRA_ERR_MSG";
    /**
     * The error-message key names a string extra, and its code 995 sits inside the same playback
     * range.
     */
    public static final int INTENT_PLAYBACK_STRING_EXTRA_ERR_MSG_CODE = 995;

    public static final String INTENT_PLAYBACK_STRING_CONTENT_VERIFICATION_ERR_MSG = "app.tordavia.shared.player.INTENT_PLAYBACK_STRING_CONTENT_VERIFICATION_ERR_MSG";
    public static final int INTENT_PLAYBACK_CONTENT_VERIFICATION_ERROR_MSG_CODE = 994;



    //region AudioForegroundService
    public static final String START_AUDIO_FOREGROUND_SERVICE = "cd.sdk.samples.services.foregroundaudioservice.startservice";
    /**
     * These are custom action strings under one prefix. Three control the service itself (start,
     * stop and reconnect), and the rest name its play/pause, next, previous and main actions.
     */
    public static final String STOP_AUDIO_FOREGROUND_SERVICE = "cd.sdk.samples.services.foregroundaudioservice.stopservice";
    public static final String RECONNECT_AUDIO_FOREGROUND_SERVICE = "cd.sdk.samples.services.foregroundaudioservice.reconnectservice";
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_PLAY_PAUSE = "cd.sdk.samples.services.foregroundaudioservice.action.play_pause";
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_NEXT = "cd.sdk.samples.services.foregroundaudioservice.action.next";
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_PREVIOUS = "cd.sdk.samples.services.foregroundaudioservice.action.previous";
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_MAIN = "cd.sdk.samples.services.foregroundaudioservice.action.main";
    public static final int FOREGROUND_SERVICE_ID = 20150704;
    //endregion



    //endregion
}
