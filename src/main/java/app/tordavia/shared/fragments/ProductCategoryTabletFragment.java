/*
 * Shows a paged grid of product thumbnails for either one category or one search string, fetched
 * from the web service. onActivityCreated sets up the store client and adapter and requests page
 * one. onScroll then advances _pageNumber and requests the next page as the visible end nears the
 * loaded count. The success callback replaces the adapter on page one and appends on later pages.
 * Both the sort dialog and the host's sortData reset to page one and search again, and the
 * lifecycle methods cast the host activity to HomeActivity.
 */
package app.tordavia.shared.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.interfaces.IActionBarOptions;

import com.cd.sdk.lib.models.ProductCategory;

import java.util.ArrayList;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.db.message.EntitlementRequestHelper;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.SearchProducts;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * The category and search-string constructors store their argument only in fields, so an instance
 * recreated through the no-argument constructor has neither set.
 */
@SuppressLint("ValidFragment")
public class ProductCategoryTabletFragment extends BaseFragment implements AbsListView.OnScrollListener, IActionBarOptions {
	private static final String LOG_TAG = ProductCategoryTabletFragment.class.getSimpleName();
	private GridView _grid;
	private TextView _pageTitleTxt;
	private LinearLayout _offlineLayout;
	
	/**
	 * At most one of these two is set by a constructor; with both null the request carries no
	 * category and no search string.
	 */
	private ProductCategory _productCategory = null;
	private String _searchString = null;
	
	/**
	 * One-based page last requested; failed requests roll it back in OnRequestError.
	 */
	private int _pageNumber = 1;
	private int _pageSize = 25;
	/**
	 * With a page size of 25 and a threshold of 4, page one triggers the next request once the
	 * visible end passes item 21.
	 */
	private int _threshold = 4;
	private Enumerations.SearchProductsSortByEnum _sortBy = null;
	private Enumerations.SortDirectionEnum _sortDirection = null;
	/**
	 * Starts at -1 so the sort dialog opens with no item checked.
	 */
	private int _sortDialogSelectedIndex = -1;
	private ProductStoreClient _psClient = null;
	private ProductCategoryTabletArrayAdapter _adapter = null;

	public ProductCategoryTabletFragment() {
		this._productCategory = null;
	}
	public ProductCategoryTabletFragment(ProductCategory category) {
		this._productCategory = category;
	}
	public ProductCategoryTabletFragment(String searchString){
		this._searchString = searchString;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product_category, container, false);

		_pageTitleTxt = (TextView) rootView.findViewById(R.id.pageTitle);
		_grid = (GridView) rootView.findViewById(R.id.gridview);
		_offlineLayout = (LinearLayout) rootView.findViewById(R.id.offline);
		_grid.setOnScrollListener(this);

		_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the current adapter's list, which page one replaces, so the
				// click must read _adapter rather than a captured reference.
				CDApplication.showProductDetailsActivity(getActivity(), 
						_adapter.getProducts().get(position).Id, getTrackingScreen());
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		final ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// Kept across view recreation, because these fields live on the fragment instance rather
		// than the view.
		if (_psClient == null) {
			_psClient = new ProductStoreClient(getActivity());
		}

		if (_adapter == null) {
			_adapter = new ProductCategoryTabletArrayAdapter(getActivity(), new ArrayList<ProductThumbnail>());
		}

		_grid.setAdapter(_adapter);

		if (_productCategory != null){
			_pageTitleTxt.setText(_productCategory.Name);
		}
		else if (_searchString != null) {
			_pageTitleTxt.setText(this.getString(R.string.searchResults));
		}

		searchProducts();
		
