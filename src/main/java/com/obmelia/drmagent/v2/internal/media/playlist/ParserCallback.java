package com.obmelia.drmagent.v2.internal.media.playlist;

import com.obmelia.drmagent.v2.internal.media.MediaSegment;

import java.net.URL;

/**
 * Receives the events a playlist parser reports while reading an M3U8 playlist. mediaPlayListFound
 * and variantPlaylistFound return the playlist to continue with, so an implementation can
 * substitute a modified one. canCache decides whether the parsed result may be reused.
 * Implementations that only need some events can extend AbstractParserCallback, whose handlers do
 * nothing. DelegatingPlaylistParserCallback forwards most events to a second callback as well as
 * its own handling.
 */
public interface ParserCallback {

  /**
   * Events that occur at different stages in the parsing process.
   */

  /**
   * Parse started.
   * @param url - The url for the playlist to parse.
   * @param hintAtLength - The estimated length of the playlist, used for capacity hinting.
   */
  void startParse(URL url, int hintAtLength);

  /**
   * Parse finished.
   * @param playList The parsed PlayList
   */
  void finishParse(PlayList playList);

  /**
   * Determine if we can cache a playlist
   * @return true or false depending if playlist may be cached
   */
  boolean canCache();

  /**
   * Playlist version entry found
   * @param version - the version number of the playlist
   */
  void versionFound(int version);


  /**
   * Media playlist for either a variant stream, or alternate audio stream, or subtitles found.
   * @param playList Info on the found media playlist
   */
  PlayList mediaPlayListFound(PlayList playList);

  /**
   * Target duration entry found.
   * @param targetDuration the target duration.
   */
  void targetDurationFound(int targetDuration);

  /**
   * Media sequence number entry found.
   * @param mediaSequenceNumber the media sequence number.
   */
  void mediaSequenceNumberFound(int mediaSequenceNumber);

  /**
   * Media segment found.
   * @param mediaSegment the media segment.
   */
  void mediaSegmentFound(MediaSegment mediaSegment);

  /**
   * Playlist type entry found.
   * @param type Type of playlist this is.
   * @param rawType the playlist type, unparsed.
   */
  void playlistTypeFound(PlaylistType type, String rawType);

  /**
   * Encryption key found.
   * @param key the encryption key.
   */
  void encryptionKeyFound(EncryptionKey key);

  /**
   * Discontinuity found.
   */
  void discontinuityFound();

  /**
   * End of list found.
   * @param isVariantPlaylist true if this if a variant playlist, false otherwise.
   * @param rawEndOfList The raw end-of-list entry.
   */
  void endOfListFound(boolean isVariantPlaylist, String rawEndOfList);

  /**
   * Media segment skipped in live.
   */
  void mediaSegmentSkippedInLive();

  /**
   * Variant playlist parsing completed.
   * @param bitRate Bit rate of the variant playlist
   * @param live True if the variant playlist is live
   * @param numMediaSegments Number of media segments
   * @param totalDuration Total duration of the playlist
   */
  void variantPlaylistParseCompleted(int bitRate, boolean live, int numMediaSegments, int totalDuration);

  /**
   * Variant playlist found.
   * @param variantPlaylist - the variant playlist.
   * @return VariantPlaylist - return the variantPlaylist if no modifications are required to it, or a new modified
   * Variant playlist if changes have to be made to the playlist .
   */
  PlayList variantPlaylistFound(PlayList variantPlaylist);


  /**
   * Unhandled entry found.
   * @param line the line (entry) that could not be handled.
   */
  void unhandledEntryFound(String line);


}
