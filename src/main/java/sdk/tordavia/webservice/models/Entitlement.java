package sdk.tordavia.webservice.models;

import com.cd.sdk.lib.models.BaseModel;

/**
 * A product/pricing plan the subscriber is entitled to, as sent to and returned by
 * ValidateEntitlements.
 */
public class Entitlement extends BaseModel
{
	public Integer ProductId;
	public Integer PricingPlanId;
	public String ProductExternalReference;
	public String ProductExternalReferenceType;
	public String LicenseRequestToken;
}
