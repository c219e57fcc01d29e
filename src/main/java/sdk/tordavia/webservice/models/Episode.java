/*
 * Answers whether an episode can be downloaded or streamed on a device type. A check needs a
 * product and a context. It finds, among the bundle child's pricing plans, the one whose id
 * matches the context's entitled plan id. It then takes that plan's delivery action for the
 * download or stream code and asks the action for a device-specific capability.
 */
package sdk.tordavia.webservice.models;

public class Episode {

	private ProductThumbnail mProduct;
	private ProductContext mContext;
	private BundleChild mBundleChild;
	private PricingPlan mEntitledPricingPlan;

	public Episode(ProductThumbnail product, ProductContext productContext, BundleChild bundleChild) {
		mProduct = product;
		mContext = productContext;
		mBundleChild = bundleChild;
	}

	public ProductThumbnail getProduct() {
		return mProduct;
	}

	public ProductContext getContext() {
		return mContext;
	}

	public boolean canDownload(int deviceType) {
		DeliveryCapabilityAction action = checkDCForActionCode(deviceType, DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD.getValue());
		return action != null && action.getDownloadDC(deviceType) != null;
	}


	public boolean canStream(int deviceType) {
		DeliveryCapabilityAction action = checkDCForActionCode(deviceType, DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM.getValue());
		return action != null && action.getStreamingDC(deviceType) != null;
	}

	private DeliveryCapabilityAction checkDCForActionCode(int deviceType, int actionCode) {
		if (getProduct() == null || getContext() == null) {
			return null;
		}
		// Loads and caches the entitled plan, which the next line reads back from the field. If no
		// plan is found, the field stays null and the search runs again on later calls.
		getEntitledPricingPlan();
		return getDeliveryCapabilityAction(mEntitledPricingPlan, actionCode);
	}

	private PricingPlan getEntitledPricingPlan() {
		if (mEntitledPricingPlan == null) {
			mEntitledPricingPlan = getPricingPlan(getContext().EntitledPricingPlanId);
		}
		return mEntitledPricingPlan;
	}

	private DeliveryCapabilityAction getDeliveryCapabilityAction(PricingPlan pricingPlan, Integer actionCode) {
		if (pricingPlan == null) return null;
		for (DeliveryCapabilityAction d : pricingPlan.DeliveryCapabilityActions) {
			if (d.Code == actionCode) {
				return d;
			}
		}
		return null;
	}

	private PricingPlan getPricingPlan(int PricingPlanId) {
		// mBundleChild and its PricingPlans must be non-null. Returns the first plan with a
		// matching id, or null if none matches.
		for (PricingPlan pp : mBundleChild.PricingPlans) {
			if (pp.Id == PricingPlanId) {
				return pp;
			}
		}
		return null;
	}
}
