/*
 * Shows a paged, filterable product list in a GridView and serves as the view half of a
 * ProductListPresenter. Lifecycle callbacks are forwarded to the presenter, which calls back
 * through showInitialResults, showAdditionalResults, showNoResults, showOffline and the other view
 * methods. Switching between list and grid changes the column count and the adapter's row layout.
 * A scroll listener asks the presenter for the next page near the end of the loaded rows. onCreate
 * must run before onCreateView, because the views are wired to the presenter and reconnection
 * delegate that onCreate builds.
 */
package app.tordavia.shared.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.adapters.ProductListAdapter;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.interfaces.INavigationActionBarDropDown;
import app.tordavia.shared.listeners.OfflineOnTouchListener;
import app.tordavia.shared.presenters.FilterDialogPresenter;
import app.tordavia.shared.presenters.ProductListPresenter;

import com.cd.sdk.lib.models.enums.Enums.ProductViewSettingTypeEnum;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;

/**
 * T is the item type shown in each row and B the presenter type. Subclasses supply the presenter,
 * adapter, detail navigation and filter dialog presenter.
 */
public abstract class ProductListFragment<T, B extends ProductListPresenter> extends BaseFragment<B> implements ActionBar.OnNavigationListener, INavigationActionBarDropDown, ProductListPresenter.IFacetedBrowseView<T> {
    /**
     * Set as the filter dialog's target request code, so its result comes back through
     * onActivityResult and on to the presenter.
     */
    public final static int REQUEST_CODE = 911;

    private static String LOG_TAG = ProductListFragment.class.getSimpleName();

    /**
     * Both column counts are read from resources once in initializeSettings; configureLayout picks
     * one of them according to viewAsList.
     */
    private int mGridViewNumColumns;
    private int mListViewNumColumns;
    /**
     * Set by showInitialResults and showAdditionalResults; while false the scroll listener never
     * requests another page.
     */
    private boolean mAdditionalResultsAvailable;
    private Button mFilterAndSortBtn;
    private Button mClearFiltersBtn;
    private Button mShowListViewBtn;
    private Button mShowGridViewBtn;
    private OfflineOnTouchListener _retryListener;
    public RelativeLayout mNoResultsLayout;
    public LinearLayout mOfflineLayout;
    public GridView mFacetedProductList;
    private View mProgressBarAtBottom;
    /**
     * Built once, together with the presenter, in onCreate and handed to the offline touch
     * listener in initializeViews.
     */
    private ReconnectionDelegate mReconnectionDelegate;
    protected ProductListAdapter<T> mListAdapter;
    private RelativeLayout mViewOptionsLayout;
    private LinearLayout mParentalControlMessageLayout;
    private View mainContent;
    private Animation animation;
    protected String mPageTitle;
    protected String mFilterDialogTag = "productListFilterDialog";
    /**
     * OPTION is the default, and viewAsList is true only for LIST_VIEW, so OPTION renders as a
     * grid.
     */
    private ProductViewSettingTypeEnum mProductViewType = ProductViewSettingTypeEnum.OPTION;
    private ProductListPresenter.LayoutChangeListener mLayoutChangeListener;
    /**
     * Both flags default to true and are read by initializeLayout and setLayoutChangeBehavior only
     * when the root view is first inflated; changing them afterwards does not rewire the buttons.
     */
    private boolean mFilterEnabled = true;
    private boolean mLayoutChangeEnabled = true;
    public TextView noResultsTextView;

    public ProductListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CDLog.getLogger().log(Level.FINE, "oncreate...");

        // Subclass state is restored before the presenter is created or asked to restore its own
        // state.
        if (savedInstanceState != null) {
            loadInstanceState(savedInstanceState);
        }

        // The presenter and delegate are created only the first time; a presenter that already
        // exists is kept.
        if (this.mPresenter == null) {
            this.mPresenter = createPresenter();

            this.mReconnectionDelegate = new ReconnectionDelegate() {
                @Override
                public void onReconnection(boolean isConnected) {

                    /* Set Flag to insure UI is updated. */
                    mPresenter.shouldUpdateUI = true;
                    if (isConnected) {
                        showMainContent();
                        // Calling onResume again re-runs the presenter's onResume with
                        // shouldUpdateUI already set, and then re-checks the network.
                        onResume();
                    } else {
                        showOffline();
                    }
                }
            };
        }

