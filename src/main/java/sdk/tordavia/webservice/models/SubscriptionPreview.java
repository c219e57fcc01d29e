/*
 * Previews a subscription as a tree: child previews, item previews, policy, quote and contract and
 * cycle dates.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

public class SubscriptionPreview
{
    public List<SubscriptionPreview> Children;
    public Date ContractEnd;
    public Date CycleDate;
    public List<SubscriptionItemPreview> Items;
    public SubscriptionPolicy Policy;
    public SubscriptionPreviewQuote Quote;
}
