/*
 * Wraps a pricing plan and a product id, with an optional discounted amount set after
 * construction. Prices are formatted in the plan's currency through the OrderingCurrencyHelper
 * passed in by the caller. The lowest price compares the plan's charge amount with the discount,
 * and the rental check picks both the policy message and the Rent or Buy label.
 */
package sdk.tordavia.webservice.models;

import sdk.tordavia.webservice.util.OrderingCurrencyHelper;

public class PricetagPlan {
    private PricingPlan mPricingPlan;

    private int mProductId;
    /**
     * Null until setDiscountedAmount is called, which means no discount applies.
     */
    private Float DiscountedAmount;

    public PricetagPlan(PricingPlan pricingPlan, int productId) {
        mPricingPlan = pricingPlan;
        mProductId = productId;
    }

    public String getPriceForDisplay(Float value, OrderingCurrencyHelper currencyHelper ) {
        // A null value yields null instead of calling the helper, so getDiscountedPriceString
        // returns null when there is no discount.
        if (value == null) return null;

        return currencyHelper.formattedCurrencyString(mPricingPlan.Currency, value);
    }

    public float getLowestPricePoint() {
        // With charge 9.99 and discount 7.99 this returns 7.99; with a discount of 12 it returns
        // 9.99; when the two are equal the discount's value is returned.
        if (DiscountedAmount == null)  {
            return mPricingPlan.ChargeAmount;
        } else  if (mPricingPlan.ChargeAmount < DiscountedAmount) {
            return mPricingPlan.ChargeAmount;
        } else {
            return DiscountedAmount.floatValue();
        }
    }

    public String getLowestPricePointString(OrderingCurrencyHelper currencyHelper) {

        // The float from getLowestPricePoint is boxed and never null, so this always goes through
        // the helper.
        return getPriceForDisplay(getLowestPricePoint(), currencyHelper );
    }

    public String getPricingName() {
        return mPricingPlan.Name;
    }

    public String getPricingMessage() {
        return mPricingPlan.Description;
    }

    public Float getRegularFloat() {
        return mPricingPlan.ChargeAmount;

    }

    public String getRegularPriceString(OrderingCurrencyHelper currencyHelper) {

        return getPriceForDisplay(mPricingPlan.ChargeAmount, currencyHelper );
    }

    public Float getDiscountedAmount() {
        return DiscountedAmount;

    }

    public String getDiscountedPriceString(OrderingCurrencyHelper currencyHelper) {

        return getPriceForDisplay(DiscountedAmount, currencyHelper );
    }
    
    public boolean isExternalIndicator() { return mPricingPlan.Uv; }

    public int getPricingPlanId() {
        return mPricingPlan.Id;
    }

    public int getProductId() {
        return mProductId;
    }

    public PricingPlan getPricingPlan() {
        return mPricingPlan;
    }

    /**
     * Can be called at any time, and lowest-price results follow the latest value; null removes
     * the discount.
     */
    public void setDiscountedAmount(Float discountedAmount) {
        DiscountedAmount = discountedAmount;
    }

    public String getRentalPolicyMessage() {
        // Non-rental plans give null, so callers get no message for a purchase.
        if (mPricingPlan.isRentalPricingPlan()) {
            return mPricingPlan.RentalPolicyMessage;
        } else {
            return null;
        }

    }

    public String getPricingPlanCurrency() {
        return mPricingPlan.Currency;
    }

    public String getPlanType() {
        // The label comes only from the rental check: every plan that is not a rental is labeled
        // Buy.
        if (mPricingPlan.isRentalPricingPlan()) {
            return "Rent";
        } else {
            return "Buy";
        }
    }

}
