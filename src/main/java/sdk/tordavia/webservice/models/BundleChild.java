/*
 * Plain data holder for one bundle child: ids, quantity limits, structure type, picklist options
 * and pricing plans.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class BundleChild
{
	public Integer Id;
	public Integer GroupId;
	public Integer ProductId;
	public Integer MinimumQuantity;
	public Integer MaximumQuantity;
	public Integer DefaultQuantity;
	public Integer StructureType;
	public List<PicklistOption> PicklistOptions;
	public List<PricingPlan> PricingPlans;	
}
