/*
 * Lists wishlists and, in edit mode, shows a checkbox on each row and lets one row's name be
 * edited in place. Checked states are kept by wishlist Id, not by row position, so they survive
 * row recycling, and they are cleared whenever edit mode actually toggles. The handlers find their
 * row from the position that getView stores in the view tags. A rename is saved when the editable
 * field loses focus or the keyboard sends Done or Send. saveWishlistNameIfValid passes only a
 * non-blank, changed name to the list fragment and otherwise restores the old name. setEditMode
 * and setEditablePosition do not refresh the list, so the caller must do that.
 */
package app.tordavia.shared.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IWishlistListFragment;

import java.util.List;

import sdk.tordavia.webservice.models.Wishlist;

/**
 * Class wishlistListAdapter
 *
 * Child of ArrayAdapter. It gives each row in the Wishlist a checkbox.
 */
public class WishlistListAdapter extends ArrayAdapter<Wishlist> implements CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener, View.OnClickListener, OnEditorActionListener {
    private static final String        LOG_TAG             = WishlistListAdapter.class.getSimpleName();
    /**
     * Replaced by the layout passed to the constructor.
     */
    protected int                      mLayoutResource     = R.layout.adapter_thumbnail_list;
    /**
     * Keys are wishlist Ids, and an Id not present counts as unchecked.
     */
    private SparseBooleanArray         mCheckedWishlists   = new SparseBooleanArray();
    private boolean                    mEditMode           = false;
    /**
     * null means no row is in rename mode; otherwise it holds the position of the one editable
     * row.
     */
    private Integer                    mEditablePosition   = null;
    protected Activity                 mActivity;
    protected List<Wishlist>           mListData;
    /**
     * onCheckedChanged skips its notification when this is null.
     */
    private IWishlistListFragment      mListFragment;

    private class WishlistHolder {
        protected  CheckBox checkbox;
        protected  TextView wishlistName;
        protected  EditText wishlistNameEditable;
        protected  View divider;
        protected ImageView clearButton;
    }

    public WishlistListAdapter(Activity activity, int resource, List<Wishlist> listData, IWishlistListFragment listFragment, boolean editMode) {
        super(activity, resource, listData);

        mLayoutResource    = resource;
        mActivity          = activity;
        mListData          = listData;
        mEditMode          = editMode;
        mListFragment      = listFragment;
    }

    /**
     * 
     * Implements the getView method of ArrayAdapter. Instantiates views once and executes logic accordingly for editMode, etc.
     * 
     */
    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        View rowView = convertView;
        WishlistHolder holder;

        if (rowView == null)
        {
            rowView = mActivity.getLayoutInflater().inflate(mLayoutResource, parent, false);
            holder = new WishlistHolder();
            holder.wishlistName = (TextView) rowView.findViewById(R.id.wishlist_name);
            holder.wishlistNameEditable = (EditText) rowView.findViewById(R.id.wishlist_name_editable);
            // Listeners are attached only once, when a row is inflated; they are this adapter,
            // which finds the row through the tags set in the bind step below.
            holder.wishlistNameEditable.setOnFocusChangeListener(this);

            holder.checkbox = (CheckBox) rowView.findViewById(R.id.wishlist_select);
            holder.divider = rowView.findViewById(R.id.wishlist_divider);

            holder.clearButton = (ImageView) rowView.findViewById(R.id.wishlist_clear_name);
            holder.clearButton.setOnClickListener(this);

            rowView.setTag(holder);
        }
        else
        {
            holder = (WishlistHolder) rowView.getTag();
        }

        Wishlist wishlist = mListData.get(position);

