package cd.sdk.interfaces;

import com.cd.sdk.lib.models.AdditionalMenuItem;
import com.cd.sdk.lib.models.MenuCategoryItem;
import com.cd.sdk.lib.models.ProductCategory;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.Date;
import java.util.List;

/**
 * Application-wide settings. It also carries the player settings from IPlayerSpecificSettings, so
 * implementers must provide those methods too.
 */
public interface IApplicationSettings extends IPlayerSpecificSettings
{
    /**
     * Chromecast settings come as their own interface, separate from the isChromeCastEnabled flag.
     */
    public IApplicationSettingChromecast getChromeCastSettings();
    public boolean isChromeCastEnabled();
    public String getMantleDomain();
    public String getUVLicencseAppId();
    public boolean isUsingMinutesForDebug();

    public void setUsingMinutesForDebug( boolean bUsingMinutesForDebug );
    public String getAppVersion();
    /**
     * Sets the app version.
     */
    public void setAppVersion( String appVersion );
    public String getMaintenanceXmlUrl();
    public int getGuidanceRatingStyle();
    /**
     * Pairs with getDisplayEmailOnSettingsPage, which is declared further down.
     */
    public void setDisplayEmailOnSettingsPage( boolean displayEmail );
    public boolean getAllowUVDomainJoinFromSettings();
    public boolean canUseExternalStorage();
    public String getSdCardPath();
    public Date getLastRefreshDate();
    public void setLastRefreshDate(Date d);
    public boolean showOnlineStoreLink();

    /**
     * Gets whether or not browse search is allowed.
     */
    public boolean getAllowBrowseSearch();

    public boolean getAllowDownloading();

    /**
     * Gets whether or not Live is enabled.
     */
    public boolean getLiveEnabled();

    /**
     * Gets whether or not this app can initiate digital redemptions
     */
    public boolean getRedemptionEnabled();

    /**
     * Gets the type of rating default for this application
     */
    public byte getRatingType();

    /**
     * The rating type is a single byte value, matching getRatingType.
     */
    public void setRatingType( byte ratingType );

    public boolean getQueueEnabled();

    /**
     * Gets the list of preferred filters.
     */
    public List<Integer> getPreferredFiltersList();

    /**
     * This field is so that the application can control the way in which the product details page appears to users
     */
    public Enums.ProductViewSettingTypeEnum getProductViewSettings();

    /**
     * Contains whether or not the Wishlist is to be used.
     */
    public boolean getUseWishlist();

    /**
     * This is a separate flag from getUseWishlist.
     */
    public boolean getUseWatchlist();

    /**
     * Contains whether or not this application only allows one wishlist per user.
     */
    public boolean getRestrictWishlistCreation();

    public void setRestrictWishlistCreation( boolean restrictWishlistCreation );

    /**
     * Specifies the default language for this application
     */
    public String getDefaultLocale();

    /**
     * Contains whether or not this implementer is using the widget wrapper.
     */
    public boolean getIsClientImplementerApp();

    /**
     * Gets the stored application version code.
     */
    public int getStoredVersionCode();

    /**
     * Stores the application version code.
     */
    public void setStoredVersionCode( int versionCode );

    /**
     * Specifies a list of categories that limits Facets of that category only set values.
     */
    public List<ProductCategory> getProductCategories();

    /**
     * Sets the preferred limited facets list.
     */
    public void setProductCategories( List<ProductCategory> categories );

    /**
     * defines what manifest will be used by the application.
     *
     * @return The URL of the manifest.
     */
    public String getDeviceManifestUrl();

    /**
     * Returns a value that indicates how much video to rewind on resume.
     */
    public int getRewindAmount();

    /**
     * Contains the Download Maximum Bitrate.
     */
    public int getmanifestDownloadMaxBitRate();
    /**
     * The setter takes a boxed Integer, while the getter returns a primitive int.
     */
    public void setmanifestDownloadMaxBitRate(Integer manifestDownloadMaxBitRate);

    /**
     * Contains a number that determines how many hours after acquiring and initial access a download will remain
     * linked for
     */
    public void setDownloadMaxHoursPostInitialAccess(Integer downloadMaxHoursPostInitialAccess);
    /**
     * Pairs with setDownloadMaxHoursPostInitialAccess above, which takes a boxed Integer.
     */
    public int getDownloadMaxHoursPostInitialAccess();
    public int getDownloadFormatsAllowed();

    /**
     * Contains a number that determines how many items to load into the faceted browser at a time
     */
    public int getFacetedBrowserPreferredPageSize();
    /**
     * Setter for the page size above; the value is a count of items per load.
     */
    public void setFacetedBrowserPreferredPageSize(int facetedBrowserPreferredPageSize);
    public boolean getFullScreenCarouselEnabled();
    /**
     * Supported locales are held as strings, like getDefaultLocale and getLanguage.
     */
    public List<String> getSupportedLocales();
    public void setSupportedLocales( List<String> supportedLocales );
    public boolean getHideCarouselTitles();
    public boolean getHideStringSuggestions();
    public String getLanguage();
    public List<AdditionalMenuItem> getAdditionalMenuItems();
    public String getCcFolder();
    public String getBrandingFileUrl();

    /**
     * Declared without public, but interface members are implicitly public, so this matches the
     * others.
     */
    boolean getEnableESTNonPerpetualLicensing();

    public boolean usesPreKitKatACC();

    /**
     * Should the Content Direct Locker be shown to customer?
     */
    boolean getShowTordaViaLocker();
    void setShowTordaViaLocker( boolean value );

    String getUVModelId();
    String getUVManufacturerId();
    boolean isUVClientImplementer();
    /**
     * There are three separate device codes: getDeviceType, getUVPhysicalDeviceTypeCode, and
     * getPhysicalDeviceTypeCode at the end.
     */
    int getDeviceType();
    int getUVPhysicalDeviceTypeCode();
    public boolean getShowUVLocker();
    public boolean getShowDash();
    public boolean getTurnOffHD();

    <T extends IUserDeviceAuthInfo> T getUserAuthInfo();

    /**
     * Specifies whether parental controls should be shown.
     */
    boolean getShowParentalControls();

    /**
     * Specifies whether the user is authenticated in the app.
     */
    boolean isUserAuthenticated();

    /**
     * This method returns a list of pin validation ratings
     *
     * @return List of pin validation ratings
     */
    List<String> getPinValidationRatingList();

    /**
     * Specifies whether the user is forced to log into the application.
     */
    public boolean getForceLogin();

    /**
     * Gets whether or not to use the Native Player
     */
    public boolean getUseNativePlayer();

    /**
     * Set whether or not to use the Native Player
     */
    void setUseNativePlayer(boolean bUseNativePlayer);

    boolean getUseLandscapeFeaturedImage();

    /**
     * Whether or not to display the email address on the settings page
     */
    boolean getDisplayEmailOnSettingsPage();

    void setCategoryMenuItems( List<MenuCategoryItem> categoryMenuItems);
    List<MenuCategoryItem> getCategoryMenuItems();
    boolean getShowFeaturedPages();
    /**
     * This returns a primitive boolean, where ILegacyApplicationSettings returns a boxed Boolean
     * for the same name.
     */
    boolean getRefreshLockerOnLoad();

    public int getPhysicalDeviceTypeCode(  );
}