		// Assumes the host is a HomeActivity; any other host throws ClassCastException here and in
		// onResume and onPause.
		HomeActivity activity = (HomeActivity)this.getActivity();
		activity.setRefreshVisible(false);
		activity.invalidateOptionsMenu();
	}
	
	/**
	 * Shows the host's sort control while this fragment is resumed, and onPause hides it again.
	 */
	@Override
	public void onResume(){
		super.onResume();
		((HomeActivity) this.getActivity()).setSortVisibility(true, true);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		((HomeActivity) this.getActivity()).setSortVisibility(false, true);
	}
	
	public void sortList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(this.getString(R.string.sortby));
		// A tap only records the index; nothing changes until OK is pressed.
		builder.setSingleChoiceItems(R.array.sortListItems, _sortDialogSelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_sortDialogSelectedIndex = which;
			}
		});

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				Enumerations.SearchProductsSortByEnum currentSortBy = _sortBy;
				Enumerations.SortDirectionEnum currentSortDirection = _sortDirection;

				// Indexes map in pairs: 0 is name ascending, 1 name descending, 2 rating ascending
				// and 3 rating descending; for example, 3 is not below 2 and is odd, so it gives
				// PEER_RATING with DESCENDING.
				if (_sortDialogSelectedIndex < 2) {
					_sortBy = Enumerations.SearchProductsSortByEnum.NAME;				
				} else {
					_sortBy = Enumerations.SearchProductsSortByEnum.PEER_RATING;
				}

				if (_sortDialogSelectedIndex % 2 == 0) {
					_sortDirection = Enumerations.SortDirectionEnum.ASCENDING;
				} else {
					_sortDirection = Enumerations.SortDirectionEnum.DESCENDING;
				}

				// Skips the reload when the choice matches the sort already applied; the first
				// choice always reloads because both fields start null.
				if (currentSortBy != null && currentSortDirection != null) {
					if (currentSortBy == _sortBy && currentSortDirection == _sortDirection) {
						return;
					}
				}

				// Resetting to page one makes the success callback build a fresh adapter instead
				// of appending.
				_pageNumber = 1;
				_adapter.clear();
				searchProducts();
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	private void searchProducts() {
		try{
			CDWebServiceClient client = CDWebServiceClient.getInstance(getContext());
			SearchProducts.Request request = SearchProducts.createEmptyRequest();
			if (this._productCategory != null) {
				request.Categories = new ArrayList<>();
				request.Categories.add(this._productCategory.Id);
			}

			if (_searchString != null){
				// The title shows a searching message until the response rewrites it.
				this._pageTitleTxt.setText(this.getString(R.string.searching) + " " + _searchString);
				request.SearchString = _searchString;
			}
			
			request.PageNumber = this._pageNumber;
			request.PageSize = this._pageSize;

			// Sort parameters are sent only after a sort has been chosen, so the server's default
			// order applies until then.
			if (this._sortBy != null && this._sortDirection != null) {
				request.SortBy = this._sortBy.getValue();
				request.SortDirection = this._sortDirection.getValue();
			}

			if (_pageNumber > 1) {
				Toast.makeText(this.getActivity(), this.getString(R.string.loading_more), Toast.LENGTH_SHORT).show();
			}
			
			JsonClientDelegate<SearchProducts.Response> delegate = new JsonClientDelegate<SearchProducts.Response>(getContext()) {
				@Override
				public void OnRequestSuccessful(SearchProducts.Response response){
					try{
						super.OnRequestSuccessful(response);
						CDLog.getLogger().log(Level.FINE, "Sucessfully searched products.");

						if ((response.Products == null || response.Products.size() == 0) && _searchString!= null) {
							_pageTitleTxt.setText(getString(R.string.no_items) + " " + _searchString);
						}

						// A null list becomes empty so the adapter constructor and addAll always
						// get a list.
						if (response.Products == null) {
							response.Products = new ArrayList<ProductThumbnail>();
						}

						// Page one swaps in a new adapter over the response list, while later
						// pages append to the existing one.
						if (_pageNumber == 1) {
							if (_searchString != null){
								_pageTitleTxt.setText(getString(R.string.searchResults) + " " + _searchString);
							}

							_adapter = new ProductCategoryTabletArrayAdapter(getActivity(), response.Products);
							_grid.setAdapter(_adapter);
						} else {
							_adapter.addAll(response.Products);
						}

						_adapter.notifyDataSetChanged();

						// Closes the progress dialog that sortData opens.
						dismissDialog();

					} catch (Exception e){
						CDLog.getLogger().log(Level.SEVERE, "Failed to process SearchProducts response: ", e);
					}

				}

				@Override
				public void OnRequestError(WebServiceException error){
					try {
						super.OnRequestError(error);
						CDLog.getLogger().log(Level.WARNING, "Failed to search products.  Error occured: " + error.toString());
						dismissDialog();
						showErrorDialog(getActivity(), error,
								_offlineLayout);
						// Rolling back lets the next scroll past the threshold ask for the failed
						// page again; for example, a failed page 3 drops _pageNumber to 2, and the
						// next crossing requests 3.
						if (_pageNumber > 1) {
							_pageNumber--;
						}
					} catch (Exception e) {
						CDLog.getLogger().log(Level.SEVERE, "Failed to process SearchProducts error response: ", e);						
					}
				}
				
			};

			client.SearchProducts(request, delegate);

		}catch(Exception e){
			// Covers building and sending the request only, since the callbacks catch their own
			// exceptions.
			CDLog.getLogger().log(Level.SEVERE, "Failed to load player configuration data.  Error occured: ", e);
			this.dismissDialog();
			showErrorDialog(this.getContext(),
					this.getString(R.string.dialog_error_unexpected_header),
					this.getString(R.string.dialog_error_unexpected));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Incrementing at once moves the threshold a full page ahead. For example, on page 1, 20 +
		// 6 = 26 exceeds 21 and requests page 2. Further scroll events then fire again only after
		// passing 46.
		if ((firstVisibleItem + visibleItemCount) > (_pageNumber * _pageSize) - _threshold) {
			_pageNumber = _pageNumber + 1;

			this.searchProducts();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Refresh is disabled for this screen, so refreshData has nothing to do.
	 */
	@Override
	public boolean canRefresh(){
		return false;
	}

	@Override
	public void refreshData(){

	}

	@Override
	public boolean canSort() {
		return true;
	}

	/**
	 * Sorting is offered, but the purchase-based sort option is hidden for this grid.
	 */
	@Override
	public boolean hidePurchaseSort() {
		return true;
	}

	/**
	 * Only the two name sorts change the sort fields; any other type keeps the previous sort but
	 * still reloads page one behind a progress dialog.
	 */
	@Override
	public void sortData(EntitlementRequestHelper.EntitlementSortType type) {
		this.showProgressDialog(this.getActivity(), this.getString(R.string.refreshing),
				this.getString(R.string.refreshing), false, null, true);

		// Types are matched by ordinal, so the branches follow the enum's declaration order.
		if (type.ordinal() == EntitlementRequestHelper.EntitlementSortType.SortByNameAscending.ordinal()) {
			this._sortBy = Enumerations.SearchProductsSortByEnum.NAME;
			this._sortDirection = Enumerations.SortDirectionEnum.ASCENDING;
		} else if (type.ordinal() == EntitlementRequestHelper.EntitlementSortType.SortByNameDescending.ordinal()) {
			this._sortBy = Enumerations.SearchProductsSortByEnum.NAME;
			this._sortDirection = Enumerations.SortDirectionEnum.DESCENDING;
		}

		// The adapter is not cleared here; page one's success replaces it with the new results.
		this._pageNumber = 1;
		this.searchProducts();
	}
}
