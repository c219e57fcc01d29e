package com.obmelia.drmagent.v2.internal.media.playlist;

/**
 * Enum holding the Media Playlist types for alternative renditions.
 *
 */
public enum MediaPlaylistType {
  /** An audio rendition */
  AUDIO,
  /** A video rendition */
  VIDEO,
  /** A subtitles rendition */
  SUBTITLES,
  /** A closed captions rendition */
  CLOSED_CAPTIONS,
  /** Used when a media playlist type has been found but
   *  it's not a known one by this library
   */
  UNRECOGNISED;

  /**
   * Get MediaPlaylistType from String
   * @param type The type in String form
   * @return MediaPlaylistType
   */
  public static MediaPlaylistType fromString(final String type) {
    MediaPlaylistType mPlaylistType = UNRECOGNISED;
    // Mapped by hand because a hyphen cannot appear in an enum constant name. Every other name
    // must match a constant exactly, including case, or UNRECOGNISED is returned.
    if ("CLOSED-CAPTIONS".equals(type)) {
      mPlaylistType = CLOSED_CAPTIONS;
    } else {
      try {
        mPlaylistType = valueOf(type);
      } catch (IllegalArgumentException e) {
        // Just catch the exception and return UNRECOGNISED to signal no formal type
      }
    }
    return mPlaylistType;
  }

}
