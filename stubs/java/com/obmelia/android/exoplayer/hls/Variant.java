// Stand-in for the player library's HLS Variant: one rendition listed in a master playlist. A data class.
package com.obmelia.android.exoplayer.hls;

import com.obmelia.android.exoplayer.chunk.Format;

public final class Variant {

  public final String url;
  public final Format format;

  public Variant(int index, String url, int bitrate, String codecs, int width, int height) {
    this.url = url;
    this.format = new Format(Integer.toString(index), "application/x-mpegURL", width, height, -1, -1, bitrate,
        null, codecs);
  }
}
