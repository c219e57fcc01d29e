/*
 * Displays the products of one wishlist, picked by an integer fragment argument, on top of the
 * product-list base class, with a WishlistContentPresenter supplying content and reporting item
 * removals. onViewCreated wires everything in order: it caches the title label, replays results
 * that arrived while detached, hides the filter bar, sets the action bar title from the arguments,
 * registers the presenter as overflow-menu delegate and passes the wishlist id to the presenter.
 * Results arrive through showInitialResults and showAdditionalResults, and removal outcomes
 * through onWishlistItemRemoved, which shows a toast. The presenter is created on first use,
 * reused afterwards, and receives resume and pause events.
 */
package app.tordavia.shared.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.adapters.BrowseListAdapter;
import app.tordavia.shared.adapters.ProductListAdapter;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IOverflowMenuDelegate;
import app.tordavia.shared.presenters.BrowseListPresenter;
import app.tordavia.shared.presenters.FilterDialogPresenter;
import app.tordavia.shared.presenters.WishlistContentPresenter;
import app.tordavia.shared.settings.MenuCategoryHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.ProductThumbnail;

public class WishlistBrowseFragment
	extends ProductListFragment<ProductThumbnail, WishlistContentPresenter> 
	implements BrowseListPresenter.IFilterProductsBrowseView, WishlistContentPresenter.IWishlistContent {
	// region fields
	public static final String WISHLIST_ID = "list_id";
	
	private static final String TAG = WishlistBrowseFragment.class.getSimpleName();
	
	/**
	 * Set when showInitialResults runs before the fragment has an activity. Together with products
	 * and hasAdditionalRecords it holds those results until onViewCreated replays them.
	 */
	private boolean needsToShowContent = false;
	private boolean hasAdditionalRecords = false;
	private TextView titleLabel;
	private List<ProductThumbnail> products = null;
	private String titleText = null;
	/**
	 * Held weakly so the fragment does not keep the delegate alive, which is why createAdapter
	 * checks whether it has been cleared.
	 */
	private WeakReference<IOverflowMenuDelegate> overflowMenuDelegate = null;
	/**
	 * Applied to the label only inside displayTitleText, so a showTitleLabel call made before the
	 * view exists still takes effect later.
	 */
	private int titleLabelVisibility = View.VISIBLE;
	// endregion

	// region override methods

	@Override
	public WishlistContentPresenter createPresenter() {
		// Every caller of createPresenter or getPresenter gets this one instance.
		if (mPresenter == null) {
			mPresenter = new WishlistContentPresenter(this, MenuCategoryHelper.getInstance(getContext()));
		}
		return mPresenter;
	}


	private WishlistContentPresenter getPresenter() {
		return createPresenter();
	}


	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returns false without asking the base class once the fragment has no activity.
		return (getActivity() != null) && super.onNavigationItemSelected(itemPosition, itemId);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		titleLabel = (TextView) getView().findViewById(R.id.title);

		// The stored list may be null or empty, in which case the replay shows the no-results
		// view.
		if (needsToShowContent) {
			// show results that arrived before the fragment was attached
			showInitialResults(products, hasAdditionalRecords);
		}

		// hide the filter bar
		View filterBar = view.findViewById(R.id.holder_breadcrumb);
		if (filterBar != null) {
			filterBar.setVisibility(View.GONE);
		}

		setActionBarTitleFromBundle(getArguments());
		// The presenter becomes the overflow-menu delegate, which createAdapter passes on to each
		// BrowseListAdapter it builds.
		setOverflowMenuDelegate(getPresenter());
		loadWishlistContent();
	}

	// forward lifecycle events to the presenter
	@Override
	public void onResume() {
		super.onResume();
		getPresenter().onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
		getPresenter().onPause();
	}
	// endregion

	// region public methods

	public void setOverflowMenuDelegate(IOverflowMenuDelegate delegate) {
		this.overflowMenuDelegate = new WeakReference<>(delegate);
	}


	public int getWishlistId() {
		Bundle args = getArguments();

		// Bundle.getInt returns 0 for a missing key, so 0 covers both missing arguments and a
		// missing id, and a warning is logged. Example: list_id 42 returns 42, and an empty bundle
		// returns 0.
		int wishlistId = 0;
		if (args != null) {
			wishlistId = args.getInt(WISHLIST_ID);
		}

		if (args != null && wishlistId != 0) {
			return wishlistId;
		} else {
			CDLog.getLogger().log(Level.WARNING, "Unable to load wishlist! No Wishlist ID!");
			return 0;
		}
	}


	private void loadWishlistContent() {
		WishlistContentPresenter presenter = getPresenter();
		// A result of 0 is still passed on to the presenter.
		presenter.setWishlistId(getWishlistId());
	}


	/**
	 * Sets the title text displayed in this fragment
	 * 
	 * @param titleText The title text we want to display in this fragment
	 */
	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}


	/**
	 * Show the title label or not
	 * 
	 * @param visibility
	 *            VISIBLE, INVISIBLE, GONE
	 */
	public void showTitleLabel(int visibility) {
		titleLabelVisibility = visibility;
	}


	/**
	 * If the "title" label was already initialized, just update its content
	 */
	private void displayTitleText() {
		View mainView = getView();
		// Before onViewCreated the label is null and nothing happens. The stored text and
		// visibility are applied on a later call from showInitialResults.
		if (mainView == null || titleLabel == null) {
			return;
		}

		titleLabel.setVisibility(titleLabelVisibility);
		titleLabel.setText(titleText);
	}


	@Override
	public void showAdditionalResults(List<ProductThumbnail> products, boolean hasAdditionalRecords) {
		// Null or empty pages, and calls made before the adapter exists, are ignored. Otherwise
		// the products are appended before the base class is called with the same arguments.
		if (mListAdapter == null || products == null || products.size() <= 0) {
			return;
		}

		// add all products to the adapter
		mListAdapter.addAll(products);

		super.showAdditionalResults(products, hasAdditionalRecords);
	}


	@Override
	public void showInitialResults(List<ProductThumbnail> products, boolean hasAdditionalRecords) {
		boolean shouldShowNoResults = false;
		// Without an activity the results are only stored, and onViewCreated later calls this
		// method again with them.
		if (getActivity() == null) {
			// we need to store this for later
			this.products = products;
			this.needsToShowContent = true;
			this.hasAdditionalRecords = hasAdditionalRecords;
		} else {

			super.showInitialResults(products, hasAdditionalRecords);
			displayTitleText();
			// The stored copy is dropped after display so that a later onViewCreated does not
			// replay it.
			this.needsToShowContent = false;
			this.products = null;
		}

		// display "no results" view
		if (products == null || products.size() == 0) {
			shouldShowNoResults = true;
		}

		showNoResults(shouldShowNoResults);
	}


	/**
	 * Show/hide the no results view
	 * 
	 * @param showNoResults If true, show the no results view. Otherwise hide it.
	 */
	public void showNoResults(boolean showNoResults) {
		View mainView = getView();
		if (mainView == null) {
			return;
		}

		View noResultsView = mainView.findViewById(R.id.no_wishlist_items);
		if (noResultsView != null) {
			noResultsView.setVisibility(showNoResults ? View.VISIBLE : View.GONE);
		}
	}


	@Override
	public void setNavigationMode(String title) {
		Activity currentActivity = getActivity();

		// A null or empty title leaves the action bar title unchanged, and so does a missing
		// activity or action bar.
		boolean hasTitle = title != null && title.length() > 0;
		if (currentActivity == null || !hasTitle) {
			return;
		}

		ActionBar actionBar = currentActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}


	private void setActionBarTitleFromBundle(Bundle args) {
		if (args != null) {
			// get the title for the action bar
			String titleString = args.getString(getString(R.string.fragmentTitleResName));
			setNavigationMode(titleString);
		}
	}
	// endregion

	// region implemented interfaces

	@Override
	public Bundle getViewArguments() {
		return getArguments();
	}
	// endregion

	// region abstract methods

	@Override
	public Integer getMenuId() {
		return 1;
	}


	@Override
	protected ProductListAdapter<ProductThumbnail> createAdapter(Activity activity, List<ProductThumbnail> list) {
		BrowseListAdapter adapter = new BrowseListAdapter(activity, list);

		// When no delegate was set, or it has been garbage collected, the adapter is given null
		// explicitly.
		if (overflowMenuDelegate == null || overflowMenuDelegate.get() == null) {
			adapter.setOverflowMenuDelegate(null);
		} else {
			adapter.setOverflowMenuDelegate(overflowMenuDelegate.get());
		}

		return adapter;
	}


	@Override
	protected FilterDialogPresenter createFilterDialogPresenter() {
		return null;
	}


	@Override
	protected boolean viewAsList() {
		return false;
	}


	@Override
	protected void showDetail(Activity activity, ProductThumbnail item) {
		// The product Id is preferred, and ExternalId is used only when Id is null. With a null
		// item, or with both ids null, nothing opens.
		if (item != null && item.Id != null) {
			CDApplication.showProductDetailsActivity(getActivity(), item.Id, getTrackingScreen());
		} else if (item != null && item.Id == null && item.ExternalId != null) {
			CDApplication.showProductDetailsActivity(getActivity(), item.ExternalId, getTrackingScreen());
		}
	}


	@Override
	public String getPageTitle() {
		// Null until setTitleText is called.
		return titleText;
	}


	@Override
	public String getTrackingScreen() {
		return BaseBroadcastEnums.EnumTrackingViewCategory.WISHLIST.toString();
	}
	// endregion
	
	// region IWishlistContent methods

	@Override
	public void onWishlistItemRemoved(boolean successfullyRemoved, String productName) {
		// Picks the success or failure string resource and fills productName into its format
		// placeholder. The message is then shown as a long toast centered on screen.
		String message = successfullyRemoved ? String.format(getResources().getString(R.string.wishlist_item_removed), productName)
			: String.format(getResources().getString(R.string.wishlist_item_failtoremove), productName);
		Toast t = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	
	// endregion IWishlistContent methods
}
