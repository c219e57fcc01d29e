// Stand-in for com.crashlytics.android.Crashlytics (crash reporting; no registry here serves it): writes
// what it is given to the Android log instead of a crash report.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }

    /** A key and value that a crash report would carry. */
    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
