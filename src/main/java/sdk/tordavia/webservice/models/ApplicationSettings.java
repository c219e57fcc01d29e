/*
 * Holds a single process-wide set of application settings that merges settings codes cached on the
 * device with compiled-in legacy settings. Construction reads three JSON blobs from the device
 * cache with Gson and builds the feature, Chromecast, playback and browse settings objects from
 * them, falling back to empty custom settings when nothing usable is stored. Getters and setters
 * then delegate either to those objects or to the static legacy settings. The cache is built from
 * a static context and many getters read the static legacy settings, so
 * initDeviceApplicationSettings needs to run before getInstance or any delegating call. After new
 * codes are stored through parseAppSettingsCodesResponse, updateNewApplicationSettings builds a
 * fresh instance so the new values are read.
 */
package sdk.tordavia.webservice.models;

import android.content.Context;

import cd.sdk.interfaces.IApplicationSettingChromecast;
import cd.sdk.interfaces.IApplicationSettings;
import cd.sdk.interfaces.ILegacyApplicationSettings;

import com.cd.sdk.lib.models.AdditionalMenuItem;
import com.cd.sdk.lib.models.MenuCategoryItem;
import com.cd.sdk.lib.models.ProductCategory;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

import sdk.tordavia.common.TordaViaException;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.models.Code.DeviceApplicationSettingCode;
import sdk.tordavia.webservice.util.DeviceAppSettingsCache;

public class ApplicationSettings implements IApplicationSettings {
    private static final String LOG_TAG = ApplicationSettings.class.getSimpleName();
    /**
     * Created lazily by getStorageProvider and replaceable through updateAppStorageProvide; each
     * instance owns its own provider.
     */
    public DeviceAppSettingsCache mFileStorageProvider;
    /**
     * Shared by every instance and set only through initDeviceApplicationSettings; a provider
     * created while it is unset receives whatever value it holds at that moment.
     */
    private static Context mContext;
   
    /**
     * Stays null when the cache has no stored settings or when the stored code cannot be parsed;
     * it is still passed, possibly null, to the feature, Chromecast and playback constructors.
     */
    private Code mDeviceApplicationCode = null;
   
    private String DeviceVersion;
    private Integer DeviceType;
	private List<String> supportedLocales;
	private String Name;

    public ApplicationSettingPlayBack applicationSettingPlayBack;
    public ApplicationSettingsFeature applicationSettingsFeature;
    public ApplicationSettingChromecast chromecastSetting;

    /**
     * The current instance returned by getInstance; updateNewApplicationSettings replaces it.
     */
    private static ApplicationSettings dynamicAppSettingsInstance = null;
    /**
     * Grows by one entry on each setApplicationBrowseSettings call, and the constructor makes the
     * first call.
     */
    private List<ApplicationSettingBrowse> applicationSettingBrowseList;
	/**
	 * Static, so it is shared by all instances and survives a rebuild through
	 * updateNewApplicationSettings.
	 */
	private static ILegacyApplicationSettings legacyAppSettings;

