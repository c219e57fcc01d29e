/*
 * Caches guidance ratings converted from web service codes and picks which ratings to show
 * according to the user's preferred rating categories. The request from getGuidanceRatingRequest
 * is not sent here; its codes arrive through cacheGuidanceRatings. That call must come before the
 * lookups, which return null while nothing was ever cached. The order of the user's preferences
 * beats the order of any input list. formatGuidanceRating turns a chosen thumbnail into display
 * text according to the application's rating style.
 */
package app.tordavia.shared.settings;

import android.content.Context;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.models.AdditionalProperty;
import sdk.tordavia.webservice.models.Code;
import sdk.tordavia.webservice.models.GuidanceRating;
import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;

/**
 * This is an class that is responsible for all 'guidanceRating' operations
 * 
 */
public class GuidanceRatingHelper {

	public static final String LOG_TAG = GuidanceRatingHelper.class.getSimpleName();
	public static final int CORE_RATING_TYPE = 33;
	
	private static GuidanceRatingHelper mInstance;
	/**
	 * Static, so the first context given to getInstance is the one used for string lookups.
	 */
	private static Context mContext;
	private List<GuidanceRating> mGuidanceRatingCache;
	private CDApplication mApplication;
	
	private GuidanceRatingHelper(Context context) {
        mContext = context;
        mApplication = (CDApplication) mContext.getApplicationContext();
	}
	public static GuidanceRatingHelper getInstance(Context context) {
		if(mInstance == null)
			mInstance = new GuidanceRatingHelper(context);
		return mInstance;
	}
	
	public boolean isCached() {
		// Also false after expireCache, because expiring empties the list instead of discarding
		// it.
		return (mGuidanceRatingCache != null && !mGuidanceRatingCache.isEmpty());
	}
	public void expireCache() {
		if(mGuidanceRatingCache != null)
			mGuidanceRatingCache.clear();
	}
	public RetrieveCodesMetadata.Request getGuidanceRatingRequest() {
		RetrieveCodesMetadata.Request request = RetrieveCodesMetadata.createEmptyRequest();
		request.Type = CORE_RATING_TYPE;
		return request;
	}
	public List<GuidanceRating> getGuidanceRatingsByCategoryCode(Integer i_ratingCategoryCode) {
		// Null means the cache was never filled. After expireCache the list exists but is empty,
		// so the result is an empty list instead.
		if(mGuidanceRatingCache == null) return null;
		List<GuidanceRating> out = new ArrayList<GuidanceRating>();
		for(GuidanceRating rating : mGuidanceRatingCache) {
			// Ratings without a category code never match, and nothing matches a null requested
			// code. Example: cached codes 5, 7, 5 with 5 requested give two ratings.
			if(rating.CategoryCode != null && rating.CategoryCode.equals(i_ratingCategoryCode))
				out.add(rating); 
		}
		return out;
	}
	public List<GuidanceRating> getPreferredGuidanceRatings(List<Integer> i_categories) {
		if(mGuidanceRatingCache == null) return null;
		// A null code, from missing preferences or an empty list, leads to an empty result.
		Integer ratingCategoryCode = getPreferredGuidanceRatingCategoryCodeFromList(i_categories);
		return getGuidanceRatingsByCategoryCode(ratingCategoryCode);
	}
	public void cacheGuidanceRatings(List<Code> i_getcodes) {
		if(i_getcodes != null) {
			// A null list leaves the previous cache in place; otherwise the cache is replaced
			// rather than merged.
			mGuidanceRatingCache = convertCodes(i_getcodes);
		}
	}
	
	// Returns the first user-preferred code found in the list, else the first in the list; null without user preferences or with an empty list
	private Integer getPreferredGuidanceRatingCategoryCodeFromList(List<Integer> i_categories) {
		List<Integer> preferredCodes = getPreferredGuidanceRatingCodes();
		if(preferredCodes != null) {
			// Preference order wins over list order: with preferences [4, 2] and categories [2,
			// 4], the result is 4.
			for(Integer code : preferredCodes) {
				if(i_categories.contains(code)) {
					return code;
				}
			}
			return i_categories.isEmpty() ? null : i_categories.get(0);
		}
        return null;
	}

