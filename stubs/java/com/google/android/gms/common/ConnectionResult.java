// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, which no registry
// here serves): why a connection to Play services or a cast device failed.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + (mErrorCode == SUCCESS ? "SUCCESS" : mErrorCode == NETWORK_ERROR ? "NETWORK_ERROR" : String.valueOf(mErrorCode)) + "}";
    }
}
