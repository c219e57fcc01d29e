/*
 * Tracks the device's connectivity as a broadcast receiver and tells a listener when the state
 * changes to WiFi, mobile data or disconnected. Each broadcast after the first is resolved into a
 * ConnectionStatus, checking airplane mode first, then a WiFi link, then a mobile link. The
 * listener is called only when that status differs from the one last seen. The static helpers
 * answer one-off questions about WiFi, active data and airplane mode without needing a receiver
 * instance.
 */
package sdk.tordavia.common.utilities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.cd.sdk.lib.interfaces.utilities.IConnectivityManager;

import java.lang.reflect.Method;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

public class DataConnectionManager extends BroadcastReceiver implements IConnectivityManager {

	private static String logTag = CDLog.makeLogTag(DataConnectionManager.class);
	/**
	 * Static, so each constructor call replaces the listener for every instance; it must be
	 * non-null before a state change reaches onReceive.
	 */
	private static IListener listener;
	/**
	 * False until the first onReceive has run; that first broadcast only sets this flag and is
	 * otherwise ignored.
	 */
	private boolean initialized = false;

	/*
	 * The current state of the device's connectivity
	 */
	private ConnectionStatus currentStatus = ConnectionStatus.Unknown;

	public DataConnectionManager(Context context, IListener listener) {
		DataConnectionManager.listener = listener;
	}

	/**
	 * Check Wifi connection status.
	 * @return Is Wifi connected
	 */
	public static boolean hasWiFiConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
	/**
	 * Check data connection status.
	 * @return Is there an active data connection.
	 */
	public static boolean hasDataConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	/**
	 * Check general network connection status.
	 * @return Is there an active WiFi or Data connection.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// WiFi is checked first, so the active-network query runs only when WiFi is not connected.
		return (hasWiFiConnection(context) || hasDataConnection(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (initialized) 
		{
			// Dumps every intent extra only when the configured log level is verbose or lower.
			if (CDLog.getLogLevel() <= Log.VERBOSE) {
				Bundle b = intent.getExtras();
				if (b != null) {
					for (String key : b.keySet())
						Log.e(logTag, "key [" + key + "]: " + b.get(key));
				}
			}

			ConnectionStatus nextState;
			//First check if in airplane mode
			if (isAirplaneModeOn(context)) {
				SdkLog.getLogger().log(Level.SEVERE,String.format("isAirplaneModeOn: %b", true));
				nextState = ConnectionStatus.Disconnected;
			}
			//If not, check current network connection state
			else {
				ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiConnectionInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Connecting counts as connected here, unlike the static helpers, which require
				// isConnected.
				boolean wifiConnection = wifiConnectionInfo != null && wifiConnectionInfo.isConnectedOrConnecting();
				NetworkInfo mobileConnectionInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if(wifiConnection){
					nextState = ConnectionStatus.Wifi;
				}
				else if(mobileConnectionInfo != null && mobileConnectionInfo.isConnectedOrConnecting())
				{
					SdkLog.getLogger().log(Level.SEVERE,"Connecting to Mobile");
					nextState = ConnectionStatus.Mobile;
				}
				else if (intent.getExtras().getInt(ConnectivityManager.EXTRA_NETWORK_TYPE,  ConnectivityManager.TYPE_WIFI) ==ConnectivityManager.TYPE_WIFI 
						&& !wifiConnection 
						&& isMobileDataEnabled(context)
						) {
					// WIFI dropped while mobile data is enabled: the state is left undecided.
					nextState = ConnectionStatus.Unknown;
				}
				else {
					nextState = ConnectionStatus.Disconnected;
				}
			}

			SdkLog.getLogger().log(Level.SEVERE,"Current status =====> "+nextState.toString());
			// Unknown is still stored as the current status, so a return to the earlier status is
			// reported again; for example Wifi, then Unknown, then Wifi calls OnWiFiConnected
			// twice.
			if (nextState != currentStatus) 
			{
				switch (nextState) 
				{
					case Disconnected:
						listener.OnDisconnected();
						break;
					case Mobile:
						listener.OnDataConnected();
						break;
					case Wifi:
						listener.OnWiFiConnected();
						break;
					default:
						break;
				}
				currentStatus = nextState;
			}
		}
		initialized = true;
	}

	/**
	 * Enum describing the device's network state
	 */
	public enum ConnectionStatus {

		Unknown,
		Wifi,
		Mobile,
		Disconnected
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isAirplaneModeOn(Context context) {
		int value = 0;
		// Before API 17 the flag lives in Settings.System, from 17 on in Settings.Global; a
		// missing value defaults to 0, which reads as off.
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			value = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		else
			value = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		return value != 0;

	}

	/**
	 * Returns false whenever the reflective call throws, for example when the method does not
	 * exist on this platform version.
	 */
	public static boolean isMobileDataEnabled(Context context) {

		ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectivityManager cm = null;
		try {
			cm = connectionManager;
			// getMobileDataEnabled is hidden, so it is called through reflection
			Class clazz = Class.forName(cm.getClass().getName());
			Method method = clazz.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(cm);
		} catch (Exception e) {
			return false;
		}
	}
}
