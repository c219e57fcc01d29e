package com.cd.sdk.lib.playback.delegates;

import com.cd.sdk.lib.playback.MediaPlaybackInfo;

/**
 * Playback events the player reports to its host.
 */
public interface PlaybackEventListener {

    public enum PlaybackErrorType {
        CANNOT_OPEN_CONTENT_ERROR,
        DRM_GENERAL,
        LICENSE_EXPIRED,
        LICENSE_UNAVAILABLE,
        PLAYER_GENERAL
    }

    public void onInitializingPlayback();

    public void onPlaybackContentInformationAvailable(MediaPlaybackInfo info);

    public void onPlaybackStarted();

    /**
     * @param totalSeconds the playback position (in milliseconds, despite the name)
     */
    public void onPlaybackProgress(int totalSeconds);

    public void onPlaybackStopped();

    public void onBeforePlaybackStopped();

    public void onBufferingBegin();

    public void onBufferingEnd();

    public void onEndOfContent();

    public void onSeekComplete();

    /**
     * @param additionalInfo an Exception, a message, or null
     */
    public void onError(PlaybackErrorType errorType, Object additionalInfo);

    /**
     * @return the audio track index to start with, or null for the content's own
     */
    public Integer getInitialAudioTrack();

    /**
     * @return the subtitle track index to start with, or null for none
     */
    public Integer getInitialSubtitleTrack();
}
