/*
 * Shows each pricing plan as a PricingPlanSelectionView, creating one for each new row and
 * clearing and refilling a recycled one. The external-product flag and currency helper from the
 * constructor apply to every plan.
 */
package app.tordavia.shared.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.tordavia.shared.R;
import app.tordavia.shared.views.PricingPlanSelectionView;

import java.util.List;

import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.util.OrderingCurrencyHelper;

/**
 * Use for lists of pricing plans.
 */
public class PricingPlanListAdapter extends ArrayAdapter<PricetagPlan> {

	private boolean mExternalProductIncluded = false;
	private OrderingCurrencyHelper mCurrencyHelper;
	
	public PricingPlanListAdapter(Context context, List<PricetagPlan> elements, boolean externalProductIncl, OrderingCurrencyHelper currencyHelper) {
		super(context, R.layout.row_pricingplan_list, elements);
		
		mCurrencyHelper = currencyHelper;		
		mExternalProductIncluded = externalProductIncl;
	}
 
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		PricingPlanSelectionView pricingPlanSelectionView;
		
		if (convertView == null){
			pricingPlanSelectionView =  new PricingPlanSelectionView(getContext());
		}
		else {
			pricingPlanSelectionView = (PricingPlanSelectionView) convertView;
			// A recycled view still holds the previous plan, so it is cleared with the same flag
			// before setPlan fills it.
			pricingPlanSelectionView.clearPlanData(mExternalProductIncluded);
		}
		pricingPlanSelectionView.setPlan(getItem(position), mExternalProductIncluded, mCurrencyHelper);
		
		return pricingPlanSelectionView;
	}
}