    /**
     * Private so that instances come only from getInstance or updateNewApplicationSettings.
     */
    private ApplicationSettings() {
        CustomApplicationSettings customApplicationSettings = null;
        CustomApplicationSettings browseApplicationSettings = null;
                
        // When the cache reports no stored settings, all three codes stay null and the defaults
        // below are used.
        if(getStorageProvider().checkForStoredAppSettings()){
            // initializeSettingCode returns null for a missing key, a blank value or malformed
            // JSON, so each of these three results may be null.
            mDeviceApplicationCode = (Code)initializeSettingCode("Code_deviceApplicationSetting", DeviceApplicationSettingCode.class);
            customApplicationSettings = (CustomApplicationSettings)initializeSettingCode("Code_customApplication", CustomApplicationSettings.class);
            browseApplicationSettings = (CustomApplicationSettings)initializeSettingCode("Code_browseApplicationSetting", CustomApplicationSettings.class);
        }
        // Defaulting to an empty object means the browse and feature constructors always receive a
        // non-null custom settings object, even though the device code may still be null.
        if(browseApplicationSettings == null){
            browseApplicationSettings = new CustomApplicationSettings();
        }
        if(customApplicationSettings == null){
            customApplicationSettings = new CustomApplicationSettings();
        }
        setApplicationBrowseSettings(browseApplicationSettings);
        if(mDeviceApplicationCode != null) {
            try {
                // A missing device_type gives parseInt a null string, which also raises
                // NumberFormatException, so that case is logged here and DeviceType stays unset;
                // "3" gives 3, while " 3" fails because parseInt does not trim.
                setDeviceType(Integer.parseInt(mDeviceApplicationCode.AdditionalPropertyMap.get("device_type")));
            } catch (NumberFormatException exception) {
                SdkLog.getLogger().log(Level.SEVERE, "Parsing error trying to get device type");
            }
            setName(mDeviceApplicationCode.Name);
            // A value such as "en-US, fr-FR" becomes the list [en-US, fr-FR] through the string
            // overload of setSupportedLocales; when the key is absent the locale list stays null.
            String supportedLanguages = mDeviceApplicationCode.AdditionalPropertyMap.get("supported_languages");
            if (supportedLanguages != null) {
                setSupportedLocales(supportedLanguages);
            }
        }

        // All three objects are built from the same code and custom settings, so they reflect one
        // consistent snapshot of the cache.
        applicationSettingsFeature = new ApplicationSettingsFeature(mDeviceApplicationCode, customApplicationSettings);
        chromecastSetting =  new ApplicationSettingChromecast(mDeviceApplicationCode, customApplicationSettings);
        applicationSettingPlayBack =new ApplicationSettingPlayBack(mDeviceApplicationCode, customApplicationSettings);
    }
    /**
     * Only stores the response through the cache; the fields of this instance are unchanged until
     * updateNewApplicationSettings builds a new instance.
     */
    public void parseAppSettingsCodesResponse(StackedResponseBase response){
        getStorageProvider().parseAppSettingsCodesResponse(response);
    }
    /**
     * Uses the static context at first call, so it must be set before the provider is first
     * needed.
     */
    protected DeviceAppSettingsCache getStorageProvider(){
        if (mFileStorageProvider == null){
            mFileStorageProvider = new DeviceAppSettingsCache(mContext);
        }
        return mFileStorageProvider;
    }
    /**
     * The new instance creates its own cache provider from the static context, so a provider set
     * earlier with updateAppStorageProvide does not carry over; callers still holding the old
     * reference keep its old values.
     */
    public void updateNewApplicationSettings(){
        ApplicationSettings.dynamicAppSettingsInstance = new ApplicationSettings();
    }
    @Override
    public String getMantleDomain(){
        return applicationSettingsFeature.getMantleDomain();
    }
    public void setName(String Name) {  this.Name = Name; }
    public String getName(){
        return this.Name;
    }
    public ILegacyApplicationSettings getCompiledAppSettings(){
        return legacyAppSettings;
    }
    /**
     * Affects only this instance and only later reads; values already built in the constructor are
     * not reloaded.
     */
    public void updateAppStorageProvide(DeviceAppSettingsCache newStorageProvider){
        mFileStorageProvider = newStorageProvider;
    }
    /**
     * Unlike getStorageProvider this never creates a provider, so it returns false when the
     * provider has been set to null.
     */
    public boolean hasStoredAppSettings(){
        if(mFileStorageProvider != null){
            return mFileStorageProvider.checkForStoredAppSettings();
        }
        return false;
    }
    /**
     * The first call reads the device cache, so the static context and legacy settings should
     * already be registered.
     */
    public static ApplicationSettings getInstance(){
        if (dynamicAppSettingsInstance == null){
            dynamicAppSettingsInstance = new ApplicationSettings();
        }
        return dynamicAppSettingsInstance;
    }

