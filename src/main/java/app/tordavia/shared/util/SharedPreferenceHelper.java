/*
 * Lazily created singleton that saves and reads the last played live channel id. The file it uses
 * has the same name as the APP_CACHE file in SharedPrefsSingleton.
 */
package app.tordavia.shared.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.tordavia.shared.CDApplication;

@SuppressWarnings("UnusedDeclaration")
public class SharedPreferenceHelper{
    private Context mContext;

    private static SharedPreferenceHelper mInstance;
    private static final String SHARED_PREF_APP_CACHE = CDApplication.class.getSimpleName() + "_APP_CACHE";

    private SharedPreferenceHelper(Context ctxt){
        mContext =  ctxt;
    }

    /**
     * The context from the first call is kept; later calls ignore their argument.
     */
    public static SharedPreferenceHelper getInstance(Context ctxt){
        if(mInstance == null) mInstance = new SharedPreferenceHelper(ctxt);

        return mInstance;
    }

    public void saveLiveLinearLastPlayedChannel(String channelId){
        SharedPreferences sharedPref = mContext.getSharedPreferences(SHARED_PREF_APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("app.tordavia.shared.player.SHARED_PREF_VALUE_KEY_SAVED_CHANNELID",channelId);
        // commit writes synchronously, so the id is stored before this method returns.
        editor.commit();
    }


    public String getSavedLineLinearChannelId(){
        SharedPreferences sharedPref = mContext.getSharedPreferences(SHARED_PREF_APP_CACHE, Context.MODE_PRIVATE);
        // Returns "-1" when no channel has been saved.
        return sharedPref.getString("app.tordavia.shared.player.SHARED_PREF_VALUE_KEY_SAVED_CHANNELID", "-1");
    }
}
