/*
 * Holds app-wide settings that Gson fills from the settings.json asset, kept as one lazily created
 * static instance. getInstance reads the JSON only once. Unless jsonOnly is passed, it then
 * attaches MainMenuSettings and marks loading complete, so a jsonOnly call leaves a later plain
 * call to finish the same object rather than reread the file. The Context stored after parsing
 * backs the values worked out at runtime: the phone or tablet codes from screen size, the language
 * chosen from the device locale, and the SDK version and refresh date kept in default
 * SharedPreferences. Most other members are plain getters and setters over the JSON fields, a few
 * with null fallbacks.
 */
package app.tordavia.shared.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;

import cd.sdk.interfaces.IApplicationSettingChromecast;
import cd.sdk.interfaces.ILegacyApplicationSettings;
import cd.sdk.interfaces.IUserDeviceAuthInfo;

import com.cd.sdk.lib.models.ProductCategory;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.TordaViaException;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * Gson matches settings.json keys to these field names, so renaming a field changes which key it
 * reads, and any field whose key is absent keeps its Java default.
 */
public class LegacyApplicationSettings implements ILegacyApplicationSettings {

    public static final String SHARED_PREF_USER_SETTINGS = "__CD_USERSETTINGS__";
    private static final String LOG_TAG = LegacyApplicationSettings.class.getSimpleName();

    /**
     * Gson builds the object through the implicit no-argument constructor, so this initial 1
     * survives unless settings.json supplies the key.
     */
    private Integer downloadFormatsAllowed = 1;
    private boolean showDash;
    private boolean turnOffHD;
    private boolean showParentalControls;
    private byte ratingType;
    private boolean allowUVDomainJoinFromSettings;
    private boolean allowCFFImport;
    private boolean dolbyPlaybackIsSupported;
    private boolean useWishlist;
    private boolean enableESTNonPerpetualLicensing;
    private String mantleDomain;
    private List<com.cd.sdk.lib.models.AdditionalMenuItem> additionalMenuItems;
    private String guidanceRatingRequiringPinValidation;

    @Override
    public String getGuidanceRatingRequiringPinValidation()
    {
        return guidanceRatingRequiringPinValidation;
    }

    public void setGuidanceRatingRequiringPinValidation(String guidanceRatingRequiringPinValidation) {
        this.guidanceRatingRequiringPinValidation = guidanceRatingRequiringPinValidation;
    }

    public boolean getEnableESTNonPerpetualLicensing() {
        return enableESTNonPerpetualLicensing;
    }

    /**
     * Shared static state: readFromJson replaces instance and clears the flag, and only load with
     * jsonOnly false sets the flag to true, so the flag means the cached object also has its menu
     * settings.
     */
    private static LegacyApplicationSettings instance = null;
    private static boolean isApplicationSettingsLoadComplete = false;

    /**
     * Reuses the cached instance only after a full load has completed; otherwise it runs the full
     * load, which also finishes an instance left by an earlier jsonOnly call.
     */
    public static LegacyApplicationSettings getInstance(Context ctx) throws TordaViaException {

        if (instance == null || !isApplicationSettingsLoadComplete) {
            instance = getInstance(ctx, false);
        }
        return instance;
    }

    /**
     * With jsonOnly true the result has the JSON values and the Context but no menu settings, and
     * the load stays incomplete, so each later call goes through load again; load then reuses the
     * existing object instead of reopening the asset.
     */
    public static LegacyApplicationSettings getInstance(Context ctx, boolean jsonOnly) throws TordaViaException {

        if (instance == null || !isApplicationSettingsLoadComplete) {
            instance = load(ctx, jsonOnly);
        }
        return instance;
    }