	public GuidanceRatingThumbnail getPreferredGuidanceRating(List<GuidanceRatingThumbnail> ratings) {
		if(ratings == null || ratings.isEmpty())
			return null;
		GuidanceRatingThumbnail fallback = null;
		// Thumbnails are scanned once per preferred code, so the earliest preferred code with any
		// matching thumbnail decides. With no preferences or no match, the first thumbnail is
		// used.
		if (getPreferredGuidanceRatingCodes() != null) {
			for (Integer code : getPreferredGuidanceRatingCodes()) {
				for (GuidanceRatingThumbnail rating : ratings) {
					if (code.equals(rating.CategoryCode)) {
						return rating;
					}
				}
			}
		}
		fallback = ratings.get(0);
		return fallback;
	}
	
	private List<Integer> getPreferredGuidanceRatingCodes() {
		return mApplication.getInstance().getUserAuthInfo().getGuidanceRatingCategories();
	}
	
	private List<GuidanceRating> convertCodes(List<Code> i_getcodes) {
		List<GuidanceRating> convertedCodes = new ArrayList<GuidanceRating>(); 
		for(Code code : i_getcodes) {
			GuidanceRating rating = new GuidanceRating();
			rating.Description = code.Description;
			rating.Name = code.Name;
			// A non-numeric value throws NumberFormatException and escapes cacheGuidanceRatings
			// before the cache is assigned, so the old cache stays.
			rating.Value = Integer.parseInt(code.Value);
			rating.CategoryCode = categoryCodeFromProperties(code.AdditionalProperties);
			convertedCodes.add(rating);
		}
		return convertedCodes;
	}
	private Integer categoryCodeFromProperties(List<AdditionalProperty> properties) {
		for(AdditionalProperty property : properties) {
			// Only the first property keyed category_code counts. With none, the category code is
			// null and the rating never matches a lookup.
			if(property.Key.equals("category_code")) {
				return Integer.valueOf(property.Value);
			}
		}
		return null;
	}
	public String formatGuidanceRating(GuidanceRatingThumbnail rating) {
        String out = "";
        // Read on every call, so a style change affects the next formatting.
        int style = CDApplication.getCDApplication().getInstance().getGuidanceRatingStyle();
        if (rating != null) {
            switch (style) {
                // long format: category name and rating name
                case 1:
                    String longguidanceRating = mContext.getString(R.string.guidanceRatingLongFormat);
                    out = String.format(longguidanceRating, rating.CategoryName, rating.Name);
                    break;

                // short format: rating name only
                case 2:
                    String shortguidanceRating = mContext.getString(R.string.guidanceRatingShortFormat);
                    out = String.format(shortguidanceRating, rating.Name);
                    break;

                default:
                    out = rating.Name;
                    break;
            }
        } else {
            out = mContext.getString(R.string.noGuidanceRating);
        }

		return out;
	}


    /**
     * Reads the categories through UserDeviceAuthInfo rather than the application instance. Any
     * exception while reading is logged and treated as having no categories.
     */
    protected boolean doWeHaveGuidanceRatingCategoriesCached() {
		try {
			UserDeviceAuthInfo sharedPreferenceUserDeviceAuthInfo = UserDeviceAuthInfo.getInstance(mContext);
			if (sharedPreferenceUserDeviceAuthInfo.getGuidanceRatingCategories() != null
					&& !sharedPreferenceUserDeviceAuthInfo.getGuidanceRatingCategories().isEmpty()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			CDLog.getLogger().log(Level.WARNING, "Unable to confirm guidance ratings' existence");
			return false;
		}
	}
}
