// Stand-in for the player library's DecoderInfo: a decoder's name and whether it plays adaptively.
package com.obmelia.android.exoplayer;

public final class DecoderInfo {

  public final String name;
  public final boolean adaptive;

  public DecoderInfo(String name, boolean adaptive) {
    this.name = name;
    this.adaptive = adaptive;
  }
}
