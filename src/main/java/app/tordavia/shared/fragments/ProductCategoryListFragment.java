/*
 * Shows a paged list of product thumbnails for one category, for a search string, or for all
 * products when neither is given. initOnActivityCreated sets up the client, the loading footer and
 * the adapter, then calls searchProducts for the current page. onScroll advances _pageNumber and
 * calls searchProducts again. The response callback either replaces the adapter (page 1) or
 * appends to it (later pages), and it decides whether the footer stays. Both sort paths reset
 * _pageNumber to 1 and query again; an error rolls the page back and retries initialization after
 * reconnection.
 */
package app.tordavia.shared.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.adapters.BrowseListAdapter;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.interfaces.IActionBarOptions;
import app.tordavia.shared.listeners.OfflineOnTouchListener;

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
 * The lint check is silenced because the category and search string come in through constructors,
 * not through an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class ProductCategoryListFragment extends BaseListFragment  implements AbsListView.OnScrollListener, IActionBarOptions{
private static final String LOG_TAG = ProductCategoryListFragment.class.getSimpleName();
private ProductCategory _productCategory = null;
private String _searchString = null;
/**
 * Pages are 1-based, and _pageNumber is the highest page requested so far.
 */
private int _pageNumber = 1;
private int _pageSize = 25;
/**
 * Number of rows before the end of the loaded pages at which the next page is requested.
 */
private int _threshold = 4;

private TextView _pageTitleTxt;
private View _footer;

//Sort by's
private Enumerations.SearchProductsSortByEnum _sortBy = null;
private Enumerations.SortDirectionEnum _sortDirection = null;
/**
 * -1 leaves no row preselected in the sort dialog.
 */
private int _sortDialogSelectedIndex = -1;

private ProductStoreClient _psClient = null;
private BrowseListAdapter _adapter = null;

//Offline
private LinearLayout _offlineLayout;
/**
 * A new listener is created on each request error, so only the latest one is kept.
 */
private OfflineOnTouchListener _retryListener;


/**
 * Refresh is not offered here; initOnActivityCreated also hides the activity's refresh item, and
 * refreshData does nothing.
 */
@Override
public boolean canRefresh() {
	return false;
}

@Override
public void refreshData() {
	
}

/**
 * With neither a category nor a search string, the fragment browses all products under the
 * main_menu_browse title.
 */
public ProductCategoryListFragment() { 
	_productCategory = null;
	_searchString = null;
}

/**
 * Each constructor sets at most one of category or search string, so only one filter mode applies.
 */
public ProductCategoryListFragment(ProductCategory productCategory) {
	super();
	_productCategory = productCategory;
	_searchString = null;
}

public ProductCategoryListFragment(String searchString) {
	super();
	_productCategory = null;
	_searchString = searchString;
}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
	
	_pageTitleTxt = (TextView)rootView.findViewById(R.id.pageTitle);
	_offlineLayout = (LinearLayout)rootView.findViewById(R.id.offlineLayout);

	return rootView;
}

@Override
public void onActivityCreated (Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	
	// Standard navigation clears any tab or list navigation that another screen set on the shared
	// action bar.
	ActionBar actionBar = getActivity().getActionBar();
	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	actionBar.setDisplayShowTitleEnabled(true);


    initOnActivityCreated();

 }
 
/**
 * Also called after a successful reconnection, so each step guards against running twice: the
 * client and adapter are created only once, and the old footer is removed before a new one is
 * added.
 */
public void initOnActivityCreated(){
    if (_psClient == null) _psClient = new ProductStoreClient(getActivity());
    
    //Inflate footer
    if (_footer != null) getListView().removeFooterView(_footer);
    _footer = getActivity().getLayoutInflater().inflate(R.layout.list_infinite_loading, null);
    getListView().addFooterView(_footer);
    // The footer is kept hidden until a response shows there are more pages.
    _footer.setVisibility(View.INVISIBLE);
    
    //Only create the adapter if there is none yet
    if (_adapter == null) {
            //Create custom adapter based on product thumbnail
            _adapter = new BrowseListAdapter(getActivity(), new ArrayList<ProductThumbnail>());
            setListAdapter(_adapter);
    }
    
    //Update page title based on whether user defined a search string,
    //or a specific category.
    if (_productCategory != null) {
		_pageTitleTxt.setText(_productCategory.Name);
		showProgressDialog(getActivity(),getString(R.string.refreshing), getString(R.string.refreshing), false, null ,true);
		searchProducts();
    }   
    else if (_searchString != null) {
            showProgressDialog(getActivity(),getString(R.string.refreshing), getString(R.string.refreshing), false, null ,true);
            searchProducts();
    
    }
    else {
            _pageTitleTxt.setText(getString(R.string.main_menu_browse));
            showProgressDialog(getActivity(),getString(R.string.refreshing), getString(R.string.refreshing), false, null ,true);
            searchProducts();
    }
         
    // The host must be a HomeActivity; invalidating the menu makes it rebuild without the refresh
    // item.
    HomeActivity activity = ((HomeActivity)getActivity());
    activity.setRefreshVisible(false);
    activity.invalidateOptionsMenu();
    //Attach scroll listener
    getListView().setOnScrollListener(this);
}

