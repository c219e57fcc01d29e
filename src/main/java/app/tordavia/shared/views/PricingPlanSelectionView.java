/*
 * A row that shows one PricetagPlan: its name, regular price, optional discounted price, rental
 * policy message and a quality icon. Each constructor inflates the row layout into this view.
 * loadViews then caches the children, hides the message and the icon, and saves the final price's
 * default text colors. setPlan writes values over the current state without resetting it, so
 * clearPlanData must run before a row is reused to restore text, color, strikethrough and
 * visibility.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.R;

import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.util.OrderingCurrencyHelper;

public class PricingPlanSelectionView extends RelativeLayout {

    TextView mTitle;
	TextView mMessage;
	TextView mOriginalPrice;
	TextView mFinalPrice;
	ImageView mQuality;
	/**
	 * Saved before any setPlan call so that clearPlanData can undo the red color set for
	 * discounts.
	 */
	private ColorStateList mFinalPriceDefaultColors;
	
	/**
	 * The last plan given to setPlan; the id getters read from it and need setPlan to have run
	 * first.
	 */
	PricetagPlan mPlanElement;
	
	public PricingPlanSelectionView(Context context) {

		super(context);
		inflate(context, R.layout.row_pricingplan_list, this);		
		loadViews();
	}

	public PricingPlanSelectionView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		inflate(context, R.layout.row_pricingplan_list, this);
		loadViews();
	}
	
	public PricingPlanSelectionView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		inflate(context, R.layout.row_pricingplan_list, this);
		loadViews();
}
	
	public void setPlan(PricetagPlan element, boolean externalIndicator, OrderingCurrencyHelper helper)
	{
		mPlanElement = element;
		
		mTitle.setText(element.getPricingName());

		mOriginalPrice.setText(element.getRegularPriceString(helper));

        //TODO: Not only UV icon
		mQuality.setImageResource(R.drawable.uvlogosmall);
        // With a discounted price, the regular price is struck through and the discount is shown
        // in red; without one, the final price view keeps whatever text it already had.
        if (element.getDiscountedPriceString(helper) != null) {
			mFinalPrice.setText(element.getDiscountedPriceString(helper));
			mOriginalPrice.setPaintFlags(mOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			mFinalPrice.setTextColor(Color.RED);
		}
		
		// The message view stays hidden, as set in loadViews or clearPlanData, unless the plan has
		// a non-empty message.
		if(element.getRentalPolicyMessage() != null && !element.getRentalPolicyMessage().isEmpty())
		{
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(element.getRentalPolicyMessage());
		}

        // Icon visibility is settled in steps: it starts GONE, externalIndicator makes it
        // INVISIBLE so it still takes space, and a plan reporting isExternalIndicator makes it
        // VISIBLE, overriding the earlier step.
        if (externalIndicator) {
			mQuality.setVisibility(View.INVISIBLE);
		}
		
		if(element != null && element.isExternalIndicator())
		{
			mQuality.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadViews()
	{
		mTitle = (TextView) findViewById(R.id.pricingplan_name);
		mMessage = (TextView) findViewById(R.id.pricingplan_message);
		mMessage.setVisibility(View.GONE);
		mQuality = (ImageView) findViewById(R.id.qualityIcon);
		mQuality.setVisibility(View.GONE);
		mOriginalPrice = (TextView) findViewById(R.id.originalprice_textview);
    	mFinalPrice = (TextView) findViewById(R.id.finalprice_textview);
		mFinalPriceDefaultColors = mFinalPrice.getTextColors();
	}
	
	public PricetagPlan getElementPlan()
	{
		return mPlanElement;
	}
	
	public int getElementPricingPlanId()
	{
		return mPlanElement.getPricingPlanId();
	}
	
	public int getElementProductId()
	{
		return mPlanElement.getProductId();
	}
	
	public void clearPlanData(boolean externalProductIncluded)
	{
		mTitle.setText("");
		mMessage.setText("");
		mMessage.setVisibility(View.GONE);

        // INVISIBLE keeps the icon's layout space, while GONE drops it.
        mQuality.setVisibility(externalProductIncluded ? View.INVISIBLE : View.GONE);
		
		mOriginalPrice.setText("");
		mFinalPrice.setText("");
		mFinalPrice.setTextColor(mFinalPriceDefaultColors);
		// Clears only the strikethrough bit and keeps every other paint flag.
		mOriginalPrice.setPaintFlags(mOriginalPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	}
	
}
