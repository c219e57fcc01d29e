package com.obmelia.drmagent.v2.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands HDMI plug events of the platform to the native layer, which applies the HDMI control
 * set on the agent.
 */
public class HDMIBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "HDMIBroadcastReceiver";

    /** Sticky broadcast sent by the platform when an HDMI display is plugged in or out. */
    static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";

    static final String EXTRA_HDMI_PLUGGED_STATE = "state";

    public void registerBroadcastReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(ACTION_HDMI_PLUGGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_HDMI_PLUGGED.equals(intent.getAction())) {
            boolean plugged = intent.getBooleanExtra(EXTRA_HDMI_PLUGGED_STATE, false);
            DRMUtilities.d(TAG, "HDMI plugged state: " + plugged);
            DRMAgentNativeBridge.setHDMIState(plugged);
        }
    }
}
