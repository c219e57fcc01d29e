package sdk.tordavia.webservice.models;

import java.util.List;

/**
 * ProductPricingPlans.java
 *
 */
public class ProductPricingPlans {

    /**
     * The Product id.
     */
// region Members
    public Integer ProductId;
    /**
     * The JSON Page collection formatted list of Pricing Plans Ids linked to the product
     */
// endregion
    // region Field Definitions
    public List<Integer> PricingPlanIds;
}
