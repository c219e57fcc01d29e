/*
 * Wraps another ParserCallback so that each overridden parse event reaches both that delegate,
 * when it is not null, and the inherited PlaylistScramblerParserCallback behaviour. The delegate
 * is called first in every override except mediaSegmentFound, where the superclass runs first.
 * versionFound and mediaPlayListFound are not overridden here, so this class does not forward them
 * to the delegate. variantPlaylistFound and canCache merge the two answers instead of just
 * forwarding.
 */
package com.obmelia.drmagent.v2.internal.media.playlist;

import com.obmelia.drmagent.v2.internal.media.MediaSegment;

import java.net.URL;
import java.util.UUID;

/**
 * 
 * The DelegatingPlaylistParserCallback extends the PlaylistScramblerParserCallback and delegates
 * it's callbacks to another callback.
 */
public class DelegatingPlaylistParserCallback  extends PlaylistScramblerParserCallback {
 
  /**
   * May be null; every forwarding method checks it before calling.
   */
  private ParserCallback _delegateParserCallback;
  
  /**
   * Returns the delegate that receives the callbacks of this parser callback.
   * 
   * @return The delegated ParserCallback
   */
  public ParserCallback getDelegatedParserCallback() {
    return _delegateParserCallback;
  }
  
  /**
   * Construct a new DelegatingPlaylistParserCallback. When callback methods are called for
   * this parser callback, a callback is also executed from the passed delegate callback.
   * 
   * @param delegateParserCallback The parser callback to execute as a delegate
   */
  public DelegatingPlaylistParserCallback(UUID uuid, ParserCallback delegateParserCallback) {
    // The uuid goes straight to the superclass; this class does not use it otherwise.
    super(uuid);
    this._delegateParserCallback = delegateParserCallback;
  }

  /**
   * Superclass first, then the delegate, the reverse of the other overrides.
   */
  @Override
  public void mediaSegmentFound(MediaSegment mediaSegment) {
    super.mediaSegmentFound(mediaSegment);
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.mediaSegmentFound(mediaSegment);
    }
  }

  @Override
  public void endOfListFound(boolean isVariantPlaylist, String rawEndOfList) {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.endOfListFound(isVariantPlaylist,rawEndOfList);
    }
    // The delegate sees end-of-list before the superclass handles it.
    super.endOfListFound(isVariantPlaylist, rawEndOfList);
  }

  @Override
  public void variantPlaylistParseCompleted(int bitRate,
      boolean live, int numMediaSegments, int totalDuration) {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.variantPlaylistParseCompleted(bitRate,live,numMediaSegments,totalDuration);
    }
    super.variantPlaylistParseCompleted(bitRate,live,numMediaSegments,totalDuration);
  }

  @Override
  public void mediaSegmentSkippedInLive() {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.mediaSegmentSkippedInLive();
    }
    super.mediaSegmentSkippedInLive();
  }

  @Override
  public void targetDurationFound(int targetDuration) {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.targetDurationFound(targetDuration);
    }
    super.targetDurationFound(targetDuration);
  }

  @Override
  public void mediaSequenceNumberFound(int mediaSequenceNumber) {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.mediaSequenceNumberFound(mediaSequenceNumber);
    }
    super.mediaSequenceNumberFound(mediaSequenceNumber);
  }

  @Override
  public void unhandledEntryFound(String line) {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.unhandledEntryFound(line);
    }
    super.unhandledEntryFound(line);
  }

  /**
   * If a delegate exists, its result replaces the playlist and only a non-null result is passed to
   * the superclass; a null result is returned as null without calling the superclass. With no
   * delegate, the superclass gets the original playlist.
   */
  @Override
  public PlayList variantPlaylistFound(PlayList playList) {
    PlayList pl = null;
    if (_delegateParserCallback!=null) {
      pl = _delegateParserCallback.variantPlaylistFound(playList);
    }
    if (pl!=null) {
      pl = super.variantPlaylistFound(pl);
    } else 
    	if(_delegateParserCallback == null)
    		pl = super.variantPlaylistFound(playList);
    return pl;
  }

  /**
   * True if either side allows caching; a true from the delegate returns at once without asking
   * the superclass.
   */
  @Override
  public boolean canCache() {
    boolean caching = false;
    if (_delegateParserCallback!=null) {
      caching = _delegateParserCallback.canCache();
      if (caching) {
        return caching;
      }
    }
    caching = super.canCache();
    return caching;
  }

  @Override
  public void discontinuityFound() {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.discontinuityFound();
    }
    super.discontinuityFound();
  }

  @Override
  public void finishParse(PlayList playList) {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.finishParse(playList);
    }
    super.finishParse(playList);
  }

  @Override
  public void playlistTypeFound(PlaylistType type, String rawType) {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.playlistTypeFound(type, rawType);
    }
    super.playlistTypeFound(type, rawType);
  }

  @Override
  public void encryptionKeyFound(EncryptionKey key) {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.encryptionKeyFound(key);
    }
    super.encryptionKeyFound(key);
  }

  @Override
  public void startParse(URL url, int hintAtLenght) {
    if (_delegateParserCallback!=null) {
      _delegateParserCallback.startParse(url, hintAtLenght);
    }
    super.startParse(url, hintAtLenght);
  }
}
