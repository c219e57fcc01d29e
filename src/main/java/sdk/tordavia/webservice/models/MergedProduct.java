/*
 * Combines a product's metadata response with its per-user context response to answer entitlement,
 * episode, purchase-policy and pricing questions. Nothing is merged at construction, and each
 * getter reads both responses on demand. Two results are cached in fields: the entitled pricing
 * plan and the list of orderable plans with any discounts applied. The buy and rent getters both
 * filter that one cached list by whether each plan is a rental, and the cheapest-plan getters pick
 * the lowest price point from the filtered list.
 */
package sdk.tordavia.webservice.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.tordavia.webservice.message.RetrieveProductContext;
import sdk.tordavia.webservice.message.RetrieveProductMetadata;
import sdk.tordavia.webservice.util.Enumerations;

public class MergedProduct extends MergedBase<RetrieveProductMetadata.Response, RetrieveProductContext.Response>
{
    /**
     * Cached by getEntitledPricingPlan. It stays null, and is looked up again on each call, while
     * no entitled plan is found.
     */
    private PricingPlan mPricingPlan;
    /**
     * Orderable plans built once by locatePurchaseablePlans and shared by every buy, rent and
     * cheapest-plan query.
     */
    private List<PricetagPlan> mOrderablePricingPlans;

    public MergedProduct(RetrieveProductMetadata.Response metadata, RetrieveProductContext.Response context)
    {
        super(metadata, context);
    }

    @Override
    protected void mergeResponses()
    {

    }

    /**
     * This getter and getProductMetadata return null until the base reports it is initialized.
     */
    public ProductContext getProductContext()
    {
        return isInitialized() ? contextResponse.ProductContext : null;
    }

    public ProductMetadata getProductMetadata()
    {
        return isInitialized() ? metadataResponse.Product : null;
    }

    /**
     * Requires the context to say the product is entitled, then scans the metadata plans for the
     * id in EntitledPricingPlanId. An id of 0 or a missing plan list leaves the result null. The
     * id is unboxed in that check, so it must not be null.
     */
    public PricingPlan getEntitledPricingPlan()
    {
        if(mPricingPlan == null && contextResponse != null && contextResponse.ProductContext != null && contextResponse.ProductContext.isEntitled())
        {
            Integer entitledPlanId = contextResponse.ProductContext.EntitledPricingPlanId;
            List<PricingPlan> plans = metadataResponse.Product.PricingPlans;
            if(entitledPlanId != 0 && plans != null && !plans.isEmpty())
            {
                for(PricingPlan plan : plans)
                {
                    if(plan.Id.equals(entitledPlanId))
                    {
                        mPricingPlan = plan;
                        break;
                    }
                }
            }
        }
        return mPricingPlan;
    }

    /**
     * Reads the policies from the product context, which must not be null here.
     */
    public PurchasedProductPolicy locatePurchasedProductPolicy(Integer policyType)
    {
        return locatePurchasedProductPolicy(contextResponse.ProductContext.PurchasePolicies, policyType);
    }

    /**
     * Every policy is checked without stopping, so when several share the action code, the last
     * one in the list is returned. A null list gives null.
     */
    public static PurchasedProductPolicy locatePurchasedProductPolicy(List<PurchasedProductPolicy> purchasePolicies, Integer policyType)
    {
        PurchasedProductPolicy policy = null;
        if(purchasePolicies != null)
        {
            for(PurchasedProductPolicy p : purchasePolicies)
            {
                if(p.ActionCode == policyType)
                {
                    policy = p;
                }
            }
        }

        return policy;
    }

    public boolean isEpisodicBundle()
    {
        return getProductMetadata() != null && getProductMetadata().StructureType == Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue();
    }

