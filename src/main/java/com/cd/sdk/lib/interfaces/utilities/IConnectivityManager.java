package com.cd.sdk.lib.interfaces.utilities;

/**
 * Watches the device's connectivity and reports changes to an {@link IListener}.
 */
public interface IConnectivityManager {

    interface IListener {
        void OnWiFiConnected();

        void OnDataConnected();

        void OnDisconnected();
    }
}
