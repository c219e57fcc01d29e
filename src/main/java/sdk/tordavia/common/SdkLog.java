/*
 * Holds one shared java.util.logging Logger for the SDK and converts its level to and from Android
 * log priorities through LogHelper. logPreInit skips the Logger and writes straight to
 * android.util.Log, picking the Log call that matches the converted priority.
 */
package sdk.tordavia.common;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

import sdk.tordavia.common.logging.LogHelper;

public class SdkLog {
    public static final Logger mLogger = Logger.getLogger("com.ascendon.sdk");

    public static Logger getLogger() {
        return mLogger;
    }

    public static void setLogLevel(int level) {
        getLogger().setLevel(LogHelper.toJavaLevel(level));
    }

    public static int getLogLevel() {
        if (getLogger() == null) {
            return 0;
        } else {
            return LogHelper.toAndroidLevel(getLogger().getLevel());
        }
    }

    public static void logPreInit(Level level, String tag, String message) {
        logPreInit(level, tag, message, null);
    }

    public static void logPreInit(Level level, String tag, String message, Throwable throwable) {
        // A priority outside VERBOSE through ERROR matches no case, so nothing is printed. Only
        // the ERROR case passes the throwable on.
        switch (LogHelper.toAndroidLevel(level)) {
            case android.util.Log.VERBOSE:
                Log.v(tag, message);
                break;
            case android.util.Log.DEBUG:
                Log.d(tag, message);
                break;
            case android.util.Log.INFO:
                Log.i(tag, message);
                break;
            case android.util.Log.WARN:
                Log.w(tag, message);
                break;
            case android.util.Log.ERROR:
                Log.e(tag, message, throwable);
                break;
        }
    }
}
