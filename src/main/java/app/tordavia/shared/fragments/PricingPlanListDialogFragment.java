/*
 * Plans whose offering window does not include the present moment are filtered out before the list
 * is built. The title shown is a string resource whose id travels in the fragment arguments. The
 * adapter is told whether any shown plan is external. A tap records a tracking event, then hands
 * the plan to the controller.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.tordavia.shared.R;
import app.tordavia.shared.adapters.PricingPlanListAdapter;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.controller.OrderFlowController;
import app.tordavia.shared.views.PricingPlanSelectionView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.models.PricetagPlan;

/**
 * Lists the controller's plans that are currently on offer; picking one hands it back to the
 * controller and closes the dialog. setOrderFlowController must be called before the dialog is created,
 * since onCreateDialog reads the controller.
 */
public class PricingPlanListDialogFragment extends BaseDialogFragment
{

    private ListView mListView;
    private Activity mActivity;
    private OrderFlowController mOrderFlowController;

    /**
     * The title is a string resource id kept in the arguments Bundle, so it is still there when
     * onCreateDialog reads it.
     */
    public static PricingPlanListDialogFragment newInstance(int title)
    {
        PricingPlanListDialogFragment dialog = new PricingPlanListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.pricingplanview_dialog));
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_pricingplanlistdialog, null, false);
        mListView = (ListView) v.findViewById(R.id.pricingplandialog_listview);
        String passedTitle = getResources().getString(getArguments().getInt("title"));
        List<PricetagPlan> elements = new ArrayList<PricetagPlan>();
        boolean externalIncluded = false;

        // A plan is skipped if its start lies after now or its end lies before now; a null bound
        // leaves that side open. Example: a plan starting tomorrow is hidden, while one that
        // started yesterday with no end is shown.
        for (PricetagPlan pp : mOrderFlowController.getPricetagPlansAvailable())
        {
            Date today = new Date();
            if ((pp.getPricingPlan().OfferingStart != null && pp.getPricingPlan().OfferingStart.after(today)) ||
                    (pp.getPricingPlan().OfferingEnd != null && pp.getPricingPlan().OfferingEnd.before(today)))
            {
                continue; // Pricing Plan not meant to be displayed
            }
            elements.add(pp);

            // Becomes true as soon as any displayed plan is external; skipped plans never count.
            if (pp.isExternalIndicator())
            {
                externalIncluded = true;
            }
        }
        // mActivity comes from onAttach, which runs before onCreateDialog.
        mListView.setAdapter(new PricingPlanListAdapter(mActivity, elements, externalIncluded, mOrderFlowController.getCurrencyHelper()));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The cast requires every row the adapter returns to be a
                // PricingPlanSelectionView.
                PricetagPlan priceTag = ((PricingPlanSelectionView) view).getElementPlan();
                TrackingUtil.trackPurchasePlanClick(mActivity.getBaseContext(), priceTag.getPlanType(), priceTag.getPricingName());
                mOrderFlowController.onUpdatePricetagPlan(priceTag);
                dismiss();
            }
        });

        return builder
                .setTitle(R.string.pricingplanViewHeader)
                .setTitle(passedTitle == null ? "Pricing Plans" : passedTitle)
                .setView(v)
                .create();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The platform's "titleDivider" view is looked up by name. If the theme has no such id,
        // getIdentifier returns 0, the lookup yields null, and the recolouring is skipped. This
        // runs in onStart because the dialog's views exist only by then.
        View titleDivider = getDialog().findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
        int color = getContext().getResources().getColor(R.color.pricingplanselection_divider);

        if (titleDivider != null && color != 0)
        {
            titleDivider.setBackgroundColor(color);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    public void setOrderFlowController(OrderFlowController controller)
    {
        mOrderFlowController = controller;
    }
}
