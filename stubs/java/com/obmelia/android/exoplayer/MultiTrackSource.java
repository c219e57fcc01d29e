// Stand-in for the player library's MultiTrackSource (a fork-only type): a sample source whose tracks
// (for example the audio renditions of an HLS stream) can be switched while it plays.
package com.obmelia.android.exoplayer;

public interface MultiTrackSource {

  int getTrackCount();

  /** Switches to the track at index; media loaded from then on comes from that track. */
  void selectTrack(int index);
}
