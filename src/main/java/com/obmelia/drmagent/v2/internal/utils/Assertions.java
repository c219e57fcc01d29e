package com.obmelia.drmagent.v2.internal.utils;

import android.os.Looper;

/**
 * Checks of the agent's own assumptions; a failed check throws.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * @throws IllegalArgumentException if the expression is false
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @throws IllegalStateException if called on the application's main thread
     */
    public static void checkNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Not allowed on the main thread");
        }
    }
}
