/*
 * Backs the locker sort and filter dialog. onCreate builds LockerFilterSettings and loads the
 * sort-by group, then loads the locker-source filter group only when the application settings
 * enable the UV locker, and finally pushes every group to the view. The save and reset methods act
 * on these same lists, so they see only the groups onCreate loaded.
 */
package app.tordavia.shared.presenters;

import android.os.Bundle;

import app.tordavia.shared.settings.FilterDialogOptionGroup;
import app.tordavia.shared.settings.LockerFilterSettings;

import java.util.ArrayList;
import java.util.List;

public class LockerFilterDialogPresenter extends FilterDialogPresenter {

	private List<FilterDialogOptionGroup> mSortGroups = new ArrayList<>();
	private List<FilterDialogOptionGroup> mFilterGroups = new ArrayList<>();
	private LockerFilterSettings mFilterSettings;
	private int mScrollViewHeight = 500;
	private String mTitle;



	public LockerFilterDialogPresenter(String title) {
		// The base presenter gets no view here. onCreate reads context and settings from _view, so
		// a view has to be attached before onCreate runs.
		super(null);
		mTitle = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mFilterSettings = new LockerFilterSettings(_view.getContext());
		loadSortByOptions();

		// When the filter is disabled, mFilterGroups stays empty and saveOptions writes nothing.
		if(lockerSourceFilterEnabled()){
		loadLockerSourceFilterOptions(); //only load if filter is enabled
		}
		updateUI();
	}

	@Override
	public void saveOptions() {
		for(FilterDialogOptionGroup o: mFilterGroups) {
			mFilterSettings.saveCategoryFilterOptions(o);
		}
	}

	@Override
	public void saveSortOptions() {
		for(FilterDialogOptionGroup o: mSortGroups) {
			mFilterSettings.saveSortByOptions(o);
		}
	}

	/**
	 * Resets both sort and filter groups but persists only the filter groups. Reset sort defaults
	 * are stored only if saveSortOptions is also called.
	 */
	@Override
	public void resetOptions() {
		for(FilterDialogOptionGroup o: mSortGroups) {
			o.resetToDefaults();
		}

		for(FilterDialogOptionGroup o: mFilterGroups) {
			o.resetToDefaults();
		}
		saveOptions();
	}

	/**
	 * Both the sort groups and the filter groups are added to the view here.
	 */
	private void updateUI() {
		// Adds the sort groups before the filter groups, so sort options appear first, and
		// refreshes only after every group has been added.
		_view.setScrollViewHeight(mScrollViewHeight);

		for(FilterDialogOptionGroup o: mSortGroups) {
			_view.addFilterOptions(o);
		}

		for(FilterDialogOptionGroup o: mFilterGroups) {
			_view.addFilterOptions(o);
		}
		_view.refresh();
	}

	/************************************************************
			* Section Name: Sort Methods
	*************************************************************/
	private void loadSortByOptions() {
		mSortGroups.add(mFilterSettings.loadSortByOptions());
	}

	/************************************************************
			* Section Name: Filter Methods
	*************************************************************/
	private void loadLockerSourceFilterOptions() {
		mFilterGroups.add(mFilterSettings.loadLockerSourceFilterOptions());
	}

	private boolean lockerSourceFilterEnabled(){
		return _view.getApplicationSettings().getShowUVLocker();
	}

	@Override
	public String getCategoryMenuTitle() {
		return mTitle;
	}
}
