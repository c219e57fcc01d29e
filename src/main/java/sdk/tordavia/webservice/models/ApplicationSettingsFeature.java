/*
 * Holds the application's feature switches and display settings, all filled in one pass by the
 * constructor from two sources. First, when a config object is given, thirteen boolean flags are
 * parsed from its AdditionalPropertyMap. Then each remaining setting is looked up by key in
 * CustomApplicationSettings and applied only when a value comes back, so absent keys keep the
 * field initializer's default. Numeric and JSON values are parsed inside try/catch blocks; a bad
 * value is logged at FINE and the previous value stays. After construction the getters and setters
 * read and write the fields directly, with no validation, so later callers can overwrite anything.
 */
package sdk.tordavia.webservice.models;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tordavia.common.SdkLog;

public class ApplicationSettingsFeature
{
    private static final String LOG_TAG = ApplicationSettingsFeature.class.getSimpleName();
	/**
	 * Each field keeps the initializer shown here unless the constructor finds a value for it or a
	 * setter is called later; the two sources fill different fields, so neither overrides the
	 * other.
	 */
	private boolean DisplayEmailOnSettingsPage = false;
    private boolean EnableTordaViaLocker = false;
    private boolean EnableUVLocker = false;
    private boolean EnableRedemption = false;
    private boolean EnableStreaming = false;
    private boolean EnableDownloading = false;
    private boolean EnableBrowseSearch = false;
    private boolean EnableOrdering = false;
    private boolean EnableMultipleExternalBill = false;
    private boolean EnableStorefrontPages = false;
    private boolean EnableCff = false;
    /**
     * Defaults to true, but when config is non-null it is always overwritten by
     * Boolean.parseBoolean of "force_login". A missing key gives parseBoolean(null), which is
     * false, so a config without that key turns ForceLogin off.
     */
    private boolean ForceLogin = true;
    private boolean LoginWithFacebook = false;
    private boolean EnableSideLoadedCFFForStreams = false;
    private boolean DisableHDPlayback = false;
    private boolean EnableUVDomainJoinFromSettings = false;
    private boolean EnableWishlist = false;
    private String BrandingFileURL = null;
    private boolean EnableESTNonPerpetualLicensing = false;
	/**
	 * Filled with Byte.parseByte, so only "-128" to "127" are accepted; a setting of "200" throws
	 * inside the constructor's try block and the value stays 0.
	 */
	private byte PeerRatingType = 0;
	/**
	 * Stored exactly as parsed, with no range check, so a setting of "0" or "-5" replaces 24
	 * unchanged.
	 */
	private int ProductsPerPageRequest = 24; 
	private double ProductThumbnailWH = 0.66;
	private boolean RestrictWishlistCreation = false;
	private boolean ShowRatingCategoryNames = false;
	private float CarouselAspectRatio = 0.56f;
	/**
	 * Stays null when the key is absent, and is set to null when the key's value is not valid
	 * JSON.
	 */
	private JSONObject MarketingImages = null;
    private boolean EnableChromecast = false;
    /**
     * The constructor never reads a key for this flag, so it stays false unless
     * setSettingsExternalPagesOpenInBrowser is called.
     */
    private boolean SettingsExternalPagesOpenInBrowser = false;
    private boolean EnableNavBarLogoOnFeaturedpages = false;
    private boolean EnableNavBarLogoOnHomePage = false;
    private boolean EnableLive = false;
    private boolean EnableFullScreenCarousel = false;
    private boolean HideCarouselTitles = false;
    private boolean FullDescription = false;
    private boolean HideCarouselMarketingText = false;
    private String MantleDomain = null;
    
