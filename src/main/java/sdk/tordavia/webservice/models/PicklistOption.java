/*
 * Pairs a product id with its list of pricing plans.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class PicklistOption {
    public Integer ProductId;
    public List<PricingPlan> PricingPlans;
}
