// Stand-in for the player library's MediaCodecVideoTrackRenderer. It decodes nothing; once it has a
// surface and plays, it reports the video size of the format being loaded and the first frame drawn.
package com.obmelia.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;

/**
 * Reports the video size and the first drawn frame without decoding; unlike the library's
 * renderer, it never calls onDroppedFrames.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

  /** Message: set the Surface (or null) frames go to. */
  public static final int MSG_SET_SURFACE = 1;

  /** Adjusts frame release times; none is used here (callers pass null). */
  public interface FrameReleaseTimeHelper {
  }

  /** Told about video output. */
  public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    void onDroppedFrames(int count, long elapsed);

    void onVideoSizeChanged(int width, int height);

    void onDrawnToSurface(Surface surface);
  }

  private final EventListener eventListener;
  private Surface surface;
  private boolean drawnToSurface;
  private Format reportedFormat;

  /**
   * The scaling mode, joining time, frame release helper and dropped-frame limit are taken and
   * ignored here; the library's renderer uses them.
   */
  public MediaCodecVideoTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
      boolean playClearSamplesWithoutKeys, int videoScalingMode, long allowedJoiningTimeMs,
      FrameReleaseTimeHelper frameReleaseTimeHelper, Handler eventHandler, EventListener eventListener,
      int maxDroppedFrameCountToNotify) {
    super(source, drmSessionManager, playClearSamplesWithoutKeys, eventHandler);
    this.eventListener = eventListener;
  }

  public MediaCodecVideoTrackRenderer(SampleSource source, int videoScalingMode, long allowedJoiningTimeMs,
      Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
    this(source, null, true, videoScalingMode, allowedJoiningTimeMs, null, eventHandler, eventListener,
        maxDroppedFrameCountToNotify);
  }

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    if (messageType == MSG_SET_SURFACE) {
      surface = (Surface) message;
      drawnToSurface = false;
    }
  }

  @Override
  protected void doSomeWork(long positionUs, boolean playing) throws ExoPlaybackException {
    super.doSomeWork(positionUs, playing);
    Format format = getSource() == null ? null : getSource().getFormat();
    if (format != null && format != reportedFormat && format.width > 0) {
      reportedFormat = format;
      final int width = format.width;
      final int height = format.height;
      post(new Runnable() {
        @Override
        public void run() {
          eventListener.onVideoSizeChanged(width, height);
        }
      });
    }
    if (playing && surface != null && !drawnToSurface) {
      drawnToSurface = true;
      final Surface drawn = surface;
      post(new Runnable() {
        @Override
        public void run() {
          eventListener.onDrawnToSurface(drawn);
        }
      });
    }
  }

  private void post(Runnable runnable) {
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(runnable);
    }
  }
}
