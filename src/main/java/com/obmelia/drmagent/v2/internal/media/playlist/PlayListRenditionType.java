package com.obmelia.drmagent.v2.internal.media.playlist;

/**
 * PlayListRenditionType - Holds the enum PlayListRenditionType.
 *
 */
public enum PlayListRenditionType {
  /** The video is muxed with associated audio */
  MIXED_AUDIO_VIDEO,
  /** The rendition type is video only. */
  VIDEO,
  /** The rendition type is audio only */
  AUDIO,
  /** The rendition type is subtitles only */
  SUBTITLES,
  /** The rendition type is closed captions only */
  CLOSED_CAPTIONS
}
