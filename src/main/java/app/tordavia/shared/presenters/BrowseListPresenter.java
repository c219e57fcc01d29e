/*
 * Loads a paged, sortable and filterable grid of products for a browse menu entry through the
 * SearchProducts web service. loadResults first waits on CoreCategoriesHelper. Its success
 * callback feeds the core categories and the application's menu items into the MenuCategoryHelper,
 * reads the menu item's root category reference and filter switches, and only then calls
 * loadProducts. loadProducts builds the request from paging, sort and filter state held in
 * inherited fields. Its delegate replaces the kept product list on page 1 and appends to it on
 * later pages. The page title is read from the view arguments on activity creation and refresh,
 * and is pushed to the view on resume and refresh.
 */
package app.tordavia.shared.presenters;

import android.os.Bundle;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.settings.CoreCategoriesHelper;
import app.tordavia.shared.settings.MenuCategoryHelper;

import com.cd.sdk.lib.interfaces.IRefreshable;
import com.cd.sdk.lib.models.MenuCategoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.SearchProducts;
import sdk.tordavia.webservice.models.Category;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * The Browse Presenter handles working with a view that displays products in a grid and displaying the results.
 */
public class BrowseListPresenter extends ProductListPresenter implements CoreCategoriesHelper.CoreCategoriesCallback, IRefreshable {

    private static final BaseBroadcastEnums.EnumTrackingViewCategory ENUM_VIEW = BaseBroadcastEnums.EnumTrackingViewCategory.BROWSE;
    private static final String LOG_TAG = CDLog.makeLogTag(BrowseListPresenter.class);

    private Bundle mTrackingArgs = null;
    private String mRootCategoryExtRef;
    private String pageTitle;
    /**
     * Static, so every BrowseListPresenter shares one helper, and each constructor call replaces
     * it for all existing instances.
     */
    private static MenuCategoryHelper mMenuCategoryHelper;
    /**
     * Holds the products shown so far: the list from the page 1 response, which later pages are
     * added into.
     */
    private List<ProductThumbnail> mProductList;

    /**
     * The root category reference may be null, in which case loadProducts sends no root; a null
     * helper falls back to MenuCategoryHelper.getInstance for the view's context.
     */
    public BrowseListPresenter(IFilterProductsBrowseView view, MenuCategoryHelper menuCategoryHelper, String rootCategoryExtRef) {
        super(view);

        mRootCategoryExtRef = rootCategoryExtRef;
        if (menuCategoryHelper != null) {
            mMenuCategoryHelper = menuCategoryHelper;
        } else {
            mMenuCategoryHelper = MenuCategoryHelper.getInstance(_view.getContext());
        }

        // Turns on the view's layout switch as soon as the presenter exists, before any lifecycle
        // call.
        _view.setLayoutChangeEnabled(true, new LayoutChangeListener());
    }