/**
 * The sort option is shown only while this fragment is resumed, and it is hidden again in onPause.
 */
@Override
public void onResume()
	{
		super.onResume();
		((HomeActivity)getActivity()).setSortVisibility(true, true);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		((HomeActivity)getActivity()).setSortVisibility(false, true);
	}

/**
 * Requests the current page of products for the category or search string and fills the list
 */
private void searchProducts(){
	
	try{
		SearchProducts.Request req = SearchProducts.createEmptyRequest();

		// If both filters are set, both go into the request; if neither is set, the request is
		// unfiltered.
		if (_productCategory != null)
		{
			req.Categories = new ArrayList<Integer>();
			req.Categories.add(_productCategory.Id);
		} 
		if (_searchString != null)
		{
			req.SearchString = _searchString;
			_pageTitleTxt.setText(getString(R.string.searching) + " " + _searchString);

		}
		req.PageNumber = _pageNumber;
		req.PageSize = _pageSize;
		// Sorting is sent only when both a field and a direction have been chosen; otherwise the
		// server's default order applies.
		if (_sortBy != null && _sortDirection != null){
			req.SortBy = _sortBy.getValue();
			req.SortDirection = _sortDirection.getValue();
		}
		if (_pageNumber > 1)
			Toast.makeText(getActivity (), getString(R.string.loading_more),  Toast.LENGTH_SHORT).show();

		// The callbacks read _pageNumber when the response arrives, not when the request was sent.
		JsonClientDelegate<SearchProducts.Response> delegate = new JsonClientDelegate<SearchProducts.Response>(getContext()){
			@Override
			public void OnRequestSuccessful(SearchProducts.Response res) {
				try{
					super.OnRequestSuccessful(res);
					
					CDLog.getLogger().log(Level.FINE, "Sucessfully searched products.");
					_offlineLayout.setVisibility(View.GONE);
					// Page 1 swaps in a fresh adapter built on the returned list, which drops rows
					// from any earlier sort or page. Later pages are appended to the existing
					// adapter.
					if (_pageNumber == 1)
					{
						if (res.Products != null && res.Products.size() > 0){
							if (_searchString != null)
								_pageTitleTxt.setText(getString(R.string.searchResults) + " " + _searchString);
							_adapter = new BrowseListAdapter(getActivity(), res.Products);
						}
						else{
							if (_searchString != null)
								_pageTitleTxt.setText(getString(R.string.no_items) + " " + _searchString);
							_adapter = new BrowseListAdapter(getActivity(), new ArrayList<ProductThumbnail>());
						}
						setListAdapter(_adapter);
						
					}
					else{
						_adapter.addAll(res.Products);
						//Refresh the list
						_adapter.notifyDataSetChanged();
					}
					// When the page just loaded is the last one, the footer is removed. For
					// example, with PageCount 3 this happens when page 3 arrives; otherwise the
					// footer shows that more rows are loading.
					if (res.PageCount == _pageNumber)
						getListView().removeFooterView(_footer);
					else
						_footer.setVisibility(View.VISIBLE);
					
					dismissDialog();
					
					
				}catch(Exception ex){
					CDLog.getLogger().log(Level.SEVERE, "Failed to process SearchProducts response: ", ex );
				}
			}
			
			@Override
			public void OnRequestError(WebServiceException e){
				try{
					super.OnRequestError(e);
					CDLog.getLogger().log(Level.WARNING, "Failed to search products.  Error occured: " + e.toString());
					dismissDialog();
					showErrorDialog(getActivity(), e, _offlineLayout);
					
					// A successful reconnection reruns the whole setup, which shows the progress
					// dialog again and requests the current page.
					ReconnectionDelegate reconnectionDelegate = new ReconnectionDelegate(){
						@Override
						public void onReconnection(boolean successful) {
							if(successful){
								initOnActivityCreated();
							}
						}
					};
					
					_retryListener = new OfflineOnTouchListener(reconnectionDelegate, _offlineLayout);
					
					
					// Rolling back means the next scroll requests the failed page again. For
					// example, a failed page 3 sets the counter to 2, and onScroll then raises it
					// back to 3.
					if (_pageNumber > 1) _pageNumber--;
					
					
				}catch(Exception ex){
					CDLog.getLogger().log(Level.SEVERE, "Failed to process SearchProducts error response: ", ex );
				}
			}
			
		};
		
		// The call is asynchronous; results arrive only through the delegate.
		CDWebServiceClient.getInstance(getContext()).SearchProducts(req, delegate);
	}catch(Exception ex){
		CDLog.getLogger().log(Level.SEVERE, "Failed to load player configuration data.  Error occured: " , ex);
		dismissDialog();
		showErrorDialog(getActivity(), ex, null);
	}
}



