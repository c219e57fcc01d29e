/*
 * Shows one level of a product category tree as a list and moves into deeper levels through
 * fragment transactions. A presenter built in onActivityCreated from the categories and title set
 * beforehand calls back through the view methods. These callbacks fill the list, show the title,
 * set up the back button, and open either a product grid or a deeper category list. Each deeper
 * list records the back-stack id of its own commit and the id of the list that opened it, so its
 * back button can pop straight to that parent level.
 */
package app.tordavia.shared.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.presenters.BrowseCategoriesFragmentPresenter;

import com.cd.sdk.lib.models.ProductCategory;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class BrowseCategoriesListFragment extends BaseListFragment implements BrowseCategoriesFragmentPresenter.IBrowseCategoriesView {

	private List<ProductCategory> _categories;
	/**
	 * Back-stack id returned by the commit that showed this list; it stays 0 for a list that was
	 * never shown through loadUpdatedCategoriesList or loadProductCategoriesAndProductList.
	 */
	private int _transactionId;
	/**
	 * Back-stack id of the list that opened this one; popCategoriesListFragment pops back to it.
	 */
	private int _parentTransactionId;
	private String _title;
	/**
	 * Label for the back button; when it is null, setupPreviousCategory leaves the button
	 * untouched.
	 */
	private String _backCategory;
	private TextView _catTitleTextView;
	private Button _browseBackContainer;
	public static final String FRAG_TAG = "browseCatFragment";
	private static final String LOG_TAG = BrowseCategoriesListFragment.class.getSimpleName();

	BrowseCategoriesFragmentPresenter _presenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = null;

		// With no container the fragment has no UI, and _catTitleTextView and _browseBackContainer
		// stay null.
		if(container == null) {
			return null;
		}else {
			RootView = inflater.inflate(R.layout.fragment_category_list, container, false);
			_catTitleTextView = (TextView) RootView.findViewById(R.id.pageTitle);
			_browseBackContainer = (Button) RootView.findViewById(R.id.browseBackContainer);
			view = RootView;
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setCategories and setTitle must run before this point, or the presenter is built with
		// null values.
		_presenter = new BrowseCategoriesFragmentPresenter(this.getCategories(), this.getTitle(), this);
		_presenter.onCreate(savedInstanceState);
	}
	
	public List<ProductCategory> getCategories() {
		return _categories;
	}

	public void setCategories(List<ProductCategory> categories) {
		this._categories = categories;
	}

	@Override
	public void showProductList(ProductCategory prodCat) {
		try {
			BrowseProductsGridFragment frag = new BrowseProductsGridFragment();
			frag.setProductCategory(prodCat);

			// Replaces only the product pane, so the category list stays beside the grid, and Back
			// returns to the previous product pane.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.browse_product_list, frag);
			ft.addToBackStack(BrowseProductsGridFragment.FRAG_TAG);
			ft.commit();
		} catch (Exception e) {
			CDLog.getLogger().log(Level.SEVERE, "Failed to load the Product list...:", e);
		}
	}

	@Override
	public void showProductListOnPhone(ProductCategory prodCat) {
		try {
			BrowseProductsGridFragment frag = new BrowseProductsGridFragment();
			frag.setProductCategory(prodCat);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Unlike showProductList, this replaces the category list container itself, so the
			// grid takes the list's place.
			ft.replace(R.id.browse_categories_list, frag);
			ft.addToBackStack(BrowseProductsGridFragment.FRAG_TAG);
			ft.commit();
		} catch (Exception e) {
			CDLog.getLogger().log(Level.SEVERE, "Failed to load the Product list on Phone...:", e);
		}
	}

	@Override
	public void loadProductCategoriesAndProductList(ProductCategory prodCat, String title, String backCat) {
		try {
			List<ProductCategory> childrenCategories = prodCat.ChildCategories;
			// The first child category is preloaded into the grid. A null or empty ChildCategories
			// throws here, the catch below logs it, and nothing is committed.
			ProductCategory productCategory = prodCat.ChildCategories.get(0);
			BrowseCategoriesListFragment frag = (BrowseCategoriesListFragment)getActivity().getFragmentManager().findFragmentByTag(BrowseCategoriesListFragment.FRAG_TAG);

			if (frag == null){
				frag = new BrowseCategoriesListFragment();
			}

			frag.setCategories(childrenCategories);
			frag.setTitle(title);
			frag.setBackCategory(backCat);

			/*
			 * Categories list
			 */
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.browse_categories_list, frag);
			ft.addToBackStack(BrowseCategoriesListFragment.FRAG_TAG);

			/* 
			 * Last product list inside the products grid
			 */
			BrowseProductsGridFragment frag2 = (BrowseProductsGridFragment)getActivity().getFragmentManager().findFragmentByTag(BrowseProductsGridFragment.FRAG_TAG);
			if (frag2 == null){
				frag2 = new BrowseProductsGridFragment();
			}

			frag2.setProductCategory(productCategory);
			ft.replace(R.id.browse_product_list, frag2);
			ft.addToBackStack(title);
			
			/* 
			 * Update the unique transactionID for this fragment 
			 */
			int transactionId = ft.commit();
			frag.setTransactionId(transactionId);
			frag.setParentTransactionId(this.getTransactionId());
		} catch (Exception e) {
			CDLog.getLogger().log(Level.SEVERE, "Failed to load the Categories and Product list...:", e);
		}

	}

	@Override
	public void setCategoryListAdapter(List<ProductCategory> categories) {

		// The adapter is built from the _categories field, not from the parameter. A null or empty
		// list leaves the list without an adapter.
		if(_categories == null || _categories.isEmpty())
			return;

		ProductCategoryArrayAdapter adapter = new ProductCategoryArrayAdapter(
				getActivity(), _categories);

		setListAdapter(adapter);
	}

	@Override
	public void loadUpdatedCategoriesList(List<ProductCategory> categories, String title, String backCat) {
		
		// Same bookkeeping as loadProductCategoriesAndProductList, but only the category pane
		// changes and the product grid is left as it is.
		BrowseCategoriesListFragment frag = (BrowseCategoriesListFragment)getActivity().getFragmentManager().findFragmentByTag(BrowseCategoriesListFragment.FRAG_TAG);

		if (frag == null){
			frag = new BrowseCategoriesListFragment();
		}

		frag.setCategories(categories);

		frag.setTitle(title);

		frag.setBackCategory(backCat);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.browse_categories_list, frag);
		ft.addToBackStack(title);
		
		/* 
		 * Update the unique transactionID for this fragment 
		 */
		int transactionId = ft.commit();
		frag.setTransactionId(transactionId);
		frag.setParentTransactionId(this.getTransactionId());

	}

	public void popCategoriesListFragment() {
		int poppedTransId = this.getParentTransactionId();
		// Flag 0 pops every entry above the parent's id and keeps the parent's own entry. For
		// example, with entries 3, 5 and 6 and a parent id of 3, entries 6 and 5 are popped and
		// the parent list is shown again.
		getFragmentManager().popBackStack(poppedTransId, 0);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes _categories directly, which matches the adapter because
		// setCategoryListAdapter builds the adapter from that same list.
		ProductCategory productCategory = _categories.get(position);
		_presenter.onCategoryItemClick(productCategory);
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getBackCategory() {
		return _backCategory;
	}

	public void setBackCategory(String backCategory) {
		this._backCategory = backCategory;
	}

	@Override
	public void showCategoryTitle(String title) {
		_catTitleTextView.setText(title);
	}

	public int getTransactionId() {
		return _transactionId;
	}

	public void setTransactionId(int transactionId) {
		this._transactionId = transactionId;
	}
	
	public int getParentTransactionId() {
		return _parentTransactionId;
	}

	public void setParentTransactionId(int parentTransactionId) {
		this._parentTransactionId = parentTransactionId;
	}

	@Override
	public void setupPreviousCategory() {
		final String backText = getBackCategory();
		// Without a back label, the button is neither made visible nor given a click listener.
		if (backText != null) {
			_browseBackContainer.setVisibility(View.VISIBLE);
			_browseBackContainer.setText(backText);
			_browseBackContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CDLog.getLogger().log(Level.FINE ,"Back category: " + backText);
					popCategoriesListFragment();
				}
			});
		}
	}
}