    /**
     * This will return even non-entitled episodes, use getEntitledEpisodes if you would like to filter that list
     * by entitlement.
     */
    public List<Episode> getEpisodes()
    {
        // Always returns a list, which is empty when the product is not initialized, is not an
        // episodic bundle or has no context. Each bundle child becomes an episode in bundle order,
        // with a null context when the episodic map has no entry for it.
        List<Episode> episodes = new ArrayList<Episode>();
        if(isInitialized() && getProductMetadata().StructureType.equals(Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue()))
        {
            ProductContext context = getProductContext();
            if(context != null)
            {
                HashMap<Integer, ProductContext> episodicContextMap = context.getEpisodicContextMap();

                for(BundleChild child : getProductMetadata().BundleChildren)
                {
                    ProductThumbnail thumb = getProductMetadata().getReferencedProduct(child.ProductId);
                    ProductContext ctx = episodicContextMap != null && episodicContextMap.containsKey(child.ProductId) ?
                            episodicContextMap.get(child.ProductId) : null;
                    Episode e = new Episode(thumb, ctx, child);
                    episodes.add(e);
                }
            }
        }
        return episodes;
    }

    /**
     * Unlike getEpisodes, this returns null rather than an empty list when the product is not an
     * initialized episodic bundle. Children that have no entry in the episodic context map, or
     * whose context is not entitled, are left out.
     */
    public List<Episode> getEntitledEpisodes()
    {
        List<Episode> entitledEpisodes = null;

        if(isInitialized() && getProductMetadata().StructureType.equals(Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue()))
        {
            entitledEpisodes = new ArrayList<Episode>();
            ProductContext context = getProductContext();
            HashMap<Integer, ProductContext> episodicContextMap = context != null ? context.getEpisodicContextMap() : null;

            for(BundleChild child : getProductMetadata().BundleChildren)
            {
                ProductThumbnail thumb = getProductMetadata().getReferencedProduct(child.ProductId);
                if (episodicContextMap != null && episodicContextMap.containsKey(child.ProductId))
                {
                    ProductContext ctx = episodicContextMap.get(child.ProductId);

                    if(ctx.isEntitled())
                    {
                        Episode e = new Episode(thumb, ctx, child);
                        entitledEpisodes.add(e);
                    }
                }
            }
        }

        return entitledEpisodes;
    }

    public boolean doesEntitledPricingPlanExist()
    {
        return getEntitledPricingPlan() != null;
    }

    /**
     * Returns the expiration date of the download policy chosen below. It gives null when no such
     * policy exists, including when the policy was found only through its remaining access
     * requests.
     */
    public Date locateDownloadExpirationInfo()
    {
        Date expiration = null;
        PurchasedProductPolicy t = locateDownloadRentalProductPolicy();
        if(t != null && t.ExpirationDate != null)
        {
            expiration = t.ExpirationDate;
        }

        return expiration;
    }

    /**
     * Prefers the first policy whose action code is DOWNLOAD and that carries an expiration date
     * or remaining access requests, stopping there. Failing that, it falls back to the last policy
     * with a null action code that carries either value.
     */
    private PurchasedProductPolicy locateDownloadRentalProductPolicy()
    {
        PurchasedProductPolicy downloadPolicy = null;
        if(contextResponse.ProductContext != null)
        {
            List<PurchasedProductPolicy> purchasedPolicies = contextResponse.ProductContext.PurchasePolicies;
            if(purchasedPolicies != null)
            {
                PurchasedProductPolicy externalTypePolicy = null;
                for(PurchasedProductPolicy p : purchasedPolicies)
                {
                    if(p.ActionCode == Enumerations.DeliveryCapabilityActionType.DOWNLOAD.getValue() &&
                            (p.ExpirationDate != null || p.AccessRequestsRemaining != null))
                    {
                        downloadPolicy = p;
                        break;
                    }
                    else if(p.ActionCode == null && (p.ExpirationDate != null || p.AccessRequestsRemaining != null))
                    {
                        externalTypePolicy = p;
                    }
                }

                if(downloadPolicy == null)
                {
                    downloadPolicy = externalTypePolicy;
                }
            }
        }

        return downloadPolicy;
    }

