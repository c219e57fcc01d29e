/*
 * Base ParserCallback whose event handlers do nothing except record state in protected fields for
 * subclasses: version, target duration and media sequence number. Playlist-returning callbacks
 * hand back the given playlist unchanged. The live flag starts true and only endOfListFound clears
 * it, and canCache returns its negation, so caching is allowed only after an end-of-list entry has
 * been reported.
 */
package com.obmelia.drmagent.v2.internal.media.playlist;

import com.obmelia.drmagent.v2.internal.media.MediaSegment;

import java.net.URL;

public abstract class AbstractParserCallback implements ParserCallback {
  /** The end of line character */
  public static final char END_OF_LINE = '\n';

  protected boolean _livePlaylist = true;
  protected int _mediaSequenceNumber = 0;
  protected int _targetDuration = 0;
  /**
   * Stays 3 until versionFound reports another value.
   */
  protected int _version = 3;

  protected AbstractParserCallback() {
  }

  @Override
  public void startParse(URL url, int hintAtLength) {
  }

  @Override
  public void finishParse(PlayList playList) {
  }

  @Override
  public boolean canCache() {
    return !_livePlaylist;
  }

  @Override
  public void versionFound(int version) {
    this._version = version;
  }

  @Override
  public PlayList mediaPlayListFound(PlayList playList) {
    return playList;
  }

  @Override
  public void targetDurationFound(int targetDuration) {
    _targetDuration = targetDuration;

  }

  @Override
  public void mediaSequenceNumberFound(int mediaSequenceNumber) {
    _mediaSequenceNumber = mediaSequenceNumber;
  }

  @Override
  public void mediaSegmentFound(MediaSegment mediaSegment) {
  }

  @Override
  public void playlistTypeFound(PlaylistType type, String rawType) {
  }

  @Override
  public void encryptionKeyFound(EncryptionKey key) {
  }

  @Override
  public void discontinuityFound() {
  }

  @Override
  public void endOfListFound(boolean isVariantPlaylist, String rawEndOfList) {
    _livePlaylist = false;
  }

  @Override
  public void mediaSegmentSkippedInLive() {
  }

  @Override
  public void variantPlaylistParseCompleted(int bitRate,
      boolean live, int numMediaSegments, int totalDuration) {
  }

  @Override
  public PlayList variantPlaylistFound(PlayList playList) {
    return playList;
  }

  @Override
  public void unhandledEntryFound(String line) {
  }
}
