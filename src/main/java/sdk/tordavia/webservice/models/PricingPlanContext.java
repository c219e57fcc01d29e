package sdk.tordavia.webservice.models;

import java.util.List;

/**
 * The type PricingPlan context.
 */
public class PricingPlanContext {
    /**
     * The Id.
     */
// region Members
    public Integer Id;
    /**
     * The Amount.
     */
    public double Amount;
    /**
     * The Coupon applied.
     */
    public Boolean CouponApplied;
    /**
     * The Discount description.
     */
    public String DiscountDescription;
    /**
     * The Discount storefront text.
     */
    public String DiscountStorefrontText;
    /**
     * The Discounted amount.
     */
    public Float DiscountedAmount;
    /**
     * Gets the purchase rewards associated with the PricingPlan
     */
    public List<PurchaseReward> PurchaseRewards;
    // endregion
}
