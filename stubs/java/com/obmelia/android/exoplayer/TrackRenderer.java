// Stand-in for the player library's TrackRenderer: renders one kind of track from a SampleSource. This
// stand-in decodes nothing: a renderer keeps its source loading ahead of the playback position, says
// whether enough is buffered to play and whether the end is reached. The player calls it on its thread.
package com.obmelia.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

  public static final long UNKNOWN_TIME_US = -1;
  public static final long END_OF_TRACK_US = -3;

  private final SampleSource source;
  private boolean released;

  protected TrackRenderer(SampleSource source) {
    this.source = source;
  }

  protected final SampleSource getSource() {
    return source;
  }

  /** True once the source is prepared. */
  protected boolean prepare(long positionUs) throws ExoPlaybackException {
    try {
      return source == null || source.prepare(positionUs);
    } catch (IOException e) {
      throw new ExoPlaybackException(e);
    }
  }

  protected long getDurationUs() {
    return source == null ? UNKNOWN_TIME_US : source.getDurationUs();
  }

  protected long getBufferedPositionUs() {
    return source == null ? END_OF_TRACK_US : source.getBufferedPositionUs();
  }

  /** Keeps the source loading; playing tells whether the clock runs. */
  protected void doSomeWork(long positionUs, boolean playing) throws ExoPlaybackException {
    if (source != null) {
      try {
        source.continueBuffering(positionUs);
      } catch (IOException e) {
        throw new ExoPlaybackException(e);
      }
    }
  }

  /** Enough is buffered past positionUs (or all is loaded). */
  protected boolean isReady(long positionUs, long minBufferUs) {
    long buffered = getBufferedPositionUs();
    long durationUs = getDurationUs();
    return buffered == END_OF_TRACK_US || buffered >= positionUs + minBufferUs
        || (durationUs != UNKNOWN_TIME_US && buffered >= durationUs);
  }

  /** The position has reached the duration the source reports. */
  protected boolean isEnded(long positionUs) {
    long durationUs = getDurationUs();
    return durationUs != UNKNOWN_TIME_US && positionUs >= durationUs;
  }

  protected void seekTo(long positionUs) {
    if (source != null) {
      source.seekToUs(positionUs);
    }
  }

  /** Playback stopped; the source is released (a source shared by several renderers takes this more than once). */
  protected void release() {
    if (!released && source != null) {
      source.release();
    }
    released = true;
  }

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    // No messages by default.
  }
}
