/*
 * Runs paged product searches and delayed search suggestions for a search results view.
 * searchProducts(String) starts at page 1 and getNextPage moves on one page. Each request
 * remembers its page, so a response for a page that is no longer current only hides its progress
 * indicator. Typed queries go through SuggestionScheduler, which waits 400 ms after the latest
 * call before requesting suggestions. onCreate must run before addSchedule because it creates the
 * scheduler, and after recreation it reruns the search for the saved keyword.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.tordavia.shared.interfaces.IView;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveSearchSuggestionsMetadata;
import sdk.tordavia.webservice.message.SearchProducts;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

public class SearchResultsPresenter extends BasePresenter<SearchResultsPresenter.ISearchResultsView> {
    public static final String LOG_TAG = SearchResultsPresenter.class.getSimpleName();
    public static final int DEFAULT_PAGE_SIZE = 25;
    private SuggestionScheduler mSuggestionsScheduler;
    /**
     * When non-null, it is sent as the search's category filter.
     */
    private List<Integer> mSelectedCatIds = null;

    /**
     * Set to true in onCreate; while true, the server's string suggestions are dropped and only
     * product names are shown.
     */
    protected boolean mHideStringSuggestions;
    private String mSearchKeyword;
    protected int mThreshold = 10;
    /**
     * 1-based page index, reset to 1 by a new search and raised by getNextPage.
     */
    private int mPageNumber;
    private int mPageSize;

    public SearchResultsPresenter(ISearchResultsView view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Restores the keyword stored under "searchString" by onSaveInstanceState and reruns the
        // first page only when that keyword is non-empty.
        if (savedInstance != null) {
            mSearchKeyword = savedInstance.getString("searchString");
            mPageNumber = 1;
            mPageSize = getPreferredPageSize();
            if (mSearchKeyword != null && !mSearchKeyword.isEmpty()) {
                searchProducts();
            }
        }
        else {
            mPageSize = getPreferredPageSize();
            mPageNumber = 1;
        }

        // The scheduler is created after any restored search starts, on every create.
        mSuggestionsScheduler = new SuggestionScheduler();
        mHideStringSuggestions = true;
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {
        saveInstance.putString("searchString", mSearchKeyword);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    public void searchProducts(String searchString) {
        mSearchKeyword = searchString;
        mPageNumber = 1;
        searchProducts();
    }

    /**
     * Nothing here limits the page number; the hasMoreResults flag given to the view tells whether
     * another page exists.
     */
    public void getNextPage() {
        mPageNumber++;
        searchProducts();
    }

    private int getPreferredPageSize() {
        Integer preferredPageSize = _view.getApplicationSettings().getFacetedBrowserPreferredPageSize();
        // A null or zero setting falls back to 25. For example, a setting of 40 gives 40, and null
        // gives 25.
        return (preferredPageSize == null || preferredPageSize == 0) ? SearchResultsPresenter.DEFAULT_PAGE_SIZE : preferredPageSize;
    }

    private void searchProducts() {
        try {
            CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
            SearchProducts.Request request = SearchProducts.createEmptyRequest();

            // Pages after the first show the bottom progress bar and page 1 shows the full
            // processing indicator. The callback applies the same test to requestPage to hide the
            // matching one.
            if (mPageNumber > 1) {
                _view.showProgressBarAtBottom();
            }
            else {
                _view.showProcessing(true);
            }
            request.PageSize = mPageSize;
            request.PageNumber = mPageNumber;
            // Captures the page of this request so the callback can tell whether it is still the
            // current page.
            final int requestPage = mPageNumber;
            // Results are sorted by relevance, descending.
            request.SortBy = Enumerations.SearchProductsSortByEnum.RELEVANCE.getValue();
            request.SortDirection = Enumerations.SortDirectionEnum.DESCENDING.getValue();
            if (mSelectedCatIds != null) {
                request.Categories = mSelectedCatIds;
            }
            // An empty keyword is not copied into the request.
            if (mSearchKeyword != null && !mSearchKeyword.equals("")) {
                request.SearchString = mSearchKeyword;
            }
            PresenterJsonClientDelegate<SearchProducts.Response> delegate = new PresenterJsonClientDelegate<SearchProducts.Response>(_view) {
                @Override
                protected void handleSuccessfulResponse(SearchProducts.Response response) {
                    CDLog.getLogger().log(Level.FINE, "Sucessfully searched products.");
                    boolean additionalResults = false;
                    if (requestPage > 1) {
                        _view.hideProgressBarAtBottom();
                    }
                    else {
                        _view.showProcessing(false);
                    }
                    // Stale response example: getNextPage runs twice quickly, and page 2's
                    // response arrives while mPageNumber is 3. That response is dropped after
                    // hiding its progress bar.
                    if (requestPage != mPageNumber) {
                        return;
                    }
                    // An empty page shows the no-results state even when it is a later page.
                    if (response.Products.isEmpty()) {
                        _view.showNoResults();
                        _view.showProcessing(false);
                    }
                    else {
                        // Example: PageCount 4 on page 3 gives 1, so more results exist; on page 4
                        // it gives 0, so none remain.
                        if (response.PageCount - mPageNumber > 0) {
                            additionalResults = true;
                        }
                        if (mPageNumber == 1) {
                            _view.showInitialResults(response.Products, additionalResults);
                        }
                        else {
                            _view.showAdditionalResults(response.Products, additionalResults);
                        }
                    }
                }

                @Override
                protected void handleUnknownError(WebServiceException error) {
                    // The base delegate's handling runs first, then the error is logged.
                    super.handleUnknownError(error);
                    CDLog.getLogger().log(Level.SEVERE, "Failed SearchProducts. Error occured: ", error);
                }
            };
            client.SearchProducts(request, delegate);
        }
        catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, "Error occured: ", e);
            _view.showProcessing(false);
            _view.hideProgressBarAtBottom();
            _view.showUnknownError();
        }
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Called from the scheduler's runnable with the trimmed query; an empty query is not copied
     * into the request.
     */
    private void getSuggestions(String searchString) {
        CDLog.getLogger().log(Level.FINE, "in suggestions call ");
        try {
            CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
            RetrieveSearchSuggestionsMetadata.Request request = RetrieveSearchSuggestionsMetadata.createEmptyRequest();
            if (searchString != null && !searchString.equals("")) {
                request.SearchString = searchString;
            }
            request.IncludeProducts = true;
            PresenterJsonClientDelegate<RetrieveSearchSuggestionsMetadata.Response> delegate = new PresenterJsonClientDelegate<RetrieveSearchSuggestionsMetadata.Response>(_view) {
                @Override
                protected void handleSuccessfulResponse(RetrieveSearchSuggestionsMetadata.Response response) {
                    CDLog.getLogger().log(Level.FINE, "Sucessfully searched products.");
                    // Proceeds when the response has products or a non-null suggestion list;
                    // otherwise the suggestion box is cleared.
                    if ((response.Products != null && !response.Products.isEmpty()) || (response.SearchSuggestions != null && response.SearchSuggestions != null)) {
                        ArrayList<String> combinedList = new ArrayList<>();
                        if (response.Products != null) {
                            for (ProductThumbnail p : response.Products) {
                                combinedList.add(p.Name);
                            }
                        }

                        // Server suggestions are appended after the product names, and only when
                        // they are not hidden.
                        if (!mHideStringSuggestions && response.SearchSuggestions != null) {
                            combinedList.addAll(response.SearchSuggestions);
                        }

                        if (!combinedList.isEmpty()) {
                            _view.displaySuggestions(response.Products, combinedList);
                        }
                        else {
                            _view.clearSuggestionBox();
                        }
                    }
                    else {
                        _view.clearSuggestionBox();
                    }
                    // Clears running so that the next addSchedule posts without first removing
                    // callbacks.
                    mSuggestionsScheduler.setRunning(false);
                }

                @Override
                protected void handleUnknownError(WebServiceException error) {
                    mSuggestionsScheduler.setRunning(false);
                    CDLog.getLogger().log(Level.SEVERE, "Failed SearchProducts. Error occured: ", error);
                }

                // Network, technical and maintenance failures of the suggestion call are
                // overridden with empty bodies, so they produce no view update here.
                @Override
                protected void handleNetworkConnectionError(WebServiceException error) {

                }

                @Override
                protected void handleTechnicalDifficulties(WebServiceException error) {

                }

                @Override
                protected void handleMaintenanceErrors(WebServiceException error) {

                }
            };
            client.RetrieveSearchSuggestionsMetadata(request, delegate);
        }
        catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, "Error occured: ", e);
            // Dismiss loading screen
            _view.showProcessing(false);
            _view.showUnknownError();
        }
    }

    /**
     * Requires onCreate to have run, since the scheduler is created there.
     */
    public void addSchedule(String suggestionsQuery) {
        mSuggestionsScheduler.addSchedule(suggestionsQuery);
    }

    /**
     * Cancels a pending lookup that has not yet fired; a request already sent still calls back.
     */
    public void clearSuggestionsScheduler() {
        mSuggestionsScheduler.setRunning(false);
        mSuggestionsScheduler.clearScheduler();
    }

    public interface ISearchResultsView extends IView {

        void showInitialResults(List<ProductThumbnail> productThumbnails, boolean hasMoreResults);

        void showAdditionalResults(List<ProductThumbnail> productThumbnails, boolean hasMoreResults);

        void showNoResults();

        void showProgressBarAtBottom();

        void hideProgressBarAtBottom();

        String getCurrentSearchString();

        void clearSuggestionBox();

        void displaySuggestions(List<ProductThumbnail> products, List<String> searchSuggestions);

        void showNoConnection();
    }

    /**
     * Debounces suggestion lookups. For example, if "ca" and then "cat" arrive within 400 ms, the
     * second call removes the pending runnable and reposts it, so only one request is made, for
     * "cat".
     */
    private class SuggestionScheduler {
        private long delay = 400; // milliseconds
        private Runnable runnable = new Runnable() {
            public void run() {
                getSuggestions(storedString);
                // running is cleared right after the request is dispatched, before its response
                // arrives.
                running = false;
            }
        };

        public boolean running = false;
        /**
         * The no-argument Handler binds to the Looper of the thread that creates the scheduler, so
         * that thread must have one.
         */
        private Handler handler = new Handler();
        private String storedString = null;

        public SuggestionScheduler() {
        }

        public void addSchedule(String suggestionsQuery) {
            // The query must be non-null; the latest trimmed value replaces any earlier one still
            // waiting.
            storedString = suggestionsQuery.trim();
            if (!running) {
                running = true;
            }
            else {
                handler.removeCallbacks(runnable);
            }
            handler.postDelayed(runnable, delay);
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void clearScheduler() {
            handler.removeCallbacks(runnable);
        }
    }

    public interface ISuggestionsCallback {
        void onSuggestionClicked(int position);
    }
}
