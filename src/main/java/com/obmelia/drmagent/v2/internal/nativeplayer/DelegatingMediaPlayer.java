/*
 * Wraps a BaseMediaPlayer behind the public MediaPlayer interface, forwarding most calls straight
 * to it while keeping a DRMContentImpl informed of seeks, track choices, stops and release. Player
 * listeners are wrapped so that their callbacks hand the caller this wrapper rather than the inner
 * engine; for the NXP_LIFEVIBES player type that wiring goes through LVMediaPlayerHelper instead.
 * The content object and the player type are never reassigned after construction. The delegate
 * reference is cleared by release(), after which only isPlaying() and release() tolerate the
 * missing player. A seek marks the content with seekOccured(true) on request and with
 * seekOccured(false) from signalSeekOccurred(), which the wrapped seek-complete callback calls.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.mediaplayer.BaseMediaPlayer;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.DEFENSE;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.d;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.e;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.v;

/**
 * Media player that will "delegate" the incoming calls to an underlying
 * media player engine.
 *
 */
public final class DelegatingMediaPlayer implements MediaPlayer {

    /**
     * Logging tag
     */
    public static String TAG = DelegatingMediaPlayer.class.getSimpleName();

    /**
     * Empty track info array (used when Android version is < 16)
     */
    private static TrackInfo[] TRACK_INFO_EMPTY_ARRAY = new TrackInfo[0];

    /**
     * Actual media player
     */
    private BaseMediaPlayer mDelegatedMediaPlayer;

    /**
     * DRM content implementation
     */
    private DRMContentImpl _drmContentImpl;

    /**
     * Player type
     */
    private PlayerType _playerType;

    /**
     * Lock to avoid concurrent calls to release the delegating player
     */
    private Lock mLock = new ReentrantLock();

    /**
     * Whether the media player was released
     */
    private boolean mReleased = false;

    /**
     * Constructor
     *
     * @param drmContentImpl the DRM content implementation
     * @param playerType the player type
     * @param mediaPlayer the delegated player
     */
    public DelegatingMediaPlayer(final DRMContentImpl drmContentImpl,
                                 final PlayerType playerType,
                                 final BaseMediaPlayer mediaPlayer) {
        // Each of the three arguments is passed to DEFENSE under its parameter name before any of
        // the three fields is assigned.
        DEFENSE("mediaPlayer", mediaPlayer);
        DEFENSE("drmContentImpl", drmContentImpl);
        DEFENSE("playerType", playerType);

        mDelegatedMediaPlayer = mediaPlayer;
        _drmContentImpl = drmContentImpl;
        _playerType = playerType;
    }

    /**
     * Plain pass-throughs like this one dereference the delegate directly, so they must not be
     * called after release() has cleared it.
     */
    @Override
    public int getDuration() {
        return mDelegatedMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mDelegatedMediaPlayer.getCurrentPosition();
    }

    @Override
    public void pause() throws IllegalStateException {
        mDelegatedMediaPlayer.pause();
    }

    @Override
    public void start() throws IllegalStateException {
        mDelegatedMediaPlayer.start();
    }

    /**
     * Any exception from the delegate's stop(), or from the isPlaying() check that follows it, is
     * caught and handed to d instead of propagating. Callers therefore never receive a failure
     * from stopping, despite the declared IllegalStateException.
     */
    @Override
    public void stop() throws IllegalStateException {
        v(TAG, "Invoking stop on the player");
        try {
            mDelegatedMediaPlayer.stop();
            v(TAG, "Stop invoked on the player: playing? %s", mDelegatedMediaPlayer.isPlaying() ? "yes" : "no");
        } catch (Exception exception) {
            d(TAG, "Error stopping player: " + exception.getMessage(), exception);
        }
    }

    /**
     * The content object hears about a seek twice. For every player type except EXOPLAYER it gets
     * the target position before the delegate seeks, and for all types it gets seekOccured(true)
     * after the delegate's seekTo returns. Example: seekTo(30000) on ANDROID_NATIVE calls
     * seekOccured(30000), then the delegate's seekTo(30000), then seekOccured(true).
     */
    @Override
    public void seekTo(final int whereToSeek) throws IllegalStateException {

        v(TAG, "Seek requested: %d", whereToSeek);

        // If not ExoPlayer, notify the content that the seek is occurring
        switch (_playerType) {
            case EXOPLAYER:
                // nothing to do
                break;
            default:
                _drmContentImpl.seekOccured(whereToSeek);
                break;
        }

        // Delegate seek to player
        mDelegatedMediaPlayer.seekTo(whereToSeek);

        // Reached only if the delegate's seekTo returned normally; an exception from it skips this
        // flag.
        _drmContentImpl.seekOccured(true);
    }