    //region DeviceConfigurationCodes Code
    private Object initializeSettingCode(String SettingName, Class<?> myClass){
        // Returns null for every failure: a lookup exception, a non-string value, an empty or
        // whitespace-only string, or JSON that Gson cannot map onto the given class.
        Object aConfiguration = null;
        String appSettingCodesByName = null;
        try {
            // A value that is not a String fails this cast, and the resulting ClassCastException
            // is caught below like any other lookup failure.
            appSettingCodesByName = (String) getStorageProvider().getObject(SettingName, null);
        }
        catch (Exception ex){
            SdkLog.getLogger().log(Level.SEVERE, "No local device application code file found.");
        }

        // A value of "   " is skipped here, so blank entries behave like missing ones instead of
        // reaching Gson.
        if (appSettingCodesByName != null && !appSettingCodesByName.trim().isEmpty()) {
            try {
                Gson gson = new Gson();
                aConfiguration = gson.fromJson(appSettingCodesByName, myClass);
            } catch (JsonSyntaxException ex) {
                // Malformed JSON is logged with the target class name and leaves the result null
                // rather than throwing to the constructor.
                SdkLog.getLogger().log(Level.SEVERE, "JsonSyntaxException while parsing: " + myClass.getSimpleName() + ", original exception:", ex);
            } catch (Exception ex) {
                SdkLog.getLogger().log(Level.SEVERE, "Unknown exception while parsing: " + myClass.getSimpleName() + ", original exception:", ex);
            }
        }
        return aConfiguration;
    }
    //endregion

    public static void initDeviceApplicationSettings(Context context, ILegacyApplicationSettings compiledSettings){
        // Only providers created after this call see the new context; an existing instance keeps
        // the provider it already built.
        ApplicationSettings.mContext = context;
        legacyAppSettings = compiledSettings;
    }

    /**
     * Replaces only the legacy settings, leaving the static context untouched; all instances see
     * the change immediately because the field is static.
     */
    public static void registerCompiledSettings(ILegacyApplicationSettings compiledAppSettings){
        legacyAppSettings = compiledAppSettings;
    }

    public static ILegacyApplicationSettings getLegacySettings(){
        return legacyAppSettings;
    }

	public ApplicationSettingPlayBack getApplicationSettingPlayBack() {
		return applicationSettingPlayBack;
	}

	public void setApplicationSettingPlayBack(
			ApplicationSettingPlayBack applicationSettingPlayBack) {
		this.applicationSettingPlayBack = applicationSettingPlayBack;
	}
    /**
     * Appends rather than replaces, so calling this twice leaves two browse entries in the list.
     */
    public void setApplicationBrowseSettings(CustomApplicationSettings customApplicationSettings){
        if(applicationSettingBrowseList == null){
            applicationSettingBrowseList = new ArrayList<ApplicationSettingBrowse>();
        }
        ApplicationSettingBrowse applicationSettingBrowse = new ApplicationSettingBrowse(customApplicationSettings);
        applicationSettingBrowseList.add(applicationSettingBrowse);
    }
    @Override
    public boolean isChromeCastEnabled(){
        return applicationSettingsFeature.getEnableChromecast();
    }
    @Override
    public IApplicationSettingChromecast getChromeCastSettings(){
        // Returns null when Chromecast is disabled, even though chromecastSetting was still built;
        // getChromecastSettings below returns it without this check.
        if(applicationSettingsFeature.getEnableChromecast()){
            return chromecastSetting;
        }
        return null;
    }
    @Override
    public boolean getAllowUVDomainJoinFromSettings() {
       return applicationSettingsFeature.getEnableUVDomainJoinFromSettings();
    }

    public void setAllowUVDomainJoinFromSettings(boolean enableDomainJoinSettings) {
        applicationSettingsFeature.setEnableUVDomainJoinFromSettings(enableDomainJoinSettings);
    }
    public boolean getAllowCFFImport() { return applicationSettingsFeature.getEnableCff(); }

