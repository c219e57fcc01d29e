/*
 * Lists the products of one wishlist page by page and removes single products from it. loadResults
 * asks the service for the page in the inherited mCurrentPage, newest first and excluding removed
 * entries. It keeps the returned WishlistProduct wrappers in wishlistProducts so a later removal
 * can map a shown ProductThumbnail back to its wishlist entry id. itemShouldBeRemoved sends that
 * id for removal and, on success, reloads from page 1 and tells the browse fragment which product
 * was removed.
 */
package app.tordavia.shared.presenters;

import app.tordavia.shared.fragments.WishlistBrowseFragment;
import app.tordavia.shared.interfaces.IOverflowMenuDelegate;
import app.tordavia.shared.settings.MenuCategoryHelper;

import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.SearchWishlistProducts;
import sdk.tordavia.webservice.message.UpdateWishlistProducts;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.models.WishlistProduct;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

public class WishlistContentPresenter extends BrowseListPresenter implements IOverflowMenuDelegate
{	
	/**
	 * Set through setWishlistId and used only by loadResults; removal reads the id from the browse
	 * fragment instead.
	 */
	private int wishlistId;
	private List<WishlistProduct> wishlistProducts = null;
	
	public WishlistContentPresenter(BrowseListPresenter.IFilterProductsBrowseView view, MenuCategoryHelper helper)
	{
		super(view, helper);
	}
	
	public final void setWishlistId(int id)
	{
		wishlistId = id;
	}
	
	@Override
	public void loadResults()
	{
		// show loading text
		if (mCurrentPage == 1)
		{
			_view.showProcessing(true);
		}
		
		SearchWishlistProducts.Request request = SearchWishlistProducts.createEmptyRequest();
		request.WishlistId = wishlistId;
		request.IncludeRemoved = false;
		request.PageNumber = mCurrentPage;
		// Captured so that a response can be matched to the page it was requested for.
		final int requestPage = mCurrentPage;
		request.SortBy = Enumerations.SearchWishlistProductsSortByEnum.CREATED.getValue();
		request.SortDirection = Enumerations.SortDirectionEnum.DESCENDING.getValue();
		
		PresenterJsonClientDelegate<SearchWishlistProducts.Response> delegate = new PresenterJsonClientDelegate<SearchWishlistProducts.Response>(_view)
		{
			@Override
			public void handleSuccessfulResponse(SearchWishlistProducts.Response response)
			{
				// Drops a response that arrives after mCurrentPage has moved on, for example a
				// page 3 reply that comes back after reloadWishlist reset to page 1.
				if (requestPage != mCurrentPage)
				{
					return;
				}

				List<ProductThumbnail> products = null;
				
				// fill product list from response
				if (response.WishlistProducts != null)
				{
					products = new ArrayList<ProductThumbnail>();
				
					for (WishlistProduct wishlistItem : response.WishlistProducts)
					{
						products.add(wishlistItem.Product);
					}
				}
				
				if (_view != null)
				{
					if (mCurrentPage == 1)
					{
						// Page 1 replaces the kept wrappers and later pages are appended below, so
						// their order matches the products shown.
						wishlistProducts = response.WishlistProducts;
						_view.showInitialResults(products, response.PageCount > 1);
					}
					else
					{
						if (wishlistProducts != null && response.WishlistProducts != null && response.WishlistProducts.size() > 0)
						{
							wishlistProducts.addAll(response.WishlistProducts);
						}
						
						// More pages remain while the current page is below PageCount: page 2 of 3
						// gives true, and page 3 of 3 gives false.
						_view.showAdditionalResults(products, mCurrentPage < response.PageCount);
					}
					
					_view.showProcessing(false);
				}
			}
		};
		
		CDWebServiceClient.getInstance(_view.getContext()).SearchWishlistProducts(request, delegate);
	}
	
	private Integer getWishlistIdForProductFromList(ProductThumbnail product, List<WishlistProduct> wishlistItems)
	{
		Integer wishlistIdForProduct = null;
		
		if (product != null && wishlistItems != null)
		{
			for (WishlistProduct wishlistItem : wishlistItems)
			{
				// Compares references, which matches because each shown ProductThumbnail is the
				// same object taken from these wrappers in loadResults. With several matches the
				// last one wins, and no match gives null.
				if (wishlistItem.Product == product)
				{
					wishlistIdForProduct = wishlistItem.Id;
				}
			}
		}
		
		return wishlistIdForProduct;
	}

	@Override
	public void itemShouldBeRemoved(final ProductThumbnail product)
	{
		if (_view instanceof WishlistBrowseFragment)
		{
			final WishlistBrowseFragment browseFragment = (WishlistBrowseFragment)_view;
			int wishlistId = browseFragment.getWishlistId();
			
			// With a wishlist id of 0, no request is sent and the processing indicator is not
			// shown.
			if (wishlistId != 0)
			{
				// remove the product
				_view.showProcessing(true);
				
				UpdateWishlistProducts.Request request = UpdateWishlistProducts.createEmptyRequest();
				request.WishlistId = wishlistId;
				request.WishlistProductsToRemove = new ArrayList<Integer>();
				request.WishlistProductsToRemove.add(getWishlistIdForProductFromList(product, wishlistProducts));
				
				PresenterJsonClientDelegate<UpdateWishlistProducts.Response> delegate = new PresenterJsonClientDelegate<UpdateWishlistProducts.Response>(_view)
				{
					@Override
					public void handleSuccessfulResponse(UpdateWishlistProducts.Response response)
					{
						// Reloading resets to page 1, which also replaces wishlistProducts with
						// the server's current list.
						reloadWishlist();
						browseFragment.onWishlistItemRemoved(true, product.Name);
					}
					
					@Override
					public void handleUnknownError(WebServiceException error)
					{
						_view.showProcessing(false);
						browseFragment.onWishlistItemRemoved(false, product.Name);
					}
				};

				CDWebServiceClient.getInstance(_view.getContext()).UpdateWishlistProducts(request, delegate);
			}
		}
	}

	private void reloadWishlist()
	{
		mCurrentPage = 1;
		this.loadResults();
	}
	
	public static interface IWishlistContent
	{
		void onWishlistItemRemoved(boolean removedProduct, String productName);
	}
}
