/*
 * Shows the user's queue as a paged list sorted newest first, with filtering and layout switching
 * turned off in its view. loadResults requests the current page, and its callback renders only if
 * that page is still mCurrentPage, so a response for a superseded page is dropped; a failed later
 * page steps the counter back. dequeueProduct removes one product on the server and, on success,
 * from the view. Settings come from a QueueHelper built from the view's context.
 */
package app.tordavia.shared.presenters;

import android.os.Bundle;

import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.settings.QueueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.SearchQueuedProducts;
import sdk.tordavia.webservice.message.UpdateQueuedProducts;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.models.QueuedProduct;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

public class QueueListPresenter extends ProductListPresenter {
    private static String LOG_TAG = QueueListPresenter.class.getSimpleName();
    private static final BaseBroadcastEnums.EnumTrackingViewCategory ENUM_VIEW = BaseBroadcastEnums.EnumTrackingViewCategory.QUEUE;
    private List<QueuedProduct> mProductList;
    private QueueHelper mQueueHelper;
    private Bundle mTrackingArgs = null;

    public QueueListPresenter(IQueuedProductView view) {
        super(view);

        mQueueHelper = new QueueHelper(_view.getContext());

        // The queue view offers no filtering and no layout switching; a null listener goes with
        // the disabled layout change.
        _view.setFilterEnabled(false);
        _view.setLayoutChangeEnabled(false, null);
    }


    @Override
    public void loadResults() {
        CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
        SearchQueuedProducts.Request request = SearchQueuedProducts.createEmptyRequest();

        request.PageSize = mPageSize;
        request.PageNumber = mCurrentPage;
        // The page is captured here because getNextPage or updateUI can change mCurrentPage before
        // the response arrives.
        final int requestPage = mCurrentPage;
        request.IncludeViewingContext = true;
        request.IncludeEntitlementContext = true;

        // The first page uses the full processing indicator and later pages use the bottom
        // progress bar; the callbacks hide the matching one by checking requestPage.
        if (mCurrentPage > 1) {
            _view.showProgressBarAtBottom();
        } else {
            _view.showProcessing(true);
        }

        request.setSortBy(Enumerations.SearchQueuedProductSortByEnum.CREATED);
        request.setSortDirection(Enumerations.SortDirectionEnum.DESCENDING);

        PresenterJsonClientDelegate<SearchQueuedProducts.Response> delegate = new PresenterJsonClientDelegate<SearchQueuedProducts.Response>(_view) {
            @Override
            public void handleSuccessfulResponse(sdk.tordavia.webservice.message.SearchQueuedProducts.Response response) {
                CDLog.getLogger().log(Level.FINE, "Successfully retrieved QueuedProducts.");
                // For example, if page 2 is requested and updateUI resets to page 1 before it
                // answers, then 2 != 1 and the stale page is not rendered.
                if (requestPage == mCurrentPage) {
                    renderProducts(response.QueuedProducts, response.PageCount);
                }

                if (requestPage > 1) {
                    _view.hideProgressBarAtBottom();
                } else {
                    _view.showProcessing(false);
                }
            }

            @Override
            public void OnRequestError(WebServiceException error) {
                // A page that failed is not counted, so the next scroll asks for it again.
                if (requestPage > 1 && requestPage == mCurrentPage) {
                    // If page 3 fails while still current, the counter drops to 2, and the next
                    // getNextPage asks for 3 again.
                    mCurrentPage--;
                }
                super.OnRequestError(error);
            }

            @Override
            public void handleUnknownError(WebServiceException error) {
                CDLog.getLogger().log(Level.FINE, "Failed to retrieve QueuedProducts. Error: ", error);
                super.handleUnknownError(error);
                if (requestPage > 1) {
                    _view.hideProgressBarAtBottom();
                } else {
                    _view.showProcessing(false);
                }
            }
        };

        client.SearchQueuedProducts(request, delegate);
    }

    public void dequeueProduct(final QueuedProduct queuedProduct) {
        CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
        UpdateQueuedProducts.Request request = UpdateQueuedProducts.createEmptyRequest();

        request.ProductsToDequeue = new ArrayList<>();
        // Exactly one product id is sent, taken from the queued item's product.
        request.ProductsToDequeue.add(queuedProduct.Product.Id);
        _view.showProcessing(true);

        PresenterJsonClientDelegate<UpdateQueuedProducts.Response> delegate = new PresenterJsonClientDelegate<UpdateQueuedProducts.Response>(_view) {
            @Override
            public void handleSuccessfulResponse(sdk.tordavia.webservice.message.UpdateQueuedProducts.Response response) {
                CDLog.getLogger().log(Level.FINE, "Successfully updated QueuedProducts.");

                ((IQueuedProductView) _view).removeFromResults(queuedProduct);
                // The view drops the item only after the server confirms the dequeue.
                _view.showProcessing(false);
            }

            @Override
            public void handleUnknownError(WebServiceException error) {
                CDLog.getLogger().log(Level.FINE, "Failed to update QueuedProducts. Error: ", error);
                // On failure, the item stays in the view and only the processing indicator is
                // hidden.
                _view.showProcessing(false);
            }
        };

        client.UpdateQueuedProducts(request, delegate);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The navigation mode is set after super.onResume, which may already have started a
        // refresh.
        _view.setNavigationMode("queue");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        _view.setNavigationMode("queue");
        updateUI();
    }

    @Override
    protected void initializeSettings() {
        mFilterSettings = mQueueHelper.getProductFilterSettings();
        mListSettings = mQueueHelper.getProductListSettings();
    }

    @Override
    protected boolean filtersAreApplied() {
        // The queue has no filters, so updateUI always hides the clear-filters button.
        return false;
    }

    private void renderProducts(List<QueuedProduct> products, int pageCount) {
        // For example, with pageCount 3 this is true on page 2 and false on page 3.
        boolean hasAdditionalResults = (pageCount > mCurrentPage);

        // Any empty response shows no results, including one for a page after the first.
        if (products.isEmpty()) {
            _view.showNoResults();
        } else {
            if (mCurrentPage > 1) {
                // Later pages are appended to the list that page 1 stored, and only the new items
                // are passed to the view.
                mProductList.addAll(products);
                ((IFacetedBrowseView<QueuedProduct>) _view).showAdditionalResults(products, hasAdditionalResults);
            } else {
                mProductList = products;
                ((IFacetedBrowseView<QueuedProduct>) _view).showInitialResults(mProductList, hasAdditionalResults);
            }
        }
    }

    public interface IQueuedProductView extends IFacetedBrowseView<QueuedProduct> {
        void playVideo(ProductThumbnail productThumbnail);

        void removeFromResults(QueuedProduct queuedProduct);
    }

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
        // No tracking arguments are assigned here, so this returns null.
        return mTrackingArgs;
    }
}
