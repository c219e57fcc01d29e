/*
 * Shows the products of one category, or of one search string, in a grid with a page title. The
 * grid pages through a scroll listener, supports sorting in the host's action bar, and opens
 * product details when an item is tapped. A presenter created in onActivityCreated from either the
 * search string or the category pushes pages through setGridAdapter and the title through
 * updatePageTitle. That same presenter also listens to grid scrolling. While this fragment is
 * resumed, the host HomeActivity shows its sort control, and sortData asks the presenter to
 * re-sort behind a progress dialog.
 */
package app.tordavia.shared.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.adapters.BrowseListAdapter;
import app.tordavia.shared.interfaces.IActionBarOptions;
import app.tordavia.shared.presenters.BrowseProductsFragmentPresenter;

import com.cd.sdk.lib.models.ProductCategory;

import java.util.List;

import sdk.tordavia.db.message.EntitlementRequestHelper;
import sdk.tordavia.webservice.models.ProductThumbnail;

public class BrowseProductsGridFragment extends BaseFragment implements
		BrowseProductsFragmentPresenter.IProductsListView, IActionBarOptions
{

	BrowseProductsFragmentPresenter _presenter;
	private ProductCategory _productCategory;
	private String _searchString;
	private GridView _grid;
	private TextView _pageTitleTxt;
	private BrowseListAdapter _adapter;
	public static final String FRAG_TAG = "browseProdFragment";
	private static final String LOG_TAG = BrowseProductsGridFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = null;

		// With no container no view is built, and _grid and _pageTitleTxt stay null.
		if (container == null)
		{
			return null;
		}
		else
		{
			rootView = inflater.inflate(R.layout.fragment_browse_product_list,
					container, false);
			_grid = (GridView) rootView.findViewById(R.id.gridview);
			_pageTitleTxt=(TextView) rootView.findViewById(R.id.pageTitle);
			view = rootView;
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// A search string takes precedence over the category, so one of the two must be set before
		// the activity is created.
		if (this.getSearchString() != null)
		{
			_presenter = new BrowseProductsFragmentPresenter(
					this.getSearchString(), this);
		}
		else
		{
			_presenter = new BrowseProductsFragmentPresenter(this
					.getProductCategory(), this);
		}
		_presenter.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The host must be a HomeActivity, or the cast throws ClassCastException. onPause hides
		// the sort control again.
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.setSortVisibility(true, true);
	}


	@Override
	public void onPause()
	{
		super.onPause();
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.setSortVisibility(false, true);

	}

	public ProductCategory getProductCategory()
	{
		return _productCategory;
	}

	public void setProductCategory(ProductCategory productCategory)
	{
		this._productCategory = productCategory;
	}

	public String getSearchString()
	{
		return _searchString;
	}

	public void setSearchString(String searchString)
	{
		this._searchString = searchString;
	}

	@Override
	public void showProductList(ProductCategory prodCat)
	{

	}

	@Override
	public void updatePageTitle(String title)
	{
		_pageTitleTxt.setText(title);
	}

	@Override
	public String getStringFromResource(int resId)
	{
		return getString(resId);
	}

	@Override
	public void setGridAdapter(List<ProductThumbnail> prodList)
	{
		// The first page creates the adapter and wires the listeners; later pages are appended to
		// the same adapter.
		if (_adapter == null)
		{
			_adapter = new BrowseListAdapter(getActivity(), prodList);
			_grid.setAdapter(_adapter);
			setGridScrollListener();
			setOnTouchListener();
		}
		else
		{
			_adapter.addAll(prodList);
		}
		_adapter.notifyDataSetChanged();
	}

	public void setGridScrollListener()
	{
		// The presenter itself receives scroll events, so it must already exist when the first
		// page arrives.
		_grid.setOnScrollListener(_presenter);
	}

	public void setOnTouchListener()
	{
		_grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id)
			{
				ProductThumbnail currentProduct = _adapter
						.getItem(pos);
				// Only the product's Id is passed on, with no fallback to any other identifier.
				CDApplication.showProductDetailsActivity(getActivity(), currentProduct.Id, getTrackingScreen());
			}
		});
	}
	@Override
	public boolean canRefresh ( ){
		return false;
	}
	@Override
	public void refreshData(){

	}

	@Override
	public boolean canSort(){
		return true;
	}
	@Override
	public boolean hidePurchaseSort(){
		// Tells the host to leave the purchase option out of this fragment's sort choices.
		return true;
	}


	@Override
	public void sortData( EntitlementRequestHelper.EntitlementSortType type){
		// Before the first page there is no adapter, so the call does nothing and no progress
		// dialog is shown.
		if(_presenter != null && _adapter != null){
			showProgressDialog(getActivity(), getString(R.string.refreshing), getString(R.string.refreshing), false, null, true);
			_presenter.sortBrowseProducts(type);
		}
	}

	@Override
	public void cleanupList(){
		if(_adapter != null){
			// The adapter is emptied but kept, so the next setGridAdapter call appends to it
			// instead of creating a new one.
			_adapter.clear();
		}
	}
}
