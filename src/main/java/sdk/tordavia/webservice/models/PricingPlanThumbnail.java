package sdk.tordavia.webservice.models;

import java.util.Date;

import sdk.tordavia.webservice.util.Enumerations;

/**
 * The type Pricing plan object.
 */
public class PricingPlanThumbnail {

    /**
     * Key used by ProductMetadata to look up and map pricing plans. Plans with a null Id never
     * match getPricingPlan.
     */
    public Integer Id;
    /**
     * The Name.
     */
    public String Name;
    /**
     * The ordering type of the price plan
     */
    private Integer Type;
    /**
     * The Description.
     */
    public String Description;
    /**
     * Gets the Currency used to view the list and charge amounts. ISO 4217 format.
     */
    public String Currency;
    /**
     * The list amount of the PricePlan
     */
    public float ListAmount;
    /**
     * Gets the OfferingStart
     */
    public Date OfferingStart;
    /**
     * Gets the OfferingEnd
     */
    public Date OfferingEnd;
    /**
     * The first amount of the price plan to be charged
     */
    public float ChargeAmount;
    /**
     * Gets the RenewalChargeAmount
     */
    public float RenewalChargeAmount;
    /**
     * Gets the Subscription
     */
    public boolean Subscription;
    /**
     * Gets the SubscriptionBillingCycle
     */
    public Integer SubscriptionBillingCycle;
    /**
     * Gets the SubscriptionBillingCycleIterations
     */
    public Integer SubscriptionBillingCycleIterations;
    /**
     * Gets the SubscriptionBillingCycleName
     */
    public String SubscriptionBillingCycleName;
    /**
     * Gets the Date UTC after which the price plan is no longer available
     */
    public Date AvailabilityEnd;
    /**
     * Gets the Date UTC before which the price plan is not available
     */
    public Date AvailabilityStart;
    /**
     * Gets the PricingPlan Requires Authentication before ordering
     */
    public boolean RequiresAuthentication;
    /**
     * The Brandable currency indicator.
     */
    public Integer BrandableCurrency;

    public boolean ComingSoon;

    /**
     * The Brandable currency name.
     */
    public String BrandableCurrencyName;
    /**
     * The Shipped.
     */
    public boolean Shipped;
    /**
     * Get UV indicator.
     *
     * @return the Is a UV PricingPlan.
     */
    public boolean Uv;

    /**
     * Gets pricing plan order type.
     *
     * @return the pricing plan order type, or null if not set
     */
	public Enumerations.PricingPlanOrderingType getType() {
        // Stored as the raw Integer. An unset value stays null rather than being mapped to an enum
        // constant.
        return Type == null ? null : Enumerations.PricingPlanOrderingType.getEnum(Type);
    }

    /**
     * Sets pricing plan order type.
     *
     * @param type the type
     */
	public void setType(Enumerations.PricingPlanOrderingType type) {
        // Stores only the enum's integer value. A null type throws NullPointerException here,
        // although getType tolerates an unset value.
        Type = type.getValue();
    }
}
