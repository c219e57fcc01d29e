/*
 * Loads the user's favorite products from the web service into a list view and reacts to scrolling
 * and item taps on that list. searchWatchlistProducts sends the request with the sort field and
 * direction held in mSortBy and mSortDirection, and shows a progress indicator while it runs. A
 * non-empty result goes to the view's adapter, and an empty one shows a no-results toast. onScroll
 * re-runs the same search as the list nears its end, and onItemClick opens product details for the
 * tapped entry. setSortBy and setSortDirection only store values, which take effect on the next
 * search.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.interfaces.IView;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.SearchFavoriteProducts;
import sdk.tordavia.webservice.models.FavoriteProduct;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

public class WatchlistPresenter extends BasePresenter<WatchlistPresenter.IWatchlistView> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	static final String LOG_TAG = "WatchlistPresenter";
	
    public WatchlistPresenter(IWatchlistView view)
	{
		super(view);
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		// not implemented
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstance)
	{
		// not implemented
	}

	@Override
	public void onPause()
	{
		// not implemented
	}

	@Override
	public void onResume()
	{
		// not Implemented		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// not implemented
	}
	
	@Override
	public void onDestroy()
	{
		// not implemented
	}	
	
    public void searchWatchlistProducts()
    {
    	// Uses the sort values last stored by setSortBy and setSortDirection, which are 0 for each
    	// until set.
    	searchWatchlistProducts(mSortBy, mSortDirection);
    }
    
    /**
     * Errors raised while building or sending the request land in the catch block, while errors
     * reported by the service go to the delegate instead.
     */
    private void searchWatchlistProducts(int sortBy, int sortDirection)
    {
    	try
    	{
    		CDWebServiceClient serviceClient = CDWebServiceClient.getInstance(_view.getContext());
    		SearchFavoriteProducts.Request webServiceRequest = SearchFavoriteProducts.createEmptyRequest();
			_view.showProcessing(true);
						
			// A value of 0 means no choice, so the request keeps its default sort field; the same
			// holds for the direction below.
			if (sortBy != 0)
			{
				webServiceRequest.setSortBy(Enumerations.SearchFavoriteProductsSortByEnum.getEnum(sortBy));
			}
			
			if (sortDirection != 0)
			{
				webServiceRequest.setSortDirection(Enumerations.SortDirectionEnum.getEnum(sortDirection));
			}

			PresenterJsonClientDelegate<SearchFavoriteProducts.Response> callbackDelegate = new PresenterJsonClientDelegate<SearchFavoriteProducts.Response>(_view)
			{
				@Override
				protected void handleSuccessfulResponse(SearchFavoriteProducts.Response response)
				{
					CDLog.getLogger().log(Level.FINE, "Sucessfully searched watchlist products.");

					WatchlistPresenter.this._view.showProcessing(false);

					if (response.FavoriteProducts.isEmpty())
					{
						WatchlistPresenter.this._view.showNoResultsToast();
					}
					else
					{
						WatchlistPresenter.this._view.setProductAdapter(response.FavoriteProducts);
					}
				}

				@Override
				protected void handleUnknownError(WebServiceException webServiceException)
				{
					// The base handling runs first, and then the failure is logged with its
					// exception.
					super.handleUnknownError(webServiceException);
					CDLog.getLogger().log(Level.SEVERE, "Failed SearchProducts. Error occured: ", webServiceException);
				}
			};
			
			// The call returns before the response arrives, so showProcessing(false) happens in
			// the delegate on success.
			serviceClient.SearchFavoriteProducts(webServiceRequest, callbackDelegate);
    	}
		catch (Exception e)
		{
			// Hides the progress indicator shown before the failure, since no callback will arrive
			// to hide it.
			CDLog.getLogger().log(Level.SEVERE, "Error occured: ", e);
			_view.showProcessing(false);
			_view.showUnknownError();
		}			
    }
    
    
    // Scroll Listeners used for paging
    private int mLoadThreshold = 5;
    /**
     * Holds the item count at the last scroll-triggered search. Starting at -1 lets the first
     * onScroll fire even for an empty list, where 0 + 0 >= 0 - 5 holds.
     */
    private int mLoadedTotal = -1;
    private int mSortDirection = 0;
    private int mSortBy = 0;
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Fires once the visible range comes within mLoadThreshold of the end. For example, first
		// 10, visible 6 and total 20 gives 16 >= 15, so it fires. It fires once for each list size:
		// the list calls this again on every layout, and the layout that shows the results must not
		// start another search.
		if(totalItemCount != mLoadedTotal && firstVisibleItem + visibleItemCount >= totalItemCount - mLoadThreshold)
		{
			mLoadedTotal = totalItemCount;
			searchWatchlistProducts(mSortBy, mSortDirection);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// not implemented
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter holds FavoriteProduct items; details open by the wrapped product's id.
		FavoriteProduct chosenProduct = (FavoriteProduct) _view.getAdapter().getItem(position);
		CDApplication.showProductDetailsActivity(_view.getContext(), chosenProduct.Product.Id, WatchlistPresenter.class.getSimpleName());
	}
	
    public void setSortBy(int sortBy)
    {
    	mSortBy = sortBy;
    }
 
	public void setSortDirection(int sortDirection)
	{
		mSortDirection = sortDirection;
	}
	
    public interface IWatchlistView extends IView
	{
    	void setProductAdapter(List<FavoriteProduct> products);
    	
    	void showNoResultsToast();
    	
    	ArrayAdapter<?> getAdapter();
    }
}