        // The presenter receives onCreate on every call, including when it already existed.
        this.mPresenter.onCreate(savedInstanceState);
        createFadeInAnimation();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs before the views are built, so any setFilterEnabled, setLayoutChangeEnabled or
        // setLayout call the presenter makes here is seen by the setup steps below.
        this.mPresenter.onCreateView();

        CDLog.getLogger().log(Level.FINE, "oncreateView...");

        // The root view is reused across onCreateView calls, so views, listeners and layout are
        // set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_facetedbrowse_list, container, false);

            this.mProgressBarBaseFragment = (ProgressBar) rootView.findViewById(R.id.progressBarFacetedList);
            this.mainContent = (RelativeLayout) rootView.findViewById(R.id.mainContent);
            initializeViews();
            initializeLayout();
            initializeSettings();
            setLayoutChangeBehavior();
            // No adapter exists yet at this point, so only the column count, the button icons and
            // the fade-in take effect.
            rerenderLayout();

        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = this.getViewArguments();
        // The title comes only from this argument key; without it mPageTitle keeps whatever
        // setTitle last stored.
        if ((args != null) && args.containsKey("Fragment_TitleResName")) {
            mPageTitle = args.getString("Fragment_TitleResName");
            setNavigationMode(getPageTitle());
        }
        mPresenter.onActivityCreated(savedInstanceState);

