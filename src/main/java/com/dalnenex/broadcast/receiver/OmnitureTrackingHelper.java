/*
 * Thin static wrappers that pass a state or action name and its context data unchanged to the
 * Adobe Mobile Analytics library.
 */
package com.dalnenex.broadcast.receiver;

import com.adobe.mobile.Analytics;

import java.util.Map;

public class OmnitureTrackingHelper {

    protected static void trackNavigationWithContext(String screenName, Map<String, Object> contextData) {
        Analytics.trackState(screenName, contextData);
    }

    protected static void trackAction(String state, Map<String, Object> contextData) {
        Analytics.trackAction(state, contextData);
    }
}
