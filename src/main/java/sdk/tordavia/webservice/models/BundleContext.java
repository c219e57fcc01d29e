/*
 * Plain data holder for a bundle's context: id, structure type, picklist option lists, two pricing
 * plan lists and a product context.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class BundleContext{
	public Integer Id;
	public Integer StructureType;
	public List<NonQualifiedPicklistOption> NonQualifiedPicklistOptions;
	public List<ProductContext> PicklistOptions;
	public List<PicklistOrderablePricingPlan> PicklistOrderablePricingPlans;
	public List<OrderablePricingPlan> OrderablePricingPlans;
	public ProductContext ProductContext;
}
