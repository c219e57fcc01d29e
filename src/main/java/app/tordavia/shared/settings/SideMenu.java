/*
 * Builds the app's drawer menu from an inflated layout, keeps a map from each menu item to its
 * view, and passes taps to the hosting BaseDrawerFragmentActivity. The maps are filled lazily on
 * the first updateUI, which then hides or shows each view according to the application settings
 * and whether the user is signed in. Taps go through itemSelected, which moves the activated
 * highlight from the previous item and either closes the drawer on a repeat tap or asks the
 * activity to switch views. The callback's context must be a BaseDrawerFragmentActivity, because
 * showView, closing the drawer and launching by class name all cast it.
 */
package app.tordavia.shared.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.BaseDrawerFragmentActivity;
import app.tordavia.shared.fragments.BaseSideMenu;
import app.tordavia.shared.util.SmartContainer;
import app.tordavia.shared.util.SmartView;

import cd.sdk.interfaces.IApplicationSettings;

import com.cd.sdk.lib.models.MenuCategoryItem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.TordaViaException;
import sdk.tordavia.webservice.models.StorefrontPageThumbnail;

public class SideMenu extends BaseSideMenu implements BaseSideMenu.ISideMenu
{
	private static final String	TAG	= SideMenu.class.getSimpleName();

	/*
	 * Maps each known menu type to its menu item. Browse and player page items are not stored here.
	 */
	protected LinkedHashMap<MainMenuItem.MenuType, MainMenuItem>	mKnownTypeToMenuItemMap;

	/**
	 * Refreshed from the application settings on each updateUI.
	 */
	protected boolean								mUserAuthenticated;

	/**
	 * Insertion order follows the layout, with Browse and player page children added at their
	 * container's position; getFirstItem relies on this order.
	 */
	protected LinkedHashMap<MainMenuItem, View>		mMenuItemToViewMap;

	/**
	 * Fetched from the application on the first updateUI.
	 */
	private IApplicationSettings					mSettings;

	/*
	 * Callback that supplies the menu context and the current download count.
	 */
	private ISideMenuCallback						mCallback;

	// Download text variable.
	private TextView	mDownloadCountText;

	/**
	 * Supplies what the menu needs from its host: the context to inflate into and the live
	 * download count used by handleDownloadCount.
	 */
	public interface ISideMenuCallback
	{
		public Context getMenuContext();

		public int getCurrentDownloads();
	}

	public void setAuthentication(boolean userAuthenticated)
	{
		// A change triggers a refresh first. updateUI reads authentication from the application
		// settings itself, and the passed value is stored afterwards.
		if (mUserAuthenticated != userAuthenticated) {
			initializeControls();
		}
		mUserAuthenticated = userAuthenticated;
	}

	public SideMenu(ISideMenuCallback callback)
	{
		super(callback.getMenuContext());

		mCallback = callback;
		mContext = callback.getMenuContext();

		// Inflates the layout into this view, then keeps the inner container found by ID as the
		// root.
		mRootView = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.menu_container, this).findViewById(R.id.cd_menu_container);

		// Selection highlighting starts enabled, with nothing selected.
		mSelection = true;
		mSelectedItem = null;

