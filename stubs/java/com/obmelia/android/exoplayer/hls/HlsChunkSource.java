// Stand-in for the player library's HlsChunkSource, with the fork's constructor (synchronizer, source id,
// playlist, variant indexes, adaptive mode and switch thresholds). It reads the media playlists of the
// variants over its DataSource (real reads), parses them, hands out the segments in order and, in an
// adaptive mode, switches variant from the measured bandwidth. A variant picked with selectVariant (from any
// thread) is switched to on the loading thread, between two loads, once its playlist is read; it stays.
package com.obmelia.android.exoplayer.hls;

import android.net.Uri;
import android.os.SystemClock;

import com.obmelia.android.exoplayer.ParserException;
import com.obmelia.android.exoplayer.chunk.ChunkSource;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HlsChunkSource implements ChunkSource {

  public static final int ADAPTIVE_MODE_NONE = 0;

  private final MediaSequenceSynchronizer synchronizer;
  private final int sourceId;
  private final DataSource dataSource;
  private final BandwidthMeter bandwidthMeter;
  private final int adaptiveMode;
  private final List<String> variantUrls = new ArrayList<>();
  private final List<Format> variantFormats = new ArrayList<>();
  private final HlsMediaPlaylist[] mediaPlaylists;
  private final long[] playlistLoadTimesMs;
  private volatile int selectedVariant;
  private volatile int requestedVariant;
  private volatile boolean fixedVariant;

  /**
   * minBufferDurationToSwitchUpMs and maxBufferDurationToSwitchDownMs are ignored; the library
   * lets a variant switch up or down only past these buffered-duration thresholds, while here only
   * the bandwidth estimate decides.
   */
  public HlsChunkSource(MediaSequenceSynchronizer synchronizer, int sourceId, DataSource dataSource,
      String playlistUrl, HlsPlaylist playlist, BandwidthMeter bandwidthMeter, int[] variantIndices,
      int adaptiveMode, long minBufferDurationToSwitchUpMs, long maxBufferDurationToSwitchDownMs) {
    this.synchronizer = synchronizer;
    this.sourceId = sourceId;
    this.dataSource = dataSource;
    this.bandwidthMeter = bandwidthMeter;
    this.adaptiveMode = adaptiveMode;
    if (playlist.type == HlsPlaylist.TYPE_MEDIA) {
      variantUrls.add(playlistUrl);
      variantFormats.add(new Format("0", "application/x-mpegURL", -1, -1, -1, -1, 0, null, null));
      mediaPlaylists = new HlsMediaPlaylist[] {(HlsMediaPlaylist) playlist};
    } else {
      List<Variant> variants = ((HlsMasterPlaylist) playlist).variants;
      if (variantIndices == null) {
        for (Variant variant : variants) {
          variantUrls.add(variant.url);
          variantFormats.add(variant.format);
        }
      } else {
        for (int index : variantIndices) {
          if (index >= 0 && index < variants.size()) {
            variantUrls.add(variants.get(index).url);
            variantFormats.add(variants.get(index).format);
          }
        }
      }
      mediaPlaylists = new HlsMediaPlaylist[variantUrls.size()];
    }
    playlistLoadTimesMs = new long[mediaPlaylists.length];
  }

  final MediaSequenceSynchronizer getSynchronizer() {
    return synchronizer;
  }

  final int getSourceId() {
    return sourceId;
  }

  int getVariantCount() {
    return variantUrls.size();
  }

  /** Plays variant index from the next segment on, with no more adaptive switching. */
  void selectVariant(int index) {
    if (index >= 0 && index < mediaPlaylists.length) {
      requestedVariant = index;
      fixedVariant = true;
    }
  }

  private void applyRequestedVariant() throws IOException {
    int requested = requestedVariant;
    if (fixedVariant && requested != selectedVariant) {
      ensurePlaylist(requested);
      selectedVariant = requested;
    }
  }

  @Override
  public boolean prepare() throws IOException {
    if (mediaPlaylists.length == 0) {
      throw new ParserException("No variant to play");
    }
    applyRequestedVariant();
    ensurePlaylist(selectedVariant);
    return true;
  }

  @Override
  public long getDurationUs() {
    HlsMediaPlaylist playlist = mediaPlaylists[selectedVariant];
    return playlist == null || playlist.live ? -1 : playlist.durationUs;
  }

  @Override
  public void continueBuffering(long positionUs) throws IOException {
    applyRequestedVariant();
    ensurePlaylist(selectedVariant);
    HlsMediaPlaylist playlist = mediaPlaylists[selectedVariant];
    if (playlist.live && variantUrls.get(selectedVariant) != null
        && SystemClock.elapsedRealtime() - playlistLoadTimesMs[selectedVariant] > playlist.targetDurationSecs * 500L) {
      mediaPlaylists[selectedVariant] = loadMediaPlaylist(variantUrls.get(selectedVariant));
      playlistLoadTimesMs[selectedVariant] = SystemClock.elapsedRealtime();
    }
  }

  @Override
  public int getChunkCount() {
    HlsMediaPlaylist playlist = mediaPlaylists[selectedVariant];
    return playlist == null ? 0 : playlist.segments.size();
  }

  /**
   * Chunk indexes count from the first segment of the list now held, and the parsed media sequence
   * plays no part; the library numbers live chunks by media sequence so they stay aligned across
   * playlist refreshes.
   */
  @Override
  public int getChunkIndex(long timeUs) {
    HlsMediaPlaylist playlist = mediaPlaylists[selectedVariant];
    if (playlist == null || playlist.segments.isEmpty()) {
      return -1;
    }
    int index = 0;
    for (int i = 0; i < playlist.segments.size(); i++) {
      if (playlist.segments.get(i).startTimeUs <= timeUs) {
        index = i;
      }
    }
    return index;
  }

  @Override
  public long getChunkStartTimeUs(int index) {
    return mediaPlaylists[selectedVariant].segments.get(index).startTimeUs;
  }

  @Override
  public long getChunkEndTimeUs(int index) {
    HlsMediaPlaylist.Segment segment = mediaPlaylists[selectedVariant].segments.get(index);
    return segment.startTimeUs + (long) (segment.durationSecs * 1000000);
  }

  @Override
  public DataSpec getChunkDataSpec(int index) {
    maybeSwitchVariant(index);
    HlsMediaPlaylist playlist = mediaPlaylists[selectedVariant];
    HlsMediaPlaylist.Segment segment = playlist.segments.get(index);
    Uri uri = Uri.parse(resolve(playlist.baseUri, segment.url));
    if (segment.byterangeLength != -1) {
      return new DataSpec(uri, segment.byterangeOffset, segment.byterangeLength, null);
    }
    return new DataSpec(uri);
  }

  @Override
  public Format getFormat() {
    return variantFormats.get(selectedVariant);
  }

  @Override
  public DataSource getDataSource() {
    return dataSource;
  }

  private void maybeSwitchVariant(int index) {
    if (fixedVariant || adaptiveMode == ADAPTIVE_MODE_NONE || mediaPlaylists.length < 2) {
      return;
    }
    long estimate = bandwidthMeter == null ? BandwidthMeter.NO_ESTIMATE : bandwidthMeter.getBitrateEstimate();
    if (estimate == BandwidthMeter.NO_ESTIMATE) {
      return;
    }
    int best = -1;
    for (int i = 0; i < variantFormats.size(); i++) {
      int bitrate = variantFormats.get(i).bitrate;
      if (bitrate <= estimate * 4 / 5 && (best == -1 || bitrate > variantFormats.get(best).bitrate)) {
        best = i;
      }
    }
    if (best == -1 || best == selectedVariant) {
      return;
    }
    try {
      ensurePlaylist(best);
    } catch (IOException e) {
      return;
    }
    if (index < mediaPlaylists[best].segments.size()) {
      selectedVariant = best;
    }
  }

  private void ensurePlaylist(int variant) throws IOException {
    if (mediaPlaylists[variant] == null) {
      mediaPlaylists[variant] = loadMediaPlaylist(variantUrls.get(variant));
      playlistLoadTimesMs[variant] = SystemClock.elapsedRealtime();
    }
  }

  /**
   * The playlist is read on the calling thread with the shared DataSource, whereas the library
   * loads playlists as chunks on its loader thread.
   */
  private HlsMediaPlaylist loadMediaPlaylist(String url) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try {
      dataSource.open(new DataSpec(Uri.parse(url)));
      byte[] buffer = new byte[8 * 1024];
      int read;
      while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
        body.write(buffer, 0, read);
      }
    } finally {
      dataSource.close();
    }
    return parseMediaPlaylist(url, new String(body.toByteArray(), "UTF-8"));
  }

  /** Parses an M3U8 media playlist. */
  static HlsMediaPlaylist parseMediaPlaylist(String url, String text) throws ParserException {
    String[] lines = text.split("\r?\n");
    if (lines.length == 0 || !lines[0].trim().startsWith("#EXTM3U")) {
      throw new ParserException("Not an M3U8 playlist: " + url);
    }
    int mediaSequence = 0;
    int targetDuration = 0;
    int version = 1;
    boolean live = true;
    boolean discontinuity = false;
    double segmentDuration = 0;
    String keyUri = null;
    String iv = null;
    int byteOffset = 0;
    int byteLength = -1;
    long startTimeUs = 0;
    List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
    for (String raw : lines) {
      String line = raw.trim();
      if (line.isEmpty()) {
        continue;
      }
      if (line.startsWith("#EXT-X-STREAM-INF")) {
        throw new ParserException("Master playlist where a media playlist was expected: " + url);
      } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
        targetDuration = Integer.parseInt(line.substring(22).trim());
      } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
        mediaSequence = Integer.parseInt(line.substring(22).trim());
      } else if (line.startsWith("#EXT-X-VERSION:")) {
        version = Integer.parseInt(line.substring(15).trim());
      } else if (line.startsWith("#EXTINF:")) {
        String value = line.substring(8);
        int comma = value.indexOf(',');
        segmentDuration = Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
      } else if (line.startsWith("#EXT-X-KEY:")) {
        // Key URI and IV are only recorded on the segments: this stub fetches no key and decrypts
        // nothing, unlike the library, which loads the key and reads AES-128 segments through a
        // decrypting source.
        String method = attribute(line, "METHOD");
        keyUri = "NONE".equals(method) ? null : attribute(line, "URI");
        iv = "NONE".equals(method) ? null : attribute(line, "IV");
      } else if (line.startsWith("#EXT-X-BYTERANGE:")) {
        String[] range = line.substring(17).split("@");
        byteLength = Integer.parseInt(range[0].trim());
        if (range.length > 1) {
          byteOffset = Integer.parseInt(range[1].trim());
        }
      } else if (line.equals("#EXT-X-DISCONTINUITY")) {
        discontinuity = true;
      } else if (line.equals("#EXT-X-ENDLIST")) {
        live = false;
      } else if (!line.startsWith("#")) {
        segments.add(new HlsMediaPlaylist.Segment(resolve(url, line), segmentDuration, discontinuity, startTimeUs,
            keyUri != null, keyUri, iv, byteOffset, byteLength));
        startTimeUs += (long) (segmentDuration * 1000000);
        if (byteLength != -1) {
          byteOffset += byteLength;
        }
        byteLength = -1;
        discontinuity = false;
      }
    }
    return new HlsMediaPlaylist(url, mediaSequence, targetDuration, version, live, segments, null);
  }

  private static String attribute(String line, String name) {
    int start = line.indexOf(name + "=");
    if (start < 0) {
      return null;
    }
    start += name.length() + 1;
    if (line.charAt(start) == '"') {
      return line.substring(start + 1, line.indexOf('"', start + 1));
    }
    int end = line.indexOf(',', start);
    return end < 0 ? line.substring(start) : line.substring(start, end);
  }

  private static String resolve(String base, String url) {
    if (base == null) {
      return url;
    }
    try {
      return new java.net.URI(base).resolve(url).toString();
    } catch (java.net.URISyntaxException | IllegalArgumentException e) {
      return url;
    }
  }
}
