/*
 * Shows the stream-over-mobile-data checkbox and keeps the user's choice. onCreateView finds the
 * checkbox, and onActivityCreated then sets up the action bar. If the device reports a mobile
 * network, it loads the saved choice from UserPreferences and writes and tracks each change;
 * otherwise it disables and fades the box. The static getStreamOverData and setStreamOverData read
 * and write a boolean in a private preferences file named streamOverData.
 */
package app.tordavia.shared.fragments;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;

import sdk.tordavia.common.UserPreferences;

public class SettingsPlaybackFragment extends BaseFragment {    
    public String LOG_TAG = SettingsPlaybackFragment.class.getSimpleName();
    /**
     * Set in onCreateView and used in onActivityCreated, so those callbacks must run in that
     * order.
     */
    private CheckBox _checkboxStreamOverData;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_playback, container, false);  
        _checkboxStreamOverData = (CheckBox)rootView.findViewById(R.id.checkboxStreamOverData);       
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);            
        // Set the list navigation in the action bar
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        
        final ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo(TYPE_MOBILE) returns null when the device has no mobile network type, so
        // this null check decides whether the setting can be changed at all.
        NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (network != null){  
	        // The saved state is applied before the listener is attached, so loading it triggers
	        // neither a write nor a tracking event.
	        _checkboxStreamOverData.setChecked(UserPreferences.getInstance(getActivity().getApplicationContext()).canStreamOverData());
	        _checkboxStreamOverData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPreferences.getInstance(getContext().getApplicationContext()).setCanStreamOverData(isChecked);
                TrackingUtil.trackValueSelection(getContext().getApplicationContext(), BaseBroadcastEnums.EnumTrackingViewCategory.STREAMOVERDATA,isChecked );
	            }
	        });
        }
        else {
        	_checkboxStreamOverData.setEnabled(false);
        	// An alpha of 0.2 leaves the disabled box 20 percent opaque.
        	_checkboxStreamOverData.setAlpha(.2f);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();         
    }
    
    public static boolean getStreamOverData(final Context context) {
        // Returns false when the key has never been written.
        return context.getSharedPreferences("streamOverData", Context.MODE_PRIVATE).getBoolean("streamOverData", false);
    }

    public static void setStreamOverData(final Context context, final boolean newValue) {
        final SharedPreferences prefs = context.getSharedPreferences("streamOverData", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor =  prefs.edit();
        prefsEditor.putBoolean("streamOverData", newValue);
        // commit writes synchronously before returning, so a read right after sees the new value.
        prefsEditor.commit();
    }
}
