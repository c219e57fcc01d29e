/*
 * A process-wide singleton that links menu category settings to the product category tree.
 * initialize records each menu setting by id and collects root and facet external references as
 * map keys with null values. It then walks the core category tree depth-first and puts each
 * matching Category in place of its null. The core categories must be set first, through the
 * two-argument getInstance, setCoreCategories or cacheProductCategories; otherwise both maps stay
 * empty. The per-menu queries read these maps, and the settings factories key stored filter and
 * list state by menu id.
 */
package app.tordavia.shared.settings;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.tordavia.webservice.models.Category;

public class MenuCategoryHelper {

    private static final String SHARED_KEY = "menuCategories";
    private static final String SHARED_PREF_CATEGORIES_CACHE = "__PROD_CATEGORY_CACHE";

    private static MenuCategoryHelper mInstance;
    private Context mContext;
    private List<Category> mCoreCategories;
    private List<com.cd.sdk.lib.models.MenuCategoryItem> mMenuSettings;
    private Map<String, Category> mExternalRefToCategoryMap;
    private Map<Integer, com.cd.sdk.lib.models.MenuCategoryItem> mMenuSettingsMap;
    private SettingsHelper mSettingsHelper;

    /**
     * Counts the keys resolved so far; the tree walk stops as soon as it equals the map size.
     */
    private int mTotalExternalRefMap = 0;

    private MenuCategoryHelper(Context context) {
        mContext = context;
        mSettingsHelper = new SettingsHelper(context);
    }