    /**
     * Reads the JSON only while no instance exists. Any failure, including a missing asset or bad
     * JSON, is wrapped in a TordaViaException and the cause is kept.
     */
    private static LegacyApplicationSettings load(Context cxt, boolean jsonOnly) throws TordaViaException {

        try {
        	LegacyApplicationSettings settings;
        	// Reusing an instance left by a jsonOnly call keeps any setter changes made on it
        	// since, and the asset is not opened again.
        	if (instance == null) {
        		settings = readFromJson(cxt);        	
            } else {
                settings = instance;
            }
        	
        	if (!jsonOnly)
        	{
        		// MainMenuSettings.getInstance may throw; the flag is set only after it succeeds,
        		// so after a failure the next getInstance call tries again.
        		settings = initializeMainMenuSettings(cxt, settings);
        		isApplicationSettingsLoadComplete = true;
        	}

            return settings;
        } catch (Exception e) {
            TordaViaException error = new TordaViaException();
            error.setMessage("Error occurred reading the settings file.");
            error.setOriginalException(e);
            throw error;
        }
    }

    
    private static LegacyApplicationSettings initializeMainMenuSettings(
			Context cxt, LegacyApplicationSettings settings) throws TordaViaException {
		
    	MainMenuSettings menu = MainMenuSettings.getInstance(cxt);
    	settings.setMenuSettings(menu);
		return settings;
	}

