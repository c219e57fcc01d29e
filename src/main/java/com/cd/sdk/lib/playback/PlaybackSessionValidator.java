/*
 * Runs a ProgressUpdateRunnable, built with this validator, at a fixed rate of once every 150
 * seconds on its own single-thread scheduler, from start until stop. The player and progress
 * updater are kept in package-visible fields.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

public class PlaybackSessionValidator {

    private final static String TAG = CDLog.makeLogTag (PlaybackSessionValidator.class);

    // Run the validator every TWO AND A HALF min
    private final static int VALIDATION_PERIOD_SECONDS = 150;

    private final Runnable validationRunnable = new ProgressUpdateRunnable(this);
    private ScheduledFuture<?> validationTask;
    private ScheduledExecutorService validationExecutor;

    IMediaPlayer mediaPlayer;
    IMediaProgressUpdater progressUpdater;

    public PlaybackSessionValidator(IMediaPlayer mediaPlayer, IMediaProgressUpdater progressUpdater) {
        this.mediaPlayer = mediaPlayer;
        this.progressUpdater = progressUpdater;
    }
    public void start() {
        // Calling start while already running does nothing. The first run comes one full period
        // after start, not immediately.
        if (validationTask == null) {
            SdkLog.getLogger().log(Level.FINE,"Starting Playback Session Validator...");
            validationExecutor = Executors.newScheduledThreadPool(1);
            validationTask =
                    validationExecutor.scheduleAtFixedRate(validationRunnable,
                            VALIDATION_PERIOD_SECONDS, VALIDATION_PERIOD_SECONDS, TimeUnit.SECONDS) ;
        }
    }
    public void stop() {
        if (validationTask != null) {
            SdkLog.getLogger().log(Level.FINE,"Stopping Playback Session Validator...");
            // The task is cancelled with interruption and the scheduler is shut down. Both fields
            // are cleared so a later start builds a fresh scheduler, and calling stop again does
            // nothing.
            validationTask.cancel(true);
            validationTask = null;
            validationExecutor.shutdownNow();
            validationExecutor = null;
        }
    }
}
