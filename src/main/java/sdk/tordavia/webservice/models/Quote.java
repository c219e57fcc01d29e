/*
 * Carries a price quote's amounts as nullable Float fields, with breakdowns per item and per tax
 * in the two lists.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class Quote
{
	public String AppliedCoupons;
	public String AppliedDiscounts;
	public Integer BrandableCurrency;
	public String BrandableCurrencyName;
	public String Currency;
	public Float DiscountAmount;
	public Float GrossAmount;
	public Float GrossShippingAmount;
	
	/**
	 * Quoted lines. Null and empty are distinct, because nothing here fills the list in.
	 */
	public List<OrderQuoteItem> Items;
	
	public Float NetTotalAmount;
	public Float ReturnAmount;
	public Float ShippingAmount;
	public Float SubTotalAmount;
	public Float TaxAmount;
	public List<TaxQuoteItem> TaxItems;
	public Float TotalAmount;		
}
