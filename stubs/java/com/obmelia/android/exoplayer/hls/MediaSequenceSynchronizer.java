// Stand-in for the player library's MediaSequenceSynchronizer (fork-only): keeps the HLS chunk sources of
// one stream (separate audio and video playlists) loading in step, so that none runs more than one segment
// ahead of the others.
package com.obmelia.android.exoplayer.hls;

import java.util.HashMap;
import java.util.Map;

public final class MediaSequenceSynchronizer {

  private final int sourceCount;
  private final Map<Integer, Integer> nextSegment = new HashMap<>();

  public MediaSequenceSynchronizer(int sourceCount) {
    this.sourceCount = sourceCount;
  }

  /** Whether source sourceId may load its segment index now; records that it wants it. */
  public synchronized boolean mayLoad(int sourceId, int segmentIndex) {
    nextSegment.put(sourceId, segmentIndex);
    if (sourceCount <= 1 || nextSegment.size() < sourceCount) {
      return true;
    }
    for (Map.Entry<Integer, Integer> entry : nextSegment.entrySet()) {
      if (entry.getKey() != sourceId && entry.getValue() < segmentIndex - 1) {
        return false;
      }
    }
    return true;
  }

  /** The source has loaded everything (or stopped) and no longer holds the others back. */
  public synchronized void finished(int sourceId) {
    nextSegment.put(sourceId, Integer.MAX_VALUE);
  }

  /** Playback moved (seek): the sources start over together. */
  public synchronized void reset() {
    nextSegment.clear();
  }
}
