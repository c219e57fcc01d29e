/*
 * Wraps one private SharedPreferences file with typed load and save calls, reached through a
 * lazily created singleton. Integer lists are stored as a bracketed, comma-separated string and
 * parsed back on load. Every write calls commit, so the write finishes synchronously before the
 * method returns.
 */
package sdk.tordavia.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsHelper {

    protected SharedPreferences mPreferences;

    protected static final String SHARED_PREF_APP_CACHE = "CDApplication_APP_CACHE";
    private static SettingsHelper _instance;

    private SettingsHelper(Context context) {
        this.mPreferences = context.getSharedPreferences(SHARED_PREF_APP_CACHE,Context.MODE_PRIVATE);
    }

    /**
     * The Context from the first call opens the file, and Contexts passed on later calls are
     * ignored.
     */
    public static SettingsHelper getInstance(Context appContext) {
        if(_instance == null) {
            _instance = new SettingsHelper(appContext);
        }
        return _instance;
    }

    public String loadString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public Integer loadInteger(String key, Integer defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public List<Integer> loadIntegerList(String key) {
        String json = mPreferences.getString(key, "[]");
        List<Integer> values = new ArrayList<Integer>();

        if (json != null) {
            // Strips the brackets and splits on commas, trimming spaces around them, so "[1, 2,3]"
            // gives 1, 2 and 3. A stored "[]" leaves one empty piece, which is skipped below. A
            // non-numeric piece makes parseInt throw NumberFormatException.
            List<String> result = Arrays.asList(json.replace("[", "").replace("]", "").split("\\s*,\\s*"));
            for (String str : result) {
                if (str != null && !str.isEmpty()) {
                    values.add(Integer.parseInt(str));
                }
            }
        }

        return values;
    }

    public Boolean loadBoolean(String key) {
        Boolean value = null;

        // Returns null when the key was never saved, so callers can tell an unset value from
        // false.
        if (mPreferences.contains(key)) {
            value = mPreferences.getBoolean(key, false);
        }

        return value;
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public void save(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public void save(String key, Integer value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public void save(String key, List<Integer> values) {
        SharedPreferences.Editor editor = mPreferences.edit();
        String json = "";

        for (Integer str : values) {
            if (!json.equals("")) {
                json += ",";
            }

            json += str;
        }

        // Builds the form that loadIntegerList reads: for example, [4, 5] becomes "[4,5]" and an
        // empty list becomes "[]".
        json = "[" + json + "]";

        editor.putString(key, json).commit();
    }

    public void save(String key, Boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void delete(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
