// Stand-in for the Cast Companion Library's LogUtils (no registry here serves the library): makes log tags.
package com.google.sample.castcompanionlibrary.utils;

public class LogUtils {
    private static final String PREFIX = "ccl_";
    /** Android log tags may be at most 23 characters long. */
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String makeLogTag(Class<?> cls) {
        String tag = PREFIX + cls.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }
}
