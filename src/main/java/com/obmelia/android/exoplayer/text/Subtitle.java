package com.obmelia.android.exoplayer.text;

import java.util.List;

/**
 * Contains the subtitle cues at 0 or more event times.
 */
public interface Subtitle {

  /**
   * @return The (absolute) time of the event at a given index.
   */
  long getEventTime(int index);

  /**
   * @return The number of events for which times are available.
   */
  int getEventTimeCount();

  /**
   * Returns the cues shown at a specified time.
   *
   * @param timeUs The time in microseconds.
   * @return The cues which are shown at the given time.
   */
  List<Cue> getCues(long timeUs);

  /**
   * Returns the index of the next event time after a specified time. If no event times are after
   * the specified time then the number of events is returned.
   *
   * @param timeUs The time in microseconds.
   * @return The index of the next event time, or the number of events if no event times are after
   *     the specified time.
   */
  int getNextEventTimeIndex(long timeUs);

  /**
   * Returns the (absolute) time of the last event, in the same terms as getEventTime. Callers
   * should not rely on the result when getEventTimeCount() is zero.
   */
  long getLastEventTime();

}
