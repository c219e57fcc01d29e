// Stand-in for the player library's AudioTrack wrapper: only its two exception types are referenced (the
// stand-in renderer writes no audio).
package com.obmelia.android.exoplayer.audio;

public final class AudioTrack {

  private AudioTrack() {
  }

  /** The platform AudioTrack could not be made. */
  public static final class InitializationException extends Exception {
    public final int audioTrackState;

    public InitializationException(int audioTrackState, int sampleRate, int channelConfig, int bufferSize) {
      super("AudioTrack init failed: " + audioTrackState + ", Config(" + sampleRate + ", " + channelConfig
          + ", " + bufferSize + ")");
      this.audioTrackState = audioTrackState;
    }
  }

  /** Writing to the platform AudioTrack failed. */
  public static final class WriteException extends Exception {
    public final int errorCode;

    public WriteException(int errorCode) {
      super("AudioTrack write failed: " + errorCode);
      this.errorCode = errorCode;
    }
  }
}
