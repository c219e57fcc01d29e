// Stand-in for the player library's HlsMediaPlaylist: the segments of one rendition. A data class; its
// duration is the sum of the segment durations.
package com.obmelia.android.exoplayer.hls;

import java.util.Collections;
import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

  /** One media segment. */
  public static final class Segment {
    public final String url;
    public final double durationSecs;
    public final boolean discontinuity;
    public final long startTimeUs;
    public final boolean isEncrypted;
    public final String encryptionKeyUri;
    public final String encryptionIV;
    public final int byterangeOffset;
    public final int byterangeLength;

    public Segment(String uri, double durationSecs, boolean discontinuity, long startTimeUs, boolean isEncrypted,
        String encryptionKeyUri, String encryptionIV, int byterangeOffset, int byterangeLength) {
      this.url = uri;
      this.durationSecs = durationSecs;
      this.discontinuity = discontinuity;
      this.startTimeUs = startTimeUs;
      this.isEncrypted = isEncrypted;
      this.encryptionKeyUri = encryptionKeyUri;
      this.encryptionIV = encryptionIV;
      this.byterangeOffset = byterangeOffset;
      this.byterangeLength = byterangeLength;
    }
  }

  public final int mediaSequence;
  public final int targetDurationSecs;
  public final int version;
  public final boolean live;
  public final List<Segment> segments;
  public final String contentFormat;
  public final long durationUs;

  public HlsMediaPlaylist(String baseUri, int mediaSequence, int targetDurationSecs, int version, boolean live,
      List<Segment> segments, String contentFormat) {
    super(baseUri, TYPE_MEDIA);
    this.mediaSequence = mediaSequence;
    this.targetDurationSecs = targetDurationSecs;
    this.version = version;
    this.live = live;
    this.segments = Collections.unmodifiableList(segments);
    this.contentFormat = contentFormat;
    if (segments.isEmpty()) {
      durationUs = 0;
    } else {
      Segment last = segments.get(segments.size() - 1);
      durationUs = last.startTimeUs + (long) (last.durationSecs * 1000000);
    }
  }
}