@Override
public void onDestroy(){
	super.onDestroy();
}

@Override
public void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);
	// Positions past the product count belong to the footer row, so those clicks are ignored.
	if (position >= _adapter.getProducts().size()) return;

	CDApplication.showProductDetailsActivity(getActivity(), _adapter.getProducts().get(position).Id, ProductCategoryListFragment.class.getSimpleName());
	
}

@Override
public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	//Load the next page once the first visible item comes within
	//the threshold of the end of the pages loaded so far
	if (firstVisibleItem > (_pageNumber * _pageSize) - _threshold)
	{
		_pageNumber++;
		searchProducts();
	}
}

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {}



public void sortList(){
	AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
	builderSingle.setTitle(getString(R.string.sortby));
	
	// Indices below 2 sort by name and the rest by peer rating; even indices sort ascending and
	// odd ones descending. If OK is pressed while the index is still -1, the result is NAME, and
	// because -1 % 2 is -1 in Java, the direction is DESCENDING.
	builderSingle.setSingleChoiceItems(R.array.sortListItems,_sortDialogSelectedIndex, new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			//The selection is only applied once the "OK" button
			//has been clicked
			 _sortDialogSelectedIndex = which;
		}
		
	});
	
	     builderSingle.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	

  	      @Override
  	      public void onClick(DialogInterface dialog, int which) {
  	    	  
  	    	  Enumerations.SearchProductsSortByEnum oldSortBy = _sortBy;
  	    	  Enumerations.SortDirectionEnum oldSortDir  = _sortDirection;

  	    	  //Retrieve the sort by
  	    	  if (_sortDialogSelectedIndex < 2) _sortBy = Enumerations.SearchProductsSortByEnum.NAME;
  	    	  else _sortBy = Enumerations.SearchProductsSortByEnum.PEER_RATING;
  	    	  //Retrieve the sort direction
  	    	  if (_sortDialogSelectedIndex % 2 == 0) _sortDirection = Enumerations.SortDirectionEnum.ASCENDING;
  	    	  else _sortDirection = Enumerations.SortDirectionEnum.DESCENDING;
  	    	  
  	    		// The list reloads from page 1 on the first sort, or when the field or the
  	    		// direction changed; choosing the same sort again does nothing.
  	    		if (oldSortBy == null || oldSortDir == null ||
  	    			oldSortBy != _sortBy || oldSortDir != _sortDirection){
  	    			//Reload the list from the first page with the new sort
  	    			_pageNumber = 1;
  	    			_adapter.clear();
  	  	    		searchProducts();
  	    		}
  	      }
  	    });
	     
	     AlertDialog alertDialog = builderSingle.create();
	     alertDialog.show();
	
}

@Override
public boolean canSort() {
	return true;
}

@Override
public boolean hidePurchaseSort() {
	return true;
}
@Override
public void sortData(EntitlementRequestHelper.EntitlementSortType sortType){
	// Any sort type other than the two name types keeps the previous sort fields but still reloads
	// page 1. The page 1 response replaces the adapter, so no clear is needed here.
	_pageNumber = 1;
	
	showProgressDialog(getActivity(),getString(R.string.refreshing), getString(R.string.refreshing), false, null ,true);
	
	if (sortType.ordinal() == EntitlementRequestHelper.EntitlementSortType.SortByNameAscending.ordinal()){
		_sortBy = Enumerations.SearchProductsSortByEnum.NAME;
		_sortDirection = Enumerations.SortDirectionEnum.ASCENDING;
	}
	else if (sortType.ordinal() == EntitlementRequestHelper.EntitlementSortType.SortByNameDescending.ordinal()){
		_sortBy = Enumerations.SearchProductsSortByEnum.NAME;
		_sortDirection = Enumerations.SortDirectionEnum.DESCENDING;
	}
	
	searchProducts();
}


}
