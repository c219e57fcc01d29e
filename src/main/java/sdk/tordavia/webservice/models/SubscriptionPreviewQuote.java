package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

/**
 * The same amount fields as Quote, plus the billing cycle start, end and name. All amounts are
 * boxed Float and may be null.
 */
public class SubscriptionPreviewQuote
{
    public String AppliedCoupons;
    public String AppliedDiscounts;
    public Integer BrandableCurrency;
    public String BrandableCurrencyName;
    public String Currency;
    public Date CycleEnd;
    public String CycleName;
    public Date CycleStart;
    
    /**
     * The total amount of discounts applied
     */
    public Float DiscountAmount;
    
    /**
     * The total amount of the order without any reductions
     */
    public Float GrossAmount;
    
    public Float GrossShippingAmount;
    
    /**
     * Items quoted for purchase.
     */
    public List<OrderQuoteItem> Items;
    
    public Float NetTotalAmount;
    public Float ReturnAmount;
    public Float ShippingAmount;
    public Float SubTotalAmount;
    public Float TaxAmount;
    public List<TaxQuoteItem> TaxItems;
    
    /**
     * The total amount of the order including all taxes and shipping costs
     */
    public Float TotalAmount;
}
