// Stand-in for the Cast Companion Library's DeviceSelectionListener (no registry here serves the library):
// told when a cast device is found on the network and when the user picks one.
package com.google.sample.castcompanionlibrary.cast;

import android.support.v7.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.CastDevice;

public interface DeviceSelectionListener {
    void onCastDeviceDetected(RouteInfo info);

    void onDeviceSelected(CastDevice device);
}
