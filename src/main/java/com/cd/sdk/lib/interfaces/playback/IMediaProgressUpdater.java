package com.cd.sdk.lib.interfaces.playback;

/**
 * This interface will be used as a callback for reporting
 *  the player's progress
 */
public interface IMediaProgressUpdater {

    void contentStopped(Integer playbackPosition);

    /**
     * Receives the playback position in seconds.
     */
    void updateContentProgress(Integer playbackPositionSeconds);

    void contentViewingComplete();
}
