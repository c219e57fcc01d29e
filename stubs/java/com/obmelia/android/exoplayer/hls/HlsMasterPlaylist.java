// Stand-in for the player library's HlsMasterPlaylist: the variants (and subtitle renditions) of a stream.
package com.obmelia.android.exoplayer.hls;

import java.util.Collections;
import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

  public final List<Variant> variants;
  public final List<Variant> subtitles;

  public HlsMasterPlaylist(String baseUri, List<Variant> variants, List<Variant> subtitles) {
    super(baseUri, TYPE_MASTER);
    this.variants = Collections.unmodifiableList(variants);
    this.subtitles = Collections.unmodifiableList(subtitles);
  }
}
