/*
 * Handles errors that the DRM agent reports for a player. If playback is running, it detaches the
 * media listeners, saves the current position with Tools.saveStartFrom against the original URI,
 * and stops the player. In every case it then reports DRM_GENERAL with the error's text to the
 * playback event listener. It reads and changes the player's fields directly.
 */
package com.cd.sdk.lib.daandexoplayer;

import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.obmelia.drmagent.v2.AbstractDRMCallbackListener;
import com.obmelia.drmagent.v2.DRMError;

import java.net.URI;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class DrmCallbackErrorListener extends AbstractDRMCallbackListener {
    private DaandExoPlayer player;

    DrmCallbackErrorListener(DaandExoPlayer daandExoPlayer) {
        super();
        player = daandExoPlayer;
    }

    @Override
    public final void errorReceived(final DRMError dErr, final URI uri) {
        SdkLog.getLogger().log(Level.WARNING, "Received error from the DRM agent: " + dErr);
        // When nothing is playing, no position is saved and nothing is stopped, but the error is
        // still reported below.
        if(player.mMediaPlayer != null && player.mMediaPlayer.isPlaying()) {
            //Pull listeners
            player.setMediaListeners(null);
            //Get the current position
            final int currPos = player.mMediaPlayer.getCurrentPosition();
            //Save the current position
            Tools.saveStartFrom(player.mContext, currPos, player.mOriginalURI);
            //Stop playback
            player.mMediaPlayer.stop();
        }

        SdkLog.getLogger().log(Level.WARNING, "Media player finished, will head back to ");
        player.mPlaybackEventListener.onError(PlaybackEventListener.PlaybackErrorType.DRM_GENERAL, dErr.toString());
    }
}
