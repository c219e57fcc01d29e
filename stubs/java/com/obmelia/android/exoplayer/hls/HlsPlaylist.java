// Stand-in for the player library's HlsPlaylist: base of master and media playlists.
package com.obmelia.android.exoplayer.hls;

public abstract class HlsPlaylist {

  public static final int TYPE_MASTER = 0;
  public static final int TYPE_MEDIA = 1;

  public final String baseUri;
  public final int type;

  protected HlsPlaylist(String baseUri, int type) {
    this.baseUri = baseUri;
    this.type = type;
  }
}
