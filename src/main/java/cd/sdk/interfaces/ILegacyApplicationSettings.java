package cd.sdk.interfaces;

import com.cd.sdk.lib.models.AdditionalMenuItem;
import com.cd.sdk.lib.models.MenuCategoryItem;
import com.cd.sdk.lib.models.ProductCategory;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.Date;
import java.util.List;

/**
 * Older settings contract. Many members mirror IApplicationSettings, but it does not extend
 * IPlayerSpecificSettings.
 */
public interface ILegacyApplicationSettings
{
    /**
     * Unlike IApplicationSettings, this contract also lets callers set the manifest URL.
     */
    public void setDeviceManifestUrl(String value);
    public boolean isUsingMinutesForDebug();
    public void setUsingMinutesForDebug(boolean bUsingMinutesForDebug);
    /**
     * Sets the app version.
     */
    public void setAppVersion(String appVersion);
    public String getAppVersion();
    public int getGuidanceRatingStyle();
    public boolean canUseExternalStorage();
    public String getSdCardPath();
    public Date getLastRefreshDate();
    public void setLastRefreshDate(Date d);
    public boolean showOnlineStoreLink();
    /**
     * Contains whether or not this implementer is using the widget wrapper.
     */
    public boolean getIsClientImplementerApp();
    /**
     * Stores the shared SDK version code, whereas IApplicationSettings keeps a version code
     * through getStoredVersionCode.
     */
    public int getStoredSharedSDKVersion();
    public void setStoredSharedSDKVersion(int versionCode);

    /**
      * Specifies a list of categories that limits Facets of that category only set values.
      */
     public List<ProductCategory> getProductCategories();

     /**
      * Sets the preferred product categories list.
      */
     public void setProductCategories(List<ProductCategory> productCategories);

     /**
     * defines what manifest will be used by the application.
     * @return The URL of the manifest.
     */
    public String getDeviceManifestUrl();
    /**
     * Gets the list of preferred filters.
     */
    public List<Integer> getPreferredFiltersList();
    /**
     * This field is so that the application can control the way in which the product details page appears to users
     */
    public Enums.ProductViewSettingTypeEnum getProductViewSettings();
    public boolean getHideStringSuggestions();
    public boolean getQueueEnabled();
    public String getLanguage();
    public boolean getUseLandscapeFeaturedImage();
    public boolean usesPreKitKatACC();
    /**
     * Returns a boxed Boolean; unboxing a null result into a boolean throws NullPointerException.
     */
    public Boolean getRefreshLockerOnLoad();
    /**
     * T is inferred from the caller's assignment target.
     */
    public <T extends IUserDeviceAuthInfo> T getUserAuthInfo();
    public boolean getShowDash();
    public String getUVModelId();
    public String getUVManufacturerId();
    public boolean isUVClientImplementer();
    public int getPhysicalDeviceTypeCode();
    public int getDeviceType();
    public int getUVPhysicalDeviceTypeCode();
    public boolean getUseWatchlist();
    public String getUVLicencseAppId();
    /**
     * Specifies whether the user is authenticated in the app.
     */
    public boolean isUserAuthenticated();
    public boolean getShowParentalControls();
    public boolean getUseNativePlayer();
    public void setUseNativePlayer(boolean bUseNativePlayer);
    public String getMaintenanceXmlUrl();
    /**
     * The folder where the CC files live.
     */
    public String getCcFolder();
    public List<MenuCategoryItem> getCategoryMenuItems();
    public void setCategoryMenuItems(List<MenuCategoryItem> categoryMenuItems);
    public List<AdditionalMenuItem> getAdditionalMenuItems();
    /**
     * The default locale.
     */
    public String getDefaultLocale();
    /**
     * A single string here, whereas IApplicationSettings exposes getPinValidationRatingList.
     */
    public String getGuidanceRatingRequiringPinValidation();
    /**
     * Contains a number that determines how many items to load into the faceted browser at a time
     */
    public int getFacetedBrowserPreferredPageSize();
    public void setFacetedBrowserPreferredPageSize(int facetedBrowserPreferredPageSize);
}