    /**
     * Only the first Context is kept; later calls return the existing instance.
     */
    public static MenuCategoryHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MenuCategoryHelper(context);
        }

        return mInstance;
    }

    /**
     * Replaces the core categories on every call but does not rebuild the maps; initialize must
     * run again for them to reflect the new tree.
     */
    public static MenuCategoryHelper getInstance(Context context, List<Category> coreCategories) {
        MenuCategoryHelper helper = getInstance(context);
        helper.setCoreCategories(coreCategories);
        return helper;
    }

    /**
     * True whenever core categories are set, whether through the setter or through
     * cacheProductCategories.
     */
    public boolean isCached() {
        return mCoreCategories != null;
    }

    /**
     * Creates fresh maps and resets the counter, so repeated calls start over. The maps are first
     * created here, so getMenuSettings and the other lookups throw if initialize has never run.
     */
    public void initialize(List<com.cd.sdk.lib.models.MenuCategoryItem> menuSettings) {
        mMenuSettings = menuSettings;
        mExternalRefToCategoryMap = new HashMap<>();
        mMenuSettingsMap = new HashMap<>();
        mTotalExternalRefMap = 0;

        loadExternalReferenceToCategoryMap();
    }

    public com.cd.sdk.lib.models.MenuCategoryItem getMenuSettings(Integer menuID) {

        com.cd.sdk.lib.models.MenuCategoryItem menuItem = null;

        if (menuID != null && mMenuSettingsMap.containsKey(menuID)) {
            menuItem = mMenuSettingsMap.get(menuID);
        }

        return menuItem;
    }

    /**
     * Returns true when at least one facet reference resolved to a Category; a key still holding
     * null counts the same as a missing key.
     */
    public boolean shouldMenuItemHaveFilters(Integer menuID) {
        if (mMenuSettingsMap.get(menuID) == null) {
            return false;
        }

        for (String extRef : mMenuSettingsMap.get(menuID).categoryFacets) {
            if (getCategoryViaExtRefFromMap(extRef) != null) {
                return true;
            }
        }

        return false;
    }

    public boolean shouldMenuItemHaveRatings(Integer menuID) {

        GuidanceRatingHelper mRatingHelper = GuidanceRatingHelper.getInstance(mContext);

        // Assumes menuID is in the map; an unknown id throws here.
        List<Integer> movieGuidanceRating = mMenuSettingsMap.get(menuID).movieGuidanceRatingFacets;
        List<Integer> tvGuidanceRating = mMenuSettingsMap.get(menuID).tvGuidanceRatingFacets;

        // Movie rating facets count only when GuidanceRatingHelper has rating categories cached;
        // TV rating facets count on their own.
        return (((mRatingHelper.doWeHaveGuidanceRatingCategoriesCached() && movieGuidanceRating != null && !movieGuidanceRating.isEmpty())
                || (tvGuidanceRating != null && !tvGuidanceRating.isEmpty())));

    }

    public ProductFilterSettings getProductFilterSettings(int menuId) {
        // The key is "menuId_" plus the id, for example "menuId_7", so each menu keeps its own
        // filter state under the shared "menuCategories" key.
        ProductFilterSettings productFilterSettings = new ProductFilterSettings(mContext, composeUniqueSettingsKey(menuId));
        productFilterSettings.setSharedKey(SHARED_KEY);
        return productFilterSettings;
    }


    public ProductListSettings getProductListSettings(int menuId) {
        ProductListSettings productFilterSettings = new ProductListSettings(mContext, composeUniqueSettingsKey(menuId));
        productFilterSettings.setSharedKey(SHARED_KEY);
        return productFilterSettings;
    }

    public Category getCategoryViaExtRefFromMap(String extRef) {
        Category category = null;

        if (mExternalRefToCategoryMap.containsKey(extRef)) {
            category = mExternalRefToCategoryMap.get(extRef);
        }

        return category;
    }

    public List<Category> getCoreCategories() {
        return mCoreCategories;
    }

    public void setCoreCategories(List<Category> categories) {
        mCoreCategories = categories;
    }

    /**
     * Saves the list as JSON under the cache key and keeps it in memory, but does not remap;
     * initialize must follow for lookups to use it.
     */
    public void cacheProductCategories(List<Category> categories) {
        mSettingsHelper.save(SHARED_PREF_CATEGORIES_CACHE, new Gson().toJson(categories));
        mCoreCategories = categories;
    }

    /**
     * After this, isCached is false, while the existing maps keep their old contents.
     */
    public void clearProductCategoriesCache() {
        mSettingsHelper.delete(SHARED_PREF_CATEGORIES_CACHE);
        mCoreCategories = null;
    }

    private void loadExternalReferenceToCategoryMap() {

        // With no core categories, or with null or empty menu settings, nothing is recorded, and
        // even mMenuSettingsMap stays empty.
        if (getCoreCategories() != null && mMenuSettings != null && !mMenuSettings.isEmpty()) {
            for (com.cd.sdk.lib.models.MenuCategoryItem setting : mMenuSettings) {

                mMenuSettingsMap.put(setting.menuId, setting);

                String extRef = setting.rootCategoryExtRef;

                // Empty and repeated references are skipped so each key is added once; null
                // references, or null categoryFacets lists, would throw.
                if (externalRefCanBeMapped(extRef)) {
                    mExternalRefToCategoryMap.put(extRef, null);
                }

                for (String filter : setting.categoryFacets) {
                    if (externalRefCanBeMapped(filter)) {
                        mExternalRefToCategoryMap.put(filter, null);
                    }
                }
            }

            loadExternalReferenceToCategoryMap(getCoreCategories());
        }
    }

    private boolean externalRefCanBeMapped(String extRef) {
        return (!extRef.isEmpty() && !mExternalRefToCategoryMap.containsKey(extRef));
    }

    private void loadExternalReferenceToCategoryMap(List<Category> cats) {

        // Skips the walk when no references were collected.
        if (externalRefToCategoryMapExists()) {
            for (Category cat : cats) {

                // For example, with 3 keys collected, the walk stops after the third match; the
                // break ends only this level, and each enclosing loop breaks on its next check.
                if (mTotalExternalRefMap == mExternalRefToCategoryMap.size()) {
                    break;
                }

                if (mExternalRefToCategoryMap.containsKey(cat.ExternalReference)) {
                    addCategoryToMap(cat);
                }

                if (hasChildren(cat)) {
                    // The recursion continues into children, so matches are found at any depth of
                    // the tree.
                    loadExternalReferenceToCategoryMap(cat.Children);
                }
            }
        }
    }

    private void addCategoryToMap(Category cat) {
        mExternalRefToCategoryMap.put(cat.ExternalReference, cat);
        mTotalExternalRefMap++;
    }

    private boolean hasChildren(Category cat) {
        return (cat.Children != null && cat.Children.size() != 0);
    }

    private boolean externalRefToCategoryMapExists() {
        return (mExternalRefToCategoryMap != null && mExternalRefToCategoryMap.size() != 0);
    }

    private String composeUniqueSettingsKey(int menuID) {
        return "menuId_" + menuID;
    }
}
