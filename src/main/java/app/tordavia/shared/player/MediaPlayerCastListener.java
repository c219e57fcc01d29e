/*
 * Starts Chromecast playback once the cast application connects, resuming from the local player's
 * position. The play request and a weak reference to the player are kept from construction.
 * onApplicationConnected reads the position if the player still exists and passes the request's
 * fields to the shared CDPlayMediaHelper.
 */
package app.tordavia.shared.player;

import app.tordavia.shared.models.CDPlayMediaHelper;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

/**
 * Listener for receiving media controller states from Chromecast.
 *
 */
public class MediaPlayerCastListener extends VideoCastConsumerImpl
{
	private static final String TAG = CDLog.makeLogTag(MediaPlayerCastListener.class);

	/**
	 * The reference is weak, so this listener, which stays registered with the cast manager until
	 * the enabler's onPause, does not keep the player alive.
	 */
	private WeakReference<IMediaPlayer> mPlayer;
    private PlayMediaRequest mPlayMediaRequest;

    public MediaPlayerCastListener(PlayMediaRequest mediaRequest, IMediaPlayer player)
    {
        mPlayMediaRequest = mediaRequest;
        mPlayer = new WeakReference<IMediaPlayer>(player);
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched)
    {
        CDLog.getLogger().log(Level.FINE, "Application Connected: Start chromecast playback");
        // If the player has already been collected, the position stays 0 and casting starts from
        // the beginning.
        int progress = 0;
        IMediaPlayer player = mPlayer.get();
        if (player != null) {
            // The reported position is already in seconds and is used as is.
            progress = player.getPlaybackPositionSeconds();
        }

        CDPlayMediaHelper mediaPlaybackHelper = CDPlayMediaHelper.getInstance();
        // The request's fields, including isStreamingPreview, are read at connect time rather than
        // at construction, so changes made to the request in between are used.
        mediaPlaybackHelper.startChromecastPlayback(mPlayMediaRequest.chromecastDeliveryCapabilityId,
                mPlayMediaRequest.productThumbnailUrl,
                mPlayMediaRequest.pricingPlanId,
                mPlayMediaRequest.productId,
                mPlayMediaRequest.productName,
                mPlayMediaRequest.isStreamingPreview(),
                progress,
                false
        );

    }
}
