/*
 * Stores and loads locker choice lists through SettingsHelper under prefixed keys, and builds the
 * locker's product filter and list settings from the held Context.
 */
package app.tordavia.shared.settings;

import android.content.Context;

import java.util.List;

public class LockerHelper {

    private static final String SHARED_KEY = "locker";
    private static final String SHARED_PREF_LOCKER_CACHE = "__PROD_LOCKER_CACHE";

    private Context mContext;
    private SettingsHelper mSettingsHelper;

    public LockerHelper(Context context) {
        mContext = context;
        mSettingsHelper = new SettingsHelper(context);
    }

    public List<Integer> getChoicesFromSharedPref(String key) {
        return mSettingsHelper.loadIntegerList(composeKey(key));
    }

    public void putChoicesIntoSharedPref(String key, List<Integer> checkedValues) {
        mSettingsHelper.save(composeKey(key), checkedValues);
    }

    /**
     * Each caller key gets the fixed locker cache prefix in front, so locker choices stay apart
     * from other SettingsHelper entries that use the same key names.
     */
    private String composeKey(String key) {
        return SHARED_PREF_LOCKER_CACHE + key;
    }

    public ProductFilterSettings getProductFilterSettings() {
        return new LockerFilterSettings(mContext);
    }

    /**
     * Only the list settings get the "locker" shared key here; the filter settings come from
     * LockerFilterSettings as built.
     */
    public ProductListSettings getProductListSettings() {
        ProductListSettings productListSettings = new ProductListSettings(mContext);
        productListSettings.setSharedKey(SHARED_KEY);
        return productListSettings;
    }
}
