// Stand-in for com.crashlytics.android.answers.CustomEvent (Answers analytics; no registry here serves it):
// a named event with string and number attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String mEventName;
    private final Map<String, Object> mAttributes = new LinkedHashMap<String, Object>();

    public CustomEvent(String eventName) {
        if (eventName == null) {
            throw new NullPointerException("eventName must not be null");
        }
        mEventName = eventName;
    }

    /**
     * Unlike Answers, which checks attribute keys and values and limits their count and length,
     * this stub stores whatever it is given.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        mAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "CustomEvent{eventName=" + mEventName + ", attributes=" + mAttributes + "}";
    }
}
