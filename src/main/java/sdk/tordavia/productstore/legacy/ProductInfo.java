/*
 * Holds the state and metadata of one catalog product for download and playback: its ids, URLs,
 * local file paths, sizes, download status, license and availability dates, and a set of parent
 * product ids. The JSON constructor and getJSONObject form a save and restore pair that use the
 * same property names, so a product written by one can be rebuilt by the other. Most setters are
 * protected, so state changes come from this package or a subclass, while other callers read
 * through public getters. Derived answers such as getUniqueId, getStatusMsg and the two expiry
 * checks are computed from the fields on each call rather than stored.
 */
package sdk.tordavia.productstore.legacy;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tordavia.common.SdkLog;

/**
 * A new instance starts with empty title, description, display tag and local thumbnail and caption
 * paths, null URLs, zero sizes and NotLoaded status. getJSONObject does not write deviceFileSize,
 * pricingPlanName, authToken, canStream, canDownload, isSideloadedContent, activeParentUniqueId,
 * viewContentReference or the content metadata fields, so after a save and restore these hold
 * their initial values again.
 */
public class ProductInfo {
	
	protected String wvDeviceId = null;
	protected String wvDRMServer = null;
	
	/**
	 * Download lifecycle of a product. Saved data keeps the constant's name and is restored
	 * through valueOf, so renaming a constant makes products saved under the old name come back as
	 * NotLoaded.
	 */
	public enum CDProductInfoStatus {
	    CDProductInfoStatusNotLoaded,
	    CDProductInfoStatusDownloadQueued,
	    CDProductInfoStatusDownloadStarting,
	    CDProductInfoStatusDownloading,
	    CDProductInfoStatusDownloadPaused,
	    CDProductInfoStatusDownloadSuspended,
	    CDProductInfoStatusComplete,
	    CDProductInfoStatusMixedChildStatuses
	}
	
	private String title = "";
	private String thumbnailUrl;
	private String contentUrl = null;
	private String manifestUrl = null;
	private String localVidFilePath = null;
	private long fileSizeInBytes = 0;
	private long deviceFileSize = 0;
	/**
	 * Saved and restored under the key bytesDownloaded, not under the field name.
	 */
	private long bytesDownloadedCounter = 0;
	private long boxOfficeGross = 0;
	private CDProductInfoStatus status = CDProductInfoStatus.CDProductInfoStatusNotLoaded;
	/**
	 * These Boolean wrappers accept null through their setters, and getJSONObject writes whatever
	 * they hold.
	 */
	private Boolean licenseAcquired = false;
	private Boolean isReadyToPlay = false;
	private Boolean showFileSizeProgress = true;
	private String thumbnailLocalPath = "";
	private String captionFileUrl;
	private String captionFileLocalPath = "";
	private String displayTag = "";
	private Date expirationDate;
	private Date availabilityStartDate;
	private Date availabilityEndDate;
	private int externalProductReferenceType;
	private String externalProductReferenceValue;
	private int externalPricingPlanReferenceType;
	private String externalPricingPlanReferenceValue;
	private String pricingPlanName;
	/**
	 * Primitive field behind a Boolean setter and getter, so it reads false until set and cannot
	 * hold null.
	 */
	private boolean isProductMetadataAdded;
	private int structureType;
	/**
	 * Stays null until the first addParentId or removeParentId call; getParentIds treats null as
	 * an empty set.
	 */
	private Set<Integer> parentIds;
	private String shortDescription = "";
	/**
	 * When null or empty, getUniqueId builds an id from productId and pricingPlanId instead.
	 */
	private String uniqueId;
	private Integer productId;
	private Integer pricingPlanId;
	private String runtime;
	private Date purchaseDate;
	private String language;
	private String guidanceRating;
	private int currentProgress = 0;
	private boolean isContentProtected = false;
	private String authToken = null;
	private boolean canStream;
	private boolean canDownload;

