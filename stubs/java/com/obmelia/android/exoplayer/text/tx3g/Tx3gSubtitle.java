// Stand-in for the player library's Tx3gSubtitle: one cue shown from time 0 on.
package com.obmelia.android.exoplayer.text.tx3g;

import com.obmelia.android.exoplayer.text.Cue;
import com.obmelia.android.exoplayer.text.Subtitle;

import java.util.Collections;
import java.util.List;

public final class Tx3gSubtitle implements Subtitle {

  private final List<Cue> cues;

  public Tx3gSubtitle(Cue cue) {
    this.cues = Collections.singletonList(cue);
  }

  @Override
  public long getEventTime(int index) {
    // Any index gives 0 here; ExoPlayer throws for any index but 0.
    return 0;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.<Cue>emptyList();
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public long getLastEventTime() {
    return 0;
  }
}
