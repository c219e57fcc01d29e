/*
 * Keeps one process-wide snapshot of network state and the saved download preferences, and decides
 * whether a download may proceed. The constructor takes a first snapshot and registers a receiver
 * that refreshes it on every connectivity broadcast. getDownloadConnectionManager must be called
 * before any instance use, because it stores the context that every lookup reads.
 * isInternetAvailableForDownload combines the cached Wi-Fi and mobile flags with the preferences.
 * When background downloading is on, it also takes a partial wake lock that stays held until
 * releaseWakeLock.
 */
package app.tordavia.shared.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class DownloadConnectionManager {
    private static final String LOG_TAG = DownloadConnectionManager.class.getSimpleName();
    private static DownloadConnectionManager mInstDownloadConnectionManager = null;

    /**
     * Overwritten on every getDownloadConnectionManager call, so service and preference lookups
     * use the latest context. The connectivity receiver stays registered on the context seen when
     * the instance was built.
     */
    private static Context mContext = null;

    private boolean isInternetConnectionAvailable = false;
    private boolean isMobileDataConnected = false;
    private boolean isWiFiDataConnected = false;
    private ConnectivityManager mConnManager = null;
    /**
     * Created on first acquire with reference counting off. Repeated acquires therefore need only
     * one release.
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * These defaults hold only until readDownloadSettings runs during construction. After that, a
     * missing preference gives false for both flags.
     */
    private boolean DownloadOverData = false;
    private boolean DownloadInBackground = true;


    /**
     * updateConnectivityParams dereferences mContext, so the static context must already be set.
     * getDownloadConnectionManager assigns it before calling this constructor.
     */
    private DownloadConnectionManager() {
        updateConnectivityParams();
        registerNetworkListener();
    }

	/** Gets static DownloadConnectionManager instance
	*
	* @param ctxt The context for the DownloadConnectionManager instance.
	*
	* @return DownloadConnectionManager Instance
	*/
    public static DownloadConnectionManager getDownloadConnectionManager(Context ctxt) {
        mContext = ctxt;

        if (mInstDownloadConnectionManager == null) {
            mInstDownloadConnectionManager = new DownloadConnectionManager();
        }

        return mInstDownloadConnectionManager;
    }

    /**
     * A field initializer runs before the constructor body, so this receiver exists by the time
     * registerNetworkListener uses it.
     */
    private BroadcastReceiver myWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            updateConnectivityParams();
        }
    };

    public void registerNetworkListener() {
        mContext.registerReceiver(myWifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegisterNetworkListener() {
    }

    /**
     * Rebuilds all three connection flags and rereads the preferences. It runs at construction and
     * on each CONNECTIVITY_ACTION broadcast.
     */
    public void updateConnectivityParams() {
        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        //check for internet connection
        setInternetConnectionAvailable(updateIntentConnectivity());

        // getNetworkInfo returns null when the device has no network of that type. The null checks
        // below treat that case as disconnected.
        NetworkInfo mobileData = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiData = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobileData != null && mobileData.isConnected()) {
            CDLog.getLogger().log(Level.FINE, "Mobile DATA Available !!");
            setMobileDataConnected(true);
        } else {
            setMobileDataConnected(false);
        }
        if (wifiData != null && wifiData.isConnected()) {
            CDLog.getLogger().log(Level.FINE, "WIFI Data Available !!");
            setWiFiDataConnected(true);
        } else {
            setWiFiDataConnected(false);
        }

        readDownloadSettings();

    }

    /**
     * Returns true if any network of any type reports CONNECTED. It returns false when the manager
     * is null or the list is null or empty.
     */
    private boolean updateIntentConnectivity() {
        boolean ret = false;
        if (mConnManager != null) {
            NetworkInfo info[] = mConnManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        ret = true;
                        CDLog.getLogger().log(Level.FINE, "INTERNET Available !!");
                        break;
                    } // if
                } // for
            } // if
        } // if

        return ret;
    }
	/** Method to read the download settings. Will initialize DownloadInBackground and 
	*	DownloadOverData with their saved settings if any. Else will set them to false.
	*/
    private void readDownloadSettings() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        DownloadInBackground = settings.getBoolean("backgroundDownload", false);
        DownloadOverData = settings.getBoolean("downloadOverData", false);
    }

	/** Method to check if there is internet for downloads by checking if WiFi 
	*	is connected or if mobile data is connected and that DownloadOverData is on.
	*	
	* @return true If there is internet available for the current connection.
	*/
    public boolean isInternetAvailableForDownload() {
        // Wi-Fi always allows a download, while mobile data needs downloadOverData. For example,
        // with Wi-Fi off, mobile on and downloadOverData false, this returns false. With
        // downloadOverData true, it returns true.
        boolean ret = false;
        if (isWiFiDataConnected()) {
            ret = true;
        } else if (DownloadOverData) {
            if (isMobileDataConnected()) {
                ret = true;
            }// if
        } // if

        // The wake lock is taken only when a download is allowed and background downloading is
        // enabled.
        if (ret && DownloadInBackground) {
            acquireWakeLock();
        }

        return ret;
    }
	/** Method used to acquire a partial wake lock for downloading in the background. */
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        if (mWakeLock == null) {

            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CDDownloadService");
            // Because the lock is not reference-counted, repeated calls from
            // isInternetAvailableForDownload do not stack. A single release frees it.
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire();
    }
	/** Method used to release the wake lock if one is held. */
    public void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            // Cleared so that the next acquire builds a fresh lock.
            mWakeLock = null;
        }
    }

    /**
     * Shows the value from the most recent refresh, not a live query.
     */
    public boolean isInternetConnectionAvailable() {
        return isInternetConnectionAvailable;
    }

    public void setInternetConnectionAvailable(boolean isInternetConnectionAvailable) {
        this.isInternetConnectionAvailable = isInternetConnectionAvailable;
    }

    public boolean isMobileDataConnected() {
        return isMobileDataConnected;
    }

    public void setMobileDataConnected(boolean isMobileDataConnected) {
        this.isMobileDataConnected = isMobileDataConnected;
    }

    public boolean isWiFiDataConnected() {
        return isWiFiDataConnected;
    }

    public void setWiFiDataConnected(boolean isWiFiDataConnected) {
        this.isWiFiDataConnected = isWiFiDataConnected;
    }

}