        this.mProgressBarBaseFragment = (ProgressBar) rootView.findViewById(R.id.progressBarFacetedList);
    }

    @Override
    public void setNavigationMode() {
      getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

    }

    public ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public boolean onNavigationItemSelected(int pid, long did) {
      // Always resets the selection to the first item and reports the event as handled.
      getActionBar().setSelectedNavigationItem(0);

      return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results, including the filter dialog's result under REQUEST_CODE, reach the presenter
        // only while the network is available.
        if (!isNetworkAvailable()) {
            showOffline();
        } else {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected View getMainContent() {
        return mainContent;
    }

    @Override
    public void onResume() {
        super.onResume();

        CDLog.getLogger().log(Level.FINE, "onResume");

        getActivity().openOptionsMenu();

        // The presenter resumes first; the offline layout is shown afterwards if there is no
        // network, covering whatever the presenter displayed.
        mPresenter.onResume();

        if (!isNetworkAvailable()) {
            showOffline();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores standard navigation and the title on pause, since other screens share the same
        // action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        mPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.action_bar_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.search_menu_item);
        Boolean allowSearch = CDApplication.getCDApplication().getInstance().getAllowBrowseSearch();

        // Inflate again if the search item was not found.
        if (menuItem == null) {
            inflater.inflate(R.menu.action_bar_menu, menu);
            menuItem = menu.findItem(R.id.search_menu_item);
        }

        // The search item is shown only when it exists and the application allows browse search.
        if (menuItem != null && allowSearch) {
            menuItem.setVisible(true);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    startSearchActivity();

                    return true;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The presenter saves first, then the subclass hook runs, then the framework saves its own
        // state.
        mPresenter.onSaveInstanceState(savedInstanceState);
        saveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void setLayout(ProductViewSettingTypeEnum layoutType) {
        // A null type falls back to OPTION, which viewAsList treats as a grid.
        mProductViewType = (layoutType == null) ? ProductViewSettingTypeEnum.OPTION : layoutType;
    }

    @Override
    public void showInitialResults(List<T> products, boolean hasAdditionalRecords) {
        // Ignored once the fragment is detached. Each call builds a new adapter, replacing any
        // earlier one along with its rows.
        if (getActivity() != null) {
            showResultsLayout();
            configureLayout();
            mListAdapter = createAdapter(getActivity(), products);
            mFacetedProductList.setAdapter(mListAdapter);
            showProductListWithFadeIn();
            setOnTouchListener();
            setOnScrollListener();
            mAdditionalResultsAvailable = hasAdditionalRecords;

            // Only where layout changes are on does the grid/list row layout replace the adapter's own.
            if (mLayoutChangeEnabled) {
                configureAdapter();
            }

            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAdditionalResults(List<T> products, boolean hasAdditionalRecords) {
        // The products argument is not passed to the adapter; the grid only sees new rows through
        // notifyDataSetChanged, so the adapter's data must already hold them. This must follow
        // showInitialResults, which creates mListAdapter.
        mAdditionalResultsAvailable = hasAdditionalRecords;
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgressBarAtBottom() {
        mProgressBarAtBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBarAtBottom() {
        mProgressBarAtBottom.setVisibility(View.GONE);
    }

    @Override
    public void updateResults() {
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNoResults() {
        // The adapter is emptied before the grid is hidden, so stale rows do not reappear when the
        // grid is shown again.
        if (mListAdapter != null) {
            mListAdapter.clear();
        }

        mFacetedProductList.setVisibility(View.GONE);
        mOfflineLayout.setVisibility(View.GONE);
        mNoResultsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOffline() {
        // Hides the whole main content, not only the grid, while the offline layout is shown.
        mainContent.setVisibility((View.GONE));
        mOfflineLayout.setVisibility((View.VISIBLE));
    }

    public void hideOffline() {
        mainContent.setVisibility((View.VISIBLE));
        mOfflineLayout.setVisibility((View.GONE));
    }

    @Override
    public void showNetworkConnectionError() {
        showOffline();
    }

    @Override
    public void setFilterEnabled(boolean filterEnabled) {
        mFilterEnabled = filterEnabled;
    }

    @Override
    public void setLayoutChangeEnabled(boolean layoutChangeEnabled, ProductListPresenter.LayoutChangeListener changeListener) {
        mLayoutChangeEnabled = layoutChangeEnabled;
        mLayoutChangeListener = changeListener;
    }

    @Override
    public void showClearFiltersBtn() {
        mClearFiltersBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideClearFiltersBtn() {
        // INVISIBLE rather than GONE keeps the button's space, so the bar layout does not shift.
        mClearFiltersBtn.setVisibility(View.INVISIBLE);
    }

    protected void setFilterDialogTag(String tag) {
        this.mFilterDialogTag = tag;
    }

    protected abstract B createPresenter();

    /**
     * Hooks for subclass state; both do nothing by default. loadInstanceState runs in onCreate
     * before the presenter exists.
     */
    protected void saveInstanceState(Bundle outState) {
    }

    protected void loadInstanceState(Bundle outState) {
    }

    private void initializeViews() {
        mNoResultsLayout = (RelativeLayout) rootView.findViewById(R.id.noresultlayout);
        mOfflineLayout = (LinearLayout) rootView.findViewById(R.id.offlineLayout);

        // Depends on mReconnectionDelegate, which onCreate creates before the view is inflated.
        _retryListener = new OfflineOnTouchListener(mReconnectionDelegate, mOfflineLayout);
        mFacetedProductList = (GridView) rootView.findViewById(R.id.facetedBrowseList);
        mViewOptionsLayout = (RelativeLayout) rootView.findViewById(R.id.holder_breadcrumb);
        mFilterAndSortBtn = (Button) rootView.findViewById(R.id.filter_breadCrumb_title);
        mClearFiltersBtn = (Button) rootView.findViewById(R.id.clear_filter_button);
        mShowListViewBtn = (Button) rootView.findViewById(R.id.show_listview_btn);
        mShowGridViewBtn = (Button) rootView.findViewById(R.id.show_gridview_btn);
        mProgressBarAtBottom = (RelativeLayout) rootView.findViewById(R.id.progressBarAtBottom);
        noResultsTextView = (TextView) rootView.findViewById(R.id.textView_noresult);
        mParentalControlMessageLayout = (LinearLayout) rootView.findViewById(R.id.parentalControlMessageLayout);
    }

    @Override
    public void showParentalControlMessage(boolean showParentalGuidanceMessage) {
    }

    protected void showMainContent() {
        mainContent.setVisibility(View.VISIBLE);
        mOfflineLayout.setVisibility(View.GONE);
    }

    private void initializeLayout() {
        boolean viewOptionsEnabled = false;

        // The view options bar is shown when either filtering or layout switching is on, and
        // hidden only when both are off.
        if (mFilterEnabled || mLayoutChangeEnabled) {
            viewOptionsEnabled = true;
        }

        mViewOptionsLayout.setVisibility(viewOptionsEnabled ? View.VISIBLE : View.GONE);
    }

    protected abstract ProductListAdapter<T> createAdapter(Activity activity, List<T> productList);

    protected abstract void showDetail(Activity currentActivity, T product);

    private void initializeSettings() {
        mListViewNumColumns = getResources().getInteger(R.dimen.product_list_num_columns);
        mGridViewNumColumns = getResources().getInteger(R.dimen.product_grid_num_columns);
    }

    private void setOnTouchListener() {
        mFacetedProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The clicked position indexes straight into the adapter, so the grid's rows and
                // the adapter's items must line up one to one.
                T selectedProduct = mListAdapter.getItem(pos);
                showDetail(getActivity(), selectedProduct);
            }
        });
    }

    private void setOnScrollListener() {
        mFacetedProductList.setOnScrollListener(new GridView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts five items before the end of the loaded pages. With a page size of
                // 20 on page 2 the threshold is 35; showing items 28 to 35 gives 28 + 8 = 36,
                // which is past 35, so the next page is requested. Every scroll event past the
                // threshold requests again until the current page advances or no more results are
                // available.
                int pageSize = mPresenter.getPageSize();
                int beginCheckingForNextLoadPoint = (mPresenter.getCurrentPage() * pageSize) - 5;
                boolean reachedEndOfList = ((firstVisibleItem + visibleItemCount) > beginCheckingForNextLoadPoint);

                if (mAdditionalResultsAvailable && reachedEndOfList) {
                    mPresenter.getNextPage();
                }
            }
        });
    }

    @Override
    public void setFilterBehavior() {
        // The filter and clear listeners are attached only when filtering is enabled; otherwise
        // the filter button is hidden.
        if (mFilterEnabled) {
            setFilterOptionsListener();
            setClearFiltersListener();

            mFilterAndSortBtn.setVisibility(View.VISIBLE);
        } else {
            mFilterAndSortBtn.setVisibility(View.GONE);
        }
    }

    private void setFilterOptionsListener() {
        mFilterAndSortBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any dialog already shown under the same tag is removed in the same transaction,
                // so only one dialog exists; the back stack entry lets back dismiss it.
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                Fragment prev = getActivity().getFragmentManager().findFragmentByTag(mFilterDialogTag);
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                FilterDialogPresenter filterDialogPresenter = createFilterDialogPresenter();
                FilterDialogFragment filterDialogFragment = FilterDialogFragment.newInstance();
                // Presenter and dialog reference each other. The target fragment makes the
                // dialog's result return to onActivityResult with REQUEST_CODE.
                filterDialogPresenter.setView(filterDialogFragment);
                filterDialogFragment.setPresenter(filterDialogPresenter);
                filterDialogFragment.setTargetFragment(getFragment(), REQUEST_CODE);
                filterDialogFragment.show(ft, mFilterDialogTag);
            }
        });
    }

    protected abstract FilterDialogPresenter createFilterDialogPresenter();

    private void setClearFiltersListener() {
        mClearFiltersBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Track the reset
                TrackingUtil.trackBrowseFilterReset(getContext().getApplicationContext(), getPageTitle());
                // The filters are cleared before the network check, so the cleared state holds
                // even when the offline layout is shown instead of a refresh.
                mPresenter.clearFilterList();
                
                if (!isNetworkAvailable()) {
                    showOffline();
                } else {
                    mPresenter.updateUI();
                }
            }
        });
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    public void setTitle(String title) {
        mPageTitle = title;
    }

    private void setLayoutChangeBehavior() {
        // Click listeners are attached only when layout switching is enabled; otherwise both
        // buttons are hidden.
        if (mLayoutChangeEnabled) {
            mShowListViewBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click on the already active layout does nothing, so nothing is tracked and
                    // no rerender happens.
                    if (!viewAsList()) {
                        setLayoutType(ProductViewSettingTypeEnum.LIST_VIEW);
                        rerenderLayout();
                    }
                }
            });

            mShowGridViewBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (viewAsList()) {
                        setLayoutType(ProductViewSettingTypeEnum.GRID_VIEW);
                        rerenderLayout();
                    }
                }
            });
        } else {
            mShowGridViewBtn.setVisibility(View.GONE);
            mShowListViewBtn.setVisibility(View.GONE);
        }
    }

    private void setLayoutType(ProductViewSettingTypeEnum layoutType) {
        mProductViewType = layoutType;
        // The listener, if set, learns of the change before tracking runs.
        if (mLayoutChangeListener != null) {
            mLayoutChangeListener.onLayoutChange(layoutType);
        }

        // Any type other than LIST_VIEW, including OPTION, is tracked as "grid".
        String screenType = (layoutType == ProductViewSettingTypeEnum.LIST_VIEW) ? "list" : "grid";
        TrackingUtil.trackProductListScreenTypeSelection(getContext().getApplicationContext(), getTrackingScreen(), screenType);
    }

    private void rerenderLayout() {
        // The columns and icons are set first, then the row layout; invalidateViews rebuilds the
        // rows already on screen, and the fade-in shows the result.
        configureLayout();
        configureAdapter();
        mFacetedProductList.invalidateViews();
        showProductListWithFadeIn();
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void configureLayout() {
        boolean viewAsList = viewAsList();
        int numColumns = (viewAsList) ? mListViewNumColumns : mGridViewNumColumns;

        mFacetedProductList.setNumColumns(numColumns);

        if (viewAsList) {
            mShowListViewBtn.setBackgroundResource(R.drawable.list_view_icon_on);
            mShowGridViewBtn.setBackgroundResource(R.drawable.grid_view_icon_off);
        } else {
            mShowListViewBtn.setBackgroundResource(R.drawable.list_view_icon_off);
            mShowGridViewBtn.setBackgroundResource(R.drawable.grid_view_icon_on);
        }
    }

    private void configureAdapter() {
        boolean viewAsList = viewAsList();
        // The row layout follows the same list-or-grid choice as the column count in
        // configureLayout.
        int layoutResource = (viewAsList) ? R.layout.adapter_thumbnail_list : R.layout.adapter_thumbnail_grid;

        if (mListAdapter != null) {
            mListAdapter.setLayoutResource(layoutResource);
            // Setting the adapter again makes the GridView drop recycled rows built with the old
            // layout.
            mFacetedProductList.setAdapter(mListAdapter);
        }
    }

    protected boolean viewAsList() {
        return mProductViewType == ProductViewSettingTypeEnum.LIST_VIEW;
    }

    /**
     * Lets the anonymous click listener pass this fragment as the dialog's target.
     */
    private Fragment getFragment() {
        return this;
    }

    private void showResultsLayout() {
        mNoResultsLayout.setVisibility(View.GONE);
        mOfflineLayout.setVisibility(View.GONE);
        mFacetedProductList.setVisibility(View.VISIBLE);
    }

    private void startSearchActivity() {
        Intent searchIntent = new Intent(getActivity(), CDApplication.SearchActivityClass);

        // The extra always holds ProductListFragment's simple name, whichever subclass is running.
        searchIntent.putExtra("parent", LOG_TAG);
        startActivity(searchIntent);
    }

    @SuppressLint("NewApi")
    @Override
    public void registerDownloadStatusReceiver(DownloadStatusBroadcastReceiver downloadStatusBroadcastReceiver, IntentFilter intentFilter) {
        // Registered on the fragment's context; unregisterDownloadStatusReceiver must receive the
        // same receiver instance.
        getContext().registerReceiver(downloadStatusBroadcastReceiver, intentFilter);
    }

    @SuppressLint("NewApi")
    @Override
    public void unregisterDownloadStatusReceiver(DownloadStatusBroadcastReceiver downloadStatusBroadcastReceiver) {
        getContext().unregisterReceiver(downloadStatusBroadcastReceiver);
    }

    @Override
    public void signalException(Exception ex) {
        mPresenter.setException(ex);
    }

    public void createFadeInAnimation() {
        // Loaded in onCreate, when the activity is already attached.
        this.animation = AnimationUtils.loadAnimation(getActivity() , R.anim.fadein);
        this.animation.setBackgroundColor(Color.BLUE);
    }

    /**
     * Makes the grid visible and starts the fade-in. It also builds the animation if none exists
     * yet.
     */
    public void showProductListWithFadeIn() {
        mFacetedProductList.setVisibility(View.VISIBLE);

        // The animation is rebuilt if it is missing, so the fade-in can still start.
        if (this.animation == null) {
            createFadeInAnimation();
        }
        mFacetedProductList.startAnimation(this.animation);
    }

    public void hideProductList() {
        mFacetedProductList.setVisibility(View.GONE);
    }
}
