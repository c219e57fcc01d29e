// Stand-in for the player library's ExoPlaybackException: a fatal playback error.
package com.obmelia.android.exoplayer;

public final class ExoPlaybackException extends Exception {

  public ExoPlaybackException(String message) {
    super(message);
  }

  public ExoPlaybackException(Throwable cause) {
    super(cause);
  }
}