    public void setAllowCFFImport(boolean enableCffFeature) { applicationSettingsFeature.setEnableCff(enableCffFeature); }

    public String getDeviceVersion() { return DeviceVersion; }
    public void setDeviceVersion(String DeviceVersion){this.DeviceVersion = DeviceVersion;}
	@Override
	public int getDeviceType() {
		// Reads the legacy settings, not the DeviceType parsed from device_type in the
		// constructor.
		return legacyAppSettings.getDeviceType();
	}
    public void setDeviceType(int DeviceType){this.DeviceType = DeviceType;}
	@Override
	public List<String> getSupportedLocales() {
		return supportedLocales;

	}
    @Override public void setSupportedLocales(List<String> supportedLocales) { this.supportedLocales = supportedLocales; }
    /**
     * Splits on commas and trims each part: "en, fr" gives [en, fr], "en,,fr" gives [en, , fr]
     * with an empty middle entry, a trailing comma as in "en,fr," is dropped by split, and an
     * empty string yields one empty entry.
     */
    public void setSupportedLocales(String SupportedLocales){
        List<String> mSupportedLocales = new ArrayList<String>();
        String[] Locales = SupportedLocales.split(",");
        for(int i=0;i<Locales.length;i++){
            mSupportedLocales.add(Locales[i].trim());
        }
        // Calls the list overload, so the parsed list replaces any earlier locale list rather than
        // adding to it.
        setSupportedLocales(mSupportedLocales);
    }

    @Override
    public String getBrandingFileUrl() {
        return this.applicationSettingsFeature.getBrandingFileURL();
    }
    public void setBrandingFileUrl(String url){
        this.applicationSettingsFeature.setBrandingFileUrl(url);
    }
    public float getCarouselAspectRatio() {
        return this.applicationSettingsFeature.getCarouselAspectRatio();
    }
    public void setCarouselAspectRatio(float aspectRatio) {
        this.applicationSettingsFeature.setCarouselAspectRatio(aspectRatio);
    }
	public JSONObject getMarketingImages() {
		return this.applicationSettingsFeature.getMarketingImages();
	}
    public void setMarketingImages(JSONObject  marketingImages){
        this.applicationSettingsFeature.setMarketingImages(marketingImages);
    }
	public int getProductsPerpageRequest() {
		return this.applicationSettingsFeature.getProductsPerPageRequest();
	}
    public void setProductsPerpageRequest(int pageSize) {
        this.applicationSettingsFeature.setProductsPerPageRequest(pageSize);
    }

	/**
	 * Returns the Chromecast settings whether or not the feature is enabled, unlike
	 * getChromeCastSettings.
	 */
	public ApplicationSettingChromecast getChromecastSettings() {
		return chromecastSetting;
	}

	public void setChromecastSetting(ApplicationSettingChromecast chromecastSetting) {
		this.chromecastSetting = chromecastSetting;
	}

	public ApplicationSettingsFeature getApplicationSettingsFeature() {
		return this.applicationSettingsFeature;
	}

	public void setApplicationSettingsFeature(ApplicationSettingsFeature applicationSettingsFeature) {
		this.applicationSettingsFeature = applicationSettingsFeature;
	}

