/*
 * Builds and saves the filter dialog state for a product list: sort order, category filter and
 * guidance-rating filter. Each load…Options method reads the saved integer IDs for its key and
 * builds a FilterDialogOptionGroup in which an option is checked when its value was saved. Each
 * save method writes the group's checked values back under the group's own dataStoreKey. The
 * load…Values methods return the raw saved IDs for callers that filter without a dialog, and the
 * reset methods overwrite a key with a fixed list. All storage goes through the base class's
 * saveUnique and loadUnique helpers, using the unique key given to the constructor.
 */
package app.tordavia.shared.settings;

import android.content.Context;

import app.tordavia.shared.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sdk.tordavia.webservice.models.Category;
import sdk.tordavia.webservice.models.GuidanceRating;

public class ProductFilterSettings extends AbstractSettings
{
	/**
	 * Storage keys, each also used as a group's dataStoreKey, so a group handed to any save method
	 * is written back under the key it was loaded from.
	 */
	protected static final String GENERAL_SORT_BY_KEY			= "sortBy";
	protected static final String CATEGORY_FILTER_KEY			= "category";
	protected static final String GUIDANCE_RATING_FILTER_KEY	= "guidanceRatings";

	/**
	 * Sort codes kept in the list under GENERAL_SORT_BY_KEY; the purchase-date code has the same
	 * value, 2, as the release-date code.
	 */
	protected static final int SORT_BY_TITLE_VALUE = 1;
	protected static final int SORT_BY_RELEASE_DATE_VALUE = 2;
	protected static final int SORT_BY_PURCHASE_DATE = 2;
	/**
	 * Static, so every instance shares it. It starts as release date.
	 */
	protected static int SORT_BY_DEFAULT_VALUE = SORT_BY_RELEASE_DATE_VALUE;


	public ProductFilterSettings(Context context) {
		super(context, "");
	}

	public ProductFilterSettings(Context context, String uniqueKey)
	{
		super(context, uniqueKey);
	}

	public void saveOptions(FilterDialogOptionGroup optionGroup)
	{
		// Writes to whatever key the group carries, so it works for any group built in this class.
		saveUnique(optionGroup.dataStoreKey, optionGroup.checkedValues());
	}


	public void saveSortByOptions(FilterDialogOptionGroup optionGroup)
	{
		saveUnique(optionGroup.dataStoreKey, optionGroup.checkedValues());
	}

	public Integer loadSortByValue()
	{
		// When nothing is saved this falls back to the static default, which is whatever
		// loadSortByOptions last assigned.
		return loadUniqueIntegerFromList(GENERAL_SORT_BY_KEY, SORT_BY_DEFAULT_VALUE);
	}



	public FilterDialogOptionGroup loadSortByOptions()
	{
		// Writes the shared static default, which loadSortByValue on any instance falls back to:
		// 2 (release date).
		this.SORT_BY_DEFAULT_VALUE = SORT_BY_RELEASE_DATE_VALUE;



		// Only one saved value is used; the option built with this value is the one created as
		// checked.
		Integer sortByValue = loadUniqueIntegerFromList(GENERAL_SORT_BY_KEY, SORT_BY_DEFAULT_VALUE);

		FilterDialogOptionGroup optionGroup = new FilterDialogOptionGroup(GENERAL_SORT_BY_KEY, mContext.getString(R.string.sort_by));

		// Release date is listed first, then name; purchase date has no option of its own.
		optionGroup.addOption(createOptionFromValue(mContext.getString(R.string.reference_date),		SORT_BY_RELEASE_DATE_VALUE,	sortByValue));
		optionGroup.addOption(createOptionFromValue(mContext.getString(R.string.name), 	SORT_BY_TITLE_VALUE,			sortByValue));


		// Single choice, with release date recorded as the group's default selection.
		optionGroup.allowMultipleSelection = false;
		optionGroup.setDefaultValues(Arrays.asList(SORT_BY_RELEASE_DATE_VALUE));

		return optionGroup;
	}

	public void saveCategoryFilterOptions(FilterDialogOptionGroup optionGroup)
	{
		saveUnique(optionGroup.dataStoreKey, optionGroup.checkedValues());
	}

	public List<Integer> loadCategoryFilterValues()
	{
		return loadUniqueIntegerList(CATEGORY_FILTER_KEY);
	}

