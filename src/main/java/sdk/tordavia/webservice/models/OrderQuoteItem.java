/*
 * Plain record of one quoted order line, carrying a product and pricing plan with their external
 * references. Every field is a boxed or reference type, so any of them can be null when absent.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class OrderQuoteItem {
    public Integer LockerItemId;
    public Integer SubscriptionItemId;
    public String ExternalSkuId;
    public Float Amount;
    public Float GrossAmount;
    public String Name;
    public Integer Quantity;
    public ProductThumbnail Product;
    public String ProductExternalReference;
    public String ProductPricingPlanExternalReferenceType;
    public String ProductPricingPlanExternalReference;
    public String ProductExternalReferenceType;
    public String PricingPlanExternalReferenceType;
    public String PricingPlanExternalReference;
    public PricingPlanThumbnail PricingPlan;
    public List<OrderReturnItem> ReturnItems;
    public Integer ProrateValue;
}
