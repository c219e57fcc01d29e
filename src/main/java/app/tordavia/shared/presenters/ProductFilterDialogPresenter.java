/*
 * Builds the sort, category and guidance-rating option groups for one menu's product filter
 * dialog, and writes the user's choices back to that menu's ProductFilterSettings. onCreate either
 * builds the groups straight from the cached helper data or, when the category or rating cache is
 * missing, sends one stacked web request for only the missing parts. The background completion
 * caches the responses and builds the groups, and the success callback then pushes them to the
 * view. The three group lists are shared by loading, saving, resetting and display, and this class
 * only appends to them.
 */
package app.tordavia.shared.presenters;

import android.os.Bundle;

import app.tordavia.shared.settings.FilterDialogOptionGroup;
import app.tordavia.shared.settings.GuidanceRatingHelper;
import app.tordavia.shared.settings.MenuCategoryHelper;
import app.tordavia.shared.settings.ProductFilterSettings;

import com.cd.sdk.lib.models.MenuCategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.RetrieveMergedCategories;
import sdk.tordavia.webservice.message.StackedRequestBase;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.models.Category;
import sdk.tordavia.webservice.models.GuidanceRating;
import sdk.tordavia.webservice.util.WebServiceException;

public class ProductFilterDialogPresenter extends FilterDialogPresenter
{
	public static String LOG_TAG = ProductFilterDialogPresenter.class.getSimpleName();

	private static final String GUIDANCE_RATING_REQUEST_KEY	= "guidanceRating";
	private static final String MERGED_CATEGORIES_REQUEST_KEY	= "mergedCategories";
	
	private String mTitle;
	private MenuCategoryHelper mMenuCategoryHelper;
	private MenuCategoryItem mMenuSettings;
	private ProductFilterSettings mFilterSettings;
	private GuidanceRatingHelper mRatingHelper;
	private List<FilterDialogOptionGroup> mSortGroups = new ArrayList<FilterDialogOptionGroup>();
	private List<FilterDialogOptionGroup> mFilterGroups = new ArrayList<FilterDialogOptionGroup>();
	private List<FilterDialogOptionGroup> mRatingGroups = new ArrayList<FilterDialogOptionGroup>();
	
