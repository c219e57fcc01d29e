// Stand-in for com.adobe.mobile.Config (Adobe Mobile analytics; no registry here serves it): keeps the
// context and the debug-logging switch the analytics calls log under.
package com.adobe.mobile;

import android.content.Context;
import android.util.Log;

public final class Config {
    private static final String VERSION = "stand-in";
    private static Context sContext;
    private static boolean sDebugLogging;

    private Config() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setDebugLogging(Boolean debugLogging) {
        sDebugLogging = debugLogging != null && debugLogging;
    }

    public static String getVersion() {
        return VERSION;
    }

    /** Writes the message to the Android log (debug level unless debug logging is on). */
    static void log(String tag, String message) {
        if (sContext == null) {
            Log.w(tag, "setContext was not called before: " + message);
        } else if (sDebugLogging) {
            Log.i(tag, message);
        } else {
            Log.d(tag, message);
        }
    }
}
