// Stand-in for the player library's SmoothStreamingManifest: stream elements (video, audio, text) with their
// tracks and chunk times, and the protection element. A data class; StreamElement also builds chunk URLs.
package com.obmelia.android.exoplayer.smoothstreaming;

import com.obmelia.android.exoplayer.chunk.Format;

import java.net.URI;
import java.util.List;
import java.util.UUID;

public class SmoothStreamingManifest {

  public final int majorVersion;
  public final int minorVersion;
  public final long timescale;
  public final int lookAheadCount;
  public final boolean isLive;
  public final ProtectionElement protectionElement;
  public final StreamElement[] streamElements;
  public final long durationUs;
  public final long dvrWindowLengthUs;

  public SmoothStreamingManifest(int majorVersion, int minorVersion, long timescale, long duration,
      long dvrWindowLength, int lookAheadCount, boolean isLive, ProtectionElement protectionElement,
      StreamElement[] streamElements) {
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
    this.timescale = timescale;
    this.lookAheadCount = lookAheadCount;
    this.isLive = isLive;
    this.protectionElement = protectionElement;
    this.streamElements = streamElements;
    this.durationUs = duration == 0 || timescale == 0 ? -1 : duration * 1000000L / timescale;
    this.dvrWindowLengthUs = dvrWindowLength == 0 || timescale == 0 ? -1 : dvrWindowLength * 1000000L / timescale;
  }

  /** The content protection header. */
  public static class ProtectionElement {
    public final UUID uuid;
    public final byte[] data;

    public ProtectionElement(UUID uuid, byte[] data) {
      this.uuid = uuid;
      this.data = data;
    }
  }

  /** One quality level of a stream element. */
  public static class TrackElement {
    public final int index;
    public final Format format;
    public final byte[][] csd;

    public TrackElement(int index, int bitrate, String mimeType, byte[][] csd, int maxWidth, int maxHeight,
        int sampleRate, int numChannels) {
      this.index = index;
      this.csd = csd;
      this.format = new Format(String.valueOf(index), mimeType, maxWidth, maxHeight, numChannels, sampleRate,
          bitrate, null, null);
    }
  }

  /** A stream (video, audio or text) with its tracks and chunks. */
  public static class StreamElement {
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_TEXT = 2;

    public final int type;
    public final String subType;
    public final long timescale;
    public final String name;
    public final int qualityLevels;
    public final int maxWidth;
    public final int maxHeight;
    public final int displayWidth;
    public final int displayHeight;
    public final String language;
    public final TrackElement[] tracks;
    public final int chunkCount;

    private final String baseUri;
    private final String chunkTemplate;
    private final List<Long> chunkStartTimes;
    private final long lastChunkDuration;

    public StreamElement(String baseUri, String chunkTemplate, int type, String subType, long timescale,
        String name, int qualityLevels, int maxWidth, int maxHeight, int displayWidth, int displayHeight,
        String language, TrackElement[] tracks, List<Long> chunkStartTimes, long lastChunkDuration) {
      this.baseUri = baseUri;
      this.chunkTemplate = chunkTemplate;
      this.type = type;
      this.subType = subType;
      this.timescale = timescale;
      this.name = name;
      this.qualityLevels = qualityLevels;
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
      this.displayWidth = displayWidth;
      this.displayHeight = displayHeight;
      this.language = language;
      this.tracks = tracks;
      this.chunkStartTimes = chunkStartTimes;
      this.lastChunkDuration = lastChunkDuration;
      this.chunkCount = chunkStartTimes.size();
    }

    public long getStartTimeUs(int chunkIndex) {
      return chunkStartTimes.get(chunkIndex) * 1000000L / timescale;
    }

    public long getEndTimeUs(int chunkIndex) {
      long end = chunkIndex + 1 < chunkCount ? chunkStartTimes.get(chunkIndex + 1)
          : chunkStartTimes.get(chunkIndex) + lastChunkDuration;
      return end * 1000000L / timescale;
    }

    /** The chunk's index holding timeUs (the last one past the end), -1 when there are no chunks. */
    public int getChunkIndex(long timeUs) {
      int index = -1;
      for (int i = 0; i < chunkCount; i++) {
        if (i == 0 || getStartTimeUs(i) <= timeUs) {
          index = i;
        }
      }
      return index;
    }

    /** The URL of chunk chunkIndex of track, from the template's {bitrate} and {start time}. */
    public String buildRequestUri(int track, int chunkIndex) {
      String chunkUrl = chunkTemplate
          .replace("{bitrate}", Integer.toString(tracks[track].format.bitrate))
          .replace("{Bitrate}", Integer.toString(tracks[track].format.bitrate))
          .replace("{start time}", chunkStartTimes.get(chunkIndex).toString())
          .replace("{start_time}", chunkStartTimes.get(chunkIndex).toString());
      return URI.create(baseUri).resolve(chunkUrl.replace(" ", "%20")).toString();
    }
  }
}
