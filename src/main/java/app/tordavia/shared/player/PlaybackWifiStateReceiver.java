package app.tordavia.shared.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

/**
 * Listens to changes in the wifi state during playback.
 */
public class PlaybackWifiStateReceiver extends BroadcastReceiver {

    public static final String ACTION = "app.tordavia.shared.player.playbackwifistatereceiver";
    public static final String LOG_TAG = CDLog.makeLogTag(IWifiStateConsumer.class);

    private IWifiStateConsumer mWifiStateConsumer;
    private boolean mStreamOverData;

    /**
     * 
     * @param consumer
     * @param streamOverData <b>true</b> if playback may continue over mobile data.
     */
    public PlaybackWifiStateReceiver(IWifiStateConsumer consumer, boolean streamOverData) {
        mWifiStateConsumer = consumer;
        mStreamOverData = streamOverData;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra reads as 0, which is WIFI_STATE_DISABLING, not DISABLED, so it triggers
        // nothing.
        final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

        // Only the fully disabled state acts. The enabling, enabled, disabling and unknown states
        // are ignored.
        if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            // Wifi is gone; let the UI decide whether to go on over data.
            CDLog.getLogger().log(Level.INFO,"Wifi connection lost, will attempt use data if allowed.");
            // onWifiLost always comes first, followed by exactly one of the preference-block or
            // continue callbacks.
            mWifiStateConsumer.onWifiLost();
            if (!mStreamOverData) {
                // Tell UI did block from User Preferences
                mWifiStateConsumer.userPreferenceDisablesData();
            }
            else if (mStreamOverData) {
                // Confirm he wants to resume playing
                mWifiStateConsumer.onContinuePlayback();
            }
            else {
                mWifiStateConsumer.onCancelPlayback();
            }
        }
    }

    /**
     * Later broadcasts use the new value, so the preference can change without re-registering the
     * receiver.
     */
    public void updateStreamOverData(boolean streamingOverData) {
        mStreamOverData = streamingOverData;
    }

    /**
     * Interface to handle wifi lost activities
     *
     */
    public interface IWifiStateConsumer {

        void onWifiLost();
        void onCancelPlayback();
        void onContinuePlayback();
        void userPreferenceDisablesData();
        void updateStreamOverDataPref(final boolean streamOverData);
    }
}