    /**
     * A non-null listener is wrapped so that onPrepared receives this DelegatingMediaPlayer
     * instead of the inner engine. For NXP_LIFEVIBES the delegate, this wrapper and the listener
     * go to LVMediaPlayerHelper instead. Passing null clears the listener through the same route
     * for each type. A player type not listed in the switch is left unchanged.
     */
    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {

        if (listener != null) {
            switch (_playerType) {
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnPreparedListener(mDelegatedMediaPlayer, this, listener);
                    break;
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    // The anonymous wrapper captures the listener, so replacing the listener later
                    // means installing a new wrapper through this method.
                    mDelegatedMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            v(TAG, "Prepared");
                            listener.onPrepared(DelegatingMediaPlayer.this);
                        }
                    });
                    break;
            }
        }  else { // null
            switch (_playerType) {
                case ANDROID_NATIVE:
                case EXOPLAYER:
                    mDelegatedMediaPlayer.setOnPreparedListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnPreparedListener(mDelegatedMediaPlayer, this, null);
                    break;
            }
        }
    }


    /**
     * Unlike the other wrappers, the error wrapper stops playback on the content before
     * forwarding, and it returns the caller's boolean as the delegate's result. The NXP_LIFEVIBES
     * path is also given the content object, both when setting and when clearing.
     */
    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {

        if (listener != null) {
            switch (_playerType) {
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnErrorListener(mDelegatedMediaPlayer, this, _drmContentImpl, listener);
                    break;
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    mDelegatedMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            v(TAG, "Error received: what: " + what + " extra: " + extra);
                            // Playback is stopped first, so it has already been stopped when the
                            // caller's onError runs, whatever that listener returns.
                            _drmContentImpl.stopPlayback();
                            return listener.onError(DelegatingMediaPlayer.this, what, extra);
                        }
                    });
                    break;
            }
        }  else { // null
            switch (_playerType) {
                case ANDROID_NATIVE:
                case EXOPLAYER:
                    mDelegatedMediaPlayer.setOnErrorListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnErrorListener(mDelegatedMediaPlayer, this, _drmContentImpl, null);
                    break;
            }
        }
    }

    /**
     * Follows the same wrapping pattern as setOnPreparedListener: the caller's onCompletion
     * receives this wrapper, and null clears the listener through the route that matches the
     * player type.
     */
    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {

        if (listener != null) {
            switch (_playerType) {
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnCompletionListener(mDelegatedMediaPlayer, this, listener);
                    break;
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    mDelegatedMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            v(TAG, "On completion received");
                            listener.onCompletion(DelegatingMediaPlayer.this);
                        }
                    });
                break;
            }
        }  else { // null
            switch (_playerType) {
                case ANDROID_NATIVE:
                case EXOPLAYER:
                    mDelegatedMediaPlayer.setOnCompletionListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnCompletionListener(mDelegatedMediaPlayer, this, null);
                    break;
            }
        }
    }

    /**
     * Width and height reach the caller unchanged; only the player argument is swapped for this
     * wrapper.
     */
    @Override
    public void setOnVideoSizeChangedListener(final MediaPlayer.OnVideoSizeChangedListener listener) {
        if (listener != null) {
            switch (_playerType) {
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnVideoSizeChangedListener(mDelegatedMediaPlayer, this, listener);
                    break;
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    mDelegatedMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        v(TAG, "On video size changed received: " + width + "/"+height);
                        listener.onVideoSizeChanged(DelegatingMediaPlayer.this, width, height);
                    }
                    });
                    break;
            }
        }  else { // null
            switch (_playerType) {
                case ANDROID_NATIVE:
                case EXOPLAYER:
                    mDelegatedMediaPlayer.setOnVideoSizeChangedListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnVideoSizeChangedListener(mDelegatedMediaPlayer, this, null);
                    break;
            }
        }
    }

    /**
     * The delegate's reset and the content's stopPlayback run at the same time: the reset runs on
     * a new thread, and stopPlayback runs on the calling thread. The caller then blocks until the
     * reset thread ends. A failure inside the delegate's reset is caught on that thread and handed
     * to e, so reset() itself does not rethrow it.
     */
    @Override
    public void reset() {

        // Reset the player on a separate thread while playback is being stopped
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDelegatedMediaPlayer.reset();
                } catch (Exception e) {
                    e(TAG, "Error while resetting player: " + e.getMessage(), e);
                }
            }
        });
        thread.start();

        _drmContentImpl.stopPlayback();
        boolean interrupted = false;
        // join() is retried in a loop because an interrupt ends a single join early. The interrupt
        // is only remembered, so the wait still lasts until the reset thread has finished.
        while (thread.isAlive()) {
            try {
                // wait for the reset to finish
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // Catching InterruptedException cleared the thread's interrupt status. It is restored here
        // once the wait is over, so code higher up can still see that an interrupt arrived.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The unlocked check is a fast exit. The second check under mLock stops two threads that both
     * passed the first check from running the release sequence twice, because mReleased is only
     * written while the lock is held.
     */
    @Override
    public void release() {
        if (mReleased) {
            v(TAG, "Already released, will bail early");
            return;
        }

        mLock.lock();
        try {
            if (mReleased) {
                v(TAG, "Already released, will bail early");
                return;
            }
            // The steps run in a fixed order: the content's stopPlayback, then
            // signalReleaseMediaPlayer, then the delegate's release, then releaseMediaPlayer.
            // startTime only feeds the two elapsed-millisecond values computed below.
            v(TAG, "Releasing media player");
            long startTime = System.currentTimeMillis();

            // first stop
            _drmContentImpl.stopPlayback();
            v(TAG, "Playback stopped in %d", System.currentTimeMillis() - startTime);

            // Notify content implementation that we are about to release the player
            _drmContentImpl.signalReleaseMediaPlayer();

            // Now release the player
            mDelegatedMediaPlayer.release();

            // The content's releaseMediaPlayer runs only after the delegate's release has
            // returned. If any step here throws, the finally block still unlocks, but mReleased
            // stays false and the delegate reference is kept. A later release() then runs the
            // whole sequence again.
            _drmContentImpl.releaseMediaPlayer();

            // NULL it so that isPlaying() no longer calls into the released player
            mDelegatedMediaPlayer = null;

            v(TAG, "Media player released in %d", System.currentTimeMillis() - startTime);

            // Mark as release
            mReleased = true;

        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int getVideoHeight() {
        return mDelegatedMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mDelegatedMediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return mDelegatedMediaPlayer.isLooping();
    }

    /**
     * This is the only getter that tolerates a released player. It reports false when the delegate
     * has been cleared, and also when the delegate throws IllegalStateException.
     */
    @Override
    public boolean isPlaying() {
        boolean playing = false;
        if (mDelegatedMediaPlayer != null) {
            try {
                playing = mDelegatedMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e(TAG, "Called isPlaying() while player in illegal state", e);
            }
        }
        return playing;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        mDelegatedMediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mDelegatedMediaPlayer.prepareAsync();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mDelegatedMediaPlayer.setAudioStreamType(streamtype);
    }

    /**
     * setSurface is looked up by reflection on the MediaPlayer interface and invoked on the
     * delegate. Any exception, whether from the lookup, from access or from the invoked method
     * itself, is handed to d. It is then replaced by a DRMAgentException that is built from a
     * message naming the method alone.
     */
    @Override
    public void setSurface(Surface surface) {
        try {
            d(TAG, "Calling setSurface on the delegated player");
            Method setSurfaceMethod = MediaPlayer.class.getDeclaredMethod("setSurface", Surface.class);
            setSurfaceMethod.invoke(mDelegatedMediaPlayer, surface);
        } catch (Exception e) {
            d(TAG, "Error calling setSurfaceMethod on the delegated player: " + e.getMessage(), e);
            throw new DRMAgentException("Error while calling setSurfaceMethod on the delegated player");
        }
    }

    /**
     * An IllegalStateException from the delegate is handed to e and not rethrown; any other
     * exception propagates.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        try {
            mDelegatedMediaPlayer.setDisplay(sh);
        } catch (IllegalStateException exception) {
            e(TAG, "Called setDisplay() while player in illegal state", exception);
        }
    }

    /**
     * The track and quality-level lists come from the content object, not from the delegate.
     */
    @Override
    public List<DRMContent.AudioTrack> getAudioTracks() {
        return _drmContentImpl.getAudioTracks();
    }

    @Override
    public List<DRMContent.VideoQualityLevel> getVideoQualityLevels() {
        return _drmContentImpl.getVideoQualityLevels();
    }

    @Override
    public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        return _drmContentImpl.getSubtitleTracks();
    }

    @Override
    public DRMContent.AudioTrack getAudioTrack() {
        return _drmContentImpl.getAudioTrack();
    }

    /**
     * Here the content's track is set before the delegate's. If the delegate then throws, the
     * content already holds the new track.
     */
    @Override
    public void setAudioTrack(DRMContent.AudioTrack audioTrack) {
        _drmContentImpl.setAudioTrack(audioTrack);
        mDelegatedMediaPlayer.setAudioTrack(audioTrack);
    }

    /**
     * The order is reversed from the single-argument overload. If the delegate throws, the content
     * keeps its previous audio track and quality level.
     */
    @Override
    public void setAudioTrack(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel) {
        mDelegatedMediaPlayer.setAudioTrack(audioTrack, audioQualityLevel);
        _drmContentImpl.setAudioTrack(audioTrack, audioQualityLevel);
    }

    @Override
    public DRMContent.SubtitleTrack getSubtitleTrack() {
        return _drmContentImpl.getSubtitleTrack();
    }

    /**
     * The content object always records the chosen track. The delegate is told only when the
     * subtitle manager reports no side-loaded subtitle tracks.
     */
    @Override
    public void setSubtitleTrack(final DRMContent.SubtitleTrack subtitleTrack) {
        // Only set the player's subtitle track if there are no side-loaded subtitle tracks
        if (!_drmContentImpl.getSubtitleManager().hasSideloadedSubtitleTracks()) {
            mDelegatedMediaPlayer.setSubtitleTrack(subtitleTrack);
        }
        _drmContentImpl.setSubtitleTrack(subtitleTrack);
    }

    @Override
    public void setupClosedCaptionTrack(int track, boolean enabled) {
        mDelegatedMediaPlayer.setupClosedCaptionTrack(track, enabled);
    }

    @Override
    public void setLooping(boolean looping) {
        mDelegatedMediaPlayer.setLooping(looping);
    }

    /**
     * The percent value is forwarded unchanged. Setting and clearing follow the same per-type
     * routes as the other listener setters.
     */
    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {

        if (listener != null) {
            switch (_playerType) {
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnBufferingUpdateListener(mDelegatedMediaPlayer, this, listener);
                    break;
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    mDelegatedMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                            v(TAG, "On onBufferingUpdate received");
                            listener.onBufferingUpdate(DelegatingMediaPlayer.this, percent);
                        }
                    });
                    break;
            }
        } else { // null
            switch (_playerType) {
                case ANDROID_NATIVE:
                case EXOPLAYER:
                    mDelegatedMediaPlayer.setOnBufferingUpdateListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnBufferingUpdateListener(mDelegatedMediaPlayer, this, null);
                    break;
            }
        }
    }

    /**
     * Handled by the content object alone; the delegate is not called.
     */
    @Override
    public void enableCloseCaptions() {
        _drmContentImpl.enableCloseCaptions();
    }

    /**
     * Unlike the other setters, this one has no separate null branch. A null listener is passed
     * straight to LVMediaPlayerHelper for NXP_LIFEVIBES. For EXOPLAYER and ANDROID_NATIVE, the
     * conditional installs null instead of a wrapper.
     */
    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        switch (_playerType) {
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnInfoListener(mDelegatedMediaPlayer, this, listener);
                break;
            case EXOPLAYER:
            case ANDROID_NATIVE:
                mDelegatedMediaPlayer.setOnInfoListener((listener == null) ? null : new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        v(TAG, "On onInfo received: what: %d extra: %d", what, extra);
                        return listener.onInfo(DelegatingMediaPlayer.this, what, extra);
                    }
                });
                break;
        }
    }

    /**
     * Only ANDROID_NATIVE and NXP_LIFEVIBES expose the delegate's underlying player object.
     * EXOPLAYER, and any other type reaching the default branch, throws
     * UnsupportedOperationException naming the type.
     */
    @Override
    public Object retrieveMediaPlayer() {

        switch (_playerType) {
            case EXOPLAYER:
                throw new UnsupportedOperationException("Not supported with player type: " + _playerType);

            case ANDROID_NATIVE:
            case NXP_LIFEVIBES:
                return mDelegatedMediaPlayer.retrieveMediaPlayer();

            default:
                throw new UnsupportedOperationException("Not supported with player type: " + _playerType);
        }
    }

    /**
     * Package-private counterpart of the seekOccured(true) call in seekTo. The wrapped
     * seek-complete callback calls it before the caller's listener runs.
     */
    void signalSeekOccurred() {
        // Signal the content that the seek has completed
        _drmContentImpl.seekOccured(false);
    }

    /**
     * For EXOPLAYER and ANDROID_NATIVE, seekOccured(false) is sent only while a non-null listener
     * is installed, because only the wrapper calls signalSeekOccurred(). Clearing the listener
     * therefore also removes that signal.
     */
    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {

        if (listener != null) {
            switch (_playerType) {
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnSeekCompleteListener(mDelegatedMediaPlayer, this, listener);
                    break;
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    mDelegatedMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {

                            v(TAG, "On seekCompletion received");

                            // Runs before the caller's onSeekComplete, so the content's seek state
                            // has already been updated when the listener sees the completion.
                            signalSeekOccurred();

                            listener.onSeekComplete(DelegatingMediaPlayer.this);
                        }
                    });
                    break;
            }
        }  else { // null
            switch (_playerType) {
                case ANDROID_NATIVE:
                case EXOPLAYER:
                    mDelegatedMediaPlayer.setOnSeekCompleteListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnSeekCompleteListener(mDelegatedMediaPlayer, this, null);
                    break;
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mDelegatedMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mDelegatedMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mDelegatedMediaPlayer.setWakeMode(context, mode);
    }

    /**
     * Uses the same reflective pattern as setSurface: the method is looked up on the MediaPlayer
     * interface with an int parameter, and every failure becomes a DRMAgentException.
     */
    @Override
    public void setVideoScalingMode(int videoScalingMode) {
        try {
            Method setVideoScalingModeMethod = MediaPlayer.class.getDeclaredMethod("setVideoScalingMode", int.class);
            setVideoScalingModeMethod.invoke(mDelegatedMediaPlayer, videoScalingMode);
        } catch (Exception e) {
            d(TAG, "Error calling setVideoScalingMode on the delegated player: " + e.getMessage(), e);
            throw new DRMAgentException("Error while calling setVideoScalingMode on the delegated player");
        }
    }

    /**
     * A reflective call like setVideoScalingMode, here with a float parameter and the same
     * conversion of any failure into a DRMAgentException.
     */
    @Override
    public void setAuxEffectSendLevel(float auxEffectSendLevel) {
        try {
            Method setAuxEffectSendLevelMethod = MediaPlayer.class.getDeclaredMethod("setAuxEffectSendLevel", float.class);
            setAuxEffectSendLevelMethod.invoke(mDelegatedMediaPlayer, auxEffectSendLevel);
        } catch (Exception e) {
            d(TAG, "Error calling setAuxEffectSendLevel on the delegated player: " + e.getMessage(), e);
            throw new DRMAgentException("Error while calling setAuxEffectSendLevel on the delegated player");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TrackInfo[] getTrackInfoV16() throws IllegalStateException {
        return mDelegatedMediaPlayer.getTrackInfo();
    }

    /**
     * Below API 16 the shared zero-length array is returned, so this branch gives callers an empty
     * array and never null.
     */
    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        // track info is only available from API 16
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                 ? getTrackInfoV16()
                 : TRACK_INFO_EMPTY_ARRAY;
    }

    /**
     * Only the path is used, and it is stored as the content's subtitle file. mimeType is ignored
     * and the delegate is not called.
     */
    @Override
    public void addTimedTextSource(String path, String mimeType) throws IOException, IllegalArgumentException, IllegalStateException {
        _drmContentImpl.setSubtitleFile(path);
    }


    @Override
    public void setAudioSessionId(int audioSessionId) throws IllegalArgumentException, IllegalStateException {
        mDelegatedMediaPlayer.setAudioSessionId(audioSessionId);
    }

    @Override
    public int getAudioSessionId() {
        return mDelegatedMediaPlayer.getAudioSessionId();
    }

    @Override
    public void attachAuxEffect(int auxEffect) {
        mDelegatedMediaPlayer.attachAuxEffect(auxEffect);
    }

    /**
     * The next player is passed to the delegate exactly as given, even when it is another
     * DelegatingMediaPlayer.
     */
    @Override
    public void setNextMediaPlayer(MediaPlayer next) {
        mDelegatedMediaPlayer.setNextMediaPlayer(next);
    }

    /**
     * The wrapper forwards each Subtitle with this player in place of the inner one; unlike the
     * other wrappers, it calls nothing else first.
     */
    @Override
    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener) {
        if (listener != null) {
            switch (_playerType) {
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnTimedTextListener(mDelegatedMediaPlayer, this, listener);
                    break;
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    mDelegatedMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                        @Override
                        public void onSubtitle(MediaPlayer mp, Subtitle subtitle) {
                            listener.onSubtitle(DelegatingMediaPlayer.this, subtitle);
                        }
                    });
                    break;
            }
        } else {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    mDelegatedMediaPlayer.setOnTimedTextListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LVMediaPlayerHelper.setOnTimedTextListener(mDelegatedMediaPlayer, this, null);
                    break;
            }
        }
    }

    /**
     * Hands the subtitle straight to the delegate without touching the content object, so it also
     * needs a player that has not yet been released.
     */
    public void subtitleAvailable(Subtitle subtitle) {
        mDelegatedMediaPlayer.subtitleAvailable(subtitle);
    }
}
