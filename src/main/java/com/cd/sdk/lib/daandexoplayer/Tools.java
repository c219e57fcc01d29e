package com.cd.sdk.lib.daandexoplayer;

import android.content.Context;

import sdk.tordavia.common.CommonUtils;

/**
 * Remembers where playback of a content stopped.
 */
final class Tools {

    private static final String PREFERENCES = "obmeLiaSharedPref";

    private Tools() {
    }

    /**
     * Stores the position (milliseconds) under the content's URI.
     */
    static void saveStartFrom(Context context, int positionMs, String uri) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(CommonUtils.START_FROM + ":" + uri, positionMs)
                .apply();
    }
}
