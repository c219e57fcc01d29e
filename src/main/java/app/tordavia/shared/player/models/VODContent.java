/*
 * Playback content for an on-demand product, holding its product id, pricing plan, delivery
 * capability id, thumbnail, name and guidance rating. One constructor derives these values from a
 * merged product and the device settings. The other two take them directly, and the shortest
 * leaves the pricing plan, capability id and rating unset.
 */
package app.tordavia.shared.player.models;

import android.app.Activity;

import app.tordavia.shared.CDApplication;

import com.cd.sdk.lib.playback.PlayerHelper;

import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.models.MergedProduct;
import sdk.tordavia.webservice.models.PricingPlan;

public class VODContent extends Content {
	/* private class variables */
	private int mProductId;
	private Integer mPricingPlanId;
	private String mPricingPlanName;
	private int mDCid;
	private String mProductThumbnailUrl;
	private String mProductName;
	private String mGuidanceRatingString;
	

	/**
	 * Needs a product with a non-null entitled pricing plan, and needs the Activity's Application
	 * to be a CDApplication because of the cast below. The guidance rating is left null here.
	 */
	public VODContent (Activity activity, boolean isStreaming, MergedProduct mergedProduct) {
		super (activity, isStreaming);
		
		mProductId = mergedProduct.getProductContext().ProductId;
		PricingPlan plan = mergedProduct.getEntitledPricingPlan();
		mPricingPlanId = plan.Id;
		mPricingPlanName = plan.Name;
		// The capability id comes from the plan and the device type, and HD is allowed only when
		// the feature settings do not disable HD playback.
		mDCid = PlayerHelper.getDCWithAllowHdConfig(false, plan, ((CDApplication) this.getActivity().getApplication()).getInstance().getDeviceType(), !ApplicationSettings.getInstance().getApplicationSettingsFeature().getDisableHDPlayback());
		mProductThumbnailUrl = mergedProduct.getProductMetadata().ThumbnailUrl;
		mProductName = mergedProduct.getProductMetadata().Name;
	}
	
	public VODContent (Activity activity, boolean isStreaming, int productId, 
						Integer pricingPlanId, String pricingPlanName, int dcid, 
						String imageUrl, String title, String guidanceRatingString) {
		super (activity, isStreaming);
		mProductId = productId;
		mPricingPlanId = pricingPlanId;
		mPricingPlanName = pricingPlanName;
		mDCid = dcid; 
		mProductThumbnailUrl = imageUrl;
		mProductName = title;
		mGuidanceRatingString = guidanceRatingString;
	}
	
	/**
	 * The pricing plan stays null, the capability id stays 0 and the guidance rating stays null.
	 */
	public VODContent(Activity activity, boolean isStreaming, int productId, String title, String imageUrl) {
		super (activity, isStreaming);
		mProductId = productId;
		mProductName = title;
		mProductThumbnailUrl = imageUrl;
	}

	public int getProductId() {
		return mProductId;
	}
	
	/**
	 * Maps a missing plan id to 0 so the unboxing to int cannot throw. For example, content built
	 * with the three-argument title constructor returns 0.
	 */
	public int getPricingPlanId() {
		return mPricingPlanId == null ? 0 : mPricingPlanId;
	}
	
	public String getPricingPlanName() {
		return mPricingPlanName;
	}
	
	public int getDeliveryCapabilityId() {
		return mDCid;
	}
		
	public String getProductThumbnailUrl() {
		return mProductThumbnailUrl;
	}
	
	public String getProductName() {
		return mProductName;
	}

	public String getGuidanceRatingString() {
		return mGuidanceRatingString;
	}
}