	public List<ApplicationSettingBrowse> getApplicationSettingBrowseList() {
		return applicationSettingBrowseList;
	}
    @Override
    public boolean getDisplayEmailOnSettingsPage(){
        return this.applicationSettingsFeature.getDisplayEmailOnSettingsPage();
    }
    @Override
    public void setDisplayEmailOnSettingsPage(boolean displayEmailOnSettingsPage){
        this.applicationSettingsFeature.setDisplayEmailOnSettingsPage(displayEmailOnSettingsPage);
    }
    @Override
    public boolean getShowTordaViaLocker(){
        return this.applicationSettingsFeature.getShowTordaViaLocker();
    }
    @Override
    public boolean getShowUVLocker(){
        return this.applicationSettingsFeature.getEnableUVLocker();
    }
    @Override
    public boolean getShowFeaturedPages() {
    	return this.applicationSettingsFeature.getEnableStorefrontPages();
    }
    @Override
    public boolean getForceLogin(){
        return this.applicationSettingsFeature.getForceLogin();
    }
    @Override
    public boolean getAllowBrowseSearch(){
        return this.applicationSettingsFeature.getEnableBrowseSearch();
    }
	@Override
	public boolean getAllowDownloading() {
		return this.applicationSettingsFeature.getEnableDownloading();
	}
	@Override
	 public boolean getTurnOffHD() {
		return this.applicationSettingsFeature.getDisableHDPlayback();
	}
	@Override
	public boolean getEnableESTNonPerpetualLicensing() {
		return this.applicationSettingsFeature.getEnableESTNonPerpetualLicensing();
	}
	@Override
	public void setAppVersion(String appVersion) {
        legacyAppSettings.setAppVersion(appVersion);
	}
	@Override
	public int getUVPhysicalDeviceTypeCode() {
		return legacyAppSettings.getUVPhysicalDeviceTypeCode();
	}
    /**
     * Reads the same legacy value as getUVLicencseAppId.
     */
    public String getUvLicensedAppId(){
    	return legacyAppSettings.getUVLicencseAppId();
	}
    public String getUvManufacturerId(){
    	return legacyAppSettings.getUVManufacturerId();
	}
    public String getUvModelId(){
    	return legacyAppSettings.getUVModelId();
	}
	@Override
	public int getRewindAmount() {
		// Comes from the playback settings built in the constructor, not from the legacy settings.
		return applicationSettingPlayBack.getPlayerRewindSeconds();

	}
	@Override
	public String getCcFolder() {
		return legacyAppSettings.getCcFolder();
	}
	@Override
	public int getGuidanceRatingStyle() {
		return legacyAppSettings.getGuidanceRatingStyle();
	}
	@Override
	public byte getRatingType() {
		return this.applicationSettingsFeature.getPeerRatingType();
	}
	@Override
	public boolean isUsingMinutesForDebug() {
		return legacyAppSettings.isUsingMinutesForDebug();
	}
	@Override
	public int getPhysicalDeviceTypeCode() {
		return legacyAppSettings.getPhysicalDeviceTypeCode();
	}
	@Override
	public String getSdCardPath() {
		return legacyAppSettings.getSdCardPath();
	}
	@Override
	public boolean isUserAuthenticated() {
		return legacyAppSettings.isUserAuthenticated();
	}
	@Override
	public List<ProductCategory> getProductCategories() {
		return legacyAppSettings.getProductCategories();

	}
	@Override
	public String getMaintenanceXmlUrl() {
		return legacyAppSettings.getMaintenanceXmlUrl();
	}
	@Override
	public String getDeviceManifestUrl() {
		return legacyAppSettings.getDeviceManifestUrl();
	}
	@Override
	public Date getLastRefreshDate() {
		return legacyAppSettings.getLastRefreshDate();
	}
	@Override
	public void setLastRefreshDate(Date refreshDate) {
		legacyAppSettings.setLastRefreshDate(refreshDate);
	}
	@Override
	public boolean isUVClientImplementer() {
		return legacyAppSettings.isUVClientImplementer();
	}
	@Override
	public String getDefaultLocale() {
		return legacyAppSettings.getDefaultLocale();
	}
	@Override
	public int getDownloadMaxHoursPostInitialAccess() {
		// Read from and written to the playback settings, so the value set here is lost when
		// updateNewApplicationSettings builds a new instance.
		return applicationSettingPlayBack.getMaxHoursPostInitialAccessSetting();
	}
	@Override
	public void setDownloadMaxHoursPostInitialAccess( Integer hours) {
		applicationSettingPlayBack.setMaxHoursPostInitialAccessSetting(hours);
	}
	@Override
	public void setUsingMinutesForDebug(boolean isUsingMinutesForDebug) {
		legacyAppSettings.setUsingMinutesForDebug(isUsingMinutesForDebug);
	}
	@Override
	public boolean canUseExternalStorage() {
		return legacyAppSettings.canUseExternalStorage();
	}
	@Override
	public int getFacetedBrowserPreferredPageSize() {
		return legacyAppSettings.getFacetedBrowserPreferredPageSize();
	}
	@Override
	public List<Integer> getPreferredFiltersList() {
		return legacyAppSettings.getPreferredFiltersList();
	}
	@Override
	public boolean getUseWatchlist() {
		return legacyAppSettings.getUseWatchlist();
	}
	@Override
	public boolean getUseWishlist() {
		return this.applicationSettingsFeature.getEnableWishlist();
	}
	@Override
	public List<MenuCategoryItem> getCategoryMenuItems() {
		return legacyAppSettings.getCategoryMenuItems();
	}
	@Override
	public void setCategoryMenuItems( List<MenuCategoryItem> categoryMenuItems) {
		
		legacyAppSettings.setCategoryMenuItems(categoryMenuItems);
	}
	@Override
	public boolean getShowDash() {
		return legacyAppSettings.getShowDash();
	}
	@Override
	public boolean getShowParentalControls() {
		return legacyAppSettings.getShowParentalControls();
	}
	@Override
	public int getmanifestDownloadMaxBitRate() {
		// Reads and writes the playback field directly rather than through an accessor.
		return applicationSettingPlayBack.MaxBitrate;
	}
	@Override
	public void setmanifestDownloadMaxBitRate( Integer manifestDownloadMaxBitRate) {
		applicationSettingPlayBack.MaxBitrate = manifestDownloadMaxBitRate;
	}
	@Override
	public boolean getRefreshLockerOnLoad() {
		return legacyAppSettings.getRefreshLockerOnLoad();
	}

