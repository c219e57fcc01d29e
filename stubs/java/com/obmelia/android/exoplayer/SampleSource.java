// Stand-in for the player library's SampleSource: a source of media for one or more renderers. This
// stand-in decodes nothing; a source loads its media (over its DataSource) ahead of the playback position
// and reports its duration and how far it has loaded. Every method is called on the player's thread.
package com.obmelia.android.exoplayer;

import com.obmelia.android.exoplayer.chunk.Format;

import java.io.IOException;

public interface SampleSource {

  /** Prepares the source (loads its playlist or manifest); true once prepared. Called again until true. */
  boolean prepare(long positionUs) throws IOException;

  /** The format being loaded, or null when not known. */
  Format getFormat();

  /** Duration in microseconds, or TrackRenderer.UNKNOWN_TIME_US. */
  long getDurationUs();

  /** Loads more media when the buffer ahead of positionUs is short. */
  void continueBuffering(long positionUs) throws IOException;

  /** How far media is loaded, or TrackRenderer.END_OF_TRACK_US once all of it is. */
  long getBufferedPositionUs();

  void seekToUs(long positionUs);

  void release();
}