	private Boolean
	isCFFFile = false;

	private Boolean
	isExternalProduct = false;

	private Boolean
	isSideloadedContent = false;

	private	String
	activeParentUniqueId = "";

	private	String
	viewContentReference = "";
	// New Content Metadata

	private	String
	contentId;

	private	String
	deceMediaProfile;

	private String
    runLength;

	private String
    indexName;

	private int
    releaseYear;
	
	public ProductInfo(String lTitle) {
		setTitle(lTitle);
	}
	
	// Construct a ProductInfo from JSON
	protected ProductInfo(JSONObject productData) {
		
		// Each property is read in its own try block, so a missing key or a value of the wrong
		// type loses only that property. The field keeps its initial value, a log line is written,
		// and the keys after it are still read. Construction never fails because of a missing key.
		try {
			setTitle(productData.getString("title"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set Title from saved data.");
		}
		
		try {
			setContentUrl(productData.getString("contentUrl"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set contentUrl from saved data.");
		}
		
		try {
			setManifestUrl(productData.getString("manifestUrl"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set manifestUrl from saved data.");
		}
		
		try {
			// getLong runs twice here, once for the log line and once for the setter; if the first
			// call throws, the setter is skipped too.
			SdkLog.getLogger().log(Level.INFO, "fileSizeInBytes = " + productData.getLong("fileSizeInBytes"));
			setFileSizeInBytes(productData.getLong("fileSizeInBytes"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set contentUrl from saved data.");
		}

		try {
			SdkLog.getLogger().log(Level.INFO, "bytesDownloaded = " + productData.getLong("bytesDownloaded"));
			setBytesDownloaded(productData.getLong("bytesDownloaded"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set contentUrl from saved data.");
		}
		
		try {
			setBoxOfficeGross(productData.getLong("boxOfficeGross"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set boxOfficeGross from saved data.");
		}
		
		try {
			// valueOf needs the exact constant name. Unknown text throws IllegalArgumentException,
			// which is caught, so status stays NotLoaded.
			setStatus(CDProductInfoStatus.valueOf(productData.getString("status")));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set status from saved data.");
		}
		
		try {
			setLicenseAcquired(productData.getBoolean("licenseAcquired"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set licenseAcquired from saved data.");
		}
		
		try {
			setIsReadyToPlay(productData.getBoolean("isReadyToPlay"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set isReadyToPlay from saved data.");
		}
		
		try {
			setShowFileSizeProgress(productData.getBoolean("showFileSizeProgress"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set showFileSizeProgress from saved data.");
		}
		
		try {
			// The saved uniqueId is whatever getUniqueId returned at save time, which may be the
			// derived "productId:pricingPlanId" form. Once it is restored here, it is an explicit
			// id and no longer follows later changes to productId or pricingPlanId.
			setUniqueId(productData.getString("uniqueId"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set uniqueId from saved data.");
		}
		
		try {
			setProductId(productData.getInt("productId"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set productId from saved data.");
		}
		
		try {
			setPricingPlanId(productData.getInt("pricingPlanId"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set pricingPlanId from saved data.");
		}
		
		try {
			setRuntime(productData.getString("runtime"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set runtime from saved data.");
		}
		
		try {
			// The cast works only if the object under this key is a java.util.Date. A missing key
			// throws JSONException and any other type throws ClassCastException; both are caught
			// and leave purchaseDate null. The three other date properties below follow the same
			// rule.
			Date newDate = (Date)productData.get("purchaseDate");
			setPurchaseDate(newDate);
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set purchaseDate from saved data.");
		}
		
		try {
			setLanguage(productData.getString("language"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set language from saved data.");
		}
		
		try {
			setLocalVidFilePath(productData.getString("localVidFilePath"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set localVidFilePath from saved data.");
		}

		try {
			setGuidanceRating(productData.getString("guidanceRating"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set guidanceRating from saved data.");
		}
		
		try {
			setShortDescription(productData.getString("shortDescription"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set shortDescription from saved data.");
		}
		
		try {
			setThumbnailUrl(productData.getString("thumbnailUrl"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set thumbnailUrl from saved data.");
		}
		
		try {
			setThumbnailLocalPath(productData.getString("thumbnailLocalPath"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set thumbnailLocalPath from saved data.");
		}
		
		try {
			setCaptionFileUrl(productData.getString("captionFileUrl"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set captionFilelUrl from saved data.");
		}

		try {
			setCaptionFileLocalPath(productData.getString("captionFileLocalPath"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set captionFileLocalPath from saved data.");
		}

		try {
			setDisplayTag(productData.getString("displayTag"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set displayTag from saved data.");
		}
		
		try {
			Date newDate = (Date)productData.get("expirationDate");
			setExpirationDate(newDate);
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set expirationDate from saved data.");
		}
		
		try {
			Date newDate = (Date)productData.get("availabilityStartDate");
			setAvailabilityStartDate(newDate);
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set availabilityStartDate from saved data.");
		}
		
		try {
			Date newDate = (Date)productData.get("availabilityEndDate");
			setAvailabilityEndDate(newDate);
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set availabilityEndDate from saved data.");
		}
		
		try {
			setExternalProductReferenceType(productData.getInt("externalProductReferenceType"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set externalProductReferenceType from saved data.");
		}

		try {
			setExternalProductReferenceValue(productData.getString("externalProductReferenceValue"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set externalProductReferenceValue from saved data.");
		}

		try {
			setExternalPricingPlanReferenceType(productData.getInt("externalPricingPlanReferenceType"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set externalPricingPlanReferenceType from saved data.");
		}

		try {
			setExternalPricingPlanReferenceValue(productData.getString("externalPricingPlanReferenceValue"));			
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set externalPricingPlanReferenceValue from saved data.");
		}

		// Restore progress value.
		try {
			setCurrentProgress(productData.getInt("currentProgress"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.INFO, "Unable to set currentProgress from saved data.");
		}
		try {
			setIsContentProtected(productData.getBoolean("isContentProtected"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set isContentProtected from saved data.");
		}
		try {
			// A missing key leaves structureType at 0.
			setStructureType(productData.getInt("structureType"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set structureType from saved data.");
		}
		try {
			// The key is the lowercase parentids, matching the key written by getJSONObject.
			// addParentId drops duplicates. If an element is not an int, the loop stops and the
			// ids already added are kept.
			JSONArray parentIdsArray = productData.getJSONArray("parentids");
			for( int i = 0; i < parentIdsArray.length(); ++i ) {
				this.addParentId(parentIdsArray.getInt(i));
			}
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set parentIds from saved data.");
		}
		try {
			// Unlike the Boolean wrappers, this setter unboxes into a primitive field, but
			// getBoolean returns a primitive, so no null reaches it from here.
			setIsProductMetadataAdded(productData.getBoolean("isProductMetadataAdded"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set isProductMetadataAdded from saved data.");
		}
		try {
			setIsCFFFile(productData.getBoolean("isCFFFile"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set isCFFFile from saved data.");
		}
		try {
			setIsExternalProduct(productData.getBoolean("isExternalProduct"));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.WARNING, "Unable to set isExternalProduct from saved data.");
		}
	}
	
	/**
	 * Get product info as JSON
	 * 
	 * @return JSONObject representing the ProductInfo
	 */
	protected JSONObject getJSONObject() {
		// Keys written here must match those read by the JSON constructor. A new persisted
		// property needs an entry in both places, or it is saved but never restored, or restored
		// from a key that never exists.
		JSONObject productData = new JSONObject();
		
		// All puts share one try block, so a JSONException stops at the failing put. The object is
		// then returned holding only the keys written before that put, and the error is logged at
		// SEVERE.
		try {
			productData.put("title", this.getTitle());		
			productData.put("contentUrl",this.getContentUrl());
			productData.put("manifestUrl",this.getManifestUrl());
			// Writes the result of getUniqueId, so a product with no explicit id is saved with its
			// derived productId:pricingPlanId value.
			productData.put("uniqueId", this.getUniqueId());
			productData.put("fileSizeInBytes", this.getFileSizeInBytes());
			productData.put("bytesDownloaded", this.getBytesDownloaded());
			productData.put("boxOfficeGross", this.getBoxOfficeGross());
			// The enum object itself is stored; the constructor reads it back through getString
			// and valueOf.
			productData.put("status", this.getStatus());
			productData.put("licenseAcquired", this.getLicenseAcquired());
			productData.put("isReadyToPlay", this.getIsReadyToPlay());
			productData.put("showFileSizeProgress",this.getShowFileSizeProgress());
			productData.put("productId",this.getProductId());
			productData.put("pricingPlanId", this.getPricingPlanId());
			productData.put("runtime", this.getRuntime());
			// The Date object is stored as is. The constructor's cast restores it only while the
			// stored value is still a Date instance.
			productData.put("purchaseDate", this.getPurchaseDate());
			productData.put("language", this.getLanguage());
			productData.put("localVidFilePath", this.getLocalVidFilePath());
			productData.put("guidanceRating", this.getGuidanceRating());
			productData.put("shortDescription", this.getShortDescription());
			productData.put("thumbnailUrl", this.getThumbnailUrl());
			productData.put("thumbnailLocalPath", this.getThumbnailLocalPath());
			productData.put("captionFileUrl", this.getCaptionFileUrl());
			productData.put("captionFileLocalPath", this.getCaptionFileLocalPath());
			productData.put("displayTag", this.getDisplayTag());
			productData.put("expirationDate", this.getExpirationDate());
			productData.put("availabilityStartDate", this.getAvailabilityStartDate());
			productData.put("availabilityEndDate", this.getAvailabilityEndDate());
			productData.put("externalProductReferenceType", this.getExternalProductReferenceType());
			productData.put("externalProductReferenceValue", this.getExternalProductReferenceValue());
			productData.put("externalPricingPlanReferenceType", this.getExternalPricingPlanReferenceType());
			productData.put("externalPricingPlanReferenceValue", this.getExternalPricingPlanReferenceValue());
			productData.put("currentProgress", this.getCurrentProgress());
			productData.put("isContentProtected", this.getIsContentProtected());
			productData.put("structureType", this.getStructureType());
			// getParentIds returns a fresh array, empty when there are no parents. Arrays.asList
			// wraps it as a List, so the JSONArray gets one element per id, in HashSet iteration
			// order.
			productData.put("parentids", new JSONArray(Arrays.asList(this.getParentIds())));
			productData.put("isProductMetadataAdded", this.isProductMetadataAdded());
			productData.put("isCFFFile", this.getIsCFFFile());
			productData.put("isExternalProduct", this.getIsExternalProduct());
		}
		catch( JSONException JSONException ) {
			SdkLog.getLogger().log(Level.SEVERE, "", JSONException);
		}

		return(productData);
	}

    protected void clearProperties() {
        // Returns download and playback state to the not-loaded form. File size, byte counter,
        // progress, ids, dates and descriptive metadata are left as they are, so a caller that
        // needs those cleared must reset them separately.
        setStatus(CDProductInfoStatus.CDProductInfoStatusNotLoaded);
        setLicenseAcquired(false);
        setContentUrl(null);
        setLocalVidFilePath(null);
        setIsReadyToPlay(false);
    }

    public String getStatusMsg() {
        String status;
        // CDProductInfoStatusMixedChildStatuses has no case here and falls to the default, so it
        // shows the same "Not Loaded" text as the real NotLoaded state.
        switch(this.status) {
            case CDProductInfoStatusNotLoaded:
                status = "Not Loaded";
                break;
            case CDProductInfoStatusDownloadSuspended:
                status = "Download Suspended";
                break;
            case CDProductInfoStatusDownloadQueued:
                status = "Download Queued";
                break;
            case CDProductInfoStatusDownloadPaused:
                status = "Download Paused";
                break;
            case CDProductInfoStatusDownloadStarting:
                status = "Download starting...";
                break;
            case CDProductInfoStatusDownloading:
                status = "Downloading";
                break;
            case CDProductInfoStatusComplete:
                status = "Download Complete";
                break;
            default:
                status = "Not Loaded";
                break;
        }
        return status;
    }

	public Boolean isExpired() {
		Boolean expired = false;
		Date today = new Date();
		// Expired means the expiration date is not after now, so a date equal to the current
		// millisecond counts as expired. A null date never expires. Example: expiration 10:00:00,
		// now 10:00:01, after() is false, so the result is true.
		if (expirationDate != null && !expirationDate.after(today)) {
			expired = true;
		}
		return expired;
	}
    
	/****************************************************************************
	* 
	* Get Properties
	* 
	****************************************************************************/
	
	// Get the title of the product.
	public String getTitle() { 
		return title;
	}
	
	/**
	 * Sets the title of the product.
	 * 
	 * @param title Product title
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	
	protected void setTitle(String title) {
		this.title = title;
	}
	
	// For debugging
	public String getDebugInfo() {
		// Example: title Film, productId 12, pricingPlanId 3 and no explicit uniqueId give "Film
		// [12/3] UniqueId: 12:3".
		return getTitle() + " [" + this.getProductId() + "/" + this.getPricingPlanId() + "] UniqueId: " + getUniqueId();
	}
	
	// Gets the contentUrl for downloading the video.
	public String getContentUrl() {
		return contentUrl;
	}
	
	
	/**
	 * Sets the contentUrl
	 * 
	 * @param contentUrl Product contentUrl
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	
	public String getManifestUrl() {
		return manifestUrl;
	}
	
	/**
	 * Sets the ManifestUrl
	 * 
	 * @param manifestUrl Product manifestUrl
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	public void setManifestUrl(String manifestUrl) {
		this.manifestUrl = manifestUrl;
	}
	

	public String getUniqueId() {
		// A non-empty explicit id wins. Otherwise the id is built from the two ids joined by a
		// colon: 12 and 3 give "12:3". String concatenation writes a null Integer as "null", so a
		// product with neither id set gives "null:null".
		if( uniqueId != null && !uniqueId.isEmpty()) {
			return uniqueId;
		} else {
			return productId + ":" + pricingPlanId;
		}
	}
	
	public void setUniqueId(String newUniqueId) {
		this.uniqueId = newUniqueId;
	}
	
	public String getLocalVidFilePath() {
		return localVidFilePath;
	}

	
	/**
	 * Sets path of downloadedFile
	 * 
	 * @param localVidFilePath Local absolute path of mp4 file
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setLocalVidFilePath(String localVidFilePath) {
		this.localVidFilePath = localVidFilePath;
	}
	
	public long getFileSizeInBytes() {
		return fileSizeInBytes;
	}
	
	/**
	 * Sets fileSizeInBytes
	 * 
	 * @param fileSizeInBytes Size of file in bytes
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setFileSizeInBytes(long fileSizeInBytes) {
		this.fileSizeInBytes = fileSizeInBytes;
	}
	
	
	public long getBytesDownloaded() {
		return bytesDownloadedCounter;
	}
	
	/**
	 * Replaces the counter rather than adding to it, so progress updates must pass the running
	 * total.
	 */
	protected void setBytesDownloaded(long bytesDownloaded) {
		this.bytesDownloadedCounter = bytesDownloaded;
	}
	
	public long getBoxOfficeGross() {
		return boxOfficeGross;
	}
	
	/**
	 * Sets boxOfficeGross
	 * 
	 * @param boxOfficeGross Box office gross
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setBoxOfficeGross(long boxOfficeGross) {
		this.boxOfficeGross = boxOfficeGross;
	}
	
	public CDProductInfoStatus getStatus() {
		return status;
	}
	
	/**
	 * Sets status
	 * 
	 * @param status <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setStatus(CDProductInfoStatus status) {
		this.status = status;
	}
	
	
	public Boolean getLicenseAcquired() {
		return licenseAcquired;
	}
	
	protected void setLicenseAcquired(Boolean licenseAcquired) {
		this.licenseAcquired = licenseAcquired;
	}
	
	public Boolean getIsReadyToPlay() {
		return isReadyToPlay;
	}
	
	protected void setIsReadyToPlay(Boolean isReadyToPlay) {
		this.isReadyToPlay = isReadyToPlay;
	}
	
	public Boolean getShowFileSizeProgress() {
		return showFileSizeProgress;
	}
	
	protected void setShowFileSizeProgress(Boolean showFileSizeProgress) {
		this.showFileSizeProgress = showFileSizeProgress;
	}
	
	
	public Integer getProductId() {
		return productId;
	}
	
	protected void setProductId(Integer productId) {
		this.productId = productId;
	}
	
	public Integer getPricingPlanId() {
		return pricingPlanId;
	}

	protected void setPricingPlanId(Integer pricingPlanId) {
		this.pricingPlanId = pricingPlanId;
	}
	
	public String getRuntime() {
		return runtime;
	}
	
	protected void setRuntime(String runtime){
		this.runtime = runtime;
	}
	
	public Date getPurchaseDate() {
		return purchaseDate;
	}
	
	/**
	 * Sets purchaseDate
	 * 
	 * @param purchaseDate Date
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
	
	public String getLanguage() {
		return language;
	}	
	
	/**
	 * Sets language
	 * 
	 * @param language <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setLanguage(String language) {
		this.language = language;
	}	
	
	public String getGuidanceRating() {
		return guidanceRating;
	}	
	
	/**
	 * Sets guidanceRating
	 * 
	 * @param guidanceRating <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setGuidanceRating(String guidanceRating) {
		this.guidanceRating = guidanceRating;
	}

	public String getShortDescription() {
		return shortDescription;
	}	
	
	/**
	 * Sets shortDescription
	 * 
	 * @param shortDescription <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getCaptionFileUrl() {
		return captionFileUrl;
	}	
	
	/**
	 * Sets captionFileUrl
	 * 
	 * @param captionFileUrl <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setCaptionFileUrl(String captionFileUrl) {
		this.captionFileUrl = captionFileUrl;
	}
	
	public String getCaptionFileLocalPath() {
		return captionFileLocalPath;
	}	
	
	/**
	 * Sets captionFileLocalPath
	 * 
	 * @param captionFileLocalPath <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setCaptionFileLocalPath(String captionFileLocalPath) {
		this.captionFileLocalPath = captionFileLocalPath;
	}
	
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}	
	
	/**
	 * Sets thumbnailUrl
	 * 
	 * @param thumbnailUrl <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	/**
	 * Kept apart from fileSizeInBytes and not written by getJSONObject, so it reads 0 after a
	 * restore until set again.
	 */
	protected void setDeviceFileSize(long size) {
		this.deviceFileSize = size;
	}
	
	public String getThumbnailLocalPath() {
		return thumbnailLocalPath;
	}	
	
	/**
	 * Sets thumbnailLocalPath
	 * 
	 * @param thumbnailLocalPath <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setThumbnailLocalPath(String thumbnailLocalPath) {
		this.thumbnailLocalPath = thumbnailLocalPath;
	}


	public String getDisplayTag() {
		return displayTag;
	}	
	
	/**
	 * Sets displayTag
	 * 
	 * @param displayTag <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */
	protected void setDisplayTag(String displayTag) {
		this.displayTag = displayTag;
	}
	
	
	public Date getExpirationDate() {
		return expirationDate;
	}
	
	protected void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	public Date getAvailabilityStartDate() {
		return availabilityStartDate;
	}
	
	protected void setAvailabilityStartDate(Date availabilityStartDate) {
		this.availabilityStartDate = availabilityStartDate;
	}
	
	public Date getAvailabilityEndDate() {
		return availabilityEndDate;
	}
	
	protected void setAvailabilityEndDate(Date availabilityEndDate) {
		this.availabilityEndDate = availabilityEndDate;
	}
	
	public int getExternalProductReferenceType() {
		return externalProductReferenceType;
	}
	
	protected void setExternalProductReferenceType(int productReferenceType) {
		this.externalProductReferenceType = productReferenceType;
	}
	
	public String getExternalProductReferenceValue() {
		return externalProductReferenceValue;
	}
	
	protected void setExternalProductReferenceValue(String value) {
		this.externalProductReferenceValue = value;
	}

	public int getExternalPricingPlanReferenceType() {
		return externalPricingPlanReferenceType;
	}
	
	protected void setExternalPricingPlanReferenceType(int value) {
		this.externalPricingPlanReferenceType = value;
	}

	public String getExternalPricingPlanReferenceValue() {
		return externalPricingPlanReferenceValue;
	}
	
	protected void setExternalPricingPlanReferenceValue(String value) {
		this.externalPricingPlanReferenceValue = value;
	}
	
	
	
		/**
	 * Sets pricingPlanName
	 * 
	 * @param pricingPlanName <br />
	 * <br/>
	 * <b>Posted Notifications:</b>None.
	 */

	protected void setPricingPlanName(String pricingPlanName) {
		// Not saved to JSON, so it is null after a restore until set again.
		this.pricingPlanName = pricingPlanName;
	}

	public String getPricingPlanName() {
		return pricingPlanName;
	}	


	public Boolean isProductMetadataAdded(){
		return this.isProductMetadataAdded;
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed into the primitive field.
	 */
	public void setIsProductMetadataAdded(Boolean isMetadataAdded){
		this.isProductMetadataAdded = isMetadataAdded;
	}
	   /**
     * Returns currentProgress
     * 
     * @return current Download progress
     */
	public int getCurrentProgress() {
		return currentProgress;
	}
	
	/**
     * Sets currentProgress
     * 
     * @param currentProgress current Download progress
     */
	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;
	}
	
	public String getViewContentReference() {
		return this.viewContentReference;
	}
	
	/**
	 * Not saved to JSON; a restored product starts with an empty reference.
	 */
	public void setViewContentReference(String referenceToStore) {
		this.viewContentReference=referenceToStore;
	}

	public boolean getIsContentProtected(){
		return this.isContentProtected;
	}

	/**
     * Sets isContentProtected
     * 
     * @param isProtected whether the content is protected
     */
    protected void setIsContentProtected(boolean isProtected)
    {
        this.isContentProtected = isProtected;
    }	

    /**
     * Not saved to JSON, so a restored product has a null token until one is set.
     */
    protected String getAuthToken() {
		return this.authToken;
	}
	
	protected void setAuthToken(String token) {
		this.authToken = token;
	}

	public int getStructureType() {
    	return this.structureType;
    }

    public void setStructureType(int iStructure) {
    	this.structureType = iStructure;
    }

    public Integer[] getParentIds() {
    	// Builds a new array on each call, so changing the returned array does not change the set.
    	// The order follows HashSet iteration, not insertion order.
    	return parentIds != null ? parentIds.toArray(new Integer[parentIds.size()]) : new Integer[0];
    }

    public void addParentId(int id) {
    	// Creates the set on first use. Adding an id that is already present changes nothing.
    	if (parentIds == null)
    		parentIds = new HashSet<Integer>();

    	parentIds.add(new Integer(id));
    }

    public void removeParentId(int id) {
    	// Creates an empty set if none exists yet. Removing an id that is not present changes
    	// nothing.
    	if (parentIds == null)
    		parentIds = new HashSet<Integer>();

    	parentIds.remove(new Integer(id));
    }

    
    public long getDeviceFileSize(){
    	return this.deviceFileSize;
    	
    }
    
    /**
     * Gets CanStream
     * 
     * @return CanStream property
     */
    
    public boolean getCanStream(){
    	return this.canStream;
    }
    
    /**
     * Sets CanStream
     * 
     * @param streamValue CanStream property
     */
    protected void setCanStream(boolean streamValue){
    	this.canStream=streamValue;
    }
    
    /**
     * Gets CanDownload
     * 
     * @return canDownload property
     */
    
    public boolean getCanDownload(){
    	return this.canDownload;
    }
    
    /**
     * Sets canDownload
     * 
     * @param downloadValue canDownload property
     */
    protected void setCanDownload(boolean downloadValue){
    	this.canDownload=downloadValue;
    }
    
    /**
     * Returns true if product is licence expired
     * 
     * @return boolean status of IsExpired
     */
	public boolean isProductLicenseExpired() {

		// Applies the same rule as isExpired: compareTo <= 0 means an expiration equal to now
		// counts as expired, and a null date means not expired. This method returns a primitive
		// and also logs the expiry at FINE.
		boolean isExpired = false;
		Date currentTime = new Date(System.currentTimeMillis());

		Date liceneseExpiryTime = this.getExpirationDate();

		if (liceneseExpiryTime != null && liceneseExpiryTime.compareTo(currentTime) <= 0) {
			isExpired = true;
			SdkLog.getLogger().log(Level.FINE, this.getTitle() + " seems to be Expired !!! ");
		}

		return isExpired;

	}
	

	/**
	 * Not saved to JSON, so it reads as an empty string after a restore.
	 */
	public String getActiveParentUniqueId() {
		return this.activeParentUniqueId;
	}
	
	public void setActiveParentUniqueId(String activeParentUniqueId) {
		this.activeParentUniqueId = activeParentUniqueId;
	}
	
	public Boolean getIsCFFFile() {
		return this.isCFFFile;
	}

	/**
	 * contentId, deceMediaProfile, runLength, indexName and releaseYear are set only through
	 * protected setters and are not written by getJSONObject, so after a restore they are null, or
	 * 0 for releaseYear.
	 */
	public String getContentId()
	{
    
		return contentId;
	}
	
	public String getDeceMediaProfile()
	{
    
		return deceMediaProfile;
	}
	
	protected void setDeceMediaProfile(String profile)
	{
		this.deceMediaProfile=profile;
    
	}
	
	protected void setContentId(String id)
	{
		this.contentId=id;
    
	}
	
	public String getRunLength()
	{
		return runLength;
    
	}
	
	
	protected void setRunLength(String runLength){
		this.runLength=runLength;
	}
	
	
	public String getIndexName()
	{
    
		return indexName;
	}
	
	
	protected void setIndexName(String indexName){
		this.indexName=indexName;
		
	}
	
	public int  getReleaseYear()
	{
		return releaseYear;
	}
	
	
	protected void setReleaseYear(int releaseYear){
		this.releaseYear=releaseYear;
		
	}	
	
	protected void setIsCFFFile(Boolean isCFFFile) {
		this.isCFFFile = isCFFFile;
	}

    public Boolean getIsExternalProduct() {
        return isExternalProduct;
    }

    protected void setIsExternalProduct(Boolean isExternalProduct) {
        this.isExternalProduct = isExternalProduct;
    }

    /**
     * Not saved to JSON, so every restored product reads false here until set again.
     */
    public Boolean getIsSideloadedContent() {
        return isSideloadedContent;
    }

    protected void setIsSideloadedContent(Boolean isSideloaded) {
        this.isSideloadedContent = isSideloaded;
    }
}
