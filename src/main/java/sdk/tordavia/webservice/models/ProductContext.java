package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The type Product context.
 */
public class ProductContext {
    /**
     * The Entitled pricing plan id.
     */
// region Web Service Response Values
    public Integer EntitledPricingPlanId;
    /**
     * The Product id.
     */
    public Integer ProductId;
    /**
     * The Locker item id.
     */
    public Integer LockerItemId;
    /**
     * The Queue.
     */
    public boolean Queue;
    /**
     * The Countdown seconds.
     */
    public Integer CountdownSeconds;
    /**
     * The Pre fetch seconds.
     */
    public Integer PreFetchSeconds;
    /**
     * The Preview context.
     */
    public List<PreviewContext> PreviewContext;
    /**
     * The Media context.
     */
    public List<MediaContext> MediaContext;
    /**
     * The Rating.
     */
    public Float Rating;
    /**
     * The Is favorite.
     */
    public boolean Favorite;
    /**
     * The Content progress seconds.
     */
    public Integer ContentProgressSeconds;
    /**
     * The Content progress percentage.
     */
    public Integer ContentProgressPercentage;
    /**
     * The Content progress date.
     */
    public Date ContentProgressDate;
    /**
     * The Episodic context.
     */
    public List<ProductContext> EpisodicContext;
    /**
     * Gets bundle contexts.
     *
     * @return the bundle contexts
     */
    public List<BundleContext> BundleContexts;
    /**
     * Get ExternalContentUrls.
     *
     * @return the ExternalContentUrls
     */
    public List<StringAndStringEntry> ExternalContentUrls;
    /**
     * Non Qualified Product Id's.
     *
     * @return The non qualified product id's.
     */
    public List<Integer> NonQualifiedProductIds;
    /**
     * Gets ExternalDeliveryCapabilities.
     *
     * @return the ExternalDeliveryCapabilities;
     */
    public List<StringAndIntegerEntry> ExternalDeliveryCapabilities;
    /**
     * Gets Purchase Policies
     *
     * @return Gets Policy details Orderable for this Product
     */
    public List<PurchasedProductPolicy> PurchasePolicies;
    /**
     * Gets Orderable Pricing Plans
     *
     * @return The PricingPlans the could be purchased
     */
    public List<PricingPlanContext> OrderablePricingPlans;
    /**
     * The External Subscriber Product Reference.
     *
     * @return externalSubscriberProductReference
     */
    public String ExternalSubscriberProductReference;
    /**
     * The External Subscriber Product Type.
     *
     * @return externalSubscriberProductType
     */
    public Integer ExternalSubscriberProductType;
    /**
     * The ViewingComplete.
     *
     * @return Whether product has been fully completed
     */
    public boolean ViewingComplete;

    /**
     * Gets episodic context map.
     *
     * @return the episodic context map
     */
// endregion

    // region Web Service Response Helper Methods
    public HashMap<Integer, ProductContext> getEpisodicContextMap() {
        // Built once on first use, and later changes to EpisodicContext are not reflected. When
        // EpisodicContext is null nothing is cached, so a list assigned afterwards is still picked
        // up. On duplicate ProductIds the later entry wins, and a null ProductId becomes a null
        // key.
        if (mEpisodicContextMap == null) {
            if (this.EpisodicContext == null) {
                return null;
            }

            mEpisodicContextMap = new HashMap<Integer, ProductContext>();
            for (ProductContext pe : EpisodicContext) {
                mEpisodicContextMap.put(pe.ProductId, pe);
            }
        }

        return mEpisodicContextMap;
    }
// endregion

    /**
     * Is entitled boolean.
     *
     * @return the boolean
     */
// region Helper methods
    public boolean isEntitled() {
        // Entitled only for a positive plan id. Null, 0 or a negative id means not entitled.
        if (this.EntitledPricingPlanId != null && this.EntitledPricingPlanId > 0) {
            return true;
        }
        return false;
    }

    /**
     * Is UV entitlement boolean.
     *
     * @return the boolean
     */
    public boolean isUltravioletEntitlement() {
        // Decided solely by a non-null external subscriber reference. Locker and product ids play
        // no part here.
        return this.ExternalSubscriberProductReference != null;
    }

    /**
     * Is UV entitlement Cross-fill boolean.
     *
     * @return the boolean
     */
    public boolean isUltravioletCrossfillEntitlement() {
        // Cross-fill means a UV entitlement with no locker item but a known product. It excludes
        // isUltravioletExternalEntitlement, which needs ProductId to be null.
        return this.isUltravioletEntitlement() &&
                this.LockerItemId == null &&
                this.ProductId != null;
    }

    /**
     * To determine this is External Provider Entitlement.
     *
     * @return the boolean
     */
    public boolean isUltravioletExternalEntitlement() {
        // External means a UV entitlement with neither a locker item nor a product id.
        return this.isUltravioletEntitlement() &&
                this.LockerItemId == null &&
                this.ProductId == null;
    }

    // endregion
    // region Properties
    public boolean isCFFFile() {
        // Always false for this type.
        return false;
    }

    // endregion

    // region Members
    private HashMap<Integer, ProductContext> mEpisodicContextMap;
    // endregion
}
