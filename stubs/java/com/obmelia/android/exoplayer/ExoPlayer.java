// Stand-in for the player library's ExoPlayer interface and its Factory. The instance the Factory makes
// (ExoPlayerImpl) runs the playback state machine on its own thread; see there.
package com.obmelia.android.exoplayer;

public interface ExoPlayer {

  int STATE_IDLE = 1;
  int STATE_PREPARING = 2;
  int STATE_BUFFERING = 3;
  int STATE_READY = 4;
  int STATE_ENDED = 5;

  long UNKNOWN_TIME = -1;

  /** Makes players. */
  final class Factory {

    private Factory() {
    }

    /** Events go to the looper of the calling thread (or the main looper when it has none). */
    public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
      return new ExoPlayerImpl(rendererCount, minBufferMs, minRebufferMs);
    }
  }

  /** Told about state changes and errors, on the looper of the thread that made the player. */
  interface Listener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayerError(ExoPlaybackException error);
  }

  /** Something that takes messages on the player's thread (renderers do). */
  interface ExoPlayerComponent {
    void handleMessage(int messageType, Object message) throws ExoPlaybackException;
  }

  void addListener(Listener listener);

  void removeListener(Listener listener);

  int getPlaybackState();

  void prepare(TrackRenderer... renderers);

  void setRendererEnabled(int index, boolean enabled);

  boolean getRendererEnabled(int index);

  void setPlayWhenReady(boolean playWhenReady);

  boolean getPlayWhenReady();

  void seekTo(long positionMs);

  void stop();

  void release();

  void sendMessage(ExoPlayerComponent target, int messageType, Object message);

  void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

  long getDuration();

  long getCurrentPosition();

  int getBufferedPercentage();
}
