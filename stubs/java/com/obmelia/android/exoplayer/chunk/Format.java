// Stand-in for the player library's chunk Format: what a track is (id, mime type, size, bitrate...). A
// data class that keeps what it is given.
package com.obmelia.android.exoplayer.chunk;

public class Format {

  public final String id;
  public final String mimeType;
  public final int width;
  public final int height;
  public final int numChannels;
  public final int audioSamplingRate;
  public final int bitrate;
  public final String language;
  public final String codecs;

  public Format(String id, String mimeType, int width, int height, int numChannels, int audioSamplingRate,
      int bitrate, String language, String codecs) {
    this.id = id;
    this.mimeType = mimeType;
    this.width = width;
    this.height = height;
    this.numChannels = numChannels;
    this.audioSamplingRate = audioSamplingRate;
    this.bitrate = bitrate;
    this.language = language;
    this.codecs = codecs;
  }

  @Override
  public String toString() {
    return "Format[" + id + ", " + mimeType + ", " + width + "x" + height + ", " + bitrate + "]";
  }
}