        if(wishlist != null)
        {
            holder.checkbox.setTag(Integer.valueOf(position));
            // The listener is removed before setChecked and restored after it, so rebinding a
            // recycled row does not fire onCheckedChanged and record its old state under another
            // wishlist.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(mCheckedWishlists.get(wishlist.Id.intValue(), false));
            holder.checkbox.setOnCheckedChangeListener(this);

            holder.wishlistName.setText(wishlist.Name);
            holder.wishlistName.setTag(Integer.valueOf(position));
            holder.wishlistNameEditable.setTag(Integer.valueOf(position));

            holder.checkbox.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
            holder.divider.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

            // With position 2 editable in edit mode, only row 2 swaps its plain name for the
            // EditText and clear button; every other row keeps the plain name.
            boolean editableName = mEditMode && mEditablePosition != null && position == mEditablePosition.intValue();

            // The stored name is reloaded on every bind, so any unsaved typing is lost when the
            // row is rebound.
            holder.wishlistNameEditable.setText(wishlist.Name);
            holder.wishlistNameEditable.setVisibility(editableName ? View.VISIBLE : View.GONE);
            holder.clearButton.setVisibility(editableName ? View.VISIBLE : View.GONE);
            holder.wishlistName.setVisibility(editableName ? View.GONE : View.VISIBLE);

            if(editableName)
            {
                holder.wishlistNameEditable.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(holder.wishlistNameEditable, InputMethodManager.SHOW_IMPLICIT);
                // Puts the cursor after the last character, so for Books it sits at index 5.
                holder.wishlistNameEditable.setSelection(holder.wishlistNameEditable.getText().length());
                holder.wishlistNameEditable.setOnEditorActionListener(new OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(final TextView view, int actionId, KeyEvent event) {
                        // Only Done and Send are handled; returning false for other actions leaves
                        // them to the default editor handling.
                        boolean handled = (actionId == EditorInfo.IME_ACTION_DONE) || actionId == EditorInfo.IME_ACTION_SEND;
                        if (handled) {
                            handled = saveWishlistNameIfValid(view);
                            if(handled) {
                                // Leaves rename mode when the save succeeds, but the row keeps its
                                // EditText until the list is rebound.
                                setEditablePosition(null);
                            }
                        }

                        return handled;
                    }
                });
            }
        }

        return rowView;
    }

    /**
     * 
     * Implements the OnCheckedChangedListener interface. It records the checked state of the wishlist and notifies
     * the list fragment.
     * 
     */
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked)
    {
        int position = ((Integer) checkbox.getTag()).intValue();
        Wishlist wishlist = mListData.get(position);

        // Stores the state by Id and replaces any earlier value for that Id.
        mCheckedWishlists.append(wishlist.Id, isChecked);

        if(mListFragment != null)
        {
            mListFragment.onCheckedChanged(wishlist, isChecked);
        }
    }

    /**
     * 
     * Sets WishlistListAdapter to edit mode.
     * 
     * @param editMode
     *            When true, its checkboxes are showing.
     * 
     */
    public void setEditMode(boolean editMode)
    {
        boolean modeChanged = editMode != mEditMode;

        mEditMode = editMode;

        // Setting the same mode again keeps both the checked states and the editable row.
        if(modeChanged)
        {
            mEditablePosition = null;
            mCheckedWishlists.clear();
        }
    }

    public void setEditablePosition(Integer position)
    {
        mEditablePosition = position;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus saves the name, so tapping another row also commits a rename.
        if(!hasFocus)
        {
            saveWishlistNameIfValid(view);
        }
    }

    public boolean saveWishlistNameIfValid(View view) {
        boolean saved = false;

        // The view must be the editable EditText, carrying the Integer position tag that getView
        // sets.
        int position = ((Integer) view.getTag()).intValue();
        EditText editText = (EditText) view;
        String newName = editText.getText().toString();
        Wishlist wishlist = mListData.get(position);

        // With a current name of Books: a new name of Books or only spaces restores Books and
        // returns false, while Books 2 goes to the fragment and returns true. The adapter leaves
        // wishlist.Name as it is.
        if(nameDidChange(wishlist.Name, newName)) {
            mListFragment.onWishlistRenamed(wishlist, newName);
            saved = true;
        }
        else
        {
            // If the name didn't change, reset it
            editText.setText(wishlist.Name);
        }

        return saved;
    }

    private boolean nameDidChange(String oldName, String newName) {
        if(newName == null)
        {
            return false;
        }
        // All whitespace is removed before the length check, so a name made only of spaces counts
        // as blank.
        boolean nameHasCharacters = (newName.replaceAll("\\s+", "")).length() > 0;

        // The comparison is case-sensitive, so books against Books counts as a change.
        return !newName.equals(oldName) && nameHasCharacters;
    }

    @Override
    public void onClick(View v) {
        // The clear button's parent must contain the editable field. Clearing does not save; the
        // empty name is later rejected and reset when the field loses focus or a save is
        // attempted.
        View clearImageWrapper = (View) v.getParent();
        EditText nameText = (EditText) clearImageWrapper.findViewById(R.id.wishlist_name_editable);
        nameText.setText("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Uses the same Done or Send logic as the listener that getView attaches to the editable
        // row.
        boolean handled = (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEND);
        if (handled) {
            handled = saveWishlistNameIfValid(v);
            if(handled) {
                setEditablePosition(null);
            }
        }

        return handled;
    }
}
