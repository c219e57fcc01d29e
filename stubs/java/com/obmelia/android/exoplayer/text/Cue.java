// Stand-in for the player library's Cue: one piece of subtitle text. A data class.
package com.obmelia.android.exoplayer.text;

public class Cue {

  public final CharSequence text;

  public Cue(CharSequence text) {
    this.text = text;
  }
}
