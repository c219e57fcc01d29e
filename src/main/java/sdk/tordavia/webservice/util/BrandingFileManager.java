/*
 * Keeps storefront branding entries in a map from key to StorefrontPageBranding and saves the same
 * list as JSON in the app's default SharedPreferences. initialize builds the shared instance from
 * a response, and getInstance returns it, or null if initialize has not run. getBranding and
 * getEntireBranding rebuild the map from the saved JSON whenever mBrandings is null, and getPageId
 * reads the page id from the branding found for a key.
 */
package sdk.tordavia.webservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import sdk.tordavia.webservice.message.StorefrontPageBrandingFile;
import sdk.tordavia.webservice.models.StorefrontBrandingItem;
import sdk.tordavia.webservice.models.StorefrontPageBranding;

/**
 * This class is used as a singleton manager for the branding file retrieved from storefront.
 *
 */
public class BrandingFileManager {

    public static final String LOG_TAG = BrandingFileManager.class.getSimpleName();
    public static BrandingFileManager mManager;
    public static final String BRANDING_PREFS_NAME = "BrandingFileMap";
    public static SharedPreferences mSharedPreferences;
    /**
     * Static, so it reports whether any instance has committed brandings, not whether this one
     * has.
     */
    public static boolean isCached = false;
    /**
     * getEntireBranding hands out this same map, so a caller's changes to it show up in later
     * getBranding lookups.
     */
    public HashMap<String, StorefrontPageBranding> mBrandings;
    private Context context;

    /**
     * Writes the brandings, as JSON, to the default preferences with a synchronous commit, and
     * sets isCached only after that commit returns. mSharedPreferences is static, so each new
     * instance repoints it for every caller.
     */
    private BrandingFileManager(Context appContext, StorefrontPageBrandingFile.Response brandingResponse) throws WebServiceException {
        this.context = appContext;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        setBrandings(brandingResponse.Brandings);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(BRANDING_PREFS_NAME, new Gson().toJson(brandingResponse.Brandings));
        editor.commit();
        isCached = true;
    }

    /**
     * Replaces the map with a new one filled in list order; when two items share a Key the later
     * Value wins, so items (A, x) then (A, y) leave A mapped to y.
     */
    private void setBrandings(List<StorefrontBrandingItem> brandings) {
        mBrandings = new HashMap<>();
        for (StorefrontBrandingItem item : brandings) {
            mBrandings.put(item.Key, item.Value);
        }
    }

    public static BrandingFileManager getInstance() throws WebServiceException {
        return mManager;
    }

    public static void initialize(Context context, StorefrontPageBrandingFile.Response response) throws WebServiceException {
        mManager = new BrandingFileManager(context, response);
    }

    public StorefrontPageBranding getBranding(String key) {
        if (mBrandings == null) {
            loadBrandingsFromPreferences();
        }
        return mBrandings.get(key);
    }

    public HashMap<String, StorefrontPageBranding> getEntireBranding() {
        if (mBrandings == null) {
            loadBrandingsFromPreferences();
        }
        return mBrandings;
    }

    /**
     * The TypeToken gives Gson the full List<StorefrontBrandingItem> type, so elements come back
     * as StorefrontBrandingItem objects rather than generic maps.
     */
    private void loadBrandingsFromPreferences() {
        String brandingPageStr = mSharedPreferences.getString(BRANDING_PREFS_NAME, null);
        Gson gson = new Gson();
        List<StorefrontBrandingItem> brandingList = gson.fromJson(brandingPageStr, new TypeToken<List<StorefrontBrandingItem>>() {}.getType());
        setBrandings(brandingList);
    }

    /**
     * Returns null when getBranding finds nothing for the key.
     */
    public Integer getPageId(String key) {
        StorefrontPageBranding branding = getBranding(key);
        return (branding != null ? branding.StorefrontPageId : null);
    }
}