	@Override
	public boolean getHideStringSuggestions() {
		return legacyAppSettings.getHideStringSuggestions();
	}
	@Override
	public int getDownloadFormatsAllowed() {
		// Returns the constant 2 regardless of the cached or legacy settings.
		return 2;
	}
	@Override
	public Enums.ProductViewSettingTypeEnum getProductViewSettings() {
		return legacyAppSettings.getProductViewSettings();
	}
    @Override
    public boolean getRestrictWishlistCreation() {
        return this.applicationSettingsFeature.getRestrictWishlistCreation();
    }
    @Override
    public void setRestrictWishlistCreation(boolean restrictWishlistCreation){
        this.applicationSettingsFeature.setRestrictWishlistCreation(restrictWishlistCreation);
    }
    @Override
    public void setRatingType(byte ratingType){
        this.applicationSettingsFeature.setPeerRatingType(ratingType);
    }
	@Override
	public void setFacetedBrowserPreferredPageSize(int preferredPageSize) {
		legacyAppSettings.setFacetedBrowserPreferredPageSize(preferredPageSize);
	}
	@Override
	public void setShowTordaViaLocker(boolean showCdLocker) {
		this.applicationSettingsFeature.setShowTordaViaLocker(showCdLocker);
	}
	@Override
	public boolean getQueueEnabled() {
		return legacyAppSettings.getQueueEnabled();
	}
	@Override
	public List<AdditionalMenuItem> getAdditionalMenuItems() {
		return legacyAppSettings.getAdditionalMenuItems();
	}
    @Override
    public String getLanguage() {
        return legacyAppSettings.getLanguage();
    }
	@Override
	public List<String> getPinValidationRatingList() {
		return applicationSettingPlayBack.getGuidanceRatingsRequiringPinValidation();
	}
	@Override
	public boolean getUseNativePlayer() {
		return legacyAppSettings.getUseNativePlayer();
	}
	@Override
	public void setUseNativePlayer(boolean useNativePlayer) {
		legacyAppSettings.setUseNativePlayer(useNativePlayer);
		
	}
	@Override
	public String getUVLicencseAppId() {
		return legacyAppSettings.getUVLicencseAppId();
	}
	@Override
	public String getUVManufacturerId() {
		return legacyAppSettings.getUVManufacturerId();
	}
	@Override
	public String getUVModelId() {
		return legacyAppSettings.getUVModelId();
	}
	@Override
	public void setProductCategories(List<ProductCategory> productCategoryList) {
		legacyAppSettings.setProductCategories(productCategoryList);
	}
	/**
	 * Any exception from the legacy settings, including a failed cast to UserDeviceAuthInfo, is
	 * logged and turned into a null return. The TordaViaException is created only for the log
	 * message and is never thrown.
	 */
	@Override
	public UserDeviceAuthInfo getUserAuthInfo() {
        UserDeviceAuthInfo userDeviceAuthInfo = null;
        try{
            // The legacy result is cast to UserDeviceAuthInfo, so an object of another type ends
            // up as a null return through the catch below.
            userDeviceAuthInfo = (UserDeviceAuthInfo)legacyAppSettings.getUserAuthInfo();
        } catch(Exception exception){
            TordaViaException tordaViaException = new TordaViaException();
            tordaViaException.setOriginalException(exception);
            SdkLog.getLogger().log(Level.SEVERE, "Failed to getUserAuthInfo: " + tordaViaException.toString());
        }
        return userDeviceAuthInfo;
	}
	@Override
	public boolean getUseLandscapeFeaturedImage() {
		return legacyAppSettings.getUseLandscapeFeaturedImage();
	}
	@Override
	public boolean getIsClientImplementerApp() {
		return legacyAppSettings.getIsClientImplementerApp();
	}
	@Override
	public boolean usesPreKitKatACC() {
		return legacyAppSettings.usesPreKitKatACC();
	}
	@Override
	public String getAppVersion() {
		return legacyAppSettings.getAppVersion();
	}
	@Override
	public boolean showOnlineStoreLink() {
		return legacyAppSettings.showOnlineStoreLink();
	}
	@Override
	public boolean getSideLoadCaptionsForStreaming() {
		// Reads and writes the playback field directly, so like the other playback values it
		// resets when a new instance is built.
		return applicationSettingPlayBack.SideLoadCaptionsForStreaming;
	}
	@Override
	public void setSideLoadCaptionsForStreaming(boolean sideLoadCaptionsForStreaming) {
		applicationSettingPlayBack.SideLoadCaptionsForStreaming = sideLoadCaptionsForStreaming;	
	}
	@Override
	public boolean getLiveEnabled() {
		return this.applicationSettingsFeature.getEnableLive();
	}
	@Override
	public boolean getRedemptionEnabled() {
		return this.applicationSettingsFeature.getEnableRedemption();
	}
	@Override
	public boolean getFullScreenCarouselEnabled() {
		return this.applicationSettingsFeature.getFullScreenCarousel();
	}
	@Override
	public boolean getHideCarouselTitles() {
		return this.applicationSettingsFeature.getHideCarouselTitles();
	}
	@Override
	public void setStoredVersionCode(int versionCode) {
		// Stored in the legacy settings under the shared SDK version, so it survives
		// updateNewApplicationSettings.
		legacyAppSettings.setStoredSharedSDKVersion(versionCode);
		
	}
	@Override
	public int getStoredVersionCode() {
		return legacyAppSettings.getStoredSharedSDKVersion();
	}

    /**
     * Both values come from the feature settings built in the constructor from the cached codes.
     */
    public boolean getEnableOrdering(){ return this.applicationSettingsFeature.getEnableOrdering();}
    public boolean getEnableMultipleExternalBill() { return this.applicationSettingsFeature.getEnableMultipleExternalBill();}
}