	public FilterDialogOptionGroup loadCategoryFilterOptions(List<Category> categoryList)
	{
		// Saved category IDs; an empty list means no category was saved.
		List<Integer> selectedCategories = loadUniqueIntegerList(CATEGORY_FILTER_KEY);
		FilterDialogOptionGroup optionGroup = new FilterDialogOptionGroup(CATEGORY_FILTER_KEY);

		for (Category cat : categoryList)
		{
			// Only parents with a child list become subgroups, titled by the parent's name; a
			// parent with null Children is skipped, and parents are never options themselves. Each
			// child option is checked when its Id is among the saved IDs.
			if (cat != null && cat.Children != null)
			{
				List<Category> children = cat.Children;
				List<FilterDialogOption> groupOptions = new ArrayList<FilterDialogOption>();

				for (Category child : children)
				{
					groupOptions.add(new GroupedFilterDialogOption(child.Name, child.Id, selectedCategories.contains(child.Id), GroupedFilterDialogOption.GENRE, cat.Name));
				}

				optionGroup.addSubgroup(cat.Name, groupOptions);
			}
		}

		optionGroup.allowMultipleSelection = true;

		// Runs only after every subgroup has been added, and only when no ID was saved.
		if (selectedCategories.isEmpty())
			optionGroup.resetToDefaults();

		return optionGroup;
	}

	public void saveGuidanceRatingFilterOptions(FilterDialogOptionGroup optionGroup)
	{
		saveUnique(optionGroup.dataStoreKey, optionGroup.checkedValues());
	}

	public List<Integer> loadGuidanceRatingFilterValues()
	{
		return loadUniqueIntegerList(GUIDANCE_RATING_FILTER_KEY);
	}

	public FilterDialogOptionGroup loadGuidanceRatingFilterOptions(Map<String, List<GuidanceRating>> guidanceRatingMap)
	{
		FilterDialogOptionGroup mergedGroup = new FilterDialogOptionGroup(GUIDANCE_RATING_FILTER_KEY);

		// Only the "movies" and "tv" entries are read, movies first; other keys are ignored and a
		// missing key just leaves out that subgroup. Both subgroups share
		// GUIDANCE_RATING_FILTER_KEY, so one saved list holds values from both.
		if (guidanceRatingMap.containsKey("movies"))
			mergedGroup.addSubgroup(loadMovieGuidanceRatingFilterOptions(guidanceRatingMap.get("movies")));

		if (guidanceRatingMap.containsKey("tv"))
			mergedGroup.addSubgroup(loadTVGuidanceRatingFilterOptions(guidanceRatingMap.get("tv")));

		mergedGroup.allowMultipleSelection = true;

		return mergedGroup;
	}

	public void resetSortBy()
	{
		// Saves code 2, which reads back as the release-date option.
		saveUnique(GENERAL_SORT_BY_KEY, Arrays.asList(SORT_BY_PURCHASE_DATE));
	}

	public void resetCategoryFilter()
	{
		// Stores an empty list, so the next loadCategoryFilterOptions takes its no-selection path.
		saveUnique(CATEGORY_FILTER_KEY, new ArrayList<Integer>());
	}

	public void resetGuidanceRatingFilter()
	{
		saveUnique(GUIDANCE_RATING_FILTER_KEY, new ArrayList<Integer>());
	}

	protected FilterDialogOption createOptionFromValue(String name, Integer value, Integer selectedValue)
	{
		// Used for the sort options, which have no parent group name.
		return new GroupedFilterDialogOption(name, value, selectedValue == value, 3, null);
	}

	private FilterDialogOptionGroup loadMovieGuidanceRatingFilterOptions(List<GuidanceRating> ratings)
	{
		String guidanceRatingTitle = mContext.getString(R.string.movie_guidance_rating);

		return loadGuidanceRatingFilterOptions(guidanceRatingTitle, ratings);
	}

	private FilterDialogOptionGroup loadTVGuidanceRatingFilterOptions(List<GuidanceRating> ratings)
	{
		String guidanceRatingTitle = mContext.getString(R.string.tv_guidance_rating);

		return loadGuidanceRatingFilterOptions(guidanceRatingTitle, ratings);
	}

	private FilterDialogOptionGroup loadGuidanceRatingFilterOptions(String guidanceRatingTitle, List<GuidanceRating> ratings)
	{
		// The saved list is read again for each subgroup. Each rating is checked when its Value is
		// in that list and is tagged with this subgroup's title as its parent.
		List<Integer> filterValues	 		= loadUniqueIntegerList(GUIDANCE_RATING_FILTER_KEY);
		FilterDialogOptionGroup optionGroup = new FilterDialogOptionGroup(GUIDANCE_RATING_FILTER_KEY, guidanceRatingTitle);

		for (GuidanceRating rating : ratings)
		{
			optionGroup.addOption(new GroupedFilterDialogOption(rating.Name, rating.Value, filterValues.contains(rating.Value), GroupedFilterDialogOption.RATING, optionGroup.name));
		}

		optionGroup.allowMultipleSelection = true;

		return optionGroup;
	}
}
