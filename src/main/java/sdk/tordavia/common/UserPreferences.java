/*
 * Reads and writes three boolean user settings, each under its own key in the private
 * "__CD_USERSETTINGS__" preferences file. A lazily created singleton holds the Context. Each
 * accessor opens the preferences file again instead of keeping it.
 */
package sdk.tordavia.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
    private Context context;
    private static UserPreferences instance;

    /**
     * Keys in the preferences file. Each flag has one getter and one setter that use the same key.
     */
    public static String SHARED_PREFERENCES_CAN_DOWNLOAD_TO_EXTERNALSTORAGE = "CDAPP_SHARED_PREF_CAN_DOWNLOAD_TO_EXTERNALSTORAGE";
    public static String SHARED_PREFERENCES_DOWNLOAD_OVER_DATA = "CDAPP_SHARED_PREF_DOWNLOAD_OVER_DATA";
    public static String SHARED_PREFERENCES_STREAM_OVER_DATA = "CDAPP_SHARED_PREF_STREAM_OVER_DATA";

    private UserPreferences(Context c) {
        context = c;
    }

    /**
     * The Context from the first call is kept, and Contexts passed on later calls are ignored.
     */
    public static UserPreferences getInstance(Context c) {
        if (instance == null) {
            instance = new UserPreferences(c);
        }

        return instance;
    }

    public boolean getCanDownloadToExternalStorage() {
        SharedPreferences prefs = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        // Reads false until a value has been saved, and the other two getters default the same
        // way.
        return prefs.getBoolean(SHARED_PREFERENCES_CAN_DOWNLOAD_TO_EXTERNALSTORAGE, false);
    }

    public void setCanDownloadToExternalStorage(boolean value) {
        SharedPreferences sp = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        // commit writes the value synchronously before returning, so a read right after it sees
        // the new value.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_CAN_DOWNLOAD_TO_EXTERNALSTORAGE, value);
        editor.commit();
    }

    public boolean canDownloadOverData() {
        SharedPreferences prefs = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFERENCES_DOWNLOAD_OVER_DATA, false);
    }

    public void setCanDownloadOverData(boolean value) {
        SharedPreferences sp = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_DOWNLOAD_OVER_DATA, value);
        editor.commit();
    }

    public boolean canStreamOverData() {
        SharedPreferences prefs = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFERENCES_STREAM_OVER_DATA, false);
    }

    public void setCanStreamOverData(boolean value){
        SharedPreferences sp = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_STREAM_OVER_DATA, value);
        editor.commit();
    }
}