    /**
     * Lookup keys passed to appSettings.getValueForKey. Some differ from the field they feed:
     * "AllowUVDomainJoinFromSettings" fills EnableUVDomainJoinFromSettings, "AllowWishlist" fills
     * EnableWishlist, "FullScreenCarousel" fills EnableFullScreenCarousel and
     * "DisplayFullDescription" fills FullDescription.
     */
    private final String mDisplayEmailOnSettingsPage = "DisplayEmailOnSettingsPage";
    private final String mAllowUVDomainJoinFromSettings = "AllowUVDomainJoinFromSettings";
    private final String mAllowWishlist = "AllowWishlist";
    private final String mEnableChromecast = "EnableChromecast";
    private final String mShowNavBarLogoOnFeaturedPages = "ShowNavBarLogoOnFeaturedPages";
    private final String mShowNavBarLogoOnHomePage = "ShowNavBarLogoOnHomePage";
    private final String mBrandingFileUrl = "BrandingFileUrl";
    private final String mCarouselAspectRatio = "CarouselAspectRatio";
    private final String mMarketingImages = "MarketingImages";
    private final String mEnableESTNonPerpetualLicensing = "EnableESTNonPerpetualLicensing";
    private final String mPeerRatingType = "PeerRatingType";
    private final String mProductsPerPageRequest = "ProductsPerPageRequest";
    private final String mProductThumbnailWH = "ProductThumbnailWH";
    private final String mRestrictWishlistCreation = "RestrictWishlistCreation";
    private final String mShowRatingCategoryNames = "ShowRatingCategoryNames";
    private final String mEnableLive = "EnableLive";
    private final String mFullScreenCarousel = "FullScreenCarousel";
    private final String mHideCarouselTitles = "HideCarouselTitles";
    private final String mDisplayFullDescription = "DisplayFullDescription";
    private final String mMantleDomain = "MantleDomain";
    private final String mEnableMultipleExternalBill = "EnableMultipleExternalBill";

