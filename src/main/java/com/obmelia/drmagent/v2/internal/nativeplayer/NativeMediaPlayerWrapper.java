/*
 * Adapts an android.media.MediaPlayer, supplied at construction, to the BaseMediaPlayer contract
 * used by the DRM agent. Playback and configuration calls go straight to the native player, and
 * the surface and scaling calls are skipped on platform levels that lack them. Each listener
 * setter wraps the client listener in a native listener that reposts the event through
 * _mainHandler, inherited from BaseMediaPlayer, and reports this wrapper as the source instead of
 * the native player. The error callback is the one path that waits for the client's answer,
 * because the native player needs a boolean back at once. The native instance also stays reachable
 * through retrieveMediaPlayer.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.mediaplayer.BaseMediaPlayer;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple wrapper around the native MediaPlayer class. This class simply delegates every call to the
 * underlying MediaPlayer which is passed during construction.
 */
public class NativeMediaPlayerWrapper extends BaseMediaPlayer {

    /**
     * The wrapped player that every delegating method below calls; it is set once in the
     * constructor and nothing in this class reassigns it.
     */
    private MediaPlayer _nativeMediaPlayer;

    /**
     * Public constructor. The mediaPlayer cannot be null!
     *
     * @param drmContent the DRM content that is playing; must be specified
     * @param playerType the type of player that this player implements
     * @param mainLooper the main looper that callbacks are posted to
     * @param mediaPlayer the non-null media player instance
     */
    public NativeMediaPlayerWrapper(DRMContentImpl drmContent,
                                    PlayerType playerType,
                                    Looper mainLooper,
                                    MediaPlayer mediaPlayer) {

        // The base class is set up first so that _mainHandler, which all listener wrappers post
        // to, exists before any listener can be registered.
        super(drmContent, mainLooper, playerType);

        // The non-null check happens here so that later calls can use _nativeMediaPlayer without
        // checking for null.
        DRMUtilities.DEFENSE("mediaPlayer", mediaPlayer);

        _nativeMediaPlayer = mediaPlayer;
    }

