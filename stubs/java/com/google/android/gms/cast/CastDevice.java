// Stand-in for com.google.android.gms.cast.CastDevice (Google Play services cast, which no registry here
// serves): a cast receiver as a media route describes it in its extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    /** The key under which a route's extras hold the device (a Bundle with its id and friendly name). */
    public static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String mDeviceId;
    private final String mFriendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
    }

    /** The device a route's extras describe, or null when they describe none. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }
        Bundle device = extras.getBundle(EXTRA_CAST_DEVICE);
        if (device == null) {
            return null;
        }
        return new CastDevice(device.getString("deviceId"), device.getString("friendlyName"));
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    @Override
    public String toString() {
        return "CastDevice{" + mFriendlyName + " (" + mDeviceId + ")}";
    }
}