    /**
     * config may be null, in which case the thirteen config-driven flags keep their initializers.
     * appSettings is dereferenced without a null check, so passing null throws
     * NullPointerException at the first lookup.
     */
    public ApplicationSettingsFeature(Code config, CustomApplicationSettings appSettings)
    {
        // Grab defaults from config
        if (config != null)
        {
            // Boolean.parseBoolean returns true only for "true" in any letter case; "yes", "1", a
            // missing key (null) and any other text all give false. Each of these setters runs
            // whenever config is non-null, whether or not its key is present.
            setShowTordaViaLocker(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_cd_locker")));
            setEnableUVLocker(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_uv_locker")));
            setEnableRedemption(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_redemption")));
            setEnableStreaming(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_streaming")));
            setEnableDownloading(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_download")));
            setEnableBrowseSearch(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_browse_search")));
            setEnableOrdering(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_ordering")));
            setEnableStorefrontPages(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_storefront_pages")));
            setEnableCff(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_cff")));
            setForceLogin(Boolean.parseBoolean(config.AdditionalPropertyMap.get("force_login")));
            setLoginWithFacebook(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_facebook_login")));
            setEnableSideLoadedCFFForStreams(Boolean.parseBoolean(config.AdditionalPropertyMap.get("enable_side_loaded_cff_for_streams")));
            setDisableHDPlayback(Boolean.parseBoolean(config.AdditionalPropertyMap.get("disable_hd_playback")));
        }

        // Reused for every lookup; each block reassigns it before testing it, so a value from an
        // earlier key never leaks into a later one.
        String hasValue;
        
        // A null result is treated as "key absent" and leaves the default. A present value that is
        // not "true" still parses to false and replaces the default.
        hasValue = appSettings.getValueForKey(mDisplayEmailOnSettingsPage);
        if (hasValue != null)
            setDisplayEmailOnSettingsPage(Boolean.parseBoolean(hasValue));
        // Update with application specific settings
        hasValue = appSettings.getValueForKey(mAllowUVDomainJoinFromSettings);
        if (hasValue != null)
            setEnableUVDomainJoinFromSettings(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mAllowWishlist);
        if (hasValue != null)
            setEnableWishlist(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mEnableChromecast);
        if (hasValue != null)
        	setEnableChromecast(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mShowNavBarLogoOnFeaturedPages);
        if (hasValue != null)
            setEnableNavBarLogoOnFeaturedpages(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mShowNavBarLogoOnHomePage);
        if (hasValue != null)
            setEnableNavBarLogoOnHomePage(Boolean.parseBoolean(hasValue));
        // Unlike the other keys, this setter is called without a null check, so whatever
        // getValueForKey returns, null included, replaces BrandingFileURL.
        setBrandingFileUrl(appSettings.getValueForKey(mBrandingFileUrl));
        try
        {
        	// The try covers only this key. For "0.75" the ratio becomes 0.75f; for "wide",
        	// Float.parseFloat throws NumberFormatException, the catch logs it, and
        	// CarouselAspectRatio keeps 0.56f.
        	hasValue = appSettings.getValueForKey(mCarouselAspectRatio);
	        if (hasValue != null)
	        	setCarouselAspectRatio(Float.parseFloat(hasValue));        	
		}
        catch (Exception e)
        {
            // Looks the key up a second time to put the offending value in the log message.
            SdkLog.getLogger().log(Level.FINE, "NumberFormatException trying to parse CarouselAspectRatio: " + appSettings.getValueForKey(mCarouselAspectRatio));
        }
        hasValue = appSettings.getValueForKey(mMarketingImages);
        if (hasValue != null) 
        {
        	JSONObject marketingImagesJSON;
			try
			{
				// The value must be a JSON object. Text such as "[1,2]" or "abc" makes the
				// constructor throw JSONException, and the catch below sets the field to null
				// rather than leaving it unchanged.
				marketingImagesJSON = new JSONObject(hasValue);
			}
			catch (JSONException e)
			{
                SdkLog.getLogger().log(Level.FINE, "Failed to create marketingImagesJSON from " + hasValue, e);
				marketingImagesJSON = null;
			}
        	setMarketingImages(marketingImagesJSON);
        }
        hasValue = appSettings.getValueForKey(mEnableESTNonPerpetualLicensing);
        if (hasValue != null)
        	setEnableESTNonPerpetualLicensing(Boolean.parseBoolean(hasValue));
        try
        {
        	// For "3", PeerRatingType becomes 3; for "300" or "x", parseByte throws
        	// NumberFormatException, which is logged, and the value stays 0.
        	hasValue = appSettings.getValueForKey(mPeerRatingType);
	        if (hasValue != null)
	        	setPeerRatingType(Byte.parseByte(hasValue));
        }
        catch (Exception e)
        {
            SdkLog.getLogger().log(Level.FINE, "NumberFormatException trying to parse setPeerRatingType: " + appSettings.getValueForKey(mPeerRatingType));
        }
        try
        {
	        // For "48", 48 pages of products are requested per call; "48.0" or "" makes
	        // Integer.parseInt throw, which is logged, and the value stays 24.
	        hasValue = appSettings.getValueForKey(mProductsPerPageRequest);
	        if (hasValue != null)
	        	setProductsPerPageRequest(Integer.parseInt(hasValue));
        }
        catch (Exception e)
        {
            SdkLog.getLogger().log(Level.FINE, "NumberFormatException trying to parse setProductsPerPageRequest: " + appSettings.getValueForKey(mProductsPerPageRequest));
        }
        try
        {
        	// Double.parseDouble also accepts forms such as "1e-1" (0.1) and "NaN"; text that
        	// fails to parse is logged and the value stays 0.66.
        	hasValue = appSettings.getValueForKey(mProductThumbnailWH);
	        if (hasValue != null)
	        	setProductThumbnailWH(Double.parseDouble(hasValue));
        }
        catch (Exception e)
        {
            SdkLog.getLogger().log(Level.FINE, "NumberFormatException trying to parse setProductThumbnailWH: " + appSettings.getValueForKey(mProductThumbnailWH));
        }
        hasValue = appSettings.getValueForKey(mRestrictWishlistCreation);
        if (hasValue != null)
			setRestrictWishlistCreation(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mShowRatingCategoryNames);
        if (hasValue != null)
            setShowRatingCategoryNames(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mEnableLive);
        if (hasValue != null)
        	setEnableLive(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mFullScreenCarousel);
        if (hasValue != null)
        	setFullScreenCarousel(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mHideCarouselTitles);
        if (hasValue != null)
        	setHideCarouselTitles(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mDisplayFullDescription);
        if (hasValue != null)
        	setDisplayFullDescription(Boolean.parseBoolean(hasValue));
        hasValue = appSettings.getValueForKey(mMantleDomain);
        // Stored as the raw string, with no parsing or checking.
        if (hasValue != null)
        	setMantleDomain(hasValue);
        hasValue = appSettings.getValueForKey(mEnableMultipleExternalBill);
        if (hasValue != null)
            setEnableMultipleExternalBill(Boolean.parseBoolean(hasValue));

    }

    /**
     * Returns the primitive field boxed as Boolean, so the result is never null.
     */
    public Boolean getDisplayEmailOnSettingsPage() 
    {
		return DisplayEmailOnSettingsPage;
	}

	/**
	 * Takes a Boolean that is unboxed into a primitive field, so passing null throws
	 * NullPointerException; the same holds for setShowRatingCategoryNames.
	 */
	public void setDisplayEmailOnSettingsPage(Boolean enableDisplayEmailOnSettingsPage) 
	{
		DisplayEmailOnSettingsPage = enableDisplayEmailOnSettingsPage;
	}

	public void setShowRatingCategoryNames(Boolean showRatingCategoryName)
	{
		this.ShowRatingCategoryNames = showRatingCategoryName;
	}

	public void setRestrictWishlistCreation(boolean restrictWishlistCreation)
	{
		this.RestrictWishlistCreation = restrictWishlistCreation;
	}
	public boolean getRestrictWishlistCreation()
	{
		return this.RestrictWishlistCreation;
	}
	public void setProductThumbnailWH(double productThumbnailWH)
	{
		this.ProductThumbnailWH = productThumbnailWH;
	}
		
	public int getProductsPerPageRequest()
	{
		return ProductsPerPageRequest;
	}

	public void setProductsPerPageRequest(int productsPerPageRequest)
	{
		ProductsPerPageRequest = productsPerPageRequest;
	}

	public byte getPeerRatingType()
	{
		return PeerRatingType;
	}

	public void setPeerRatingType(byte peerRatingType)
	{
		PeerRatingType = peerRatingType;
	}

    public void setEnableESTNonPerpetualLicensing(boolean enableESTNonPerpetualLicensing) 
    {
    	this.EnableESTNonPerpetualLicensing = enableESTNonPerpetualLicensing;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean getEnableESTNonPerpetualLicensing() 
    {
    	return this.EnableESTNonPerpetualLicensing;
	}
    
	public float getCarouselAspectRatio() 
    {
    	return this.CarouselAspectRatio;
	}

	public void setCarouselAspectRatio(float carouselAspectRatio) 
    {
    	this.CarouselAspectRatio = carouselAspectRatio;
	}
	
	public JSONObject getMarketingImages() 
    {
    	return this.MarketingImages;
	}

	public void setMarketingImages(JSONObject marketingImages) 
    {
    	this.MarketingImages = marketingImages;
	}

    public String getBrandingFileURL() 
    {
    	return this.BrandingFileURL;
	}

	public void setBrandingFileUrl(String brandingFileUrl) 
    {
    	this.BrandingFileURL = brandingFileUrl;
	}
	
    /**
     * Backed by EnableTordaViaLocker, which is filled from the "enable_cd_locker" config key.
     */
    public boolean getShowTordaViaLocker()
    {
        return EnableTordaViaLocker;
    }

    public void setShowTordaViaLocker(boolean showTordaViaLocker) 
    {
        this.EnableTordaViaLocker = showTordaViaLocker;
    }

    public boolean getEnableUVLocker() 
    {
        return EnableUVLocker;
    }

    public void setEnableUVLocker(boolean uvLocker) 
    {
        this.EnableUVLocker = uvLocker;
    }

    public boolean getEnableRedemption() 
    {
        return EnableRedemption;
    }

    public void setEnableRedemption(boolean redemption) 
    {
        this.EnableRedemption = redemption;
    }

    public boolean getEnableStreaming() 
    {
        return EnableStreaming;
    }

    public void setEnableStreaming(boolean streaming) 
    {
        this.EnableStreaming = streaming;
    }

    public boolean getEnableDownloading() 
    {
        return EnableDownloading;
    }

    public void setEnableDownloading(boolean downloading) 
    {
        this.EnableDownloading = downloading;
    }

    public boolean getEnableBrowseSearch() 
    {
        return EnableBrowseSearch;
    }

    public void setEnableBrowseSearch(boolean browseSearch) 
    {
        this.EnableBrowseSearch = browseSearch;
    }

    public boolean getEnableOrdering() 
    {
        return EnableOrdering;
    }

    public void setEnableOrdering(boolean ordering) 
    {
        this.EnableOrdering = ordering;
    }
    
    public boolean getEnableMultipleExternalBill() 
    {
        return EnableMultipleExternalBill;
    }

    public void setEnableMultipleExternalBill(boolean multipleExternalBill) 
    {
        this.EnableMultipleExternalBill = multipleExternalBill;
    }

    public boolean getEnableStorefrontPages() 
    {
        return EnableStorefrontPages;
    }

    public void setEnableStorefrontPages(boolean storefrontPages) 
    {
        this.EnableStorefrontPages = storefrontPages;
    }

    public boolean getEnableCff() 
    {
        return EnableCff;
    }

    public void setEnableCff(boolean cff) 
    {
        this.EnableCff = cff;
    }

    public boolean getForceLogin() 
    {
        return ForceLogin;
    }

    public void setForceLogin(boolean forceLogin) 
    {
        this.ForceLogin = forceLogin;
    }

    public boolean getLoginWithFacebook() 
    {
        return LoginWithFacebook;
    }

    public void setLoginWithFacebook(boolean loginWithFacebook) 
    {
        this.LoginWithFacebook = loginWithFacebook;
    }

    public boolean getEnableSideLoadedCFFForStreams() 
    {
        return EnableSideLoadedCFFForStreams;
    }

    public void setEnableSideLoadedCFFForStreams(boolean enableSideLoadedCFFForStreams) 
    {
        this.EnableSideLoadedCFFForStreams = enableSideLoadedCFFForStreams;
    }

    public boolean getDisableHDPlayback() 
    {
        return DisableHDPlayback;
    }

    public void setDisableHDPlayback(boolean disableHDPlayback) 
    {
        this.DisableHDPlayback = disableHDPlayback;
    }

    public boolean getEnableUVDomainJoinFromSettings() 
    {
    	return EnableUVDomainJoinFromSettings;
    }
    
    public void setEnableUVDomainJoinFromSettings(boolean enableUVDomainJoinFromSettings) 
    {
    	this.EnableUVDomainJoinFromSettings = enableUVDomainJoinFromSettings;
    }

    public boolean getEnableWishlist() 
    {
    	return EnableWishlist;
    }
    
    public void setEnableWishlist(boolean enableWishlist) 
    {
    	this.EnableWishlist = enableWishlist;
    }

	public boolean getEnableChromecast() 
	{
		return EnableChromecast;
	}
	
	public void setEnableChromecast(boolean enableChromecast) 
	{
		EnableChromecast = enableChromecast;
	}

    /**
     * Get the value of SettingsExternalPagesOpenInBrowser.
     *
     * @return the value of SettingsExternalPagesOpenInBrowser
     */
    public boolean getSettingsExternalPagesOpenInBrowser() 
    {
        return this.SettingsExternalPagesOpenInBrowser;
    }

    /**
     * Set the value of SettingsExternalPagesOpenInBrowser.
     *
     * @param settingsExternalPagesOpenInBrowser Value to assign to SettingsExternalPagesOpenInBrowser.
     */
    public void setSettingsExternalPagesOpenInBrowser(boolean settingsExternalPagesOpenInBrowser) 
    {
        this.SettingsExternalPagesOpenInBrowser = settingsExternalPagesOpenInBrowser;
    }
    
    public boolean getEnableNavBarLogoOnFeaturedpages(){
    	return EnableNavBarLogoOnFeaturedpages;
    }
    
    public void setEnableNavBarLogoOnFeaturedpages(boolean navBarLogoOnFeaturedPage){
    	EnableNavBarLogoOnFeaturedpages = navBarLogoOnFeaturedPage;
    }

    public boolean getEnableNavBarLogoOnHomePage(){
    	return EnableNavBarLogoOnHomePage;
    }
    
    public void setEnableNavBarLogoOnHomePage(boolean navBarLogoOnHomePage){
    	EnableNavBarLogoOnHomePage = navBarLogoOnHomePage;
    }

    public boolean getEnableLive(){
        return EnableLive;
    }
    
    public void setEnableLive(boolean enableLive){
        EnableLive = enableLive;
    }

    /**
     * Reads the EnableFullScreenCarousel field, which the constructor fills from the
     * "FullScreenCarousel" key.
     */
    public boolean getFullScreenCarousel(){
        return EnableFullScreenCarousel;
    }
    
    public void setFullScreenCarousel(boolean enableFullScreenCarousel){
        EnableFullScreenCarousel = enableFullScreenCarousel;
    }

    public boolean getHideCarouselTitles(){
        return HideCarouselTitles;
    }
    
    public void setHideCarouselTitles(boolean hideCarouselTitles){
        HideCarouselTitles = hideCarouselTitles;
    }

    /**
     * Writes the FullDescription field, which the constructor fills from the
     * "DisplayFullDescription" key.
     */
    public void setDisplayFullDescription(boolean displayFullDescription){
        FullDescription = displayFullDescription;
    }
    
    public boolean getDisplayFullDescription(){
        return FullDescription;
    }

    public String getMantleDomain()
    {
        return MantleDomain;
    }

    public void setMantleDomain(String mantleDomain)
    {
        this.MantleDomain = mantleDomain;
    }
}
