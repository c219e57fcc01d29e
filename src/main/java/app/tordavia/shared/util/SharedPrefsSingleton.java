/*
 * Holds one current SharedPreferences file and its editor, and lets callers switch this
 * process-wide singleton between several named files. initialize must run first: it stores the
 * context and opens the default file, and switchBooks needs that context. After each switch,
 * getSharedPref and getEditor both refer to the newly chosen file.
 */
package app.tordavia.shared.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.tordavia.shared.CDApplication;

import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * Singleton used to switch between CD SharePreference files, default file, cache file ect...
 */
@SuppressWarnings("UnusedDeclaration")
public class SharedPrefsSingleton{
    //Shared Preferences
    private static final String SHARED_PREF_USER_SETTINGS = "__CD_USERSETTINGS__";
    private static final String SHARED_PREF_SHOW_SUBTITLES = "PREFERENCES_SHOW_SUBTITLES";
    private static final String SHARED_PREF_CATEGORIES_CACHE = "__PROD_CATEGORY_CACHE";
    private static final String SHARED_PREF_STREAM_OVER_DATA = "streamOverData";
    private static final String SHARED_PREF_PLAYER_NATIVE = "PLAYER_NATIVE";
    private static final String SHARED_PREF_PLAYER_NEX = "PLAYER_NEX";
    private static final String SHARED_PREF_APP_CACHE = CDApplication.class.getSimpleName() + "_APP_CACHE";
    private static final String SHARED_PREF_REQUEST_CACHE = CDClientBaseRequest.class.getSimpleName() + "_Cache";

    private static SharedPrefsSingleton mInstance;

    //Main Book
    private SharedPreferences mMyPreferences;
    /**
     * Static, unlike the preferences field, but replaced together with it in both places where it
     * is assigned, so the editor always matches the current file.
     */
    private static SharedPreferences.Editor mEditor;
    private Context mContext;

    private SharedPrefsSingleton(){
    }

    public static SharedPrefsSingleton getInstance(){
        if(mInstance == null) mInstance = new SharedPrefsSingleton();

        return mInstance;
    }

    /**
     * An editor fetched before a later switchBooks still writes to the earlier file, so fetch it
     * again after switching.
     */
    public SharedPreferences.Editor getEditor(){
        return mEditor;
    }

    public SharedPreferences getSharedPref(){
        return  mMyPreferences;
    }

    public void initialize(Context ctxt){
        this.mContext = ctxt;

        mMyPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mMyPreferences.edit();
    }

    /**
     * Switching changes the file for every user of the singleton, so code that is part-way through
     * reading one file sees the new file after another caller switches. Enum values without a case
     * fall back to the default preferences file.
     */
    public void switchBooks(Enumerations.SharedPrefNames sharedPrefNamesEnum){
        //read it out or put it in MyPreference
        switch(sharedPrefNamesEnum){
            case USER_SETTINGS:
                mMyPreferences = mContext.getSharedPreferences(SHARED_PREF_USER_SETTINGS, Context.MODE_PRIVATE);
                break;
            case APP_CACHE:
                mMyPreferences = mContext.getSharedPreferences(SHARED_PREF_APP_CACHE, Context.MODE_PRIVATE);
                break;
            case REQUEST_CACHE:
                mMyPreferences = mContext.getSharedPreferences(SHARED_PREF_REQUEST_CACHE, Context.MODE_PRIVATE);
                break;
            case SUBTITLES:
                mMyPreferences = mContext.getSharedPreferences(SHARED_PREF_SHOW_SUBTITLES, Context.MODE_PRIVATE);
                break;
            case STREAM_OVER_DATA:
                mMyPreferences = mContext.getSharedPreferences(SHARED_PREF_STREAM_OVER_DATA, Context.MODE_PRIVATE);
                break;
            case PLAYER_NATIVE:
                mMyPreferences = mContext.getSharedPreferences(SHARED_PREF_PLAYER_NATIVE, Context.MODE_PRIVATE);
                break;
            case PLAYER_NEX:
                mMyPreferences = mContext.getSharedPreferences(SHARED_PREF_PLAYER_NEX, Context.MODE_PRIVATE);
                break;
            default:
                mMyPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

        // A new editor is needed because an editor writes only to the file it was obtained from.
        mEditor = mMyPreferences.edit();
    }
}
