/*
 * Pairs an Integer key with a list of product contexts.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class PicklistOrderablePricingPlan {
    public Integer Key;
    public List<ProductContext> Value;
}
