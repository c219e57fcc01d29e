/*
 * Carries the details of a purchase being confirmed from one screen to another through an Intent.
 * The first constructor reads product metadata and a pricing plan and picks the dialog activity on
 * tablets or the full-screen activity otherwise. It then writes every value as an extra. The
 * second constructor reads the same extras back on the receiving side. Both use the shared key
 * constants, so the names written and read match.
 */
package app.tordavia.shared.models;

import android.content.Intent;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.activities.OrderVerificationActivity;
import app.tordavia.shared.activities.OrderVerificationActivityDialog;

import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.models.ProductMetadata;
import sdk.tordavia.webservice.util.Enumerations;

public class OrderVerificationBaseModel
{
    //Strings used for sending data
    private static final String THUMNAIL_URL_NAME = "thumbnailUrl";
    private static final String PRODUCT_ID = "productId";
    private static final String PRICING_PLAN_ID = "pricingPlanId";
    private static final String PRODUCT_NAME = "productName";
    private static final String PRICING_PLAN_NAME = "pricingName";
    private static final String PRICING_SUBTOTAL = "pricingSubtotal";
    private static final String PRICING_PLAN_CURRENCY = "pricingPlanCurrency";
    
    private static final String PURCHASE_TYPE = "type";
    
    public ProductMetadata mProductData;

    public String mThumbnailUrl;
    public Integer mProductId;
    public String mProductName;
    public Integer mPricingPlanId;
    public String mPricingName;
    public String mSubtotal;
    public String mCurrency;
    public String mPurchaseType;
    
    /**
     * Only the metadata constructor sets this, so an instance built from an incoming Intent
     * returns null from getIntent.
     */
    private Intent OrderVerifyIntent;
    
    public OrderVerificationBaseModel(ProductMetadata data, PricetagPlan tagPlan, String subtotal)
    {
        mThumbnailUrl = data.ThumbnailUrl;
        mProductName = data.Name;
        mProductId = tagPlan.getProductId();
        mPricingPlanId = tagPlan.getPricingPlanId();
        mPricingName = tagPlan.getPricingName();
        // The subtotal comes from the caller rather than from the pricing plan.
        mSubtotal = subtotal;
        mCurrency = tagPlan.getPricingPlanCurrency();
        mPurchaseType = tagPlan.getPlanType();
        
        // Compares the application's device type with the ANDROID_TABLET value; any other device
        // type gets the full-screen activity.
        boolean isTablet = CDApplication.getCDApplication().getInstance().getDeviceType() == Enumerations.DeviceType.ANDROID_TABLET.getValue();
        
        if(isTablet)
        {
            OrderVerifyIntent = new Intent(CDApplication.getCDApplication(), OrderVerificationActivityDialog.class);
        }
        else
        {
            OrderVerifyIntent = new Intent(CDApplication.getCDApplication(), OrderVerificationActivity.class);
        }
        
        // These extras are read back by the Intent constructor under the same keys.
        OrderVerifyIntent.putExtra(THUMNAIL_URL_NAME, mThumbnailUrl);
        OrderVerifyIntent.putExtra(PRODUCT_ID, mProductId);
        OrderVerifyIntent.putExtra(PRICING_PLAN_ID, mPricingPlanId);
        OrderVerifyIntent.putExtra(PRODUCT_NAME, mProductName);
        OrderVerifyIntent.putExtra(PRICING_PLAN_NAME, mPricingName);
        OrderVerifyIntent.putExtra(PRICING_SUBTOTAL, mSubtotal);
        OrderVerifyIntent.putExtra(PRICING_PLAN_CURRENCY, mCurrency);
        OrderVerifyIntent.putExtra(PURCHASE_TYPE, mPurchaseType);
        
    }
    
    /**
     * Integer fields fall back to -1 and string fields to null when an extra is missing.
     */
    public OrderVerificationBaseModel(Intent initialIntent)
    {
        mThumbnailUrl = initialIntent.getStringExtra(THUMNAIL_URL_NAME);
        mProductId = initialIntent.getIntExtra(PRODUCT_ID, -1);
        mPricingPlanId = initialIntent.getIntExtra(PRICING_PLAN_ID, -1);
        mProductName = initialIntent.getStringExtra(PRODUCT_NAME);
        mPricingName = initialIntent.getStringExtra(PRICING_PLAN_NAME);        
        mSubtotal = initialIntent.getStringExtra(PRICING_SUBTOTAL) ;
        mCurrency = initialIntent.getStringExtra(PRICING_PLAN_CURRENCY);
        mPurchaseType = initialIntent.getStringExtra(PURCHASE_TYPE); 
    }
    
    
    public Intent getIntent()
    {
        return OrderVerifyIntent;
    }
    
    public String getProductName()
    {
        return mProductName;
    }
}
