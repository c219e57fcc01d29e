/*
 * Lists the user's queued products and uses the action bar's list navigation as a two-choice sort
 * selector. setNavigationMode loads the sort options from the presenter's filter settings into a
 * spinner adapter and registers this fragment as its callback. onNavigationItemSelected then marks
 * the chosen option, saves the options back, tracks the choice and asks the presenter to refresh.
 * The mDontRefresh flag is raised before each registration, so the first callback after it only
 * restores the previously checked item. The row adapter hands dequeue taps to the presenter and
 * play taps to the product details screen.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.adapters.ProductListAdapter;
import app.tordavia.shared.adapters.QueueListAdapter;
import app.tordavia.shared.adapters.TitleNavigationAdapter;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.presenters.FilterDialogPresenter;
import app.tordavia.shared.presenters.QueueListPresenter;
import app.tordavia.shared.settings.FilterDialogOption;
import app.tordavia.shared.settings.FilterDialogOptionGroup;

import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.models.QueuedProduct;

public class QueueListFragment extends ProductListFragment<QueuedProduct, QueueListPresenter>
        implements QueueListPresenter.IQueuedProductView {

    /**
     * True means the next navigation callback is a restore rather than a user choice. It starts
     * true because onActivityCreated registers the callbacks, and onPause and onResume raise it
     * again.
     */
    private boolean mDontRefresh = true;
    private ArrayList<FilterDialogOption> navSpinner;
    private TitleNavigationAdapter adapter;
    private FilterDialogOptionGroup mSortOptions;

   public QueueListFragment() {
        setFilterDialogTag("queueListFilterDialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        setNavigationMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDontRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mDontRefresh = true;
        // Registering the callbacks again raises the restore selection that the flag absorbs.
        setNavigationMode();
    }

    @Override
    public void setNavigationMode(){

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // hide the action bar title
        actionBar.setDisplayShowTitleEnabled(false);
        navSpinner = new ArrayList<>();
        // This same group object is later changed in place by onNavigationItemSelected and written
        // back by saveSortOptions, so both need it to have been loaded here first.
        mSortOptions = mPresenter.getFilterSettings().loadSortByOptions();

        navSpinner.addAll(mSortOptions.options);

        adapter = new TitleNavigationAdapter(getActivity().getApplicationContext(), navSpinner);
        adapter.setTxtTitle("Browse");
        actionBar.setListNavigationCallbacks(adapter, this);
    }

    @Override
    public ActionBar getActionBar(){
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public FilterDialogPresenter createFilterDialogPresenter() {
        return null;
    }

    @Override
    public QueueListPresenter createPresenter() {
        return new QueueListPresenter(this);
    }

    @Override
    public void showDetail(Activity activity, QueuedProduct product) {
        CDApplication.showProductDetailsActivity(getActivity(), product.Product.Id, getTrackingScreen());
    }

    @Override
    public ProductListAdapter<QueuedProduct> createAdapter(Activity context, List<QueuedProduct> products) {
        QueueListAdapter adapter = new QueueListAdapter(context, products);

        // Dequeue taps are handed to the presenter. This listener does not touch the displayed
        // list itself.
        adapter.setQueueListener(new QueueListAdapter.QueueListener() {
            @Override
            public void onDequeue(QueuedProduct product) {
                mPresenter.dequeueProduct(product);
            }
        });

        adapter.setWatchListener(new QueueListAdapter.WatchListener() {
            @Override
            public void onStartPlayback(ProductThumbnail product) {
                playVideo(product);
            }
        });

        return adapter;
    }

    @Override
    public void removeFromResults(QueuedProduct product) {
        // Removes the product only from the displayed list adapter. No request is made from here.
        mListAdapter.remove(product);
    }

    @Override
    public void playVideo(ProductThumbnail product) {
        // The product's details play it with their own Play, and so with its checks and messages.
        CDApplication.playFromProductDetails(getActivity(), product.Id, getTrackingScreen());
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {

        // Absorbs the restore callback: the flag is cleared and the adapter's remembered checked
        // position is selected again. No sort is saved, tracked or reloaded on this path.
        if (mDontRefresh) {
            mDontRefresh = false;
            Integer i = adapter.getItemChecked();

            // getItemChecked may return null, and then the action bar keeps whatever position it
            // reported.
            if(i != null) {
                getActionBar().setSelectedNavigationItem(i);
            }

        } else {
            // Positions 0 and 1 exclude each other. Choosing 1 sets options[1].checked true and
            // options[0].checked false, then marks row 1 in the adapter. Any other position
            // changes no flags but still goes on to save, track and refresh.
            switch (position) {
                case 0:
                    mSortOptions.options.get(0).checked = true;
                    mSortOptions.options.get(1).checked = false;
                    adapter.checkItem(0);
                    break;

                case 1:
                    mSortOptions.options.get(1).checked = true;
                    mSortOptions.options.get(0).checked = false;
                    adapter.checkItem(1);
                    break;

                default:
                    break;
            }
            saveSortOptions();

            // The tracked label is the name of the option at the selected position.
            TrackingUtil.trackProductListScreenSortSelection(getContext().getApplicationContext(),
                    getTrackingScreen(), mSortOptions.options.get(position).name);
            // The presenter refreshes only after the new choice has been saved.
            mPresenter.updateUI();
        }
        return true;
    }

    public void saveSortOptions() {
        mPresenter.getFilterSettings().saveSortByOptions(mSortOptions);
    }

    @Override
    public void setNavigationMode(String heading){

    }

    @Override
    public Bundle getViewArguments() {
        return getArguments();
    }

    @Override
    public String getTrackingScreen() {
        return BaseBroadcastEnums.EnumTrackingViewCategory.QUEUE.toString();
    }
}
