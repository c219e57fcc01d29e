/*
 * Presenter for a category browser that shows one level of product categories and reacts to taps.
 * onCreate fills the view's list and title and stores the device type. onCategoryItemClick then
 * uses the category's children and the device type to choose one of four view actions. The other
 * lifecycle methods are empty.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.interfaces.IView;

import com.cd.sdk.lib.models.ProductCategory;

import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class BrowseCategoriesFragmentPresenter
		extends BasePresenter<BrowseCategoriesFragmentPresenter.IBrowseCategoriesView> {

	// --------------------------------------------------------
	// Fields
	// --------------------------------------------------------

	List<ProductCategory> _categories;
	String _title;
	int _devType;

	// --------------------------------------------------------
	// Interfaces
	// --------------------------------------------------------

	public interface IBrowseCategoriesView extends IView {
		void setCategoryListAdapter(List<ProductCategory> aCategories);
		void showCategoryTitle(String aTitle);
        void setupPreviousCategory();
		
		void loadProductCategoriesAndProductList(ProductCategory aCategory, String aTitle, String aPrevTitle);
		void loadUpdatedCategoriesList(List<ProductCategory> aCategories, String aTitle, String aPrevTitle);
		void showProductList(ProductCategory aCategory);
		void showProductListOnPhone(ProductCategory aCategory);
	}

	// --------------------------------------------------------
	// Constructor
	// --------------------------------------------------------

	public BrowseCategoriesFragmentPresenter(List<ProductCategory> aCategories, String aTitle, IBrowseCategoriesView aView) {
		// Only stores the list and title. Nothing reaches the view until onCreate runs.
		super(aView);
		_categories = aCategories;
		_title = aTitle;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		_view.setCategoryListAdapter(_categories);
		_view.showCategoryTitle(_title);
		
		// Read here and used in onCategoryItemClick, so onCreate must run before any tap is
		// handled.
		_devType = _view.getApplicationSettings().getDeviceType();
		
		// Only tablets get the previous-category setup. A phone replaces the whole list when it
		// drills into a category.
		if(_devType == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue()) {
			_view.setupPreviousCategory();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle aBundle) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aBundle) {

	}

	@Override
	public void onDestroy() {

	}

	/**
	 * A category with one or more children opens the next level, and a category with a null or
	 * empty child list shows its products. Any device type other than the phone value takes the
	 * tablet path.
	 */
	public void onCategoryItemClick(ProductCategory aProductCategory) {

		if(aProductCategory.ChildCategories != null && aProductCategory.ChildCategories.size() > 0) {
			
			//load children
			if(_devType == Enumerations.DeviceType.ANDROID_PHONE.getValue().intValue()) {
				// Passes the current title as the previous title so the view can label the way
				// back. For example, tapping "Movies" under "All" loads Movies' children with the
				// titles "Movies" and "All".
				_view.loadUpdatedCategoriesList(aProductCategory.ChildCategories, aProductCategory.Name, _title);
			}
			else { //Tablet
				// Tablets receive the whole category instead of only its children, so the view can
				// show sub-categories and products together.
				_view.loadProductCategoriesAndProductList(aProductCategory, aProductCategory.Name, _title);
			}
		}
		else {//load PLs
			if(_devType == Enumerations.DeviceType.ANDROID_PHONE.getValue().intValue()) {
				// A leaf category on a phone opens its product list through a phone-specific view
				// method.
				_view.showProductListOnPhone(aProductCategory);
			}
			else { //Tablet
				_view.showProductList(aProductCategory);
			}
		}
	}
}
