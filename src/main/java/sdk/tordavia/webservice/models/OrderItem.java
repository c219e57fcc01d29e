/*
 * Plain record of one order line.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

public class OrderItem {

    /**
     * Primitive fields such as Id and WishlistItemId read 0 when unset, so 0 cannot be told apart
     * from a missing value, while boxed fields such as Amount and BundleId can be null.
     */
    public int Id;
    public float GrossAmount;
    public Float Amount;
    public int OfferingOptionPriceId;
    public boolean Subscription;
    public boolean Shipped;
    public String ExternalReference;
    public Status Status;
    public List<OrderItemDiscount> Discounts;
    public int WishlistItemId;
    public ProductThumbnail Product;
    public int OfferingId;
    public int JoinSubscriptionId;
    public int SubscriptionItemId;
    public PricingPlanThumbnail ChangeFromPricingPlan;
    public String Text;
    public List<ServiceAttributeValue> ServiceAttributeValues;
    public int ParentOrderItemId;
    public PricingPlanThumbnail PricingPlan;
    public int LockerItemId;
    public String ExternalSkuId;
    public Integer BundleId;
    public float ReturnAmount;
    public String StatusName;
    public Date ExplicitRenewalDate;
    public Date FulfillmentStart;
    public Date FulfillmentEnd;
    public int OrderedOfferingId;
}
