/*
 * Wraps the SettingsHelper singleton with two key namespaces. Shared keys carry only the sharedKey
 * prefix, while unique keys add an app-specific suffix, so apps can keep separate values under one
 * logical key and still read common ones. Each load, save and remove method composes the full key
 * and delegates to SettingsHelper with the stored context.
 */
package sdk.tordavia.common;

import android.content.Context;

import java.util.List;

/*
 * AbstractSettings composes shared and unique key names and gives typed
 * access to the settings stored under them.
 */
public class AbstractSettings {
    /**
     * The default prefix has no underscore; setSharedKey replaces it with "_" plus the domain, or
     * with "" for a null or empty domain.
     */
    private String sharedKey = "genericSettings";
    private String uniqueKey = "";
    protected Context mContext;

    protected AbstractSettings(Context context, String appId) {
        mContext = context;
        setUniqueKey(appId);
    }

    protected SettingsHelper getSettingsHelper() {
        return SettingsHelper.getInstance(mContext);
    }

    /**
     * Used for composing unique key. {@link #composeUniqueKey(String)}
     */
    public void setUniqueKey(String appId) {
        // For example appId "tv" gives "_tv"; a null or empty appId gives "", which makes unique
        // keys identical to shared keys.
        uniqueKey = appId == null || appId.isEmpty() ? "" : "_" + appId;
    }

    /**
     * Used for composing shared key. {@link #composeSharedKey(String)}
     */
    public void setSharedKey(String domain) {
        sharedKey = domain == null || domain.isEmpty() ? "" : "_" + domain;
    }

    protected String loadSharedString(String pKey, String pDefaultValue) {
        return getSettingsHelper().loadString(composeSharedKey(pKey), pDefaultValue);
    }

    protected String loadUniqueString(String pKey, String pDefaultValue) {
        return getSettingsHelper().loadString(composeUniqueKey(pKey), pDefaultValue);
    }

    protected Integer loadUniqueInteger(String pKey, Integer pDefaultValue) {
        return getSettingsHelper().loadInteger(composeUniqueKey(pKey), pDefaultValue);
    }

    protected Integer loadSharedInteger(String pKey, Integer pDefaultValue) {
        return getSettingsHelper().loadInteger(composeSharedKey(pKey), pDefaultValue);
    }

    protected List<Integer> loadUniqueIntegerList(String pKey) {
        return getSettingsHelper().loadIntegerList(composeUniqueKey(pKey));
    }

    protected List<Integer> loadSharedIntegerList(String pKey) {
        return getSettingsHelper().loadIntegerList(composeSharedKey(pKey));
    }

    /**
     * Returns the first stored element, or the default when the stored list is empty.
     */
    protected Integer loadUniqueIntegerFromList(String pKey, Integer pDefaultValue) {
        List<Integer> list = loadUniqueIntegerList(pKey);
        Integer value = pDefaultValue;
        if (!list.isEmpty()) {
            value = list.get(0);
        }
        return value;
    }

    /**
     * Same first-element rule as loadUniqueIntegerFromList, applied to the shared key.
     */
    protected Integer loadSharedIntegerFromList(String pKey, Integer pDefaultValue) {
        List<Integer> list = loadSharedIntegerList(pKey);
        Integer value = pDefaultValue;
        if (!list.isEmpty()) {
            value = list.get(0);
        }
        return value;
    }

    protected void removeUnique(String pKey) {
        getSettingsHelper().remove(composeUniqueKey(pKey));
    }

    protected void saveUnique(String pKey, String pStringValue) {
        getSettingsHelper().save(composeUniqueKey(pKey), pStringValue);
    }

    protected void saveUnique(String pKey, Integer pIntegerValue) {
        getSettingsHelper().save(composeUniqueKey(pKey), pIntegerValue);
    }

    protected void saveShared(String pKey, Integer pIntegerValue) {
        getSettingsHelper().save(composeSharedKey(pKey), pIntegerValue);
    }

    protected void saveUnique(String pKey, List<Integer> pIntegerListValue) {
        getSettingsHelper().save(composeUniqueKey(pKey), pIntegerListValue);
    }

    protected void saveShared(String pKey, List<Integer> pIntegerListValue) {
        getSettingsHelper().save(composeSharedKey(pKey), pIntegerListValue);
    }

    /**
     * Saves a string under the shared key.
     */
    protected void savedShared(String pKey, String pStringValue) {
        getSettingsHelper().save(composeSharedKey(pKey), pStringValue);
    }

    /**
     * With the default prefix, key "lang" becomes "genericSettings/lang".
     */
    protected String composeSharedKey(String key) {
        return sharedKey + "/" + key;
    }

    /**
     * With appId "tv", key "lang" becomes "genericSettings_tv/lang"; after setSharedKey("eu") it
     * becomes "_eu_tv/lang".
     */
    protected String composeUniqueKey(String key) {
        return sharedKey + uniqueKey + "/" + key;
    }
}
