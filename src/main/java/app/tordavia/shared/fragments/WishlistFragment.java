/*
 * Shows the user's wishlists: a child WishlistListFragment lists them, and choosing one either
 * opens a separate FragmentWrapper activity or places a WishlistBrowseFragment in a container. A
 * WishlistPresenter created in onCreateView loads, creates, renames and deletes wishlists, and
 * calls back into this fragment through the IWishlistView methods. The list fragment reports
 * selections, checks and edits through IWishlistListFragmentOwner. The edit menu item starts an
 * ActionMode whose delete action sends the checked wishlists, gathered by onCheckedChanged, to the
 * presenter. The app-wide creation restriction flag hides the create button, options menu and
 * browse title, and on handsets skips the list to show contents directly.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.FragmentWrapper;
import app.tordavia.shared.adapters.WishlistListAdapter;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.interfaces.IWishlistListFragmentOwner;
import app.tordavia.shared.listeners.OfflineOnTouchListener;
import app.tordavia.shared.presenters.WishlistPresenter;
import app.tordavia.shared.settings.MainMenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.webservice.models.Wishlist;

public class WishlistFragment extends BaseFragment implements WishlistPresenter.IWishlistView,
                                                              IWishlistListFragmentOwner,
                                                              ActionMode.Callback, View.OnClickListener {

    private TextView selectedCountView;
    private WishlistListFragment listFragment;
    private View wishlistListContainer;
    private View wishlistDetailContainer;
    private View offlineLayout;
    private OfflineOnTouchListener _retryListener;
    private View noWishlistsView;
    private Button mCreateWishListButton;

    private ActionMode actionMode;
    /**
     * Wishlists checked while the action mode is active. onCheckedChanged adds and removes
     * entries, both delete paths hand the list to the presenter, and onDestroyActionMode clears
     * it.
     */
    private List<Wishlist> selectedWishlists = new ArrayList<Wishlist>();
    /**
     * Set together with lastSelectedWishlist each time a browse fragment is placed in a container.
     * Weak references do not keep the fragment or wishlist alive; once collected, get() returns
     * null and the code treats it as nothing being shown.
     */
    private WeakReference<Fragment> detailBrowseFragment = null;
    private WeakReference<Wishlist> lastSelectedWishlist = null;

    /**
     * Tag under which the list fragment replaces the contents of the wishlist_list container.
     */
    private static final String LIST_FRAGMENT_TAG = WishlistFragment.class.getSimpleName();
    private WishlistPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wishlist, container, false);
        offlineLayout = rootView.findViewById(R.id.offlineLayout);
        // Retry handler for the offline overlay. After a refresh the presenter shows contents
        // directly; otherwise the whole setup in onActivityCreated runs again with the bundle seen
        // when the view was created, which hides the overlay and rebuilds the list fragment.
        ReconnectionDelegate reconnectionDelegate = new ReconnectionDelegate() {
            @Override
            public void onReconnection(boolean refreshed) {
                if (refreshed) {
                	presenter.showWishlistContentsDirectly();
                } else {
                    onActivityCreated(savedInstanceState);
                }
            }
        };
        _retryListener = new OfflineOnTouchListener(reconnectionDelegate, ((LinearLayout) offlineLayout));

        noWishlistsView = rootView.findViewById(R.id.wishlist_no_wishlists_created);
        wishlistListContainer = rootView.findViewById(R.id.wishlist_list);
        mCreateWishListButton = (Button) rootView.findViewById(R.id.wishlist_create_wishlist);
        mCreateWishListButton.setOnClickListener(this);


        if (CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation()){
            mCreateWishListButton.setVisibility(View.GONE);
        }
        // Created here, so onActivityCreated and every callback that uses the presenter depend on
        // onCreateView having run first.
        presenter = new WishlistPresenter(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu (edit and search) exists only when wishlist creation is not restricted.
        setHasOptionsMenu(!CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation());

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Runs on every setup, including retries from the offline overlay, so a successful retry
        // clears it.
        if (offlineLayout != null) {
            offlineLayout.setVisibility(View.GONE);
        }

        presenter.onCreate(savedInstanceState);

        // Reduces to "not restricted, or tablet". Example: restricted on a handset skips this
        // block, so listFragment stays unset and the next branch asks the presenter to show
        // contents directly.
        if(!CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation() ||
                (CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation() && isTablet())) {
            listFragment = new WishlistListFragment();
            listFragment.setOwner(this);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.wishlist_list, listFragment, LIST_FRAGMENT_TAG);
            transaction.commit();
        }

        if(CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation() && (!isTablet())){
            presenter.showWishlistContentsDirectly();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public ActionBar getActionBar() {
        return ((ActionBarActivity)getActivity()).getSupportActionBar();
    }

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is built only while the list container is visible; showNoWishlistsUI calls
        // invalidateOptionsMenu so this check re-runs when that visibility changes.
        if (wishlistListContainer.getVisibility() == View.VISIBLE) {
            inflater.inflate(R.menu.wishlist_fragment, menu);
            MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);
            Boolean allowSearch = CDApplication.getCDApplication().getInstance().getAllowBrowseSearch();
            // Search appears only when the item exists in the inflated menu and browse search is
            // allowed; tapping it opens the app's search activity.
            if (searchMenuItem != null && allowSearch){
                searchMenuItem.setVisible(true);
                searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startSearchActivity();
                        return true;
                    }
                });
            }
            MenuItem editMenuItem = menu.findItem(R.id.wishlist_edit);
            if(editMenuItem != null && CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation()){
                editMenuItem.setVisible(false);
            }
        }

    }

    @Override
    public void setOfflineMode(int mode) {
        // mode is a View visibility constant, for example View.GONE as passed by
        // displayBrowseFragmentInContainerWithWishlist.
        offlineLayout.setVisibility(mode);
    }

    /**
     * A layout counts as a tablet when a detail container is found.
     */
    private boolean isTablet() {
        return getDetailContainer() != null;
    }

    private void startSearchActivity () {
        Intent searchIntent = new Intent(getActivity(), CDApplication.SearchActivityClass);
        startActivity(searchIntent);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Edit turns on edit mode in the list and starts an action mode with this fragment as its
        // callback. It returns false for this item and true for every other item.
        if (item.getItemId() == R.id.wishlist_edit) {
            listFragment.setEditMode(true);
            getActivity().startActionMode(this);
            return false;
        }
        return true;
    }

    @Override
    public void wishlistSelected(Wishlist wishlist) {
        showBrowseFragmentForWishlist(wishlist);
    }

    @Override
    public void wishlistWasDeleted(Wishlist deletedWishlist) {
        removeDetailFragmentForWishlist(deletedWishlist);
    }

    /**
     * Removes the browse fragment only when the view exists and the deleted wishlist has the same
     * Id as the one last shown. Both weak references must still resolve; otherwise nothing is
     * removed.
     */
    private void removeDetailFragmentForWishlist(Wishlist deletedWishlist) {
        Fragment detailFragment = null;
        View view = getView();
        if (view != null) {
            Wishlist displayingWishlist = lastSelectedWishlist == null ? null : lastSelectedWishlist.get();
            if (displayingWishlist != null &&
                    displayingWishlist.Id == deletedWishlist.Id) {
            	detailFragment = detailBrowseFragment == null ? null : detailBrowseFragment.get();
                if (detailFragment != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(detailFragment);
                    transaction.commit();
                }
            }
        }
    }

    /**
     * Only the case with no detail container is handled here, by launching a separate activity for
     * the wishlist.
     */
    private void showBrowseFragmentForWishlist(Wishlist wishlist) {
        View view = getView();
        if (view != null) {
            View container = getDetailContainer();
            if (container == null) {
                launchHandsetFragmentForWishlist(wishlist);
            }
        }
    }

    private View getDetailContainer() {
        View view = getView();
        return null;
    }

    @Override
    public void displayBrowseFragmentInContainerWithWishlist (int displayResId, Wishlist wishlist) {
        // Hides the offline overlay first. A null wishlist switches to the empty-state UI instead
        // of building a browse fragment.
        setOfflineMode(View.GONE);
        if (wishlist != null) {
          WishlistBrowseFragment browseFragment = new WishlistBrowseFragment();
            // Under the restriction the browse fragment hides its title label instead of showing
            // the wishlist name.
            if (!CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation()){
                browseFragment.setTitleText(wishlist.Name);
            }
            else {
                browseFragment.showTitleLabel(View.GONE);
            }
            Bundle args = new Bundle();
            args.putInt("list_id", wishlist.Id);
            browseFragment.setArguments(args);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(displayResId, browseFragment);
            transaction.commit();
            // Recorded after the commit so that a later deletion of this wishlist can remove the
            // fragment, and so the tablet initial-load check sees that a wishlist is already
            // shown.
            detailBrowseFragment = new WeakReference<Fragment>(browseFragment);
            lastSelectedWishlist  = new WeakReference<Wishlist>(wishlist);
        } else {
            showNoWishlistsUI(true);
        }
    }

    private void launchHandsetFragmentForWishlist(Wishlist wishlist) {
        Intent handsetBrowseActivity = new Intent(getContext(), FragmentWrapper.class);
        // The extras carry the wishlist Id, the ordinal of the WISHLIST menu type, the name, and a
        // title stored under a key read from a string resource.
        handsetBrowseActivity.putExtra("contextId", wishlist.Id);
        handsetBrowseActivity.putExtra("fragmentType", MainMenuItem.MenuType.WISHLIST.ordinal());
        handsetBrowseActivity.putExtra("wishlistName", wishlist.Name);
        handsetBrowseActivity.putExtra(getResources().getString(R.string.fragmentTitleResName), getString(R.string.wishlist));

        startActivity(handsetBrowseActivity);
    }


    @Override
    public void wishlistCreated(String wishlistName) {
        presenter.wishlistCreated(wishlistName);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
        boolean removed = false;
        // Only the delete-selected item is handled. It returns true just for that item; the
        // confirmation dialog below repeats the call with the second flag set to false.
        if (item.getItemId() == R.id.wishlist_delete_selected) {
            presenter.deleteWishlists(selectedWishlists, true, true);
            removed = true;
        }
        return removed;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so reloadWishlistList can finish the mode and reloadWishlistListIfNotInActionMode
        // can tell whether a mode is active.
        actionMode = mode;
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.wishlist_fragment_action_mode, menu);
        // The count label lives inside the action view of the count item. onCheckedChanged writes
        // into it, so checks are expected only after this has run.
        selectedCountView = (TextView)menu.findItem(R.id.wishlist_selected_count).getActionView()
                .findViewById(R.id.selected_count);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // On exit, a focused EditText other than the list header is a row being renamed, so the
        // adapter saves its name if valid. If the header field has focus, its create action runs
        // instead.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus instanceof EditText
                && currentFocus != listFragment.getHeaderEditText()) {
            EditText currentEditText = (EditText) currentFocus;
            WishlistListAdapter adapter = (WishlistListAdapter) listFragment.getListAdapter();
            adapter.saveWishlistNameIfValid(currentEditText);
        } else if (currentFocus == listFragment.getHeaderEditText() ) {
            listFragment.wishlistCreateAction();
        }
        // After the pending edit is handled, the mode reference is dropped, edit mode ends, the
        // selection empties and the soft keyboard is hidden.
        actionMode = null;
        listFragment.setEditMode(false);
        selectedWishlists.clear();

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the action mode menu is left unchanged on prepare.
        return false;
    }

    @Override
    public void onCheckedChanged(Wishlist wishlist, boolean isChecked) {
        if (isChecked) {
            selectedWishlists.add(wishlist);
        } else {
            selectedWishlists.remove(wishlist);
        }
        // The count comes from the format string resource. Example: checking two wishlists and
        // then unchecking one shows a count of 1.
        selectedCountView.setText(String.format(getResources().getString(R.string.wishlist_selected_wishlist_count), selectedWishlists.size()));
    }

    @Override
    public void collapseWishlistListHeader() {
        listFragment.collapseHeader();
    }

    @Override
    public void reloadWishlistList() {
        // finish() runs onDestroyActionMode, which saves pending edits, clears the selection and
        // leaves edit mode before the list data reloads.
        if (actionMode != null) {
            actionMode.finish();
        }
        listFragment.reloadWishlistData();
    }

    @Override
    public void onWishlistRenamed(Wishlist updatedWishlist, String newName) {
        presenter.onWishlistRenamed(updatedWishlist,newName);
    }
    
    @Override
    public boolean shouldShowFragmentBackground() {
        return false;
    }

    @Override
    public void reloadWishlistListIfNotInActionMode() {
        // Lets background refreshes skip the reload while the user is editing or selecting.
        if (actionMode == null){
            reloadWishlistList();
        }
    }

	@Override
	public void wishlistLoaded(List<Wishlist> wishlists) {
		int wishlistCount = wishlists.size();
		// An empty result hides the divider and shows the empty state; a non-empty one shows the
		// divider. The progress indicators are hidden in both cases.
		if(wishlistCount == 0){
            showDivider(false);
			showNoWishlistsUI(true);
		}
        else{
            showDivider(true);
        }
		showProcessing(false);
		// On a first tablet load with nothing shown, the first wishlist is opened and row 0 is
		// highlighted. The list container is hidden when creation is restricted.
		if(shouldLoadDetailFragmentForTabletInitialLoad(wishlists)){
            boolean isShowList = !CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation();
            showWishlistListContainer(isShowList);
			wishlistSelected(wishlists.get(0) );
            int index = 0;
            selectListItemAtIndex(index);
		}		
	}

    private void showWishlistListContainer(boolean shouldShow) {
        wishlistListContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        showDivider(shouldShow);
    }

    private void selectListItemAtIndex(final int index) {
        final ListView listView = listFragment.getListView();
        // Posted so it runs after the list has laid out its rows.
        listView.post(new Runnable() {
            @Override
            public void run() {
                int wantedPosition = index;
                // Converts the adapter index into a child index. Example: first visible position 0
                // with one header gives firstPosition -1, so index 0 maps to child 1, the row
                // below the header. Rows outside the visible children are skipped.
                int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                int wantedChild = wantedPosition - firstPosition;
                if (wantedChild < 0 || wantedChild >= listView.getChildCount()) {
                    // the row is either above the top or below the bottom
                    return;
                }
                View wantedView = listView.getChildAt(wantedChild);
                if ( wantedView != null){
                    wantedView.setSelected(true);
                }

            }
        });
    }

	private boolean shouldLoadDetailFragmentForTabletInitialLoad(List<Wishlist> wishlists) {
		boolean loadDetailFragment = false;
		// True only when the list is non-empty, no previously shown wishlist is still referenced,
		// and the layout is a tablet.
		boolean isWishlistAvailable = (wishlists != null && wishlists.size() > 0);
		boolean isWishlistSelected = !(lastSelectedWishlist == null || lastSelectedWishlist.get() == null);		
		if(isWishlistAvailable && !isWishlistSelected && isTablet()){
			loadDetailFragment = true;
		}
		return loadDetailFragment;
	}

    private void showDivider(boolean shouldShow){
        // Looked up on each call; a missing view or divider is ignored.
        View view = getView();
        if (view != null) {
            View divider = view.findViewById(R.id.divider);
            if (divider != null){
                divider.setVisibility(shouldShow ? View.VISIBLE: View.GONE);
            }
        }
    }
	
	@Override
	public void onClick(View v) {
		// The create button hides the empty state, shows the divider and expands the list header
		// so a new name can be typed.
		if(v.getId() == mCreateWishListButton.getId()){
			 // Show create text box and keyboard
            showNoWishlistsUI(false);
            showDivider(true);
            listFragment.expandHeader();
		}
	}

    private void showNoWishlistsUI(boolean hasNoWishlists) {
        // The list and the empty view take opposite visibility, and a detail container, if
        // present, follows the list. The menu is then rebuilt because onCreateOptionsMenu depends
        // on the list's visibility.
        wishlistListContainer.setVisibility(hasNoWishlists ? View.GONE : View.VISIBLE);
        noWishlistsView.setVisibility(hasNoWishlists ? View.VISIBLE : View.GONE);
        if (wishlistDetailContainer != null) {
            wishlistDetailContainer.setVisibility(hasNoWishlists ? View.GONE : View.VISIBLE);
        }
        getActivity().invalidateOptionsMenu();
	}
    @Override
    public void showProcessing(boolean shouldShow) {
        super.showProcessing(shouldShow);
        // Hiding also hides the large progress bar; showing leaves that bar to the caller, as
        // onWishlistRefresh does.
        if(!shouldShow) {
            showLargeProgressBar(shouldShow);
        }
    }

    private void showLargeProgressBar(boolean shouldShow){
        int visibility = shouldShow ? View.VISIBLE : View.GONE;
        View view = getView();
        if (view != null) {
            View container = view.findViewById(R.id.progress);
            if (container != null) {
                container.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onWishlistRefresh() {
       showProcessing(true);
        showLargeProgressBar(true);
    }

   @Override
   public void showConfirmDeleteWishlistsDialog( int numWishlists) {
       String title = getResources().getString(R.string.confirm_delete_wishlists_title);
       // The message is filled in with numWishlists. Yes deletes the current selectedWishlists
       // with the second flag false; No closes the dialog without changes.
       String message =
               String.format(getResources().getString(R.string.confirm_delete_wishlists), numWishlists);
       String yes = getResources().getString(R.string.cancel_yes);
       String no = getResources().getString(R.string.cancel_no);
       DialogInterface.OnClickListener yesButtonListener = new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               presenter.deleteWishlists(selectedWishlists, true, false);
           }
       };
       DialogInterface.OnClickListener noButtonListener = new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               // do nothing
           }
       };
       CDApplication.getCDApplication().showConfirmationDialog(getActivity(),
                   title, message, yes, yesButtonListener,
                   true, no, noButtonListener);
   }

}
