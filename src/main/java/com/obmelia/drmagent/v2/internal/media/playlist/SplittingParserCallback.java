/*
 * Broadcasts every parser event to two callbacks with the same arguments, always the secondary
 * first and then the master. Where a method returns a value, the secondary's result is discarded
 * and the master's is returned, so the master alone decides caching and whether a playlist is
 * kept. An exception from the secondary stops the event before it reaches the master. Since
 * startParse and finishParse are forwarded in the same order, both callbacks see the same nesting
 * of parses.
 */
package com.obmelia.drmagent.v2.internal.media.playlist;

import com.obmelia.drmagent.v2.internal.media.MediaSegment;

import java.net.URL;

public class SplittingParserCallback implements ParserCallback {

	private ParserCallback _secondaryParserCallback;
	private ParserCallback _masterParserCallback;

	/**
	 * Neither callback is checked for null; both must be set, because every event calls both.
	 */
	public SplittingParserCallback(final ParserCallback masterParserCallback, final ParserCallback secondaryParserCallback) {
		_masterParserCallback = masterParserCallback;
		_secondaryParserCallback = secondaryParserCallback;
	}

	@Override
	public void versionFound(int version) {
		_secondaryParserCallback.versionFound(version);
		_masterParserCallback.versionFound(version);
	}

	@Override
	public void mediaSegmentSkippedInLive() {
		_secondaryParserCallback.mediaSegmentSkippedInLive();
		_masterParserCallback.mediaSegmentSkippedInLive();
	}

	/**
	 * The secondary is still asked, but only the master's answer is returned.
	 */
	@Override
	public boolean canCache() {
		_secondaryParserCallback.canCache();
		return _masterParserCallback.canCache();
	}

	@Override
	public void targetDurationFound(int duration) {
		_secondaryParserCallback.targetDurationFound(duration);
		_masterParserCallback.targetDurationFound(duration);
	}

	@Override
	public void startParse(URL url, int lengthHint) {
		_secondaryParserCallback.startParse(url, lengthHint);
		_masterParserCallback.startParse(url, lengthHint);
	}

	@Override
	public void mediaSequenceNumberFound(int sequence) {
		_secondaryParserCallback.mediaSequenceNumberFound(sequence);
		_masterParserCallback.mediaSequenceNumberFound(sequence);	
	}

	@Override
	public void mediaSegmentFound(MediaSegment mediaSegment) {
		_secondaryParserCallback.mediaSegmentFound(mediaSegment);
		_masterParserCallback.mediaSegmentFound(mediaSegment);	
	}

	@Override
	public void playlistTypeFound(PlaylistType type, String rawDefinition) {
		_secondaryParserCallback.playlistTypeFound(type, rawDefinition);
		_masterParserCallback.playlistTypeFound(type, rawDefinition);	
	}

	@Override
	public void encryptionKeyFound(EncryptionKey encryptionKey) {
		_secondaryParserCallback.encryptionKeyFound(encryptionKey);
		_masterParserCallback.encryptionKeyFound(encryptionKey);	
	}

	@Override
	public void discontinuityFound() {
		_secondaryParserCallback.discontinuityFound();
		_masterParserCallback.discontinuityFound();		
	}

	@Override
	public void unhandledEntryFound(String rawEntry) {
		_secondaryParserCallback.unhandledEntryFound(rawEntry);
		_masterParserCallback.unhandledEntryFound(rawEntry);	
	}

	@Override
	public void finishParse(PlayList playlist) {
		_secondaryParserCallback.finishParse(playlist);
		_masterParserCallback.finishParse(playlist);		
	}

	@Override
	public void endOfListFound(boolean variantPlaylist, String rawEntry) {
		_secondaryParserCallback.endOfListFound(variantPlaylist, rawEntry);
		_masterParserCallback.endOfListFound(variantPlaylist, rawEntry);
	}

	/**
	 * The secondary sees every variant, even one the master then drops by returning null; only the
	 * master's result is returned.
	 */
	@Override
	public PlayList variantPlaylistFound(PlayList playlist) {
		_secondaryParserCallback.variantPlaylistFound(playlist);
		return _masterParserCallback.variantPlaylistFound(playlist);
	}

	@Override
	public void variantPlaylistParseCompleted(int bitRate, boolean liveStream,int numMediaSegments, int totalDurationSecs) {
		_secondaryParserCallback.variantPlaylistParseCompleted(bitRate,liveStream,numMediaSegments,totalDurationSecs);
		_masterParserCallback.variantPlaylistParseCompleted(bitRate,liveStream,numMediaSegments,totalDurationSecs);
	}

	/**
	 * As with variants, the secondary's returned playlist is ignored and the master's is passed
	 * on.
	 */
	@Override
	public PlayList mediaPlayListFound(PlayList playlist) {
		_secondaryParserCallback.mediaPlayListFound(playlist);
		return _masterParserCallback.mediaPlayListFound(playlist);
	}


}
