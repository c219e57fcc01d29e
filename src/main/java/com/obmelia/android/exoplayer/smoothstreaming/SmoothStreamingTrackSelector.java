package com.obmelia.android.exoplayer.smoothstreaming;

import java.io.IOException;

/**
 * Allows tracks to be selected from a {@link SmoothStreamingManifest}.
 */
public interface SmoothStreamingTrackSelector {

  /**
   * Output for reporting track selections.
   */
  interface Output {

    /**
     * Selects a single track for a given stream element.
     *
     * @param element The stream element being configured.
     * @param track The index of the selected track.
     */
    void fixedTrack(SmoothStreamingManifest manifest, int element, int track);

    /**
     * Selects multiple tracks for a given stream element to enable adaptive switching between them.
     *
     * @param element The stream element being configured.
     * @param tracks The indices of the selected tracks.
     */
    void adaptiveTrack(SmoothStreamingManifest manifest, int element, int[] tracks);

  }

  /**
   * Selects tracks from a {@link SmoothStreamingManifest} and outputs the result of the selection
   * using an {@link Output}.
   *
   * @param manifest The manifest to select tracks from.
   * @param output The output to which the result of the track selection should be sent.
   */
  void selectTracks(SmoothStreamingManifest manifest, Output output) throws IOException;

}
