/*
 * Fetches products for either one category or a search string through SearchProducts and hands
 * each returned page to the view's grid. onCreate sets the category title and requests the first
 * page. onScroll advances _pageNumber and requests the next page once the first visible row nears
 * the end of the pages asked for so far. sortBrowseProducts clears the view's list and starts
 * again at page 1. The sort pair, category, search string and page number are instance state that
 * setupProductList reads each time it builds a request, and search titles change both when a
 * request is sent and when its response arrives.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IView;

import com.cd.sdk.lib.models.ProductCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.db.message.EntitlementRequestHelper;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.SearchProducts;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

public class BrowseProductsFragmentPresenter extends BasePresenter<BrowseProductsFragmentPresenter.IProductsListView>
        implements AbsListView.OnScrollListener {
    // ---------------------------------------- Static Constants Begin -----------------------------------------------//
    public static String LOG_TAG = BrowseProductsFragmentPresenter.class.getSimpleName();



    // ---------------------------------------- Static Constants End -----------------------------------------------//
    // ---------------------------------------- Instance Variables Begin ----------------------------------------//
    // Used to keep track of the pages and to know what page we are on.
    private int _pageNumber = 1;

    // Used to keep track of how many items we see while we are scrolling and if we need to get more and the size of the
    // page we wish to return.
    private int _pageSize = 25;
    /**
     * How many rows before the end of the requested pages onScroll asks for the next page; with
     * pages of 25, page 1 triggers once firstVisibleItem is more than 21.
     */
    private int _threshold = 4;

    // Keeps track of what way we are going to sort.
    private Enumerations.SearchProductsSortByEnum _sortBy = null;
    /**
     * A sort is sent only when both fields are set; if either is null the request keeps its
     * default sort.
     */
    private Enumerations.SortDirectionEnum _sortDirection = null;

    // Keeps track of the product category.
    private ProductCategory _productCategory;

    // Keeps track of what the search string is.
    private String _searchString;

    // ---------------------------------------- Instance Variables End ----------------------------------------//



    public BrowseProductsFragmentPresenter(ProductCategory prodCategory, IProductsListView view) {
        super(view);

        // A presenter built this way has no search string, so its requests are limited by category
        // alone.
        _productCategory = prodCategory;
    }

    public BrowseProductsFragmentPresenter(String search, IProductsListView view) {
        super(view);

        // Going through setSearchString means a non-null search also sets a name-ascending sort.
        setSearchString(search);
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        // Only category browsing sets a title here; search titles are set inside setupProductList.
        if (_productCategory != null) {
            _view.updatePageTitle(_productCategory.Name);
        }

        setupProductList();
    }


    @Override
    public void onSaveInstanceState(Bundle saveInstance) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public enum CDSortOrder {

        CDSortunknown, CDSortByName, CDSortByOrderDate, CDSortByPeerRating, CDSortByProductWeight,
    }

    /**
     * Beyond IView, the presenter needs the view to set the grid products, change the title, read
     * string resources and clear the list before a re-sort.
     */
    public interface IProductsListView extends IView{

        public void setGridAdapter(List<ProductThumbnail> products);
        public void showProductList(ProductCategory cat);
        public void updatePageTitle(String title);

        String getStringFromResource(int id);

        void cleanupList();
    }

    //This sets up the product list based on what was selected.
    private void setupProductList() {
        try {
            CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());

            SearchProducts.Request request = SearchProducts.createEmptyRequest();

            _view.showProcessing(true);

            // With a category the request is limited to that single id; a presenter built with a
            // search string has no category, so only SearchString limits it.
            if (_productCategory != null) {
                request.Categories = new ArrayList<Integer>();
                request.Categories.add(_productCategory.Id);
            }
            if(_searchString != null) {
                // Runs on every request, so later pages show the searching title again until their
                // response changes it.
                _view.updatePageTitle(_view.getStringFromResource(R.string.searching) + " " + _searchString);
                request.SearchString = _searchString;
            }
            request.PageNumber = this._pageNumber;
            request.PageSize = this._pageSize;

            if (_sortBy != null && _sortDirection != null) {
                request.SortBy = _sortBy.getValue();
                request.SortDirection = _sortDirection.getValue();
            }



            if (_pageNumber > 1) {
            }
            PresenterJsonClientDelegate<SearchProducts.Response> searchProductsDelegate = new PresenterJsonClientDelegate<SearchProducts.Response>(
                    _view) {
                @Override
                protected void handleSuccessfulResponse(SearchProducts.Response response) {

                    CDLog.getLogger().log(Level.FINE, "Sucessfully searched products.");

                    // An empty or null product list only logs and, for a search, switches the
                    // title to the no-items text; the grid adapter is still set with that list
                    // below.
                    if (response.Products == null || response.Products.size() == 0) {
                        CDLog.getLogger().log(Level.FINE, "No more products.");
                        if(_searchString != null) {
                            _view.updatePageTitle(_view.getStringFromResource(R.string.no_items) + " " + _searchString);
                        }
                    }

                    // On page 1 this search-results title is shown when products were returned;
                    // otherwise the "no items" title set just above stays.
                    if(_pageNumber == 1 && _searchString != null && response.Products != null && response.Products.size() > 0) {
                        _view.updatePageTitle(_view.getStringFromResource(R.string.searchResults) + " " + _searchString );
                    }

                    // Only logged; whether more pages exist does not stop onScroll from asking for
                    // them.
                    if (response.PageCount == _pageNumber) {
                        CDLog.getLogger().log(Level.FINE, "No AdditionalRecordsAvailable");


                    } else {
                        CDLog.getLogger().log(Level.FINE, " AdditionalRecordsAvailable");

                    }

                    _view.showProcessing(false);

                    // Each response's products are passed on alone, not joined with earlier pages,
                    // so how pages add up is left to the view's setGridAdapter.
                    _view.setGridAdapter(response.Products);
                }

                @Override
                protected void handleUnknownError(WebServiceException exception) {
                    super.handleUnknownError(exception);
                }

            };
            client.SearchProducts(request, searchProductsDelegate);
        } catch (Exception ex) {
            // Failures before the request is sent hide the processing indicator and show the
            // generic error.
            CDLog.getLogger().log(Level.SEVERE, "Failed to load player configuration data.  Error occured: ", ex);
            _view.showProcessing(false);
            _view.showUnknownError();
        }
    }





    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // With page size 25 and threshold 4, page 1 requests page 2 when firstVisibleItem reaches
        // 22; page 2 then waits for 47, because the page number is raised before the request goes
        // out.
        if (firstVisibleItem > ((_pageNumber * _pageSize) - _threshold)) {
            _pageNumber++;
            setupProductList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void sortBrowseProducts(EntitlementRequestHelper.EntitlementSortType type) {
        // Only the two name sorts change the sort fields; any other type keeps the current sort
        // but still clears the list and reloads from page 1.
        if (type.ordinal() == EntitlementRequestHelper.EntitlementSortType.SortByNameAscending.ordinal()) {
            _sortBy = Enumerations.SearchProductsSortByEnum.NAME;
            _sortDirection = Enumerations.SortDirectionEnum.ASCENDING;
        } else if (type.ordinal() == EntitlementRequestHelper.EntitlementSortType.SortByNameDescending.ordinal()) {
            _sortBy = Enumerations.SearchProductsSortByEnum.NAME;
            _sortDirection = Enumerations.SortDirectionEnum.DESCENDING;
        }

        _view.cleanupList();
        _pageNumber = 1;
        setupProductList();

    }


    public String getSearchString() {
        return _searchString;
    }

    public void setSearchString(String searchString) {

        // A search string forces a name-ascending sort; a null search leaves the sort fields as
        // they were.
        if(searchString!=null){
            _sortBy = Enumerations.SearchProductsSortByEnum.NAME;
            _sortDirection = Enumerations.SortDirectionEnum.ASCENDING;
        }
        this._searchString = searchString;
    }


}
