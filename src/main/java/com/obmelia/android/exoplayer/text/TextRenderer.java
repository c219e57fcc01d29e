package com.obmelia.android.exoplayer.text;

import java.util.List;

/**
 * Renders text.
 */
public interface TextRenderer {

  /**
   * Invoked when there is a change in the cues.
   *
   * @param cues The cues to be rendered.
   */
  void onCues(List<Cue> cues);

}