    /**
     * Builds the presenter with no root reference; onCoreCategoriesLoadedSuccess sets one later
     * from the menu settings.
     */
    public BrowseListPresenter(IFilterProductsBrowseView view, MenuCategoryHelper menuCategoryHelper) {
        this(view, menuCategoryHelper, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NoOp
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setNavigationTitle();
    }

    /**
     * Set the navigation title if defined
     */
    public void setNavigationTitle() {
        Bundle args = _view.getViewArguments();

        if (args != null) {
            // Fragment_TitleResName wins over title when both keys are present; with neither key,
            // or no arguments at all, pageTitle keeps its previous value.
            if (args.containsKey("Fragment_TitleResName")) {
                pageTitle = args.getString("Fragment_TitleResName");
            } else if (args.containsKey("title")) {
                pageTitle = args.getString("title");
            }
        }
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The title is pushed on every resume, so it uses whatever setNavigationTitle last stored,
        // which may be null.
        _view.setNavigationMode(pageTitle);
        CDLog.getLogger().log(Level.FINE, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setRootCategoryExtRef(String rootCategoryExtRef) {
        mRootCategoryExtRef = rootCategoryExtRef;
    }

    /**
     * The results and filters rely on core categories being loaded, therefore we should load those before doing anything else.
     */
    @Override
    public void loadResults() {
        // Products are not requested here; this presenter registers as the callback, and
        // loadProducts runs from onCoreCategoriesLoadedSuccess once the categories are ready.
        CoreCategoriesHelper coreCategoriesHelper = CoreCategoriesHelper.getInstance(_view.getContext());
        coreCategoriesHelper.onCategoriesLoaded(this);
    }

    /**
     * Perform the request for browse products.
     */
    private void loadProducts() {
        try {
            CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
            SearchProducts.Request request = SearchProducts.createEmptyRequest();
            request.Categories = new ArrayList<>();

            // Page 1 uses the full-screen processing indicator and later pages the bottom progress
            // bar; the delegate and the catch block later clear the one that was shown.
            if (mCurrentPage > 1) {
                _view.showProgressBarAtBottom();
            } else {
                _view.showProcessing(true);
            }

            request.PageSize = mPageSize;
            request.PageNumber = mCurrentPage;
            // Captured so the delegate can tell which page this response was for, since
            // mCurrentPage may change before the response arrives.
            final int requestPage = mCurrentPage;
            request.GuidanceRatings = mGuidanceRatingFilterValues;

            // Name sorts ascending and reference date descending; any other sort value leaves
            // SortDirection as the empty request set it.
            if (mSortByValue == Enumerations.SearchProductsSortByEnum.NAME) {
                request.SortDirection = Enumerations.SortDirectionEnum.ASCENDING.getValue();
            } else if (mSortByValue == Enumerations.SearchProductsSortByEnum.REFERENCE_DATE) {
                request.SortDirection = Enumerations.SortDirectionEnum.DESCENDING.getValue();
            }
            request.SortBy = mSortByValue.getValue();

            // Make sure a root is defined for the category to default to the proper facets
            Integer rootMenuItemIDWithExtRef = null;
            if (mRootCategoryExtRef != null) {
                // The reference is turned into a category id through the helper's map; an unknown
                // reference leaves the root null, so the request can fall through to the
                // no-category branch.
                Category rootCategory = mMenuCategoryHelper.getCategoryViaExtRefFromMap(mRootCategoryExtRef);

                if (rootCategory != null) {
                    rootMenuItemIDWithExtRef = rootCategory.Id;
                }
            }

            // Determine if there are any filters set for categories
            if (mCategoryFilterValues != null && !mCategoryFilterValues.isEmpty()) {
                request.Categories = mCategoryFilterValues;
                request.CategoriesAsFacets = true;
            } else if (rootMenuItemIDWithExtRef != null) {
                /*
                If there's a root, make sure the lower level categories are returned in the facets.  Only the root is returned in
                products if no filter was selected.
                 */
                request.Categories = Arrays.asList(rootMenuItemIDWithExtRef);
                request.CategoriesAsFacets = false;
            } else {
                request.CategoriesAsFacets = false;
            }

            PresenterJsonClientDelegate<SearchProducts.Response> delegate = new PresenterJsonClientDelegate<SearchProducts.Response>(_view) {
                @Override
                protected void handleSuccessfulResponse(SearchProducts.Response response) {
                    CDLog.getLogger().log(Level.FINE, "Successfully searched products.");

                    // The indicator is chosen by the page this request was sent for and cleared
                    // before the stale check, so a discarded response still hides its own spinner.
                    if (requestPage > 1) {
                        _view.hideProgressBarAtBottom();
                    } else {
                        _view.showProcessing(false);
                    }
                    // A response for a page other than the current one is dropped; for example, if
                    // mCurrentPage moved from 3 back to 1 before the page 3 response came back,
                    // that response is ignored.
                    if (requestPage != mCurrentPage) {
                        return;
                    }

                    // No-results is shown only for an empty first page; an empty later page takes
                    // the else branch and adds nothing.
                    if (response.Products.isEmpty() && mCurrentPage == 1) {
                        _view.showNoResults();
                        _view.showProcessing(false);

                    } else {
                        boolean hasLOAD_MORE_ROW = false;
                        // With PageCount 3, pages 1 and 2 report a load-more row and page 3 does
                        // not.
                        if (response.PageCount != mCurrentPage) { // Indicates that more items are available still
                            hasLOAD_MORE_ROW = true;
                        }
                        // Page 1 replaces the kept list with the response's list object; later
                        // pages append into that same list but pass the view only the new items.
                        if (mCurrentPage == 1) {
                            mProductList = response.Products;
                            _view.showInitialResults(mProductList, hasLOAD_MORE_ROW);
                        } else {
                            mProductList.addAll(response.Products);
                            _view.showAdditionalResults(response.Products, hasLOAD_MORE_ROW);
                        }
                    }
                }

                @Override
                protected void handleUnknownError(WebServiceException exception) {
                    super.handleUnknownError(exception);
                    CDLog.getLogger().log(Level.SEVERE, "Failed SearchProducts. Error occurred: ", exception);
                }
            };
            client.SearchProducts(request, delegate);
        } catch (Exception ex) {
            // Failures while building or sending the request clear both indicators, since either
            // may have been shown, before the generic error appears.
            CDLog.getLogger().log(Level.SEVERE, "Failed SearchProducts. Error occurred: ", ex);
            _view.showProcessing(false);
            _view.hideProgressBarAtBottom();
            _view.showUnknownError();
        }
    }

    /**
     * @return True if any facet filters have been applied by the user.
     */
    @Override
    protected boolean filtersAreApplied() {
        // Both filter lists must be non-null here; applySettings fills them from mFilterSettings.
        return !mGuidanceRatingFilterValues.isEmpty() || !mCategoryFilterValues.isEmpty();
    }

    /**
     * Initializes the menu category helper with the loaded core categories, then loads the products.
     *
     * @param coreCategories The loaded core categories.
     */
    @Override
    public void onCoreCategoriesLoadedSuccess(List<Category> coreCategories) {
        // Menu items come from the application object and are given to the helper together with
        // the core categories before any menu lookup.
        List<MenuCategoryItem> categoryMenuItems = CDApplication.getCDApplication().getInstance().getCategoryMenuItems();

        mMenuCategoryHelper.setCoreCategories(coreCategories);
        mMenuCategoryHelper.initialize(categoryMenuItems);

        // Initialization is checked again; if it is not done, the flow takes the same path as a
        // load error and products are never requested.
        boolean isCategoryHelperInitialized = CoreCategoriesHelper.getInstance(_view.getContext()).isCoreCategoriesHelperInitialized();

        if (isCategoryHelperInitialized) {
            MenuCategoryItem menuCategoryItem = mMenuCategoryHelper.getMenuSettings(((IFilterProductsBrowseView) _view).getMenuId());
            // This replaces any root reference given to the constructor, and sets null when the
            // menu id has no settings.
            setRootCategoryExtRef(menuCategoryItem != null ? menuCategoryItem.rootCategoryExtRef : null);

            // The filter is turned off when the menu item is unknown or allows neither category
            // filters nor ratings; setFilterBehavior runs in every case afterwards.
            if (menuCategoryItem == null
                    || (!mMenuCategoryHelper.shouldMenuItemHaveFilters(((IFilterProductsBrowseView) _view).getMenuId()) && !mMenuCategoryHelper.shouldMenuItemHaveRatings(((IFilterProductsBrowseView) _view).getMenuId()))) {
                    _view.setFilterEnabled(false);
            }
            _view.setFilterBehavior();
            loadProducts();
        } else {
            onCoreCategoriesLoadedError(null);
        }
    }

    /**
     * If an error occurs while loading the core categories, show the network connection error.
     *
     * @param exception The error that occurred, or null.
     */
    @Override
    public void onCoreCategoriesLoadedError(WebServiceException exception) {
        _view.showNetworkConnectionError();
    }

    /**
     * Initialize the filter and list settings based on the menu item.
     */
    @Override
    protected void initializeSettings() {
        // Both settings are looked up by the view's menu id, which is why the view is cast to
        // IFilterProductsBrowseView.
        Integer menuId = ((IFilterProductsBrowseView) _view).getMenuId();

        mFilterSettings = mMenuCategoryHelper.getProductFilterSettings(menuId);
        mListSettings = mMenuCategoryHelper.getProductListSettings(menuId);
    }

    /**
     * Applies the list and filter settings to the view.
     */
    @Override
    public void applySettings() {
        super.applySettings();

        // Filter values are read after super.applySettings from the mFilterSettings stored by
        // initializeSettings, and loadProducts puts them into the request.
        mCategoryFilterValues = mFilterSettings.loadCategoryFilterValues();
        mGuidanceRatingFilterValues = mFilterSettings.loadGuidanceRatingFilterValues();
    }

    /**
     * If the results are being updated when already displaying items, notify the view to update.
     */
    @Override
    protected void updateResults() {
        _view.updateResults();
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
        return ENUM_VIEW;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
        return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
    }

    @Override
    public Bundle getTrackingArgs() {
        return mTrackingArgs;
    }

    /**
     * Adds the menu id used to look up settings, the root category and the filter switches for
     * this browse screen.
     */
    public interface IFilterProductsBrowseView extends IFacetedBrowseView<ProductThumbnail> {
        Integer getMenuId();
    }

    @Override
    public void refresh() {
        // Re-reads the title from the view arguments before the base refresh, so a changed title
        // argument shows without waiting for a resume.
        setNavigationTitle();
        _view.setNavigationMode(pageTitle);
        super.refresh();
    }

}
