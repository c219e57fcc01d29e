/*
 * Drives a purchase flow on top of an activity. Starting an order resets the selection state and
 * stores the plans and product. onProcessOrder then shows a pricing plan picker until a plan is
 * chosen, after which it tracks the navigation and starts the order verification activity for a
 * result. The picker dialog is handed this controller and reads the plans and currency helper back
 * through the public getters. onActivityUpdated must be called when the hosting activity changes,
 * so that dialogs and activities are shown on the current one.
 */
package app.tordavia.shared.controller;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.fragments.LoginDialogFragment;
import app.tordavia.shared.fragments.PricingPlanListDialogFragment;
import app.tordavia.shared.interfaces.IOrderFlowController;
import app.tordavia.shared.models.OrderVerificationBaseModel;

import com.cd.sdk.lib.models.Constants;

import java.util.List;

import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.models.ProductMetadata;
import sdk.tordavia.webservice.util.OrderingCurrencyHelper;

public class OrderFlowController implements IOrderFlowController {

    /**
     * Used for the fragment manager, for tracking and for startActivityForResult; it is replaced
     * by onActivityUpdated.
     */
    private Activity mContext;

    private boolean mIsAuthenticated;
    private boolean mPricingPlanSelected;
    private List<PricetagPlan> mPricetagPlans;
    private PricetagPlan mSelectedPriceTag;
    private ProductMetadata mProductData;
    private OrderingCurrencyHelper mCurrencyHelper;

    public OrderFlowController(Activity context, OrderingCurrencyHelper currencyHelper) {
        mContext = context;
        mCurrencyHelper = currencyHelper;
    }

    @Override
    public void onActivityUpdated(Activity context) {
        mContext = context;
    }

    @Override
    public void onUpdateAuthentication(boolean isAuthenticated) {
        mIsAuthenticated = isAuthenticated;
        // Re-enters the flow on every authentication update, showing either the picker or the
        // verification screen depending on whether a plan has been picked.
        onProcessOrder();
    }

    @Override
    public void onOrderInitialized(List<PricetagPlan> plans, ProductMetadata productMetadata) {
        // The reset runs before the new data is stored, so a plan picked for an earlier order
        // cannot skip the picker for this one.
        restartOrderFlow();
        mPricetagPlans = plans;
        mProductData = productMetadata;

        // With null or empty plans nothing is shown, and the flow waits for another call.
        if (mPricetagPlans != null && !mPricetagPlans.isEmpty()) {
            onProcessOrder();
        }
    }

    private void restartOrderFlow() {
        mIsAuthenticated = false;
        mPricingPlanSelected = false;
        mSelectedPriceTag = null;
        mPricetagPlans = null;
    }


    @Override
    public void onUpdatePricetagPlan(PricetagPlan priceTag) {
        mSelectedPriceTag = priceTag;

        // A null plan does not advance the flow.
        if (mSelectedPriceTag != null) {
            mPricingPlanSelected = true;
            onProcessOrder();
        }
    }

    @Override
    public void onProcessOrder() {
        if (!mPricingPlanSelected) {
            showPricingPlanSelectionDialog();
        } else {
            showVerificationActivity();
        }
    }

    private void showVerificationActivity() {
        // Needs both the product data and a selected plan. The result returns to the activity
        // under Constants.VERIFY_ORDER_RESULT_CODE.
        TrackingUtil.trackOrderNavigate(mContext, mProductData.Name, mSelectedPriceTag.getPricingName(), mSelectedPriceTag.getPlanType());
        OrderVerificationBaseModel orderVerify = new OrderVerificationBaseModel(mProductData, mSelectedPriceTag, mSelectedPriceTag.getRegularPriceString(mCurrencyHelper));
        mContext.startActivityForResult(orderVerify.getIntent(), Constants.VERIFY_ORDER_RESULT_CODE);

    }


    private void showLoginDialog() {
        // Any earlier "loginDialog" is removed in the same transaction, and the back stack entry
        // lets the back key pop the dialog.
        FragmentTransaction ft = mContext.getFragmentManager().beginTransaction();
        Fragment prev = mContext.getFragmentManager().findFragmentByTag("loginDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        LoginDialogFragment newFragment = LoginDialogFragment.newInstance(R.string.logindialog_header);
        newFragment.show(ft, "loginDialog");
    }


    /**
     * Any earlier "purchaseDialog" is removed in the same transaction, so only one is shown. The
     * list reads its plans back from this controller through setOrderFlowController.
     */
    private void showPricingPlanSelectionDialog() {
        FragmentTransaction ft = mContext.getFragmentManager().beginTransaction();
        Fragment prev = mContext.getFragmentManager().findFragmentByTag("purchaseDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        PricingPlanListDialogFragment newFrag = PricingPlanListDialogFragment.newInstance(R.string.pricingplanViewHeader);
        newFrag.setOrderFlowController(this);
        newFrag.show(ft, "purchaseDialog");
    }


    /**
     * Read by the pricing plan dialog. It is null after a reset until onOrderInitialized stores
     * the new list.
     */
    public List<PricetagPlan> getPricetagPlansAvailable() {
        return mPricetagPlans;
    }

    public OrderingCurrencyHelper getCurrencyHelper() {
        return mCurrencyHelper;
    }

}
