package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.net.URI;

/**
 * A request object used to describe a license acquisition for a particular content.
 */
public class AcquireLicenseRequest {

	/**
	 * Taken from the content once, at construction, and final afterwards. getURI keeps returning
	 * this value even if the content later reports a different one.
	 */
	private final URI mURI;
	private String mCustomData;
	private String mlaUrlOverride;
	private DRMScheme mDRMScheme;
	private DRMLicenseAcquisitionHandler mDRMLicenseAcquisitionHandler;
	private DRMContent mDRMContent;
	/**
	 * Requests are async unless setUseAsync(false) is called.
	 */
	private boolean mUseAsync = true;
	
	/**
	 * Constructor 
	 * @param content The content to be license acquisitioned
	 */
	public AcquireLicenseRequest(DRMContent content) {
		// The content must be non-null: the next line dereferences it.
		mDRMContent = content;
		mURI = content.getOriginalContentURI();
	}
	
	/**
	 * Constructor 
	 * @param drmContent The content to be license acquisition 
	 * @param handler The custom handler that will drive secure acquisition for this content 
	 */
	public AcquireLicenseRequest(DRMContent drmContent, DRMLicenseAcquisitionHandler handler) {
		// Delegates so that content and URI are set in one place. The handler is stored here
		// without the DEFENSE call that setDRMLicenseAcquisitionHandler makes.
		this(drmContent);
		mDRMLicenseAcquisitionHandler = handler;
	}

	/**
	 * The original URI of the content of this request
	 * @return the original content URI
	 */
	public URI getURI() {
		return mURI;
	}

	/**
	 * Set custom data sent to the server 
	 * @param customData the custom data sent to the server 
	 */
	public void setCustomData(String customData) {
		DRMUtilities.DEFENSE("customData", customData);
		mCustomData = customData;
	}
	

	/**
	 * Set the License acquisition URL that will override any LA URL from the content 
	 * @param laUrl The license acquisition URL, cannot be <code>null</code>
	 */
	public void setLaUrlOverride(String laUrl) {
		DRMUtilities.DEFENSE("laUrlOverride", laUrl);
		mlaUrlOverride = laUrl;
	}

	/**
	 * Custom data associated with the acquire license request
	 * @return custom data, may be <code>null</code>
	 */
	public String getCustomData() {
		return mCustomData;
	}
	
	/**
	 * Return license acquisition URL override
	 * @return license acquisition URL override, may be <code>null</code>
	 */
	public String getLaUrlOverride() {
		return mlaUrlOverride;
	}

	/**
	 * The DRM Content that is linked with this request 
	 * @return The DRMContent that is linked with this request 
	 */
	public DRMContent getDRMContent() {
		return mDRMContent;
	}

	/**
	 * Set the DRM scheme that will be used 
	 * @param drmScheme The DRM scheme to override the DRM content DRM scheme
	 */
	public void setDRMScheme(DRMScheme drmScheme) {
		DRMUtilities.DEFENSE("drmScheme", drmScheme);
		
		mDRMScheme = drmScheme;
	}

	/**
	 * Return the DRM scheme
	 * @return the DRM scheme that will be used to acquire the license
	 */
	public DRMScheme getDRMScheme() {
		// An explicitly set scheme wins. Until one is set, the content's own scheme is read on
		// every call.
		return mDRMScheme == null ? mDRMContent.getDRMScheme() : mDRMScheme;
	}

	/**
	 * Get the DRM license acquisition handler attached to this request 
	 * @return the specific {@link DRMLicenseAcquisitionHandler} that will handle this particular request 
	 */
	public DRMLicenseAcquisitionHandler getDRMLicenseAcquisitionHandler() {
		return mDRMLicenseAcquisitionHandler;
	}

