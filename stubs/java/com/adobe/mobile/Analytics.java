// Stand-in for com.adobe.mobile.Analytics (Adobe Mobile analytics; no registry here serves it): writes the
// states and actions it is given, with their context data, to the Android log.
package com.adobe.mobile;

import java.util.Map;

public final class Analytics {
    private static final String TAG = "ADBMobile";

    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        Config.log(TAG, "trackState " + state + " " + contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        Config.log(TAG, "trackAction " + action + " " + contextData);
    }
}
