/*
 * One node of an item-preview tree that links a product and a pricing plan, with nested previews
 * in Children.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class SubscriptionItemPreview
{
    public Integer BundleId;
    public List<SubscriptionItemPreview> Children;
    public List<IntegerAndStringEntry> InstanceProperties;
    public PricingPlanThumbnail PricingPlan;
    public ProductThumbnail Product;
}
