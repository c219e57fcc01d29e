/*
 * Gathers shared keys and codes for the player and the screens around it. It holds preference
 * names, Intent extra keys, request and result codes and the bounds for the length of a redemption
 * code. Most extra keys have the player package name followed by a suffix as their value, so they
 * stay distinct inside one Intent's extras. Each INTENT_PLAYBACK_ string key is paired with the
 * int code declared right after it.
 */
package app.tordavia.shared.player;

public class Constants {

	// Request code for the pin dialog fragment
	public static final int PIN_DIALOGFRAGMENT_REQUESTCODE = 3001;

	// Constant to tell us the pinkey value for the pin dialogFragment
	public static final String PIN_DIALOGFRAGMENT_KEY_PIN = "pinKey";

	// Constant to show captions or no
	public static final String PREFERENCES_SHOW_SUBTITLES = "PREFERENCES_SHOW_SUBTITLES";
    /**
     * Unlike PREFERENCES_SHOW_SUBTITLES, this preference key has the package name in its value, so
     * the two keys cannot clash in the same preferences file.
     */
    public static final String SHARED_PREF_VALUE_KEY_SAVED_CHANNELID = "app.tordavia.shared.player.SHARED_PREF_VALUE_KEY_SAVED_CHANNELID";

	// Min and Max string length for a redemption code
	public static final int MIN_REDEMPTION_CODE_LENGTH = 5;
	public static final int MAX_REDEMPTION_CODE_LENGTH = 50;
	/**
	 * Its value has no package name in front, unlike the extra keys below.
	 */
	public static final String DRM_ERROR = "DRM_ERROR";

	/**
	 * This value is distinct from the pin request code 3001 and from the playback codes 994 to
	 * 999, so one result handler can tell them apart.
	 */
	public static final int INTENT_RESULT_CODE = 1999;

	// Extra for video player activity
    public static final String VIDEO_PLAYER_STARTUP_TYPE_KEY = "app.tordavia.shared.player.START_UP_TYPE_KEY";

    public static final String LIVE_LINEAR_UNENTITLED_MERGED_CHANNEL = "app.tordavia.shared.player.LIVE_LINEAR_UNENTITLED_MERGED_CHANNEL";
    /**
     * The stored value, not the field name, is what goes into an Intent. Here the field starts
     * with PLAYER_ but the value's suffix does not.
     */
    public static String PLAYER_IS_STREAMING_CONTENT = "app.tordavia.shared.player.IS_STREAMING_CONTENT";
    public static String PLAYER_IS_PREVIEW = "app.tordavia.shared.player.IS_PREVIEW";
    public static String UPDATE_PLAYER_PROGRESS_EXTRA_CUSTOM_URL = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_CUSTOM_URL";
    /**
     * The field name has EXTRA_ in it but the value does not, so any code that reads the extra
     * with a literal string must use the value.
     */
    public static String UPDATE_PLAYER_PROGRESS_EXTRA_START_FROM = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_START_FROM";
    public static String UPDATE_PLAYER_PROGRESS_EXTRA_ENT_ID = "app.tordavia.shared.player.UPDATE_PLAYER_PROGRESS_ENT_ID";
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
    public static String UPDATE_PLAYER_REFERENCE_ID = "app.tordavia.shared.player.UPDATE_PLAYER_REFERENCE_ID";
    public static String UPDATE_DELIVERY_CAPABILITY_ID = "app.tordavia.shared.player.UPDATE_DELIVERY_CAPABILITY_ID";

    /**
     * These product keys put UPDATE_PRODUCT_ in their values instead of UPDATE_PLAYER_, so a
     * lookup that matches on a prefix must allow for both.
     */
    public static String UPDATE_PRODUCT_THUMBNAIL_URL = "app.tordavia.shared.player.UPDATE_PRODUCT_THUMBNAIL_URL";
    public static String UPDATE_PRODUCT_CHROMECAST_APP_STATE = "app.tordavia.shared.player.UPDATE_PRODUCT_CHROMECAST_APP_STATE";
    public static String UPDATE_PRODUCT_CHROMECAST_DC_ID = "app.tordavia.shared.player.UPDATE_PRODUCT_CHROMECAST_DC_ID";

    public static String UPDATE_PRODUCT_ISLIVE = "app.tordavia.shared.player.UPDATE_PRODUCT_ISLIVE";
    public static String UPDATE_PRODUCT_LIVE_SAVED_IDENTIFIER = "app.tordavia.shared.player.UPDATE_PRODUCT_LIVE_SAVED_IDENTIFIER";
    public static String UPDATE_MERGED_CHANNEL = "app.tordavia.shared.player.UPDATE_MERGED_CHANNEL";


    public static final String LIVE_LINEAR_CHANNEL_OBJECT = "app.tordavia.shared.player.LIVE_LINEAR_CHANNEL_OBJECT";

    // This indicates the featured page Id
    public static final String FEATURE_PAGE_ID = "CD_pageId";



    /*
     * Intents Used When player finishes
     */
    public static final String INTENT_PLAYBACK_NO_RIGHTS_AVAILABLE = "app.tordavia.shared.player.INTENT_PLAYBACK_NO_RIGHTS_AVAILABLE";
    /**
     * The six codes 997, 994, 996, 999, 995 and 998 are all different, so each playback outcome
     * can be told apart by its code alone.
     */
    public static final int INTENT_PLAYBACK_NO_RIGHTS_AVAILABLE_CODE = 997;

    public static final String INTENT_PLAYBACK_STRING_CONTENT_VERIFICATION_ERR_MSG = "app.tordavia.shared.player.INTENT_PLAYBACK_STRING_CONTENT_VERIFICATION_ERR_MSG";
    /**
     * The key field says ERR_MSG and its code field says ERROR_MSG_CODE. The two are paired by
     * position, not by a shared name.
     */
    public static final int INTENT_PLAYBACK_CONTENT_VERIFICATION_ERROR_MSG_CODE = 994;

    public static final String INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED = "app.tordavia.shared.player.INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED";
    public static final int INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED_CODE = 996;

    public static final String INTENT_PLAYBACK_DATA_NO_CONTENT_URL = "app.tordavia.shared.player.INTENT_PLAYBACK_DATA_NO_CONTENT_URL";
    public static final int INTENT_PLAYBACK_DATA_NO_CONTENT_URL_CODE = 999;

    public static final String INTENT_PLAYBACK_STRING_EXTRA_ERR_MSG = "app.tordavia.shared.player.INTENT_PLAYBACK_STRING_EXTRA_ERR_MSG";
    public static final int INTENT_PLAYBACK_STRING_EXTRA_ERR_MSG_CODE = 995;

    // NATIVE PLAYER DRM
    public static final String INTENT_PLAYBACK_ERR_DRM_GENERAL = "app.tordavia.shared.player.INTENT_PLAYBACK_ERR_DRM_GENERAL";
    /**
     * This DRM code sits in the same 994 to 999 range as the other playback outcomes.
     */
    public static final int INTENT_PLAYBACK_ERR_DRM_GENERAL_CODE = 998;

    /**
     * This key has the package name in front like the other extras, but it is declared final,
     * unlike the UPDATE_PLAYER_ group above.
     */
    public static final String UPDATE_PLAYER_CONTENT_ITEM_ID = "app.tordavia.shared.player.UPDATE_PLAYER_CONTENT_ITEM_ID";
    public static final String MEDIA_PLAYER_STATUS_FRAGMENT_MESSAGE_KEY = "app.tordavia.shared.player.MEDIA_PLAYER_STATUS_FRAGMENT_MESSAGE_KEY";

}
