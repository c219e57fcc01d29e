/*
 * Shows the browse product list for one menu id, with a sort spinner in the action bar, and is
 * driven by a BrowseListPresenter. The menu id comes in through newInstance, is saved and restored
 * through the instance-state hooks, and is passed to the filter dialog presenter. Sort choices
 * update mSortOptions and are saved through the presenter's filter settings; a real change
 * triggers updateUI. The mDontRefresh flag makes the first spinner callback after a pause or
 * resume only resync the selection. shouldScrollToTop defers a scroll request until the next
 * resume.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.adapters.BrowseListAdapter;
import app.tordavia.shared.adapters.ProductListAdapter;
import app.tordavia.shared.adapters.TitleNavigationAdapter;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.presenters.BrowseListPresenter;
import app.tordavia.shared.presenters.FilterDialogPresenter;
import app.tordavia.shared.presenters.ProductFilterDialogPresenter;
import app.tordavia.shared.settings.FilterDialogOption;
import app.tordavia.shared.settings.FilterDialogOptionGroup;
import app.tordavia.shared.settings.MenuCategoryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.ProductThumbnail;

public class BrowseListFragment extends ProductListFragment<ProductThumbnail, BrowseListPresenter>
        implements BrowseListPresenter.IFilterProductsBrowseView {

    /**
     * Static, so it is shared by all instances and reassigned on each onCreate.
     */
    private static MenuCategoryHelper mMenuCategoryHelper;
    public static final String LOG_TAG = CDLog.makeLogTag(BrowseListFragment.class);
    private Integer mMenuId;
    /**
     * True right after pause or resume, so the next spinner callback is treated as a resync rather
     * than a user choice.
     */
    private boolean mDontRefresh = true;
    private TitleNavigationAdapter mAdapter;
    private FilterDialogOptionGroup mSortOptions;
    private ArrayList<FilterDialogOption> navSpinner;
    /**
     * Set by the first scrollToTop call and consumed in onResume.
     */
    private boolean shouldScrollToTop=false;

    public static BrowseListFragment newInstance(Integer menuId)
    {
        BrowseListFragment fragment = new BrowseListFragment();
        fragment.setMenuId(menuId);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // An existing presenter is kept when onCreate runs again. shouldUpdateUI is set to true on
        // every create.
        if(mPresenter==null)
            mPresenter=createPresenter();
        mPresenter.shouldUpdateUI=true;
        mMenuCategoryHelper = MenuCategoryHelper.getInstance(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void saveSortOptions(){
        mPresenter.getFilterSettings().saveSortByOptions(mSortOptions);
    }

    @Override
    public void onPause(){
        super.onPause();
        mDontRefresh=true;
    }

    @Override
    public void onResume() {
        super.onResume();
        CDLog.getLogger().log(Level.FINE,"onResume");
        mDontRefresh=true;

        if(!isNetworkAvailable()) {
            showOffline();
        }else if(mOfflineLayout.getVisibility() == View.VISIBLE ) {
            hideOffline();
        }
        if(shouldScrollToTop){
            scrollToTop();
            shouldScrollToTop=false;
        }
    }

    @Override
    public Bundle getViewArguments(){
        return this.getArguments();
    }

    @Override
    public void setNavigationMode(String title) {
        final ActionBar actionBar = getActionBar();
        // Replaces the title with a spinner of sort options; the adapter itself shows the page
        // title.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);

        mSortOptions = mPresenter.getFilterSettings().loadSortByOptions();
        navSpinner = new ArrayList<FilterDialogOption>();
        navSpinner.addAll(mSortOptions.options);

        mAdapter = new TitleNavigationAdapter(getActivity().getApplicationContext(),navSpinner);
        // Preselects the saved checked option so the spinner matches the stored sort.
        getActionBar().setSelectedNavigationItem(mAdapter.getItemChecked());
        mAdapter.setTxtTitle(title);
        actionBar.setListNavigationCallbacks(mAdapter,this);
    }

    @Override
    public ActionBar getActionBar(){
        return ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();

    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState){
        // Uses the same "menuId" key that loadInstanceState reads.
        savedInstanceState.putInt("menuId", mMenuId);
    }

    @Override
    public void loadInstanceState(Bundle savedInstanceState){
        mMenuId = savedInstanceState.getInt("menuId");
    }

    @Override
    public FilterDialogPresenter createFilterDialogPresenter() {
        TrackingUtil.trackBrowseFilterNavigate(getContext().getApplicationContext(),mPageTitle);
        return new ProductFilterDialogPresenter(mMenuCategoryHelper, mMenuId,mPageTitle);
    }

    public BrowseListPresenter createPresenter(String rootCategoryExtRef) {
        // When a presenter already exists it is returned as is, and rootCategoryExtRef is ignored.
        if (mPresenter==null)
            return new BrowseListPresenter(this, mMenuCategoryHelper, rootCategoryExtRef);
        else
            return mPresenter;
    }

    @Override
    public BrowseListPresenter createPresenter()
    {
        return createPresenter(null);
    }

    public void setMenuId(Integer menuId)
    {
        mMenuId = menuId;
        // The filter dialog tag is made per menu, so menu id 7 gives "browseListFilterDialog_7".
        setFilterDialogTag("browseListFilterDialog_" + mMenuId);
    }

    public Integer getMenuId()
    {
        return mMenuId;
    }

    @Override
    public ProductListAdapter<ProductThumbnail> createAdapter(Activity activity, List<ProductThumbnail> products)
    {
        return new BrowseListAdapter(activity, products);
    }

    @Override
    public void showDetail(Activity activity, ProductThumbnail item)
    {
        // Id is preferred and ExternalId is the fallback; a null item, or one with neither id,
        // opens nothing.
        if (item!=null && item.Id != null){
            CDApplication.showProductDetailsActivity(getActivity(), item.Id, getTrackingScreen());
        }else if(item!=null && item.Id == null
                && item.ExternalId != null){
            CDApplication.showProductDetailsActivity(getActivity(), item.ExternalId, getTrackingScreen());
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        Integer selelectedItem=mAdapter.getItemChecked();
        // The first callback after a pause or resume only reselects the checked item, clears the
        // flag, and neither saves nor reloads.
        if(mDontRefresh) {
            mDontRefresh=false;
            if(selelectedItem!=null) {
                CDLog.getLogger().log(Level.FINE,"im in onNavigation Item Selected");
                getActionBar().setSelectedNavigationItem(mAdapter.getItemChecked());
            }
        }else {
            // Only positions 0 and 1 change the checked flags, keeping exactly one of the first
            // two options checked.
            switch(itemPosition)
            {
                case 0:
                    mSortOptions.options.get(0).checked = true;
                    mSortOptions.options.get(1).checked = false;
                    mAdapter.checkItem(0);
                    break;
                case 1:
                    mSortOptions.options.get(1).checked = true;
                    mSortOptions.options.get(0).checked = false;
                    mAdapter.checkItem(1);
                    break;
            }
            saveSortOptions();
            // itemPosition is an int, so the comparison is by value. Picking the already checked
            // option saves the options but does not track the change or reload.
            if(selelectedItem!=itemPosition) {
                TrackingUtil.trackProductListScreenSortSelection(getContext().getApplicationContext(), getTrackingScreen(),mSortOptions.options.get(itemPosition).name);
                mPresenter.updateUI();
            }
        }
        return true;
    }

    @Override
    public String getTrackingScreen() {
        return BaseBroadcastEnums.EnumTrackingViewCategory.BROWSE.toString();
    }

    public void scrollToTop() {
        // The first call only sets the flag and returns. onResume then calls scrollToTop again,
        // which now resets the adapter, selects row 0, and clears the flag.
        if(!shouldScrollToTop){
            shouldScrollToTop=true;
            return;
        }
        mFacetedProductList.setAdapter(mListAdapter);
        mFacetedProductList.setSelection(0);
    }
}