    /**
     * Wraps each orderable plan context in a PricetagPlan using the metadata plan with the same
     * id, keeping context order. That plan may be null when the id is absent from the metadata
     * map. Returns null when either side is missing.
     */
    private List<PricetagPlan> locatePurchaseablePlans()
    {
        List<PricetagPlan> plans = null;
        Map<Integer, PricingPlan> metadataPlans = metadataResponse.Product.getPricingPlansMap();
        List<PricingPlanContext> orderablePlans = contextResponse.ProductContext != null ? contextResponse.ProductContext.OrderablePricingPlans : null;
        if(metadataPlans != null && orderablePlans != null)
        {
            plans = new ArrayList<PricetagPlan>();
            for(PricingPlanContext c : orderablePlans)
            {
                PricingPlan p = metadataPlans.get(c.Id);
                PricetagPlan t = new PricetagPlan(p, getProductMetadata().Id);
                if(c.DiscountedAmount != null)
                {
                    if(t.getPricingPlan() != null)
                    {
                        // A discount is recorded only when it is strictly below the plan's charge.
                        // With ChargeAmount 9.99, a DiscountedAmount of 7.99 is set, while 9.99 or
                        // 12.00 is ignored.
                        if(c.DiscountedAmount < t.getPricingPlan().ChargeAmount)
                        {
                            t.setDiscountedAmount(c.DiscountedAmount);
                        }
                    }
                }

                plans.add(t);
            }
        }

        return plans;
    }

    public List<PricetagPlan> getPurchaseablePlans()
    {
        return locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum.BUY);
    }

    public List<PricetagPlan> getRentalPlans()
    {
        return locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum.RENT);
    }

    public PricetagPlan getCheapestPurchaseablePricingPlan()
    {
        return locateLowestPricedPlanInList(locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum.BUY));
    }

    public PricetagPlan getCheapestRentalPricingPlan()
    {
        return locateLowestPricedPlanInList(locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum.RENT));
    }

    /**
     * Returns null when no orderable plans could be built; otherwise it returns a new list that
     * may be empty. The cache is filled only when non-null, so a null from locatePurchaseablePlans
     * is retried on the next call.
     */
    private List<PricetagPlan> locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum type)
    {
        if(mOrderablePricingPlans == null)
        {
            mOrderablePricingPlans = locatePurchaseablePlans();
        }

        List<PricetagPlan> plans = null;
        if(mOrderablePricingPlans != null)
        {
            plans = new ArrayList<PricetagPlan>();
            for(PricetagPlan plan : mOrderablePricingPlans)
            {
                // Plans whose id had no metadata entry carry no pricing plan and are left out of
                // both types.
                if(plan.getPricingPlan() == null)
                {
                    continue;
                }
                boolean isRentalPlan = plan.getPricingPlan().isRentalPricingPlan();
                // BUY means every plan that is not a rental, so each plan with a pricing plan lands
                // in exactly one of the two types.
                if(type == Enumerations.PurchaseTypeEnum.BUY && !isRentalPlan)
                {
                    plans.add(plan);
                }
                else if(type == Enumerations.PurchaseTypeEnum.RENT && isRentalPlan)
                {
                    plans.add(plan);
                }
            }
        }

        return plans;
    }

    /**
     * Uses a strict less-than, so on a tie the earlier plan wins: for price points 5, 3, 3 the
     * second plan is returned. Null or empty input gives null.
     */
    private PricetagPlan locateLowestPricedPlanInList(List<PricetagPlan> plans)
    {
        PricetagPlan cheapestPlan = null;
        if(plans != null && !plans.isEmpty())
        {
            cheapestPlan = plans.get(0);
            float lowestPrice = plans.get(0).getLowestPricePoint();
            for(PricetagPlan t : plans)
            {
                if(t.getLowestPricePoint() < lowestPrice)
                {
                    lowestPrice = t.getLowestPricePoint();
                    cheapestPlan = t;
                }
            }
        }

        return cheapestPlan;
    }

    /**
     * Compares each ExternalId with the trimmed argument, ignoring case, and returns the first
     * match's value, so " hd " matches "HD". Null input or no match gives null.
     */
    public String getProductExternalReference(String external)
    {
        if(external != null && metadataResponse != null && metadataResponse.Product != null && metadataResponse.Product.ExternalReferences != null)
        {
            for(ExternalReference r : metadataResponse.Product.ExternalReferences)
            {
                if(r.ExternalId.equalsIgnoreCase(external.trim()))
                {
                    return r.Value;
                }
            }
        }
        return null;
    }
}