    /** {@inheritDoc} */
    @Override
    public void setDisplay(SurfaceHolder sh) {

        // The holder is passed on as is; the native player manages the display surface from here
        // on.
        _nativeMediaPlayer.setDisplay(sh);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setSurfaceV14(Surface surface) {

        _nativeMediaPlayer.setSurface(surface);
    }

    /** {@inheritDoc} */
    @Override
    public void setSurface(Surface surface) {

        // Below API 14 the surface is dropped without error, so a caller on an old device gets no
        // video output through this path and must use setDisplay instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            setSurfaceV14(surface);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setVideoScalingModeV16(int mode) {

        _nativeMediaPlayer.setVideoScalingMode(mode);
    }

    /** {@inheritDoc} */
    @Override
    public void setVideoScalingMode(int mode) {

        // On devices below API 16 the requested mode is ignored and the native player keeps its
        // default scaling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            setVideoScalingModeV16(mode);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void prepare() throws IOException, IllegalStateException {

        // This blocks until the native player is prepared; a listener set through
        // setOnPreparedListener is still notified, but only after the event is posted to the main
        // looper.
        _nativeMediaPlayer.prepare();
    }

    /** {@inheritDoc} */
    @Override
    public void prepareAsync() throws IllegalStateException {

        // This returns at once; the only signal that preparation finished is the posted onPrepared
        // callback, or onError if it failed.
        _nativeMediaPlayer.prepareAsync();
    }

    /** {@inheritDoc} */
    @Override
    public void start() throws IllegalStateException {

        _nativeMediaPlayer.start();
    }

    /** {@inheritDoc} */
    @Override
    public void stop() throws IllegalStateException {

        _nativeMediaPlayer.stop();
    }

    /** {@inheritDoc} */
    @Override
    public void pause() throws IllegalStateException {

        _nativeMediaPlayer.pause();
    }

    /** {@inheritDoc} */
    @Override
    public void setWakeMode(Context context, int mode) {

        _nativeMediaPlayer.setWakeMode(context, mode);
    }

    /** {@inheritDoc} */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

        _nativeMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /** {@inheritDoc} */
    @Override
    public int getVideoWidth() {

        return _nativeMediaPlayer.getVideoWidth();
    }

    /** {@inheritDoc} */
    @Override
    public int getVideoHeight() {

        return _nativeMediaPlayer.getVideoHeight();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPlaying() {

        return _nativeMediaPlayer.isPlaying();
    }

    /** {@inheritDoc} */
    @Override
    public void seekTo(int msec) throws IllegalStateException {

        // Completion of the seek is reported asynchronously through the wrapped
        // OnSeekCompleteListener on the main looper.
        _nativeMediaPlayer.seekTo(msec);
    }

    /** {@inheritDoc} */
    @Override
    public int getCurrentPosition() {

        return _nativeMediaPlayer.getCurrentPosition();
    }

    /** {@inheritDoc} */
    @Override
    public int getDuration() {

        return _nativeMediaPlayer.getDuration();
    }

    /** {@inheritDoc} */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setNextMediaPlayer(com.obmelia.drmagent.v2.mediaplayer.MediaPlayer next) {

        // Not supported by this wrapper
    }

    /** {@inheritDoc} */
    @Override
    public void release() {

        // Native resources are freed by this call, but the wrapper keeps its reference, so callers
        // must not use the wrapper afterwards.
        _nativeMediaPlayer.release();
    }

    /** {@inheritDoc} */
    @Override
    public void reset() {

        _nativeMediaPlayer.reset();
    }

    /** {@inheritDoc} */
    @Override
    public void setAudioStreamType(int streamtype) {

        _nativeMediaPlayer.setAudioStreamType(streamtype);
    }

    /** {@inheritDoc} */
    @Override
    public void setLooping(boolean looping) {

        _nativeMediaPlayer.setLooping(looping);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLooping() {

        // The looping state is not reported by this wrapper
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {

        _nativeMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /** {@inheritDoc} */
    @Override
    public void setAudioSessionId(int sessionId) throws IllegalArgumentException, IllegalStateException {

        _nativeMediaPlayer.setAudioSessionId(sessionId);
    }

    /** {@inheritDoc} */
    @Override
    public int getAudioSessionId() {

        return _nativeMediaPlayer.getAudioSessionId();
    }

    /** {@inheritDoc} */
    @Override
    public void attachAuxEffect(int effectId) {

        _nativeMediaPlayer.attachAuxEffect(effectId);
    }

    /** {@inheritDoc} */
    @Override
    public void setAuxEffectSendLevel(float level) {

        _nativeMediaPlayer.setAuxEffectSendLevel(level);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnPreparedListener(final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnPreparedListener listener) {

        // A null client listener maps to a null native listener, which clears any earlier
        // registration. Otherwise the native event is re-posted so the client runs on the main
        // looper thread whatever thread the native player used, and the client receives this
        // wrapper, not the raw MediaPlayer argument mp.
        android.media.MediaPlayer.OnPreparedListener nativeListener = listener == null? null : new android.media.MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(android.media.MediaPlayer mp) {

                _mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        listener.onPrepared(NativeMediaPlayerWrapper.this);
                    }
                });
            }
        };

        _nativeMediaPlayer.setOnPreparedListener(nativeListener);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnCompletionListener(final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnCompletionListener listener) {

        // This follows the same null-clears and post-to-main-looper pattern as
        // setOnPreparedListener.
        android.media.MediaPlayer.OnCompletionListener nativeListener = listener == null? null : new android.media.MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(android.media.MediaPlayer mp) {

                _mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        listener.onCompletion(NativeMediaPlayerWrapper.this);
                    }
                });
            }
        };

