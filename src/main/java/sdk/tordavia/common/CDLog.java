/*
 * Gives SDK code one shared java.util.logging Logger and helpers for it. makeLogTag builds
 * "CD_"-prefixed tags no longer than 22 characters. The level helpers convert between Android
 * integer log levels and java.util.logging levels through LogHelper, so setLogLevel and
 * getLogLevel both work in Android terms.
 */
package sdk.tordavia.common;

import java.util.logging.Logger;

import sdk.tordavia.common.logging.LogHelper;

public class CDLog {

    private static final int prefixLength = "CD_".length();
    public static final Logger mLogger = Logger.getLogger("com.ascendon");

    public static String makeLogTag(Class<?> className) {
        return makeLogTag(className.getSimpleName());
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(String str) {
        // Names over 20 characters are cut to 19, so a 25-character name yields "CD_" plus its
        // first 19 characters, a 22-character tag.
        return str.length() > 23 - prefixLength ? "CD_"
                + str.substring(0, 23 - prefixLength - 1) : "CD_" + str;
    }

    /**
     * Sets the logger level from an Android log level.
     */
    public static void setLogLevel(int level) {
        CDLog.getLogger().setLevel(LogHelper.toJavaLevel(level));
    }

    public static int getLogLevel() {
        // Returns 0 when the logger has no level of its own.
        return CDLog.getLogger() == null || CDLog.getLogger().getLevel() == null ? 0 : LogHelper.toAndroidLevel(CDLog.getLogger().getLevel());
    }

    public static Logger getLogger() {
        return mLogger;
    }

    /**
     * True when the given Android level is at or below the current one.
     */
    public static boolean isLogLevelAtleast(int logLevel) {
        return logLevel <= getLogLevel();
    }

}
