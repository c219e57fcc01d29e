/*
 * Shows the user's wishlists in a list with an optional header row for creating a new one, and
 * acts as the view for WishlistListPresenter. The presenter is created in onActivityCreated and
 * resumed in onResume, and it pushes data into updateUI. updateUI builds a fresh adapter, reports
 * the list to the owner, and adds or drops the header depending on the creation restriction and
 * the list size. Row taps, header buttons, the keyboard action key and the check, rename and
 * delete callbacks are forwarded to the IWishlistListFragmentOwner given through setOwner. An
 * unknown error swaps the list for an offline view, and tapping that view restores the list and
 * reloads.
 */
package app.tordavia.shared.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.adapters.WishlistListAdapter;
import app.tordavia.shared.interfaces.IWishlistListFragment;
import app.tordavia.shared.interfaces.IWishlistListFragmentOwner;
import app.tordavia.shared.presenters.WishlistListPresenter;
import app.tordavia.shared.util.Utils;

import java.util.List;

import sdk.tordavia.webservice.models.Wishlist;

public class WishlistListFragment extends BaseListFragment implements
		WishlistListPresenter.IWishlistList, View.OnClickListener, IWishlistListFragment
{
	/**
	 * Header row holding the create-wishlist label, text input and create and cancel buttons;
	 * updateUI adds it to the list or removes it.
	 */
	View header;
	ListView list;
	/**
	 * Current edit mode. It is kept here as well as in the adapter so that every adapter rebuilt
	 * by populateList starts in the same mode.
	 */
	boolean editMode = false;
	/**
	 * Receives forwarded user actions and loaded data. populateList and several callbacks call it
	 * without a null check, so setOwner has to run before the presenter delivers data.
	 */
	IWishlistListFragmentOwner owner;

	View headerButtonContainer;
	View headerLabelContainer;
	EditText newWishlistEditText;
	WishlistListAdapter _adapter;
	WishlistListPresenter _presenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(
				R.layout.fragment_wishlist_list, container, false);
		// Inflated with no parent because it is later attached to the ListView as a header view,
		// not to this layout.
		header = inflater.inflate(R.layout.header_wishlist_list_header, null, false);

		headerButtonContainer = header.findViewById(R.id.create_new_wishlist_buttons_container);
		headerLabelContainer = header.findViewById(R.id.wishlist_create_label_container);
		newWishlistEditText = (EditText)header.findViewById(R.id.wishlist_create_text_input);
		list = (ListView) rootView.findViewById(android.R.id.list);
		Utils.setHasTransientState(list, true);

		//set listeners
		header.setOnClickListener(this);
		header.findViewById(R.id.create_new_wishlist_create_button).setOnClickListener(this);
		header.findViewById(R.id.create_new_wishlist_cancel_button).setOnClickListener(this);
		// Done and Send both submit the typed name and report the event as handled, even when the
		// name is blank and nothing is created; any other action returns false so default handling
		// still applies.
		newWishlistEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
					wishlistCreateAction();
					handled = true;
				}
				return handled;
			}
		});
		rootView.findViewById(R.id.offline).setOnClickListener(this);
		// With no owner set, the background stays as inflated; it is cleared only when an owner
		// opts out of showing it.
		if(owner != null && !owner.shouldShowFragmentBackground()) {
			Utils.setViewBackgroundDrawable(rootView, null);
		}
		return rootView;
	}

	@SuppressWarnings("unused")
	public EditText getHeaderEditText()
	{
		return newWishlistEditText;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
		showBottomDividerOnListView();
    }

	/**
	 * Stretches the ListView to MATCH_PARENT height, and its parent too when that parent is a
	 * FrameLayout; the parent's params object is changed in place, while the list's params are
	 * reassigned with setLayoutParams.
	 */
	private void showBottomDividerOnListView()
	{
		ListView listView = getListView();
		if (listView != null) {

			if (listView.getParent() instanceof FrameLayout)
			{
				FrameLayout parentContainer = (FrameLayout)listView.getParent();
				ViewGroup.LayoutParams params = parentContainer.getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		_presenter.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The presenter is created only once the activity exists; onResume calls into it and
		// relies on it already being created here.
		_presenter = new WishlistListPresenter(this);
		_presenter.onCreate(savedInstanceState);
	}

	@Override
	public void updateUI(List<Wishlist> wishlists)
	{
		populateList(wishlists);
		// With creation restricted, any non-empty list drops the header. Otherwise the header is
		// added only when the list has none, so repeated updates never add it twice. For example,
		// restricted with 2 wishlists removes it, while unrestricted with 5 keeps exactly one
		// header.
		if (CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation() && wishlists.size() >= 1)
		{
			list.removeHeaderView(header);
		} else if (list.getHeaderViewsCount() == 0) {
			list.addHeaderView(header);
		}
	}

	private void populateList(List<Wishlist> wishlists)
	{
		// A new adapter is built on every update rather than refreshing the old one; it gets the
		// current editMode and this fragment as its callback.
		_adapter = new WishlistListAdapter(getActivity(), R.layout.adapter_wishlist_row,
				wishlists, this, editMode);
		setListAdapter(_adapter);
		owner.wishlistLoaded(wishlists);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		if(editMode)
		{
			// ListView positions count the header row, when shown, at position 0, so subtract the
			// header count to get the adapter index.
			_adapter.setEditablePosition(position - l.getHeaderViewsCount());
			getListView().invalidateViews();
		}
		else
		{
			// The row keeps its selected look only on tablets; on phones its selection is cleared.
			v.setSelected(Utils.isTablet(getActivity().getApplicationContext()));
			// When creation is unrestricted the header occupies position 0, so one is subtracted.
			// For example, tapping position 3 opens the wishlist at adapter index 2.
			int offset = CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation() ? 0 : 1;
			owner.wishlistSelected((Wishlist) getListAdapter().getItem(position - offset));
		}
	}

	@Override
	public void onClick(View v)
	{
		// The header row, the create button, the cancel button and the offline view each have
		// their own branch; clicks with other ids are ignored.
		if (v.getId() == R.id.create_list_button_container)
		{
			expandHeader();
		}
		else if (v.getId() == R.id.create_new_wishlist_create_button)
		{
			wishlistCreateAction();
		}
		else if (v.getId() == R.id.create_new_wishlist_cancel_button)
		{
			collapseHeader();
		}
        else if (v.getId() == R.id.offline)
        {
            // Undoes showUnknownError by showing the list again and hiding the offline view, then
            // asks the presenter for fresh data.
            getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.offline).setVisibility(View.GONE);
            reloadWishlistData();
        }
	}


	@Override
	public void showProcessing(boolean show)
	{
		super.showProcessing(show);
		owner.showProcessing(show);
		// The adapter is null until the first updateUI, and that case counts as empty. When
		// processing starts with nothing listed, the owner is told a refresh is under way.
		boolean emptyList = getListAdapter() == null || getListAdapter().getCount() == 0;

		if(emptyList && owner != null && show)
		{
			owner.onWishlistRefresh();
		}

	}

    @Override
    public void showNetworkConnectionError() {
        showProcessing(false);
        // Unlike showUnknownError, this path leaves the offline display to the owner.
        owner.setOfflineMode(0);
    }

    @Override
    public void showUnknownError() {
        showProcessing(false);
        View mainView = getView();
        // getView returns null once the view is gone; in that case only the processing indicator
        // is stopped.
        if (mainView != null)
        {
            mainView.findViewById(android.R.id.list).setVisibility(View.GONE);
            mainView.findViewById(R.id.offline).setVisibility(View.VISIBLE);
            TextView errorLabel = (TextView)mainView.findViewById(R.id.error);
            if (errorLabel != null) { errorLabel.setText(getResources().getString(R.string.error_unexpected)); }
        }
    }

    @Override
	public void reloadWishlistData()
	{
		_presenter.reloadWishlistData();
	}

	@Override
	public void setOwner(IWishlistListFragmentOwner owner)
	{
		this.owner = owner;
	}

	@Override
	public void expandHeader()
	{
		headerButtonContainer.setVisibility(View.VISIBLE);
		newWishlistEditText.setVisibility(View.VISIBLE);
		headerLabelContainer.setVisibility(View.GONE);

		// Focus and the soft keyboard are deferred to a posted runnable so they run after the
		// visibility changes above have reached the view.
		newWishlistEditText.post(new Runnable() {
			public void run() {
				newWishlistEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(newWishlistEditText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	@Override
	public void collapseHeader()
	{
		// Clearing the text means the next expandHeader starts with an empty field.
		newWishlistEditText.setText("");
		headerButtonContainer.setVisibility(View.GONE);
		newWishlistEditText.setVisibility(View.GONE);
		headerLabelContainer.setVisibility(View.VISIBLE);
		newWishlistEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newWishlistEditText.getWindowToken(), 0);
	}

	@Override
	public void setEditMode(boolean edit)
	{
		this.editMode = edit;
		// _adapter is set only in populateList, so this needs updateUI to have run;
		// invalidateViews then redraws the visible rows in the new mode.
		_adapter.setEditMode(edit);
		getListView().invalidateViews();
	}

	@Override
	public void onCheckedChanged(Wishlist wishlist, boolean checked)
	{
		// Check, rename and delete events go straight to the owner; of the three, only deletion
		// tolerates a missing owner.
		owner.onCheckedChanged(wishlist, checked);
	}

	@Override
    public void onWishlistRenamed(Wishlist wishlist, String name)
	{
		owner.onWishlistRenamed(wishlist, name);
	}

	@Override
    public void wishlistWasDeleted(Wishlist wishlist)
	{
		if(owner != null)
		{
			owner.wishlistWasDeleted(wishlist);
		}
	}

    @Override
    public void setNavigationMode(String navString)
    {
        Activity a = getActivity();
        // A null or empty string changes nothing. Otherwise the action bar switches to standard
        // navigation and shows the string as its title.
        boolean validNavString = (navString != null) && (navString.length() > 0);

        if(a != null && validNavString)
        {
            ActionBar actionBar = a.getActionBar();
            if (actionBar != null)
            {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(navString);
            }
        }
    }

	/**
	 * Make sure to create a wishlist with non-empty text
	 * Clear the edit text focus and hide the keyboard
	 * return true if create wishlist is allowed, else return
	 * false
	 */
	public boolean wishlistCreateAction()
	{
		boolean returnValue = false;
		final String newWishlistName = newWishlistEditText.getText().toString();

        // Names made only of whitespace are rejected. An accepted name is passed on untrimmed, so
        // "  Trips " reaches the owner with its spaces.
        if (newWishlistName != null && !newWishlistName.trim().isEmpty())
        {
            newWishlistEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(newWishlistEditText.getWindowToken(), 0);
            owner.wishlistCreated(newWishlistName);
            returnValue = true;
        }

		return returnValue;
	}
}