	/**
	 * Set a handler that will be used to acquire license 
	 * @param handler A custom handler that will be used to acquire license - cannot be <code>null</code>
	 */
	public void setDRMLicenseAcquisitionHandler(DRMLicenseAcquisitionHandler handler) {
		DRMUtilities.DEFENSE("drmLicenseAcquisitionHandler", handler);
		mDRMLicenseAcquisitionHandler = handler;
	}

    /**
	 * Return a human readable string representation of this request
	 * @return a human readable string representation of this request 
	 */
	@Override
	public String toString() {
		return "AcquireLicenseRequest{" +
			"mCustomData='" + mCustomData + '\'' +
			"mlaUrlOverride='" + mlaUrlOverride + '\'' +
			", mURI=" + mURI +
			", mDRMScheme=" + mDRMScheme +
			", mDRMLicenseAcquisitionHandler=" + mDRMLicenseAcquisitionHandler +
			", mDRMContent=" + mDRMContent +
			", mUseAsync=" + mUseAsync +
			'}';
	}

    /**
	 * Compare this request to the provided object 
	 * @param obj Another object to compare this request to 
	 * @return <code>true</code> if both objects are equal - <code>false</code> if not
	 */
	@Override
	public boolean equals(Object obj) {
		// Compares the same seven fields that hashCode folds, so equal requests hash alike. When
		// adding a field, update equals, hashCode and toString together.
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcquireLicenseRequest)) {
			return false;
		}

		AcquireLicenseRequest that = (AcquireLicenseRequest) obj;

		if (mUseAsync != that.mUseAsync) {
			return false;
		}
		if (mCustomData != null ? !mCustomData.equals(that.mCustomData) : that.mCustomData != null) {
			return false;
		}
		if (mlaUrlOverride != null ? !mlaUrlOverride.equals(that.mlaUrlOverride) : that.mlaUrlOverride != null) {
			return false;
		}
		if (mDRMContent != null ? !mDRMContent.equals(that.mDRMContent) : that.mDRMContent != null) {
			return false;
		}
		if (mDRMLicenseAcquisitionHandler != null ?
				!mDRMLicenseAcquisitionHandler.equals(that.mDRMLicenseAcquisitionHandler) : that.mDRMLicenseAcquisitionHandler != null) {
			return false;
		}
		// Uses the stored override, not getDRMScheme(). A request with no override therefore
		// differs from one that overrides with the content's own scheme. Compared with != rather
		// than equals.
		if (mDRMScheme != that.mDRMScheme) {
			return false;
		}
		if (mURI != null ? !mURI.equals(that.mURI) : that.mURI != null) {
			return false;
		}

		return true;
	}

    /**
	 * Return the hash for this request 
	 * @return the hash for this request 
	 */
	@Override
	public int hashCode() {
		// The usual multiply-by-31 fold, with null fields contributing 0. For example, every
		// reference field null and async on gives 0 at each step, then 31*0+1 = 1.
		int result = mURI != null ? mURI.hashCode() : 0;
		result = 31 * result + (mCustomData != null ? mCustomData.hashCode() : 0);
		result = 31 * result + (mlaUrlOverride != null ? mlaUrlOverride.hashCode() : 0);
		result = 31 * result + (mDRMScheme != null ? mDRMScheme.hashCode() : 0);
		result = 31 * result + (mDRMLicenseAcquisitionHandler != null ? mDRMLicenseAcquisitionHandler.hashCode() : 0);
		result = 31 * result + (mDRMContent != null ? mDRMContent.hashCode() : 0);
		result = 31 * result + (mUseAsync ? 1 : 0);
		return result;
	}

	/**
	 * Set if this is done using async mode or not 
	 * @param useAsync set to <code>true</code> (default) to use async, <code>false</code> not using async calls
	 */
	public void setUseAsync(boolean useAsync) {
		mUseAsync = useAsync;
	}

	/**
	 * Check if we are using async or not 
	 * @return <code>true</code> (default) if using async, <code>false</code> if not using async calls
	 */
	public boolean useAsync() {
		return mUseAsync;
	}
}