		mMenuItemToViewMap = new LinkedHashMap<>();
		mKnownTypeToMenuItemMap = new LinkedHashMap<>();
	}

	@Override public ViewGroup getRootView() {
		return mRootView;
	}

	/**
	 * Method that adjusts UI on the menu based on user's setting data
	 */
	@Override
	public void updateUI()
	{
		if (mRootView != null)
			mRootView.invalidate();

		if (mKnownTypeToMenuItemMap != null)
		{
			// In case the menu hasn't been initialized -- this is a safety check.
			if (mMenuItemToViewMap.isEmpty())
				initializeAllControls();

			if (mSettings == null)
			{
				mSettings = CDApplication.getCDApplication().getInstance();
			}

			// Authentication comes from the settings here, replacing any value given to
			// setAuthentication.
			mUserAuthenticated = mSettings.isUserAuthenticated();

			Iterator<MainMenuItem> menuItems = mMenuItemToViewMap.keySet().iterator();

			while (menuItems.hasNext())
			{
				MainMenuItem item = menuItems.next();
				View view = mMenuItemToViewMap.get(item);

				// Every view starts hidden, so a sign-in-only type stays hidden while signed out
				// because its case leaves it untouched.
				view.setVisibility(GONE);

				switch (item.type)
				{
				case LIVE:
					if (mUserAuthenticated) {
						boolean liveEnabled = mSettings.getLiveEnabled();
						view.setVisibility(liveEnabled ? VISIBLE : GONE);
						CDLog.getLogger().log(Level.FINE, "LiveLinear is enabled:" + liveEnabled);
					}
					break;
				case WATCHLIST:
					if (mUserAuthenticated)
						view.setVisibility(mSettings.getUseWatchlist() ? VISIBLE : GONE);
					break;
				case REDEMPTION:
					view.setVisibility(mSettings.getRedemptionEnabled() ? VISIBLE : GONE);
					break;
				case QUEUE:
					if (mUserAuthenticated)
						view.setVisibility(mSettings.getQueueEnabled() ? VISIBLE : GONE);
					break;
				case PLAYERPAGE:
					view.setVisibility(mSettings.getShowFeaturedPages() ? VISIBLE : GONE);
					break;
				case BROWSE:
					view.setVisibility(mSettings.getAllowBrowseSearch() ? VISIBLE : GONE);
					break;
				case WISHLIST:
					if (mUserAuthenticated)
						view.setVisibility(mSettings.getUseWishlist() ? VISIBLE : GONE);
					break;
				case DOWNLOADS:
					if (mUserAuthenticated) {
						view.setVisibility(mSettings.getAllowDownloading() ? VISIBLE : GONE);
						// The count text is looked up here, so handleDownloadCount does nothing
						// until the Downloads view has been processed while signed in.
						mDownloadCountText = (TextView) view.findViewById(R.id.extra_info);
						handleDownloadCount(null);
					}
					break;
				case MYMOVIES:
					if (mUserAuthenticated)
						view.setVisibility(mSettings.getShowTordaViaLocker() ? VISIBLE : GONE);
					break;
				case ONLINESTORE:
					view.setVisibility(mSettings.showOnlineStoreLink() ? VISIBLE : GONE);
					break;
				case LOGIN:
					// Login is the inverse: shown only while signed out.
					view.setVisibility(mUserAuthenticated ? GONE : VISIBLE);
					break;
				case DASH:
					view.setVisibility(mSettings.getShowDash() ? VISIBLE : GONE);
					break;
				case SETTINGS:
					view.setVisibility(VISIBLE);
					break;
				// Types without their own case are shown.
				default:
					view.setVisibility(VISIBLE);
					break;
				}
			}
		}
	}

	@Override public void initializeControls()
	{
		updateUI();
	}

	private void initializeAllControls()
	{
		// Only the direct children of the root's first child are scanned, and that child must be a
		// LinearLayout.
		LinearLayout viewHolder = (LinearLayout)mRootView.getChildAt(0);

		for (int i = 0; i < viewHolder.getChildCount(); i++)
		{
			View v = viewHolder.getChildAt(i);

			if (v instanceof SmartView)
			{
				SmartView sv = (SmartView)v;

				addSmartViewToMap(sv);

				CDLog.getLogger().log(Level.FINE, "Added SmartView to hashmap.");

			}
			else if (v instanceof SmartContainer)
			{
				SmartContainer sc = (SmartContainer)v;

				// A container is never put in the map itself, only its generated children;
				// containers of any other type get no children.
				if (sc.getType() == MainMenuItem.MenuType.BROWSE)
				{
					fillContainerWithBrowseItem(sc);

				}
				else if (sc.getType() == MainMenuItem.MenuType.PLAYERPAGE)
				{
					fillContainerWithPlayerPage(sc);
				}

				CDLog.getLogger().log(Level.FINE, "Added a smart container to the hashmap.");

			}

		}
	}

	/**
	 * A convenience function for adding items to the Hashmap
	 */
	private void addSmartViewToMap(SmartView sv)
	{
		MainMenuItem item = sv.getMenuItem();
		mMenuItemToViewMap.put(item, sv);

		// Browse and player page items stay out of the type index, which holds one item per type;
		// a later item of the same type replaces the earlier one.
		if (item.type != MainMenuItem.MenuType.BROWSE && item.type != MainMenuItem.MenuType.PLAYERPAGE)
		{
			mKnownTypeToMenuItemMap.put(item.type, item);
		}
	}

	/**
	 * Convenience function that builds out the children for a Player Page
	 */
	private void fillContainerWithPlayerPage(SmartContainer sc)
	{
		try {
			// If MainMenuSettings cannot be obtained, the error is logged and the container stays
			// empty.
			List<StorefrontPageThumbnail> pages = MainMenuSettings.getInstance(mContext).mPages;

			if (pages != null && !pages.isEmpty()) {
				for (StorefrontPageThumbnail p : pages) {
					// Each page becomes a child labelled with its name, identified by its Id as
					// text, and using the featured icon.
					SmartView child = sc.createChildren(p.Name, String.valueOf(p.Id), "featuredicon");
					child.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							unknownMenuClickListener(v);
						}
					});

					mMenuItemToViewMap.put(child.getMenuItem(), child);
				}
			}
		} catch (TordaViaException e) {
			CDLog.getLogger().log(Level.SEVERE, "Error in fillContainerWithPlayerPage", e);
		}
	}

	/**
	 * Convenience function that builds out the children for a Browse by Category item from the application's category menu items.
	 */
	private void fillContainerWithBrowseItem(SmartContainer sc)
	{
		// A null list leaves the container empty; each child takes the item's title and icon
		// resource names.
		List<MenuCategoryItem> categoryMenuItemsList = CDApplication.getCDApplication().getInstance().getCategoryMenuItems();

		if (categoryMenuItemsList != null)
		{
			for (MenuCategoryItem category : categoryMenuItemsList)
			{
				SmartView child = sc.createChildren(category.menuTitleResName, String.valueOf(category.menuId), category.menuIconResName);
				child.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						unknownMenuClickListener(v);
					}
				});

				mMenuItemToViewMap.put(child.getMenuItem(), child);
			}
		}
	}

	/**
	 * Function that handles click events for objects that don't have an MenuType enum assigned to them.
	 */
	public void unknownMenuClickListener(View v)
	{
		// v must be a SmartView; its menu item takes the same selection path as known items.
		CDLog.getLogger().log(Level.FINE, "Menu button clicked with the tag: " + ((SmartView)v).getMenuItemType());
		itemSelected(((SmartView)v).getMenuItem());
	}

	/**
	 * Function that handles click events for menu buttons.
	 */
	public void knownMenuClickListener(View v)
	{
		CDLog.getLogger().log(Level.FINE, "Menu button clicked with the tag: " + v.getTag());

		// Expects the view's tag to be a MainMenuItem; a view with no tag is ignored.
		MainMenuItem item = (MainMenuItem)v.getTag();

		if (item != null)
			itemSelected(item);
	}

	public void showView(MainMenuItem item)
	{
		CDLog.getLogger().log(Level.FINE, "Switching fragments using mainmenuitem: " + item.type);
		((BaseDrawerFragmentActivity)mContext).switchViewFromMenu(item, true);
	}

	/**
	 * Convenience function to update the download count object through out the side menu object.
	 */
	public void handleDownloadCount(Integer downloads)
	{
		// A null count asks the callback for the current number. The text is hidden for 0 or
		// fewer: 3 shows the formatted count, while 0 hides it.
		if (mDownloadCountText != null)
		{
			if (downloads == null)
				downloads = mCallback.getCurrentDownloads();

			mDownloadCountText.setText(String.format(mContext.getResources().getString(R.string.main_menu_numberDownloaded), downloads));

			if (downloads > 0)
				mDownloadCountText.setVisibility(SmartView.VISIBLE);
			else
				mDownloadCountText.setVisibility(SmartView.GONE);
		}
	}

	@Override
	public void itemSelected(MainMenuItem selectedItem)
	{
		Log.v("SideMenu",  "onitemselected ");
		if (selectedItem != null) {
			// Views are matched through the map, so two items mapped to one view count as the same
			// selection.
			View currentlySelectedView = mMenuItemToViewMap.get(selectedItem);

			if (mSelectedItem == null)
			{
				// Nothing is highlighted yet: the item is highlighted if selection is on, the item
				// allows it and it is not Live, and its view is shown either way.
				if (mSelection && selectedItem.mItemSelectionEnabled && selectedItem.type != MainMenuItem.MenuType.LIVE)
				{
					mSelectedItem = selectedItem;
					currentlySelectedView.setActivated(true);
				}

				showView(selectedItem);
			}
			else
			{
				View previouslySelectedView = mMenuItemToViewMap.get(mSelectedItem);

				// Tapping the highlighted item again only closes the drawer and does not reload
				// the view.
				if (previouslySelectedView == currentlySelectedView)
				{
					((BaseDrawerFragmentActivity)mContext).closeDrawer();
				}
				else
				{
					// The highlight moves only for selectable items that are not Live; other items
					// open their view while the previous highlight stays.
					if (mSelection && selectedItem.mItemSelectionEnabled && selectedItem.type != MainMenuItem.MenuType.LIVE)
					{
						previouslySelectedView.setActivated(false);
						mSelectedItem = selectedItem;
						currentlySelectedView.setActivated(true);
					}

					showView(selectedItem);
				}
			}
		}
	}

	/**
	 * Returns the currently selected view or null if none currently selected.
	 *
	 * @return the selected view if there is one and null if not.
	 */
	public View getSelectedView()
	{
		return mSelectedItem != null ? mMenuItemToViewMap.get(mSelectedItem) : null;
	}

	public LinkedHashMap<MainMenuItem.MenuType, MainMenuItem> getMenuTypeToItemMap()
	{
		// Returns the field itself, so changes callers make affect the menu.
		return mKnownTypeToMenuItemMap;
	}

	public LinkedHashMap<MainMenuItem, View> getMenuItemToViewMap()
	{
		return mMenuItemToViewMap;
	}

	/**
	 * This function returns the first MainMenuItem that is currently visible on the menu. Used in cases where we need to switch views
	 * programmatically to an empty view.
	 */
	public MainMenuItem getFirstItem()
	{
		// Walks in insertion order and returns the first visible item. At least one mapped view
		// must be visible, or next() throws NoSuchElementException when the items run out.
		Iterator<MainMenuItem> menuItems = getMenuItemToViewMap().keySet().iterator();
		MainMenuItem firstOption;
		View v;

		do
		{
			firstOption = menuItems.next();
			v = getMenuItemToViewMap().get(firstOption);
		}
		while (v.getVisibility() != View.VISIBLE);

		return firstOption;
	}

	public void switchViewFromFragmentName(final String className)
	{
		for (MainMenuItem item : mMenuItemToViewMap.keySet())
		{
			// The first Launch-fragment item whose extraInfo equals the class name is selected as
			// if tapped, which also moves the highlight. With no match, the activity launches the
			// fragment by name and the highlight stays where it was.
			if (item.type == MainMenuItem.MenuType.LAUNCHFRAGMENT && item.extraInfo.equals(className))
			{
				itemSelected(item);
				return;
			}
		}

		CDLog.getLogger().log(Level.FINE, "Switching fragments using the class name and reflection: " + className);
		((BaseDrawerFragmentActivity)mContext).launchFragmentFromMenu(className);
	}
}
