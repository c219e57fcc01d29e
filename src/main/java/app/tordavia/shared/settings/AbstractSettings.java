package app.tordavia.shared.settings;

import android.content.Context;

import java.util.List;

/**
 * Base for settings stored through SettingsHelper. Every key is built as SHARED_KEY + "/" + name.
 * "Unique" keys add UNIQUE_KEY between the two, so several instances can keep separate values
 * under one shared prefix.
 */
public class AbstractSettings {

	// Shared key (preceding all calls)
	private String SHARED_KEY = "genericSettings";

	// This is appended to the shared key (prefixed with "_")
	private String UNIQUE_KEY = "";

	protected Context mContext;

	protected SettingsHelper mSettingsHelper;

	public AbstractSettings(Context context, String uniqueKey) {
		mContext = context;
		mSettingsHelper = new SettingsHelper(context);
        // Goes through the setter so that a null or empty uniqueKey becomes "" rather than "_null"
        // or a bare "_".
        setUniqueKey(uniqueKey);
	}

    /**
     * Sets the unique key appended (after an "_") to the shared key in the settings key parameters
     *
     * @param uniqueKey String used to override the settings key
     */
    public void setUniqueKey(String uniqueKey) {
        // A null or empty key leaves UNIQUE_KEY as "". Unique keys then equal shared keys, so
        // saveUnique and saveShared write to the same entry.
        UNIQUE_KEY = ((uniqueKey != null && !uniqueKey.isEmpty()) ? "_" + uniqueKey : "");
    }

    /**
     * Sets the key used to store shared preferences
     *
     * @param sharedKey String to override the shared preference key parameter
     */
    public void setSharedKey(String sharedKey) {
        SHARED_KEY = ((sharedKey != null && !sharedKey.isEmpty()) ? "_" + sharedKey : "");
    }

    /**
     * Returns a string (if exists) from the shared preference key specified, could return null
     *
     * @param keyName      String shared preference key name
     * @return String
     */
    protected String loadSharedString(String keyName, String defaultValue) {
        return mSettingsHelper.loadString(composeSharedKey(keyName), defaultValue);
    }

    /**
     * Returns an integer (if exists) from the key specified (with a unique_key appended, see constructor/mutator)
     *
     * @param defaultValue Integer will be returned if the key doesn't exist
     * @return Integer
     */
    protected Integer loadUniqueInteger(String keyname, Integer defaultValue) {
        // Reads the per-instance entry only. A value saved with saveShared under the same name is
        // not seen here unless UNIQUE_KEY is "".
        return mSettingsHelper.loadInteger(composeUniqueKey(keyname), defaultValue);
    }

    /**
     * Returns an integer (Returns defaultValue integer if the key isn't found) from the key specified
     *
     * @param defaultValue Integer will be returned if the key doesn't exist
     * @return Integer
     */
    protected Integer loadSharedInteger(String keyname, Integer defaultValue) {
        return mSettingsHelper.loadInteger(composeSharedKey(keyname), defaultValue);
    }

    /**
     * Returns a list of integer (Returns an empty list if the key not found) from the key specified (with unique_key appended)
     *
     * @return List
     */
    protected List<Integer> loadUniqueIntegerList(String key) {
        return mSettingsHelper.loadIntegerList(composeUniqueKey(key));
    }

    /**
     * Returns a list of integer (Returns an empty list if the key not found) from the key specified
     *
     * @return List
     */
    protected List<Integer> loadSharedIntegerList(String key) {
        return mSettingsHelper.loadIntegerList(composeSharedKey(key));
    }

    /**
     * Returns an integer from a list of integer (Returns the first integer if there is one, the default value otherwise) from the key specified (with unique_key appended)
     *
     * @param default_value Integer will be returned if the key list is empty
     * @return Integer
     */
    protected Integer loadUniqueIntegerFromList(String key, Integer default_value) {
        List<Integer> list = loadUniqueIntegerList(key);
        // Only the first stored element is used and any later ones are ignored. An empty list,
        // which is what a missing key returns, yields default_value.
        return (!list.isEmpty() ? list.get(0) : default_value);
    }

    /**
     * Returns an integer from a list of integer (Returns the first integer if there is one, the default value otherwise) from the key specified
     *
     * @param default_value Integer will be returned if the key list is empty
     * @return Integer
     */
    protected Integer loadSharedIntegerFromList(String key, Integer default_value) {
        List<Integer> list = loadSharedIntegerList(key);
        return (!list.isEmpty() ? list.get(0) : default_value);
    }

    /**
     * Save key with an Integer value in preferences (shared key and unique key to be assembled)
     * @param key         Key to be saved
     * @param value       Integer value to be saved
     */
    protected void saveUnique(String key, Integer value) {
        mSettingsHelper.save(composeUniqueKey(key), value);
    }

    /**
     * Save shared key with an Integer value in preferences (shared key to be appended)
     * @param key         Key to be saved
     * @param value       Integer value to be saved
     */
    protected void saveShared(String key, Integer value) {
        mSettingsHelper.save(composeSharedKey(key), value);
    }

    protected void saveUnique(String key, List<Integer> list) {
        mSettingsHelper.save(composeUniqueKey(key), list);
    }

    protected void saveShared(String key, List<Integer> list) {
        mSettingsHelper.save(composeSharedKey(key), list);
    }

    /**
     * Save shared key with an String value in preferences (shared key to be appended)
     * @param key         Key to be saved
     * @param value       String value to be saved
     */
    protected void savedShared(String key, String value) {
        // Only String variant of the save methods. There is no matching unique-key String save.
        mSettingsHelper.save(composeSharedKey(key), value);
    }

    /**
     * Build a shared preference key name
     * @param key           String to compose
     * @return String SHARED_KEY + "/" + key
     */
    protected String composeSharedKey(String key) {
        // Example: with the default shared key, "volume" becomes "genericSettings/volume".
        return SHARED_KEY + "/" + key;
    }

    /**
     * Composes a shared preference setting key
     *
     * @param original_key Original preference key before (shared and unique) info is appended
     * @return Composed shared preference key
     */
    protected String composeUniqueKey(String original_key) {
        // Example: shared key "genericSettings" and unique key "tv" turn "volume" into
        // "genericSettings_tv/volume". This is the same result as composeSharedKey when no unique
        // key is set.
        return SHARED_KEY + UNIQUE_KEY + "/" + original_key;
    }

}
