/*
 * Builds the locker screen's filter-dialog option groups: a single-choice source filter over three
 * values and a single-choice sort group that falls back to purchase date. Stored choices are read
 * and saved through the base class helpers, under the "locker" shared key set in the constructor.
 */
package app.tordavia.shared.settings;

import android.content.Context;

import app.tordavia.shared.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LockerFilterSettings extends ProductFilterSettings {
    private String SHARED_KEY = "locker";

    private static final String LOCKER_SOURCE_FILTER_KEY = "lockerSource";
    protected static final int LOCKER_SOURCE_FILTER_ALL_VALUE = 1;
    protected static final int LOCKER_SOURCE_FILTER_INTERNAL_VALUE = 2;
    protected static final int LOCKER_SOURCE_FILTER_UV_VALUE = 3;    
    protected static final int LOCKER_SOURCE_FILTER_DEFAULT_VALUE = LOCKER_SOURCE_FILTER_ALL_VALUE;


    /**
     * Passes "locker" to the base class's setSharedKey after super(context) has run.
     */
    public LockerFilterSettings(Context context) {
        super(context);
        setSharedKey(SHARED_KEY);
    }

    /**
     * Options are listed as All, UV, Internal, which is not the numeric order 1, 3, 2 of their
     * values. selectedValue marks which one is currently chosen.
     */
    public FilterDialogOptionGroup loadLockerSourceFilterOptions() {

        Integer selectedValue = this.loadLockerSourceFilterValue();
        FilterDialogOptionGroup optionGroup = new FilterDialogOptionGroup(LOCKER_SOURCE_FILTER_KEY, mContext.getString(R.string.filter_by));

        optionGroup.addOption(this.createOptionFromValue(mContext.getString(R.string.filter_by_all), LOCKER_SOURCE_FILTER_ALL_VALUE, selectedValue));
        optionGroup.addOption(this.createOptionFromValue(mContext.getString(R.string.filter_by_uv), LOCKER_SOURCE_FILTER_UV_VALUE, selectedValue));
        optionGroup.addOption(this.createOptionFromValue(mContext.getString(R.string.filter_by_internal), LOCKER_SOURCE_FILTER_INTERNAL_VALUE, selectedValue));
        optionGroup.allowMultipleSelection = false;
        optionGroup.setDefaultValues(Arrays.asList(LOCKER_SOURCE_FILTER_DEFAULT_VALUE));

        return optionGroup;
    }

    @Override
    public FilterDialogOptionGroup loadSortByOptions() {

        // locker sorts by purchase date (2) by default, name is 1
        SORT_BY_DEFAULT_VALUE = SORT_BY_PURCHASE_DATE;
        // Since SORT_BY_DEFAULT_VALUE was just set to purchase date, the stored sortBy value falls
        // back to purchase date here, matching the group's default list below.
        Integer selectedValue = this.loadUniqueIntegerFromList("sortBy", SORT_BY_DEFAULT_VALUE);

        FilterDialogOptionGroup optionGroup = new FilterDialogOptionGroup("sortBy", mContext.getString(R.string.sort_by));
        optionGroup.addOption(this.createOptionFromValue(mContext.getString(R.string.sort_option_purchase_date_desc), SORT_BY_PURCHASE_DATE, selectedValue));
        optionGroup.addOption(this.createOptionFromValue(mContext.getString(R.string.name), SORT_BY_TITLE_VALUE, selectedValue));
        optionGroup.allowMultipleSelection = false;
        optionGroup.setDefaultValues(Arrays.asList(SORT_BY_PURCHASE_DATE));

        return optionGroup;
    }

    public Integer loadLockerSourceFilterValue() {
        return this.loadUniqueIntegerFromList(LOCKER_SOURCE_FILTER_KEY, LOCKER_SOURCE_FILTER_DEFAULT_VALUE);
    }

    /**
     * Unboxes the loaded value and compares it with 1: a stored 2 or 3 gives true, and 1 or the
     * fallback default gives false.
     */
    public boolean filtersAreApplied() {
        boolean lockerFilterIsAllLockers = this.loadLockerSourceFilterValue() == LOCKER_SOURCE_FILTER_DEFAULT_VALUE;

        return !lockerFilterIsAllLockers;
    }

    /**
     * Saves an empty list under the source key; reading it back goes through
     * loadUniqueIntegerFromList, which is given the all-lockers default as its fallback.
     */
    public void resetLockerSourceFilter() {
        this.saveUnique(LOCKER_SOURCE_FILTER_KEY, new ArrayList<Integer>());
    }
}
