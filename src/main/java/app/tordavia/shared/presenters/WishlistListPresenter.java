/*
 * Loads the user's wishlists when the screen is created and hands them to the view, and
 * reloadWishlistData can be called again to refresh. The view's processing indicator is shown for
 * the request. It is hidden again on success, on an unknown error and on a network error.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IView;

import java.util.List;

import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.SearchWishlists;
import sdk.tordavia.webservice.models.Wishlist;
import sdk.tordavia.webservice.util.WebServiceException;

public class WishlistListPresenter extends BasePresenter<WishlistListPresenter.IWishlistList>
{
	public WishlistListPresenter(IWishlistList view)
	{
		super(view);
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		// The screen title comes from the wishlists string resource before the first load starts.
		String wishlists = _view.getContext().getString(R.string.wishlists);
        _view.setNavigationMode(wishlists);
        reloadWishlistData();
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

	public void reloadWishlistData()
	{
		_view.showProcessing(true);
		SearchWishlists.Request request = SearchWishlists.createEmptyRequest();
		PresenterJsonClientDelegate<SearchWishlists.Response> delegate = new PresenterJsonClientDelegate<SearchWishlists.Response>(_view)
		{
			@Override
			public void handleUnknownError(WebServiceException error)
			{
				_view.showProcessing(false);
			}

			@Override
			protected void handleNetworkConnectionError(WebServiceException sdkException)
			{
				_view.showProcessing(false);
				super.handleNetworkConnectionError(sdkException);
			}

			@Override
			protected void handleSuccessfulResponse(SearchWishlists.Response response)
			{
				// The list from the response goes to the view as it is, with no filtering or
				// sorting here.
				_view.showProcessing(false);
				_view.updateUI(response.Wishlists);
			}
		};
		
		CDWebServiceClient.getInstance(_view.getContext()).SearchWishlists(request, delegate);
	}
	
	public interface IWishlistList extends IView 
	{
		void updateUI(List<Wishlist> wishlists);

		void collapseHeader();
		
		void setNavigationMode(String title);
	}
}