        _nativeMediaPlayer.setOnCompletionListener(nativeListener);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnBufferingUpdateListener(final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnBufferingUpdateListener listener) {

        // percent is final so the posted Runnable can capture it; each native update becomes one
        // queued client call, so updates reach the client in the order they were posted.
        android.media.MediaPlayer.OnBufferingUpdateListener nativeListener = listener == null? null : new android.media.MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, final int percent) {

                _mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        listener.onBufferingUpdate(NativeMediaPlayerWrapper.this, percent);
                    }
                });
            }
        };

        _nativeMediaPlayer.setOnBufferingUpdateListener(nativeListener);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnSeekCompleteListener(final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnSeekCompleteListener listener) {

        // This follows the same wrapping pattern, so seek completion reaches the client after any
        // events that were already queued on the main handler.
        android.media.MediaPlayer.OnSeekCompleteListener nativeListener = listener == null? null : new android.media.MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {

                _mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        listener.onSeekComplete(NativeMediaPlayerWrapper.this);
                    }
                });
            }
        };

        _nativeMediaPlayer.setOnSeekCompleteListener(nativeListener);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnVideoSizeChangedListener(final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnVideoSizeChangedListener listener) {

        // width and height are captured as finals, so the client receives the values from the
        // native event even if the size changes again before the Runnable runs.
        android.media.MediaPlayer.OnVideoSizeChangedListener nativeListener = listener == null? null : new android.media.MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, final int width, final int height) {

                _mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        listener.onVideoSizeChanged(NativeMediaPlayerWrapper.this, width, height);
                    }
                });
            }
        };

        _nativeMediaPlayer.setOnVideoSizeChangedListener(nativeListener);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnErrorListener(final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnErrorListener listener) {

        // The native error callback has to return its result right away. So this posts the client
        // listener to the main handler and blocks the callback thread until the listener returns
        // or 10 seconds pass. If the native player delivers callbacks on the main thread, the
        // client listener is called directly there and its result is returned without waiting.
        android.media.MediaPlayer.OnErrorListener nativeListener = listener == null? null : new android.media.MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(android.media.MediaPlayer mp, final int what, final int extra) {

                // If this thread were the main thread, waiting on the latch would block the looper
                // that must run the posted Runnable, so the wait would always reach the 10 second
                // timeout and return false.
                if (Looper.myLooper() == Looper.getMainLooper()) {

                    return listener.onError(NativeMediaPlayerWrapper.this, what, extra);
                }

                // Post the callback to the main handler and wait a limited time for its result
                final CountDownLatch countDownLatch = new CountDownLatch(1);

                // AtomicBoolean carries the listener's answer from the main thread to this thread;
                // it stays false if the listener never runs.
                final AtomicBoolean resultValue = new AtomicBoolean(false);

                // The Runnable sets resultValue before calling countDown, so once await sees the
                // count reach zero the stored answer can be read.
                _mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        boolean result = listener.onError(NativeMediaPlayerWrapper.this, what, extra);

                        // Set the result so the caller thread can access it
                        resultValue.set(result);

                        // Make sure to tell the caller thread we're done here...
                        countDownLatch.countDown();
                    }
                });

                // The default false is what the native player gets back if the wait is
                // interrupted.
                boolean returnValue = false;

                try {

                    // await returns false only when 10 seconds pass with the count still at 1. For
                    // example, if the main thread is busy for 12 seconds, timeout is true and the
                    // client's answer arrives too late to be used.
                    boolean timeout = !countDownLatch.await(10, TimeUnit.SECONDS);

                    if (timeout) {

                        // After a timeout the value read below is still the initial false, unless
                        // the listener finishes in the brief gap between the timeout and the read.
                        DRMUtilities.e("NativeMediaPlayerWrapper", "Timeout occurred while waiting for error callback to return");
                    }

                    // Assign the result to be returned
                    returnValue = resultValue.get();

                } catch (InterruptedException iex) {

                   // The interrupt is only logged, and returnValue stays false.
                   DRMUtilities.w("NativeMediaPlayerWrapper", "Interrupted while waiting for error callback to return");
                }

                return returnValue;
            }
        };

        _nativeMediaPlayer.setOnErrorListener(nativeListener);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnInfoListener(final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnInfoListener listener) {

        // Unlike the error path, onInfo does not wait: it posts the client call and returns true
        // straight away, so the client's boolean result is dropped and the native player always
        // sees the event as handled.
        android.media.MediaPlayer.OnInfoListener nativeListener = listener == null? null : new android.media.MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(android.media.MediaPlayer mp, final int what, final int extra) {

                _mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        listener.onInfo(NativeMediaPlayerWrapper.this, what, extra);
                    }
                });

                return true;
            }
        };

        _nativeMediaPlayer.setOnInfoListener(nativeListener);
    }

    /** {@inheritDoc} */
    @Override
    public Object retrieveMediaPlayer() {

        // This hands out the live native instance; changes made through it, such as new listeners,
        // bypass the wrapping and main-looper posting done here.
        return _nativeMediaPlayer;
    }

}