	public ProductFilterDialogPresenter(MenuCategoryHelper menuCategoryHelper, int menuId, String menuCategoryTitle)
	{
		super(null);

		mMenuCategoryHelper = menuCategoryHelper;
		// Both lookups are keyed by menuId; mMenuSettings may be null, and loadCategoryFilters and
		// useGuidanceRatings both check for that.
		mMenuSettings = mMenuCategoryHelper.getMenuSettings(menuId);
		mFilterSettings = mMenuCategoryHelper.getProductFilterSettings(menuId);
		mTitle = menuCategoryTitle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		// The rating helper needs the view's context, so it is fetched here rather than in the
		// constructor, and it must be set before cachesExpired reads it.
		mRatingHelper = GuidanceRatingHelper.getInstance(_view.getContext());

		// If either cache is missing, the groups are built and shown later from the web request's
		// callbacks, not in this method.
		if (cachesExpired())
		{
			// cache values here
			requestUncachedData();	
		}
		else
		{
			loadFilters();
			updateUI();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public String getCategoryMenuTitle()
	{
		return mTitle;
	}
	
	@Override
	public void saveOptions() 
	{
		// Only category and rating groups are persisted here; sort groups go through
		// saveSortOptions, so each can be committed on its own.
		for (FilterDialogOptionGroup group : mFilterGroups)
		{
			mFilterSettings.saveCategoryFilterOptions(group);
		}

		for (FilterDialogOptionGroup group : mRatingGroups)
		{
			mFilterSettings.saveGuidanceRatingFilterOptions(group);
		}
	}

	@Override
	public void saveSortOptions() 
	{
		for (FilterDialogOptionGroup group : mSortGroups)
		{
			mFilterSettings.saveSortByOptions(group);
		}
	}

	@Override
	public void resetOptions() 
	{
		// Only filter and rating groups go back to defaults; the sort groups are saved with their
		// current selection, and then every group is persisted.
		for (FilterDialogOptionGroup group : mFilterGroups)
		{
			group.resetToDefaults();
		}

		for (FilterDialogOptionGroup group : mRatingGroups)
		{
			group.resetToDefaults();
		}

		saveSortOptions();
		saveOptions();
	}

	private void updateUI()
	{
		// Sort groups are not handed to the view here, only filter and rating groups.
		for (FilterDialogOptionGroup group : mFilterGroups)
		{
			_view.addFilterOptions(group);
		}

		for (FilterDialogOptionGroup group : mRatingGroups)
		{
			_view.addFilterOptions(group);
		}
		
		_view.refresh();
	}

	private void loadFilters()
	{
		loadSortByOptions();
		loadCategoryFilters();
		loadGuidanceRatingFilters();
	}
	
	private void loadSortByOptions()
	{
		mSortGroups.add(mFilterSettings.loadSortByOptions());
	}
	
	private void loadCategoryFilters()
	{
		List<Category> categoryList = new ArrayList<Category>();

		if (mMenuSettings != null)
		{
			// Each facet reference is resolved through the helper's category map, and any
			// reference that isn't found is dropped. If none resolve, no category group is added,
			// so the dialog gets no empty category section.
			for(String item : mMenuSettings.categoryFacets)
			{
				Category category = mMenuCategoryHelper.getCategoryViaExtRefFromMap(item);
				
				if (category != null)
				{
					categoryList.add(category);
				}
			}
		}
		
		if (!categoryList.isEmpty())
		{
			mFilterGroups.add(mFilterSettings.loadCategoryFilterOptions(categoryList));
		}
	}
	
	private void loadGuidanceRatingFilters()
	{
		// A rating group is added whenever the menu lists any movie or TV facet, even if both
		// preferred lookups return nothing; in that case an empty map is passed.
		if (useGuidanceRatings())
		{
			Map<String, List<GuidanceRating>> guidanceRatingMap = new HashMap<String, List<GuidanceRating>>();

			if (ratingsExist(mMenuSettings.movieGuidanceRatingFacets))
			{
				List<GuidanceRating> movieRatings = mRatingHelper.getPreferredGuidanceRatings(mMenuSettings.movieGuidanceRatingFacets);
				
				if (movieRatings != null && !movieRatings.isEmpty())
				{
					guidanceRatingMap.put("movies", movieRatings);
				}
			}
			
			if (ratingsExist(mMenuSettings.tvGuidanceRatingFacets))
			{
				List<GuidanceRating> tvRatings = mRatingHelper.getPreferredGuidanceRatings(mMenuSettings.tvGuidanceRatingFacets);
				
				if (tvRatings != null && !tvRatings.isEmpty())
				{
					guidanceRatingMap.put("tv", tvRatings);
				}
			}
			
			mRatingGroups.add(mFilterSettings.loadGuidanceRatingFilterOptions(guidanceRatingMap));
		}
	}

	private boolean useGuidanceRatings()
	{
		// The null check on mMenuSettings comes first, so its facet lists are never read when
		// there are no menu settings.
		return mMenuSettings != null && (ratingsExist(mMenuSettings.movieGuidanceRatingFacets) || ratingsExist(mMenuSettings.tvGuidanceRatingFacets));
	}

	private boolean ratingsExist(List<Integer> ratings)
	{
		return ratings != null && !ratings.isEmpty();
	}

	private void requestUncachedData()
	{
		// Only the parts whose cache is missing are bundled, each under the key the callbacks
		// later use to pick out its response or fault.
		StackedRequestBase request = new StackedRequestBase();
		
		if (!mMenuCategoryHelper.isCached())
		{
			addMergedCategoriesRequest(request);
		}
		if (!mRatingHelper.isCached())
		{
			addGuidanceRatingRequest(request);
		}
		
		PresenterStackedJsonClientDelegate delegate = new PresenterStackedJsonClientDelegate(_view)
		{
			@Override
			public void handleCompleteInBackground(StackedResponseBase response)
			{
				// A part that was not requested returns null from the map, and both handlers skip
				// null. The category handler runs before loadFilters because loadCategoryFilters
				// reads the helper's freshly cached map.
				handleMenuCategoryResponse(response.bundledResponses.get(MERGED_CATEGORIES_REQUEST_KEY));
				handleGuidanceRatingResponse(response.bundledResponses.get(GUIDANCE_RATING_REQUEST_KEY));
				loadFilters();
			}
			
			@Override
			public void handleRequestSuccess(StackedResponseBase response)
			{
				// The view is filled here, after the background step has built the groups.
				updateUI();
			}
			
			@Override
			public void handlePartialSuccess(StackedResponseBase response)
			{
				// On partial success, failures are logged and the progress indicator is hidden,
				// but updateUI is not called from this path.
				handleMergedCategoriesError(response.bundledFaults.get(MERGED_CATEGORIES_REQUEST_KEY));
				handleGuidanceRatingError(response.bundledFaults.get(GUIDANCE_RATING_REQUEST_KEY));
				
				_view.showProcessing(false);
			}
			
			@Override
			public void handleTotalFailure(Map<String, WebServiceException> faults)
			{
				// A key missing from the fault map gives null, which is then logged as the
				// throwable.
				handleMergedCategoriesError(faults.get(MERGED_CATEGORIES_REQUEST_KEY));
				handleGuidanceRatingError(faults.get(GUIDANCE_RATING_REQUEST_KEY));
				
				_view.showProcessing(false);
			}
		};
		
		CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
		
		client.RunStackedCalls(request, delegate);
	}
	
	private void addMergedCategoriesRequest(StackedRequestBase request)
	{
		RetrieveMergedCategories.Request mergedCategoriesReq = RetrieveMergedCategories.createEmptyRequest();
		request.bundledRequests.put(MERGED_CATEGORIES_REQUEST_KEY, mergedCategoriesReq);
	}
	
	private void addGuidanceRatingRequest(StackedRequestBase request)
	{
		RetrieveCodesMetadata.Request guidanceRatingsRequest = mRatingHelper.getGuidanceRatingRequest();	
		request.bundledRequests.put(GUIDANCE_RATING_REQUEST_KEY, guidanceRatingsRequest);
	}

	private void handleMenuCategoryResponse(WebServicesResponseBase webServiceResponse)
	{
		if (webServiceResponse != null) 
		{
			// The cast relies on the response bundled under the merged-categories key being of
			// that type.
			RetrieveMergedCategories.Response response = (RetrieveMergedCategories.Response)webServiceResponse;	
			mMenuCategoryHelper.cacheProductCategories(response.MergedCategory.getFilteredCategories());
			// After new categories are cached, the helper is rebuilt from the application's
			// category menu items.
			mMenuCategoryHelper.initialize(_view.getApplicationSettings().getCategoryMenuItems());
		}
	}
	
	private void handleGuidanceRatingResponse(WebServicesResponseBase webServiceResponse) 
	{
		if (webServiceResponse != null) 
		{
			RetrieveCodesMetadata.Response response = (RetrieveCodesMetadata.Response)webServiceResponse;
			mRatingHelper.cacheGuidanceRatings(response.Codes);
			
			CDLog.getLogger().log(Level.FINE, "Successfully received codes metadata from the core");
		}
	}
	
	private void handleMergedCategoriesError(WebServiceException error)
	{
		CDLog.getLogger().log(Level.SEVERE, "Failed MergedCategories. Error occurred: ", error);
	}
	
	private void handleGuidanceRatingError(WebServiceException error)
	{
		CDLog.getLogger().log(Level.SEVERE, "Failed CodesMetadata. Error occurred: ", error);
	}
	
	private boolean cachesExpired()
	{
		// This is true when either the rating cache or the category cache is missing.
		return !mRatingHelper.isCached() || !mMenuCategoryHelper.isCached();
	}
}
