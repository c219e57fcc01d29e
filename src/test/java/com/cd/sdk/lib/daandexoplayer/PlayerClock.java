package com.cd.sdk.lib.daandexoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The player tests' way of letting time pass: the player's clock, its work and its progress updates
 * follow Robolectric's clock, and its threads need real time to follow that.
 */
public final class PlayerClock {

    private final long timeoutMs;

    public PlayerClock(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Runs the main looper, moving the clock on in small steps, and lets the player's threads work,
     * until the condition holds.
     */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10);
    }

    public void waitFor(Callable<Boolean> condition, long clockStepMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMs));
            Thread.sleep(10);
        }
    }

    /** Moves the clock on, then gives the player's threads time to follow. */
    public void advance(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
