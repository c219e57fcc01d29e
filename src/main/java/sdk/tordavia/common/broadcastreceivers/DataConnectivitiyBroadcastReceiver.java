/*
 * Tells its consumer when mobile data is the active connection. onReceive reads a "networkType"
 * extra. Only for the mobile type does it query ConnectivityManager and the airplane-mode setting
 * before calling onMobileDataActive; in every other case nothing is called.
 */
package sdk.tordavia.common.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

public class DataConnectivitiyBroadcastReceiver extends BroadcastReceiver {

    static {
        CDLog.makeLogTag(DataConnectivitiyBroadcastReceiver.class);
    }

    public static interface IDataConnectivityChangedConsumer
    {
        void onMobileDataActive();
    }

    /**
     * Called directly without a null check, so it must be set whenever a qualifying broadcast can
     * arrive.
     */
    private IDataConnectivityChangedConsumer consumer = null;

    public DataConnectivitiyBroadcastReceiver(IDataConnectivityChangedConsumer cons)
    {
         consumer = cons;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean isMobile = false;

        SdkLog.getLogger().log(Level.SEVERE,"action: " + intent.getAction());
        SdkLog.getLogger().log(Level.SEVERE,"component: " + intent.getComponent());


        Bundle extras = intent.getExtras();

        // A broadcast without this extra counts as wifi and is ignored.
        int networkType = extras.getInt("networkType" , ConnectivityManager.TYPE_WIFI);

        if (networkType == ConnectivityManager.TYPE_MOBILE)
        {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // All of these must hold: an active network that is connected or connecting, wifi
            // absent or neither connected nor connecting, and the airplane-mode setting equal to
            // 0. For example, mobile up while wifi is still connecting gives false.
            isMobile = netInfo != null
                && netInfo.isConnectedOrConnecting()
                && (wifiInfo == null || !wifiInfo.isConnectedOrConnecting())
                && Settings.System.getInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) == 0;
        }
        else
        {
            isMobile = false;
        }

        // Fires again on each qualifying broadcast, so the consumer may get repeated calls.
        if (isMobile) //mobile network is active and wifi is not active
            consumer.onMobileDataActive();
    }

}