	private static LegacyApplicationSettings readFromJson(Context cxt) throws IOException {
    	
    	// Closing the BufferedReader in the finally block below also closes this asset stream.
    	InputStream inpStream = cxt.getAssets().open("settings.json");

        Gson gson = new Gson();

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inpStream));
        try {
            // The static instance is replaced here, before load returns. An empty asset makes
            // fromJson return null, the setContext call below then throws a NullPointerException,
            // and load wraps that.
            instance = gson.fromJson(bufferedReader, LegacyApplicationSettings.class);
        } finally {
            bufferedReader.close();
        }
        // Cleared because the fresh object has no menu settings yet.
        isApplicationSettingsLoadComplete = false;

        // context is transient, so Gson neither reads nor writes it; every Context-based getter
        // depends on it being set here first.
        instance.setContext(cxt);
        
        return instance;
	}

    protected void setContext(Context value) {
        context = value;
    }

    /**
     * The result is cached in deviceSize, which setDeviceSize or a deviceSize key in the JSON can
     * fill first, skipping detection. Large and extra-large layouts give 3; normal, small and
     * undefined layouts give 1. For example, a screen reporting SCREENLAYOUT_SIZE_LARGE yields 3,
     * so getPhysicalDeviceTypeCode returns 1001 and getDeviceType returns the tablet value.
     */
    protected int getDeviceSize()
    {
        if (deviceSize == null) {

            Resources resources  = context.getResources();
            Configuration configuration = resources.getConfiguration();

            if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            {
                deviceSize = 3;
            } else if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
                deviceSize = 3;
            } else if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                deviceSize = 1;
            } else if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                deviceSize = 1;
            } else {
                deviceSize = 1;
            }
        }
        return deviceSize;
    }


    /**
     * Requires a non-empty uvLicensedAppId, whereas isUVClientImplementer only checks for null, so
     * an empty string makes this false and that one true.
     */
    @Override
    public boolean getIsClientImplementerApp() {
        return uvLicensedAppId!=null && !uvLicensedAppId.equalsIgnoreCase("");
    }

    /**
     * Turns the device locale into a hyphenated tag, for example en_US becomes en-US, and keeps it
     * only if the supported locale list contains it. Otherwise a non-empty defaultLocale wins, and
     * with no default the result is en-US. Example: device fr_CA, supported list [en-US, es-US]
     * and defaultLocale es-US give es-US. With a null or empty supported list, the device locale
     * is never returned.
     */
    @Override
    public String getLanguage() {

        Locale current = context.getResources().getConfiguration().locale;
        String currentLanguage = current.toString().replace("_", "-");

        CDLog.getLogger().log(Level.INFO, "current locale: "+currentLanguage);
        List<String> locales = CDApplication.getCDApplication().getInstance().getSupportedLocales();
        if ((locales != null && !locales.isEmpty())) {
            // supported locale
            if (locales.contains(currentLanguage)) {
                CDLog.getLogger().log(Level.INFO, "supported locale, returning current locale: "+currentLanguage);
            }
            // default locale
            else if (getDefaultLocale() != null && !getDefaultLocale().isEmpty()) {
                CDLog.getLogger().log(Level.INFO, "unsupported locale, returning default locale: " + getDefaultLocale());
                currentLanguage = getDefaultLocale();
            }
            // error: no default or supported locale found.
            else {
                CDLog.getLogger().log(Level.WARNING, "No languages settings found, couldn't find default or supported locales. Check settings.json. Defaulting to en-US");
                currentLanguage = "en-US";
            }
        }
        // default locale
        else if (getDefaultLocale() != null && !getDefaultLocale().isEmpty()) {
            CDLog.getLogger().log(Level.INFO, "Could not find supported locales, returning default locale: " + getDefaultLocale());
            currentLanguage = getDefaultLocale();
        }
        // error: no default or supported locale found.
        else {
            CDLog.getLogger().log(Level.WARNING, "No languages settings found, couldn't find default or supported locales. Check settings.json. Defaulting to en-US");
            currentLanguage = "en-US";
        }
        return currentLanguage;
    }

    @Override
    public int getPhysicalDeviceTypeCode() {
        // Size 1 gives 1000; any other size value gives 1001.
        return getDeviceSize() == 1 ? 1000 : 1001;
    }

    private boolean canUseExternalStorage;

    private transient Context context;

    private String appVersion;
    private String uvLicensedAppId;    
    private String uvManufacturerId;    
    private String uvModelId;
    private String uvPhysicalDeviceTypeCodeAndroidPhone;
    private String uvPhysicalDeviceTypeCodeAndroidTablet;
    private String defaultLocale;
    private String defaultuserkey;
    private String sdcardpath;
    private String ccFilePath;
    private Integer rewindAmount;
    private boolean useSideLoadedCCinStreams;
    private boolean usingMinutesForDebug;
    private boolean usePreKitKatACC;
    private List<Integer> preferredFiltersList;
    private List<Integer> PinValidationRatingList;
    private boolean useWatchlist;
    private boolean enableQueue;
    private List<com.cd.sdk.lib.models.MenuCategoryItem> categoryMenuItems;
    private String maintenancexmlurl;
    private Boolean refreshLockerOnLoad;
    private boolean hideStringSuggestions;
    private String deviceManifestUrl;

    private MainMenuSettings menuSettings;
    private List<ProductCategory> productCategories;

    private Integer productViewSettings;
    private boolean useLandscapeFeaturedImage;
    private Integer guidanceRatingStyle;
    /**
     * Boxed so that null can mean not yet worked out by getDeviceSize.
     */
    private Integer deviceSize;
    private ChromeCastSettings chromeCastSettings;
    private boolean useNativePlayer;
    private int facetedBrowserPreferredPageSize;
    

    public void setDefaultuserkey(String defaultuserkey)
    {
    	this.defaultuserkey = defaultuserkey;
    }
    
    public void setSdcardpath(String sdcardpath)
    {
    	this.sdcardpath = sdcardpath;
    }
    
    public void setMaintenancexmlurl(String maintenancexmlurl)
    {
    	this.maintenancexmlurl = maintenancexmlurl;
    }
    
    public void setUseWatchlist(boolean useWatchlist)
    {
    	this.useWatchlist = useWatchlist;
    }
    
    public void setUseWishlist(boolean useWishlist)
    {
    	this.useWishlist = useWishlist;
    }
    
    public void setEnableQueue(boolean enableQueue)
    {
    	this.enableQueue = enableQueue;
    }

    public void setAdditionalMenuItems(List<com.cd.sdk.lib.models.AdditionalMenuItem> additionalMenuItems)
    {
    	this.additionalMenuItems = additionalMenuItems;
    }
    
    public void setProductViewSettings(Integer productViewSettings)
    {
    	this.productViewSettings = productViewSettings;
    }

    public void setChromeCastSettings(ChromeCastSettings chromeCastSettings)
    {
        this.chromeCastSettings = chromeCastSettings;
    }

    public void setDeviceSize(Integer deviceSize)
    {
        this.deviceSize = deviceSize;
    }

    /**
     * Picks the phone or tablet code string by device size and parses it. A null or non-numeric
     * string makes parseInt throw NumberFormatException, which is swallowed, so the result stays
     * 0. Example: a phone whose code string is "12" gives 12, while "abc" gives 0.
     */
    @Override
    public int getUVPhysicalDeviceTypeCode() {
        int retVal = 0;

        if (getDeviceSize() == 1) {
            try {
                retVal = Integer.parseInt(getUvPhysicalDeviceTypeCodeAndroidPhone());
            }
            catch(NumberFormatException ex) {}
        } else {
            try {
                retVal = Integer.parseInt(getUvPhysicalDeviceTypeCodeAndroidTablet());
            }
            catch(NumberFormatException ex) {}
        }
        return retVal;
    }

    @Override
    public int getDeviceType() {
        return getDeviceSize() == 1 ? Enumerations.DeviceType.ANDROID_PHONE.getValue() : Enumerations.DeviceType.ANDROID_TABLET.getValue();
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }


    @Override
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    /**
     * Returns -1 when nothing has been stored yet; it needs the Context set in readFromJson.
     */
    @Override
    public int getStoredSharedSDKVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("currentSharedSDKVersion", -1);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    @Override
    public void setStoredSharedSDKVersion(int sdkVersion)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("currentSharedSDKVersion", sdkVersion);
        prefsEditor.commit();
    }

    public String getDefaultUserKey() {
        return defaultuserkey;
    }


    /**
     * Writes the same field as setDefaultuserkey.
     */
    public void setDefaultUserKey(String defaultUserKey) {
        this.defaultuserkey = defaultUserKey;
    }

    @Override
    public String getSdCardPath() {
        return sdcardpath;
    }

    public void setSdCardPath(String sdCardPath) {
        this.sdcardpath = sdCardPath;
    }

    /**
     * Because of the unchecked cast, the T the caller asks for must fit the UserDeviceAuthInfo
     * object, or a ClassCastException appears at the call site. Lookup failures are logged and
     * give null instead of propagating.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IUserDeviceAuthInfo> T getUserAuthInfo() {
        UserDeviceAuthInfo responseInfo = null;

        try {
            responseInfo = UserDeviceAuthInfo.getInstance(context);

        } catch (Exception e) {

            TordaViaException error = new TordaViaException();
            error.setOriginalException(e);
            CDLog.getLogger().log(Level.SEVERE, "Failed to getUserAuthInfo: ", error);
        }

        return (T) responseInfo;
    }

    public MainMenuSettings getMenuSettings() {
        return menuSettings;
    }

    protected void setMenuSettings(MainMenuSettings menuSettings) {
        this.menuSettings = menuSettings;
    }

    @Override
    public List<ProductCategory> getProductCategories() {
        return this.productCategories;
    }

    @Override
    public Enums.ProductViewSettingTypeEnum getProductViewSettings() {
        return Enums.ProductViewSettingTypeEnum.getEnum(this.productViewSettings);
    }

    @Override
    public void setProductCategories(List<ProductCategory> productCategories) {
        this.productCategories = productCategories;
    }

    @Override
    public boolean getUseLandscapeFeaturedImage() {
        return useLandscapeFeaturedImage;
    }

    public void setUseLandscapeFeaturedImage(boolean useLandscapeFeaturedImage) {
        this.useLandscapeFeaturedImage = useLandscapeFeaturedImage;
    }

    public String getUvModelId() {
        return uvModelId;
    }

    public void setUvModelId(String uvModelId) {
        this.uvModelId = uvModelId;
    }

    public String getUvManufacturerId() {
        return uvManufacturerId;
    }

    public void setUvManufacturerId(String uvManufacturerId) {
        this.uvManufacturerId = uvManufacturerId;
    }

    @Override
    public boolean isUVClientImplementer() {
        return getUvLicensedAppId() != null;
    }

    public String getUvLicensedAppId() {
        return uvLicensedAppId;
    }

    public void setUvLicensedAppId(String uvLicensedAppId) {
        this.uvLicensedAppId = uvLicensedAppId;
    }

    public String getUvPhysicalDeviceTypeCodeAndroidPhone() {
        return uvPhysicalDeviceTypeCodeAndroidPhone;
    }

    public void setUvPhysicalDeviceTypeCodeAndroidPhone(String uvPhysicalDeviceTypeCodeAndroidPhone) {
        this.uvPhysicalDeviceTypeCodeAndroidPhone = uvPhysicalDeviceTypeCodeAndroidPhone;
    }

    public String getUvPhysicalDeviceTypeCodeAndroidTablet() {
        return uvPhysicalDeviceTypeCodeAndroidTablet;
    }

    public void setUvPhysicalDeviceTypeCodeAndroidTablet(String uvPhysicalDeviceTypeCodeAndroidTablet) {
        this.uvPhysicalDeviceTypeCodeAndroidTablet = uvPhysicalDeviceTypeCodeAndroidTablet;
    }

    public boolean getAllowUVDomainJoinFromSettings() {
        return allowUVDomainJoinFromSettings;
    }

    public void setAllowUVDomainJoinFromSettings(boolean allowUVDomainJoinFromSettings) {
        this.allowUVDomainJoinFromSettings = allowUVDomainJoinFromSettings;
    }

    public boolean getAllowCFFImport() {
        return allowCFFImport;
    }

    public void setAllowCFFImport(boolean allowCFFImport) {
        this.allowCFFImport = allowCFFImport;
    }

    public boolean getDolbyPlaybackIsSupported() {
        return dolbyPlaybackIsSupported;
    }

    public void setDolbyPlaybackIsSupported(boolean supported) {
        this.dolbyPlaybackIsSupported = supported;
    }

    @Override
    public String getMaintenanceXmlUrl() {
        return maintenancexmlurl;
    }

    /**
     * Second setter for the field that setMaintenancexmlurl also writes.
     */
    public void setMaitenanceXmlUrl(String maitenancexmlurl) {
        this.maintenancexmlurl = maitenancexmlurl;
    }

    /**
     * When nothing is stored, the default 0 gives the Unix epoch, so callers see the oldest
     * possible refresh time.
     */
    @Override
    public Date getLastRefreshDate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new Date(prefs.getLong("lastRefreshDate",0));
    }

    /**
     * refreshDate must be non-null, since its millisecond time is what gets stored.
     */
    @Override
    public void setLastRefreshDate(Date refreshDate) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong("lastRefreshDate", refreshDate.getTime());
        prefsEditor.commit();
    }

    /**
     * Goes through getUserAuthInfo, so a failed auth lookup counts as not authenticated.
     */
    @Override
    public boolean isUserAuthenticated() {
        IUserDeviceAuthInfo authInfo = this.getUserAuthInfo();
        return authInfo != null && authInfo.getAuthenticationKey() != null;
    }

    @Override
    public String getDefaultLocale() {
        return defaultLocale;
    }

    public void setDefaultLocale(String defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    @Override
    public boolean canUseExternalStorage() { return this.canUseExternalStorage; }

    @Override
    public boolean isUsingMinutesForDebug() {
        return this.usingMinutesForDebug;
    }

    @Override
    public void setUsingMinutesForDebug(boolean usingMinutesForDebug) {
        this.usingMinutesForDebug = usingMinutesForDebug;
    }

    /**
     * Reads the string resource on each call; the link is shown only when that resource is
     * non-empty.
     */
    @Override
    public boolean showOnlineStoreLink()
    {
        String storeLink = context.getString(R.string.url_OnlineStoreUrl );

        return storeLink!=null && !storeLink.isEmpty();
}

    public Integer getRewindAmount() {
        return rewindAmount;
    }

    public void setRewindAmount(Integer rewindAmount) {
        this.rewindAmount = rewindAmount;
    }

    @Override
    public String getCcFolder() {
        return this.ccFilePath;
    }

    public void setCcFilePath(String ccFilePath) {
        this.ccFilePath = ccFilePath;
    }

    public boolean isUseSideLoadedCCinStreams() {
        return useSideLoadedCCinStreams;
    }

    public void setUseSideLoadedCCinStreams(boolean useSideLoadedCCinStreams) {
        this.useSideLoadedCCinStreams = useSideLoadedCCinStreams;
    }

    @Override
    public boolean usesPreKitKatACC() {
        return this.usePreKitKatACC;
    }

    public void setUsePreKitKatACC(boolean usePreKitKatACC) {
        this.usePreKitKatACC = usePreKitKatACC;
    }

    /**
     * Replaces a null list with an empty fixed-size list from Arrays.asList. Callers never get
     * null, but calling add on that list throws UnsupportedOperationException.
     */
    @Override
    public List<Integer> getPreferredFiltersList() {

        if (preferredFiltersList == null) {
            preferredFiltersList = Arrays.asList();
        }
        return preferredFiltersList;
    }

    public void setPreferredFiltersList(List<Integer> preferredFiltersList) {
        this.preferredFiltersList = preferredFiltersList;
    }

    @Override
    public boolean getUseWatchlist() { return this.useWatchlist; }
    public boolean getUseWishlist() { return this.useWishlist; }

    @Override
    public boolean getQueueEnabled() {
        return enableQueue;
    }

    @Override
    public List<com.cd.sdk.lib.models.MenuCategoryItem> getCategoryMenuItems() {
        return categoryMenuItems;
    }

    @Override
    public void setCategoryMenuItems(List<com.cd.sdk.lib.models.MenuCategoryItem> menuCategoryItems) {
        categoryMenuItems = menuCategoryItems;
    }

    @Override
    public List<com.cd.sdk.lib.models.AdditionalMenuItem> getAdditionalMenuItems() {
        return additionalMenuItems;
    }

    /**
     * Despite the get prefix, this overload assigns additionalMenuItems, just as
     * setAdditionalMenuItems does.
     */
    public void getAdditionalMenuItems(List<com.cd.sdk.lib.models.AdditionalMenuItem> menuItems) {
        additionalMenuItems = menuItems;
    }

    /**
     * A missing refreshLockerOnLoad key leaves the field null, which is read as true.
     */
    @Override
    public Boolean getRefreshLockerOnLoad() {
        return refreshLockerOnLoad!= null ? refreshLockerOnLoad:true;
    }

    public void  setRefreshLockerOnLoad(Boolean mRefreshLockerOnLoad) {
        refreshLockerOnLoad = mRefreshLockerOnLoad;
    }

    public void setHideStringSuggestions(boolean hideSuggestions) {
        hideStringSuggestions = hideSuggestions;
    }

    @Override
    public boolean getHideStringSuggestions() {
        return hideStringSuggestions;
    }

    /**
     * Null, as when the key is absent, maps to 0.
     */
    @Override
    public int getGuidanceRatingStyle()
    {
        return guidanceRatingStyle != null ? guidanceRatingStyle: 0;
    }

    public void setGuidanceRatingStyle(Integer mGuidanceRatingstyle) {
        guidanceRatingStyle = mGuidanceRatingstyle;
    }

    @Override
    public boolean getShowDash() {
        return showDash;
    }

    public void setShowDash(boolean mShowDash) {
        showDash = mShowDash;
    }

    public boolean getTurnOffHD() {
        return turnOffHD;
    }

    public void setTurnOffHD(boolean mTurnOffHD) {
        turnOffHD = mTurnOffHD;
    }

    @Override
    public boolean getShowParentalControls() {
        return showParentalControls;
    }

    public void setShowParentalControls(boolean mShowParentalControls) {
        showParentalControls = mShowParentalControls;
    }

    public byte getRatingType() {
        return ratingType;
    }

    public void setRatingType(byte mRatingType) {
        ratingType = mRatingType;
    }

    public IApplicationSettingChromecast getChromeCastSettings() {
        return (IApplicationSettingChromecast) this.chromeCastSettings;
    }

    /**
     * Counts as enabled whenever the JSON supplied a chromeCastSettings object or a setter stored
     * one.
     */
    public boolean isChromeCastEnabled() {
        return getChromeCastSettings() != null;
    }

    @Override
    public boolean getUseNativePlayer()
    {
        return useNativePlayer;
    }

    @Override
    public void setUseNativePlayer(boolean userNaivePlayer)
    {
        useNativePlayer = userNaivePlayer;
    }

    /**
     * This getter and the two after it return null whatever the fields hold; the stored values are
     * read through getUvLicensedAppId, getUvManufacturerId and getUvModelId.
     */
    @Override
    public String getUVLicencseAppId() {
        return null;
    }

    @Override
    public String getUVManufacturerId() {
        return null;
    }

    @Override
    public String getUVModelId() {
        return null;
    }

    @Override
    public String getDeviceManifestUrl()
    {
        return this.deviceManifestUrl;
    }

    @Override
    public void setDeviceManifestUrl(String devicemanifesturl)
    {
        this.deviceManifestUrl = devicemanifesturl;
    }

    @Override
    public int getFacetedBrowserPreferredPageSize()
    {
        return this.facetedBrowserPreferredPageSize;
    }

    @Override
    public void setFacetedBrowserPreferredPageSize(int productsPerpageRequest)
    {
       this.facetedBrowserPreferredPageSize = productsPerpageRequest;
    }
}
