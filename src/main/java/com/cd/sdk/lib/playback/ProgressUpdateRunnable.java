/*
 * Reports the current playback position to the progress updater each time it is run.
 */
package com.cd.sdk.lib.playback;

final class ProgressUpdateRunnable implements Runnable {
    private PlaybackSessionValidator validator;

    ProgressUpdateRunnable(PlaybackSessionValidator validator) {
        this.validator = validator;
    }

    @Override
    public final void run() {
        // If there is no media player, 0 is reported. Otherwise the value is whatever
        // getPlaybackPositionSeconds() returns.
        int milliSecondsCounter = 0;
        if (validator.mediaPlayer != null) {
            milliSecondsCounter = validator.mediaPlayer.getPlaybackPositionSeconds();
        }

        this.validator.progressUpdater.updateContentProgress(milliSecondsCounter);
    }
}
