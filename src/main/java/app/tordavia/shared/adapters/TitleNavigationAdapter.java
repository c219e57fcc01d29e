/*
 * Backs a navigation spinner over a list of FilterDialogOption entries. The collapsed view shows
 * one title set through setTxtTitle, and each dropdown row shows an option's name. The checked
 * state lives in each option's own checked flag. Because the list is the caller's own, checkItem
 * changes the caller's objects, and getItemChecked reads them back as an index.
 */
package app.tordavia.shared.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.settings.FilterDialogOption;

import java.util.ArrayList;

/**
 * Spinner adapter for the title navigation
 *
 */
public class TitleNavigationAdapter extends BaseAdapter {
    private String mTitle;
    private ArrayList<FilterDialogOption> spinnerNavItem;
    /**
     * Both view fields are looked up again on every getView and getDropDownView call, so they
     * point to whichever row was bound last.
     */
    private TextView txtTitle;
    private RelativeLayout navigationHeader;
    private Context context;


    public TitleNavigationAdapter(Context context,
            ArrayList<FilterDialogOption> spinnerNavItem) {
        this.spinnerNavItem = spinnerNavItem;
        this.context = context;
    }
    /**
     * Does not notify the spinner, so the new title appears the next time the collapsed view is
     * bound.
     */
    public void setTxtTitle(String txtTitle){
        this.mTitle = txtTitle;
    }

    @Override
    public int getCount() {
        // The row count is the option count, so the list passed to the constructor must not be
        // null.
        return spinnerNavItem.size();
    }

    @Override
    public Object getItem(int index) {
        return spinnerNavItem.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when options are reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_navigation, null);
        }
        txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        navigationHeader = (RelativeLayout) convertView.findViewById(R.id.NavigationDropDownMenuHeader);
        // The collapsed title uses 19 (in sp, the TextView default unit) while dropdown rows use
        // 16; the padding values are in pixels.
        txtTitle.setTextSize(19);

        txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        txtTitle.setPadding(5,2,6,5);
        // the collapsed spinner shows the title, not the selected item
        txtTitle.setText(mTitle);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_navigation, null);
        }
        navigationHeader = (RelativeLayout) convertView.findViewById(R.id.NavigationDropDownMenuHeader);
        txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        txtTitle.setTextSize(16);
        txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        txtTitle.setPadding(5,2,6,5);
        // set the spinner item name
        txtTitle.setText(spinnerNavItem.get(position).name);

        return convertView;
    }

    // Set a specific item in the Adapter as checked
    public void checkItem(int itemPos) {
        // only the requested item is checked
        for(int i = 0; i < spinnerNavItem.size(); i++) {
            // Any index outside the list, such as -1, leaves every flag false, which clears the
            // selection.
            spinnerNavItem.get(i).checked = i == itemPos;
        }
        // tell that the dataset changed
        notifyDataSetChanged();
    }

    // Return the ID of the checked item, or null if none item is selected
    public Integer getItemChecked() {
        // Returns the first checked index: flags false, true, true give 1. An empty list gives
        // null.
        int i = 0;
        for(FilterDialogOption o : spinnerNavItem) {
            if(o.checked) {
                return i;
            }
            i++;
        }
        return null;
    }
}
