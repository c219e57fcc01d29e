package com.obmelia.drmagent.v2.internal.exoplayer;

import android.os.Handler;

import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;

/**
 * The audio renderer the agent's builders use. It plays through the default audio output, so no
 * audio capabilities are passed; the short form reports to the delegate on its handler.
 */
public class XOMediaCodecAudioTrackRenderer extends MediaCodecAudioTrackRenderer {

	public XOMediaCodecAudioTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
			boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener) {
		super(source, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, null);
	}

	public XOMediaCodecAudioTrackRenderer(ExoplayerDelegate player, SampleSource source) {
		this(source, null, true, player.getPlayerHandler(), player);
	}
}
