// Stand-in for the player library's MediaCodecTrackRenderer. This stand-in decodes nothing and makes no
// MediaCodec; it keeps the fork's MediaCodecFacade hook, and for protected media (a DrmSessionManager
// given) it opens the DRM session and is ready only once the session has keys; a session error fails
// playback.
package com.obmelia.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import com.obmelia.android.exoplayer.drm.DrmSessionManager;

import java.nio.ByteBuffer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

  /** Fork-only: takes over feeding the codec (used for decryption in the agent). */
  public interface MediaCodecFacade {
    void mediaCodecCreated(MediaCodec mediaCodec);

    ByteBuffer[] getInputBuffers();

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    void queueSecureInputBuffer(int index, int offset, MediaCodec.CryptoInfo info, long presentationTimeUs, int flags);
  }

  /** Told about decoder problems. */
  public interface EventListener {
    void onDecoderInitializationError(DecoderInitializationException e);

    void onCryptoError(MediaCodec.CryptoException e);
  }

  /** A decoder could not be set up. */
  public static class DecoderInitializationException extends Exception {
    public final String decoderName;

    public DecoderInitializationException(String message, Throwable cause, String decoderName) {
      super(message, cause);
      this.decoderName = decoderName;
    }
  }

  protected final Handler eventHandler;
  private final DrmSessionManager drmSessionManager;
  private final boolean playClearSamplesWithoutKeys;
  private MediaCodecFacade mediaCodecFacade;
  private boolean drmSessionOpen;

  protected MediaCodecTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
      boolean playClearSamplesWithoutKeys, Handler eventHandler) {
    super(source);
    this.drmSessionManager = drmSessionManager;
    this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
    this.eventHandler = eventHandler;
  }

  public void setMediaCodecFacade(MediaCodecFacade mediaCodecFacade) {
    this.mediaCodecFacade = mediaCodecFacade;
  }

  protected final MediaCodecFacade getMediaCodecFacade() {
    return mediaCodecFacade;
  }

  @Override
  protected void doSomeWork(long positionUs, boolean playing) throws ExoPlaybackException {
    if (drmSessionManager != null) {
      if (!drmSessionOpen) {
        drmSessionManager.open(null);
        drmSessionOpen = true;
      }
      if (drmSessionManager.getState() == DrmSessionManager.STATE_ERROR) {
        Exception error = drmSessionManager.getError();
        throw error != null ? new ExoPlaybackException(error) : new ExoPlaybackException("DRM session error");
      }
    }
    super.doSomeWork(positionUs, playing);
  }

  /** Protected media plays only with keys; the samples here are all treated as encrypted. */
  @Override
  protected boolean isReady(long positionUs, long minBufferUs) {
    if (drmSessionManager != null && drmSessionManager.getState() != DrmSessionManager.STATE_OPENED_WITH_KEYS) {
      return false;
    }
    return super.isReady(positionUs, minBufferUs);
  }

  @Override
  protected void release() {
    if (drmSessionOpen) {
      drmSessionManager.close();
      drmSessionOpen = false;
    }
    super.release();
  }
}
