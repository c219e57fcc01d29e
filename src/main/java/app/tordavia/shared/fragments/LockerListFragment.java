/*
 * Shows the user's locker as a product list whose sort order is picked from a drop-down in the
 * action bar. It plugs the locker presenter, adapter and filter-dialog presenter into the generic
 * ProductListFragment. setNavigationMode loads the saved sort options from the presenter's filter
 * settings into a TitleNavigationAdapter and registers this fragment for selection callbacks.
 * onNavigationItemSelected updates the checked flags, saves them back through saveSortOptions and
 * refreshes the list when the choice changes. The mDontRefresh flag, set again on every resume and
 * pause, makes the next callback restore the stored choice instead of treating it as a new sort.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.adapters.LockerListAdapter;
import app.tordavia.shared.adapters.ProductListAdapter;
import app.tordavia.shared.adapters.TitleNavigationAdapter;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.presenters.FilterDialogPresenter;
import app.tordavia.shared.presenters.LockerFilterDialogPresenter;
import app.tordavia.shared.presenters.LockerListPresenter;
import app.tordavia.shared.settings.FilterDialogOption;
import app.tordavia.shared.settings.FilterDialogOptionGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class LockerListFragment extends ProductListFragment<LockerListPresenter.LockerData, LockerListPresenter>
{
    private static String LOG_TAG = LockerListFragment.class.getSimpleName();
    private TextView mParentalTextView;
    /**
     * Sort options loaded from the presenter's filter settings; onNavigationItemSelected flips
     * their checked flags and saveSortOptions writes the whole group back.
     */
    private FilterDialogOptionGroup mSortOptions;
    private TitleNavigationAdapter adapter;
    /**
     * Copy of the sort options that backs the drop-down adapter, rebuilt on every
     * setNavigationMode call.
     */
    private ArrayList<FilterDialogOption> navSpinner;
    /**
     * While true, the next onNavigationItemSelected call only restores the stored selection and
     * clears the flag; resume and pause both set it again.
     */
    private boolean mDontRefresh = true;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setFilterDialogTag("lockerListFilterDialog");
        setNavigationMode();
        // getView() must already exist here; onActivityCreated runs after the layout has been
        // inflated, so the lookup in initParentalControlsText finds its TextView.
        initParentalControlsText();
    }

    /**
     * Set by onPause and not cleared anywhere in this class, so once the fragment has paused, the
     * restore path in onNavigationItemSelected no longer refreshes.
     */
    boolean fromOnResume = false;

    @Override
    public void onResume() {
        super.onResume();
        this.setFilterBehavior();
        mDontRefresh = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mDontRefresh = true;
        fromOnResume = true;
    }

    public void initParentalControlsText(){


        mParentalTextView = (TextView) getView().findViewById(R.id.infoTxtCredits);
        // With auto-linking off, only link spans already in the text respond, and
        // LinkMovementMethod makes those spans clickable.
        mParentalTextView.setAutoLinkMask(0);
        mParentalTextView.setClickable(true);
        mParentalTextView.setMovementMethod(LinkMovementMethod.getInstance());



    }

    @Override
    public void setNavigationMode(String title){
        ActionBar actionBar = getActionBar();
        // List navigation swaps the action-bar title for a drop-down, so the title is handed to
        // the adapter further down instead.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);
        navSpinner = new ArrayList<FilterDialogOption>();
        // mPresenter must already exist; the options come from the presenter's saved filter
        // settings.
        mSortOptions = mPresenter.getFilterSettings().loadSortByOptions();

        navSpinner.addAll(mSortOptions.options);
        adapter = new TitleNavigationAdapter(getActivity().getApplicationContext(), navSpinner);

        // Reopens the drop-down on whichever option the adapter reports as checked, i.e. the saved
        // sort.
        getActionBar().setSelectedNavigationItem(adapter.getItemChecked());
        adapter.setTxtTitle(title);
        actionBar.setListNavigationCallbacks(adapter, this);
    }

    @Override
    public ActionBar getActionBar(){return ((ActionBarActivity) this.getActivity()).getSupportActionBar();}

    @Override
    public void showNoResults(){
        mFacetedProductList.setVisibility(View.GONE);
        mOfflineLayout.setVisibility(View.GONE);
        mNoResultsLayout.setVisibility(View.VISIBLE);
        noResultsTextView.setText(R.string.your_locker_is_empty);
        // The adapter is cleared as well, so the hidden list keeps no rows from an earlier load.
        mListAdapter = null;
        mFacetedProductList.setAdapter(mListAdapter);
    }

    @Override
    public FilterDialogPresenter createFilterDialogPresenter()
    {
        // A tracking event is sent each time the filter dialog presenter is created.
        TrackingUtil.trackBrowseFilterNavigate(this.getContext().getApplicationContext(),mPageTitle);
        return new LockerFilterDialogPresenter(mPageTitle);
    }

    @Override
    public LockerListPresenter createPresenter()
    {
        return new LockerListPresenter(this);
    }

    @Override
    public ProductListAdapter<LockerListPresenter.LockerData> createAdapter(Activity activity, List<LockerListPresenter.LockerData> lockerData)
    {
        return new LockerListAdapter(activity, lockerData);
    }


    @Override
    public void showDetail(Activity activity,LockerListPresenter.LockerData item)
    {
        // Prefers the internal product Id and falls back to ExternalId only when Id is null,
        // logging that case; with no Product, or neither id, nothing opens.
        if(item.lockerItem.Product != null && item.lockerItem.Product.Id != null) {
            CDApplication.showProductDetailsActivity(this.getActivity(), item.lockerItem.Product.Id, getTrackingScreen());
        }else if (item.lockerItem.Product != null && item.lockerItem.Product.Id == null && item.lockerItem.Product.ExternalId != null){
            CDApplication.showProductDetailsActivity(activity, item.lockerItem.Product.ExternalId, getTrackingScreen());
            CDLog.getLogger().log(Level.INFO,"Trying to access the product details of an object with no product Id.");
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Read before any change below, so it holds the previously checked position and can be
        // compared with itemPosition.
        Integer selectedItem = this.adapter.getItemChecked();
        if(mDontRefresh){
            mDontRefresh = false;
            if(selectedItem != null)
                getActionBar().setSelectedNavigationItem(adapter.getItemChecked());
            // On this restore path the list reloads only if the fragment has never paused and the
            // presenter asks for a UI update.
            if(!fromOnResume && this.mPresenter.shouldUpdateUI)
                this.refresh();
        }
        else{
            // Only positions 0 and 1 are handled, and they exclude each other: choosing 1 sets
            // option 1 checked, option 0 unchecked and checks item 1 in the adapter; other
            // positions leave the flags as they were.
            switch (itemPosition){
                case 0:
                    this.mSortOptions.options.get(0).checked = true;
                    this.mSortOptions.options.get(1).checked = false;
                    adapter.checkItem(0);
                    break;
                case 1:
                    this.mSortOptions.options.get(1).checked = true;
                    this.mSortOptions.options.get(0).checked = false;
                    adapter.checkItem(1);
                    break;
                default:
                    break;
            }
            this.saveSortOptions();
            // Tracking and refresh happen only on a real change: previous 0 and new 1 tracks
            // option 1's name and reloads, while reselecting 0 only saves again.
            if(selectedItem != itemPosition){
                TrackingUtil.trackProductListScreenSortSelection(this.getContext().getApplicationContext(),getTrackingScreen(),this.mSortOptions.options.get(itemPosition).name);
                this.refresh();
            }
        }
        return true;
    }

    public void saveSortOptions(){
        mPresenter.getFilterSettings().saveSortByOptions(this.mSortOptions);
    }

    @Override
    public Bundle getViewArguments()
    {
        // The view arguments are simply this fragment's arguments bundle.
        return this.getArguments();
    }

    @Override
    public void showParentalControlMessage(boolean show) {
        this.setViewVisibility(R.id.parentalControlMessageLayout, show ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getTrackingScreen()
    {
        return BaseBroadcastEnums.EnumTrackingViewCategory.LOCKER.toString();
    }
}
