/*
 * prepare cancels any earlier build, marks the state as building and posts the build to the player
 * handler; the builder answers through an InternalRendererBuilderCallback, whose cancel flag drops
 * the results of a superseded build. On success the surface, volume and stored track selections go
 * to the renderers before the player is prepared with them. While building, any state the player
 * reports is rewritten as preparing, and reportPlayerState passes a state on only when it differs
 * from the last one sent. Sample source, renderer and text events go to whichever optional info,
 * internal error or text listener is set.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.obmelia.android.exoplayer.ExoPlaybackException;
import com.obmelia.android.exoplayer.ExoPlayer;
import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obmelia.android.exoplayer.MultiTrackSource;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.audio.AudioTrack;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.hls.HlsSampleSource;
import com.obmelia.android.exoplayer.text.Cue;
import com.obmelia.android.exoplayer.text.TextRenderer;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player core behind ExoplayerMediaPlayer. It has the renderers built by a RendererBuilder on
 * its handler thread, runs them in the player, and reports the playback state (idle, preparing,
 * buffering, ready, ended), errors, load and format events and subtitles to its listeners. Track
 * selections made before the renderers exist are kept and applied once they do. The renderer
 * indexes are 0 video, 1 audio and 2 text.
 */
public class ExoplayerDelegate implements ExoPlayer.Listener, HlsSampleSource.EventListener,
		MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener, TextRenderer {

	private static final String TAG = "ExoplayerDelegate";

	public static final int RENDERER_COUNT = 3;
	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_TEXT = 2;

	private static final int RENDERER_BUILDING_STATE_IDLE = 1;
	private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
	private static final int RENDERER_BUILDING_STATE_BUILT = 3;

	/**
	 * Builds the renderers for one kind of content.
	 */
	public interface RendererBuilder {
		void buildRenderers(ExoplayerDelegate player, RendererBuilderCallback callback);
	}

	/**
	 * Receives the built renderers, or the reason they could not be built.
	 */
	public interface RendererBuilderCallback {
		void onRenderers(MultiTrackSource[] multiTrackSources, TrackRenderer[] renderers);

		void onRenderersError(Exception e);
	}

	public interface Listener {
		void onStateChanged(boolean playWhenReady, int playbackState);

		void onError(Exception e);

		void onVideoSizeChanged(int width, int height);
	}

	public interface InfoListener {
		void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

		void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

		void onDroppedFrames(int count, long elapsed);

		void onBandwidthSample(int elapsedMs, long bytes, long bandwidthEstimate);

		void onLoadStarted(int sourceId, String formatId, int trigger, boolean isInitialization,
				long mediaStartTimeMs, long mediaEndTimeMs, long length);

		void onLoadCompleted(int sourceId);

		void onDrawnToSurface(Surface surface);
	}

	public interface InternalErrorListener {
		void onRendererInitializationError(Exception e);

		void onAudioTrackInitializationError(AudioTrack.InitializationException e);

		void onAudioTrackWriteError(AudioTrack.WriteException e);

		void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

		void onCryptoError(MediaCodec.CryptoException e);

		void onUpstreamError(int sourceId, IOException e);

		void onConsumptionError(int sourceId, IOException e);

		void onDrmSessionManagerError(Exception e);
	}

	public interface TextListener {
		void onSubtitle(Subtitle subtitle);
	}

	private final DRMContentImpl _drmContent;
	private final RendererBuilder _rendererBuilder;
	private final ExoPlayer _player;
	private final Handler _playerHandler;
	private final ExoplayerMediaPlayerHelper.ExoPlayerHandlerThread _handlerThread;
	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified without
	 * breaking the loop.
	 */
	private final CopyOnWriteArrayList<Listener> _listeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * Selected track per renderer type, kept across builds: video and audio start at track 0 and
	 * text starts off at -1; any negative entry disables that renderer.
	 */
	private final int[] _selectedTracks = new int[] {0, 0, -1};

	private InternalRendererBuilderCallback _builderCallback;
	/**
	 * Volatile so a state written on one thread, such as by the builder callback or a cancel, is
	 * seen by readers on another.
	 */
	private volatile int _rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
	/**
	 * Last state handed to listeners; reportPlayerState compares against this and
	 * _lastReportedPlayWhenReady to suppress repeats.
	 */
	private int _lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
	private boolean _lastReportedPlayWhenReady;

	private Surface _surface;
	private TrackRenderer _videoRenderer;
	private TrackRenderer _audioRenderer;
	private MultiTrackSource[] _multiTrackSources;
	private float _volume = 1f;
	private int _audioSessionId;
	private int _auxEffectId;
	private float _auxEffectSendLevel;

	private InfoListener _infoListener;
	private InternalErrorListener _internalErrorListener;
	private TextListener _textListener;

	/**
	 * Must be called on the thread of looper: the player reports its state there.
	 */
	public ExoplayerDelegate(DRMContentImpl drmContent, Looper looper, RendererBuilder rendererBuilder,
			int minBufferMs, int minRebufferMs, ExoplayerMediaPlayerHelper.ExoPlayerHandlerThread handlerThread) {
		_drmContent = drmContent;
		_rendererBuilder = rendererBuilder;
		_handlerThread = handlerThread;
		_playerHandler = new Handler(looper);
		// Three renderer slots, one for each TYPE_ constant.
		_player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, minBufferMs, minRebufferMs);
		_player.addListener(this);
	}

	public Handler getPlayerHandler() {
		return _playerHandler;
	}

	public void addListener(Listener listener) {
		_listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		_listeners.remove(listener);
	}

	public void setInfoListener(InfoListener infoListener) {
		_infoListener = infoListener;
	}

	public void setInternalErrorListener(InternalErrorListener internalErrorListener) {
		_internalErrorListener = internalErrorListener;
	}

	public void setTextListener(TextListener textListener) {
		_textListener = textListener;
	}

	/**
	 * Builds the renderers on the handler thread; the player is prepared once they are there.
	 */
	public void prepare() {
		// Only a player already prepared with renderers is stopped; an idle or still-building one
		// is left as it is.
		if (_rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
			_player.stop();
		}
		if (_builderCallback != null) {
			// Cancelling marks the earlier callback so a build still queued or running cannot
			// deliver old renderers over the new ones.
			_builderCallback.cancel();
		}
		_videoRenderer = null;
		_audioRenderer = null;
		_multiTrackSources = null;
		_rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
		// Listeners hear preparing at once, before the build has even started.
		reportPlayerState(_player.getPlayWhenReady(), ExoPlayer.STATE_PREPARING);
		final InternalRendererBuilderCallback callback = new InternalRendererBuilderCallback();
		_builderCallback = callback;
		_playerHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the handler, since prepare or release may have cancelled this
				// callback after it was posted.
				if (!callback.canceled) {
					_rendererBuilder.buildRenderers(ExoplayerDelegate.this, callback);
				}
			}
		});
	}

	private void onRenderers(MultiTrackSource[] multiTrackSources, TrackRenderer[] renderers) {
		_builderCallback = null;
		TrackRenderer[] all = new TrackRenderer[RENDERER_COUNT];
		// Copies at most three renderers; a shorter array leaves the missing types null. Example:
		// two renderers fill video and audio and leave text null.
		System.arraycopy(renderers, 0, all, 0, Math.min(renderers.length, RENDERER_COUNT));
		_videoRenderer = all[TYPE_VIDEO];
		_audioRenderer = all[TYPE_AUDIO];
		_multiTrackSources = multiTrackSources;
		// A surface or volume set before the renderers existed was only stored, so it is sent now.
		pushSurface(false);
		if (_audioRenderer != null) {
			_player.sendMessage(_audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, _volume);
		}
		// Stored selections are applied before prepare, so a type at -1, such as text by default,
		// starts disabled.
		for (int type = 0; type < RENDERER_COUNT; type++) {
			applyTrackSelection(type);
		}
		_player.prepare(all);
		// Marked built only once the player has the renderers; from then on selectTrack and
		// deselectTrack act immediately instead of only storing.
		_rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
	}

	private void onRenderersError(Exception e) {
		_builderCallback = null;
		if (_internalErrorListener != null) {
			_internalErrorListener.onRendererInitializationError(e);
		}
		for (Listener listener : _listeners) {
			listener.onError(e);
		}
		// Back to idle, so getPlaybackState stops forcing preparing and a later prepare starts a
		// new build.
		_rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
		reportPlayerState(_player.getPlayWhenReady(), ExoPlayer.STATE_IDLE);
	}

	/**
	 * Selects track index of the renderer type; a multi-track source of that type switches to it.
	 */
	public void selectTrack(int type, int index) {
		// Stored even before the renderers exist, and applied by onRenderers. Example: once built,
		// selectTrack(TYPE_TEXT, 2) switches the text source to track 2 and enables renderer 2.
		_selectedTracks[type] = index;
		if (_rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
			applyTrackSelection(type);
		}
	}

	/**
	 * Switches the renderer type off.
	 */
	public void deselectTrack(int type, int index) {
		DRMUtilities.v(TAG, "Deselecting track %d of renderer %d", index, type);
		// The index argument is only logged; the whole renderer type is switched off.
		_selectedTracks[type] = -1;
		if (_rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
			applyTrackSelection(type);
		}
	}

	private void applyTrackSelection(int type) {
		int index = _selectedTracks[type];
		// Without a multi-track source of that type the renderer is still enabled or disabled, but
		// no track is chosen.
		if (index >= 0 && _multiTrackSources != null && _multiTrackSources[type] != null) {
			_multiTrackSources[type].selectTrack(index);
		}
		_player.setRendererEnabled(type, index >= 0);
	}

	public void setSurface(Surface surface) {
		_surface = surface;
		pushSurface(false);
	}

	public void blockingClearSurface() {
		_surface = null;
		pushSurface(true);
	}

	private void pushSurface(boolean blockForSurfacePush) {
		// Before the renderers exist the surface is only kept in _surface, and onRenderers sends
		// it later.
		if (_videoRenderer == null) {
			return;
		}
		if (blockForSurfacePush) {
			// The blocking send waits until the player has handled the message, so the renderer no
			// longer holds the old surface when this returns.
			_player.blockingSendMessage(_videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, _surface);
		} else {
			_player.sendMessage(_videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, _surface);
		}
	}

	public void setVolume(float volume) {
		_volume = volume;
		if (_audioRenderer != null) {
			_player.sendMessage(_audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
		}
	}

	public int getAudioSessionId() {
		return _audioSessionId;
	}

	/**
	 * Used by the renderers built from then on.
	 */
	public void setAudioSessionId(int audioSessionId) {
		_audioSessionId = audioSessionId;
	}

	public void attachAuxEffect(int effectId) {
		_auxEffectId = effectId;
	}

	public int getAuxEffectId() {
		return _auxEffectId;
	}

	public void setAuxEffectSendLevel(float level) {
		_auxEffectSendLevel = level;
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		_player.setPlayWhenReady(playWhenReady);
	}

	public boolean getPlayWhenReady() {
		return _player.getPlayWhenReady();
	}

	public void seekTo(int positionMs) {
		_player.seekTo(positionMs);
	}

	public void stop() {
		// Returns to idle so getPlaybackState reports the player's own state rather than
		// preparing.
		_player.stop();
		_rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
	}

	/**
	 * Releases the player, then ends the handler thread once the events already posted to it have
	 * been delivered.
	 */
	public void release() {
		if (_builderCallback != null) {
			_builderCallback.cancel();
			_builderCallback = null;
		}
		_rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
		_surface = null;
		_player.release();
		_playerHandler.post(new Runnable() {
			@Override
			public void run() {
				if (_handlerThread != null) {
					_handlerThread.quitSafely();
				}
			}
		});
	}

	public int getPlaybackState() {
		// While the renderers are being built, preparing is reported whatever the player says.
		if (_rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
			return ExoPlayer.STATE_PREPARING;
		}
		int playerState = _player.getPlaybackState();
		if (_rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
			// The renderers are built but the player has not taken them yet
			return ExoPlayer.STATE_PREPARING;
		}
		return playerState;
	}

	public long getCurrentPosition() {
		return _player.getCurrentPosition();
	}

	public long getDuration() {
		return _player.getDuration();
	}

	public int getBufferedPercentage() {
		return _player.getBufferedPercentage();
	}

	/**
	 * Called with each bandwidth sample of the bandwidth meter.
	 */
	public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
		if (_infoListener != null) {
			_infoListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
		}
	}

	// ExoPlayer.Listener

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// Keeps listeners on preparing until the build ends, whatever state the player reports in
		// the meantime.
		if (_rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
			playbackState = ExoPlayer.STATE_PREPARING;
		}
		reportPlayerState(playWhenReady, playbackState);
	}

	@Override
	public void onPlayerError(ExoPlaybackException exception) {
		// A player error leaves the built state, so track changes are only stored until the next
		// prepare.
		_rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
		for (Listener listener : _listeners) {
			listener.onError(exception);
		}
	}

	/**
	 * Synchronized because it is reached from prepare, the build callbacks and player events.
	 * Example: ready, ready, buffering in turn reaches listeners as ready, then buffering.
	 */
	private synchronized void reportPlayerState(boolean playWhenReady, int playbackState) {
		if (_lastReportedPlayWhenReady != playWhenReady || _lastReportedPlaybackState != playbackState) {
			_lastReportedPlayWhenReady = playWhenReady;
			_lastReportedPlaybackState = playbackState;
			for (Listener listener : _listeners) {
				listener.onStateChanged(playWhenReady, playbackState);
			}
		}
	}

	// Sample source events

	@Override
	public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
			long mediaStartTimeMs, long mediaEndTimeMs) {
		if (_infoListener != null) {
			// isInitialization is always passed as false, and a null format gives a null format
			// id.
			_infoListener.onLoadStarted(sourceId, format == null ? null : format.id, trigger, false,
					mediaStartTimeMs, mediaEndTimeMs, length);
		}
	}

	@Override
	public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
			long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
		if (_infoListener != null) {
			_infoListener.onLoadCompleted(sourceId);
		}
	}

	@Override
	public void onLoadCanceled(int sourceId, long bytesLoaded) {
		// Nothing to report
	}

	@Override
	public void onLoadError(int sourceId, IOException e) {
		if (_internalErrorListener != null) {
			_internalErrorListener.onUpstreamError(sourceId, e);
		}
	}

	@Override
	public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
		// Nothing to report
	}

	@Override
	public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
		if (_infoListener == null || format == null) {
			return;
		}
		// The source id is compared with the renderer type constants, so only sources using ids 0
		// and 1 are reported as video or audio formats.
		if (sourceId == TYPE_VIDEO) {
			_infoListener.onVideoFormatEnabled(format, trigger, mediaTimeMs);
		} else if (sourceId == TYPE_AUDIO) {
			_infoListener.onAudioFormatEnabled(format, trigger, mediaTimeMs);
		}
	}

	// Renderer events

	@Override
	public void onDroppedFrames(int count, long elapsed) {
		if (_infoListener != null) {
			_infoListener.onDroppedFrames(count, elapsed);
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		for (Listener listener : _listeners) {
			listener.onVideoSizeChanged(width, height);
		}
	}

	@Override
	public void onDrawnToSurface(Surface surface) {
		if (_infoListener != null) {
			_infoListener.onDrawnToSurface(surface);
		}
	}

	@Override
	public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
		if (_internalErrorListener != null) {
			_internalErrorListener.onDecoderInitializationError(e);
		}
	}

	@Override
	public void onCryptoError(MediaCodec.CryptoException e) {
		if (_internalErrorListener != null) {
			_internalErrorListener.onCryptoError(e);
		}
	}

	@Override
	public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
		if (_internalErrorListener != null) {
			_internalErrorListener.onAudioTrackInitializationError(e);
		}
	}

	@Override
	public void onAudioTrackWriteError(AudioTrack.WriteException e) {
		if (_internalErrorListener != null) {
			_internalErrorListener.onAudioTrackWriteError(e);
		}
	}

	// Text

	/**
	 * Hands the cues on as one subtitle starting now; no cues hands on NO_SUBTITLE, which clears
	 * the text.
	 */
	@Override
	public void onCues(List<Cue> cues) {
		if (_textListener == null) {
			return;
		}
		if (cues == null || cues.isEmpty()) {
			_textListener.onSubtitle(Subtitle.NO_SUBTITLE);
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Cue cue : cues) {
			if (text.length() > 0) {
				text.append('\n');
			}
			// Cue texts are joined one per line; cues A and B give A and B on two lines.
			text.append(cue.text);
		}
		long now = getCurrentPosition();
		// Start and end are both the current position, so the subtitle carries no duration of its
		// own.
		_textListener.onSubtitle(new Subtitle(new Interval(now, now), text.toString()));
	}

	private final class InternalRendererBuilderCallback implements RendererBuilderCallback {

		/**
		 * Volatile because cancel runs on the caller's thread while the flag is read on the
		 * handler and in the callbacks.
		 */
		private volatile boolean canceled;

		void cancel() {
			canceled = true;
		}

		@Override
		public void onRenderers(MultiTrackSource[] multiTrackSources, TrackRenderer[] renderers) {
			// Dropped once cancelled, so only the most recent prepare can install renderers or
			// report a build error.
			if (!canceled) {
				ExoplayerDelegate.this.onRenderers(multiTrackSources, renderers);
			}
		}

		@Override
		public void onRenderersError(Exception e) {
			if (!canceled) {
				ExoplayerDelegate.this.onRenderersError(e);
			}
		}
	}
}
