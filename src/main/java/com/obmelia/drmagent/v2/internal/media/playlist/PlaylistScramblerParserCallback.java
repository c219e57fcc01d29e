/*
 * Rebuilds an HLS playlist from the events a playlist parser reports. Each tag is written into an
 * in-memory buffer, and segment and sub-playlist URIs are swapped for generated targets. Segment
 * URIs are also registered with URLMapper under the session UUID, together with their sequence
 * number, start time and byte range. startParse must come before any other callback: it opens a
 * fresh buffer and pushes the enclosing one, and finishParse flushes, closes and pops it, so each
 * nested parse gets its own output. getMappedPlaylist reads whichever buffer is current, which
 * after the outermost finishParse is the complete rewritten playlist.
 */
package com.obmelia.drmagent.v2.internal.media.playlist;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentType;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaylistScramblerParserCallback extends AbstractParserCallback {

	/**
	 * Buffer and writer that receive output; null until the first startParse, so no callback can
	 * write before that.
	 */
	private WriterContext _currentWriterContext;
	private Stack<WriterContext> _writerContexts = new Stack<WriterContext>(); /* Contexts of enclosing parses, restored when a nested parse finishes */

	/**
	 * Forwarded to URLMapper.mapURL with every segment mapping.
	 */
	private UUID _uuid;
	/**
	 * Scales BANDWIDTH in written variant entries and truncates the result to int, so 2000000 at
	 * 1.5 becomes 3000000.
	 */
	private float _bandwidthMultiplier = 1.f;

	private String TAG = PlaylistScramblerParserCallback.class.getSimpleName();

	/**
	 * When true, EXTINF durations matched by the pattern below are rounded to whole seconds;
	 * otherwise tags are copied unchanged.
	 */
	private boolean _rewriteExtInfFloatingPointNumbers = false;
	/**
	 * Matches a duration with a dot and one to five fractional digits, then a comma and the rest
	 * of the line. "#EXTINF:9.97,x" matches, but "#EXTINF:10,x" (no dot) and a duration with six
	 * fractional digits do not, and those are left as they are.
	 */
	public static final String EXTINF_FLOATING_POINT_PATTERN_STRING = "^\\#EXTINF:(\\d{1,}\\.\\d{1,5}),(.*)";

	public static final Pattern pattern = Pattern.compile(EXTINF_FLOATING_POINT_PATTERN_STRING);

	/**
	 * Passed to excludeVideoQualityLevel to decide which variants to drop.
	 */
	private List<DRMContent.VideoQualityLevel> _selectedVideoQualityLevels = Collections.emptyList();

	/**
	 * When false, variants that pass the quality filter are still returned but are not written to
	 * the output.
	 */
	private boolean storePlaylist=true;

	/**
	 * Pairs a byte buffer with the buffered writer over it; the buffer holds all the text only
	 * after the writer is flushed, which finishParse does.
	 */
	private class WriterContext {
		private ByteArrayOutputStream _out;
		private Writer _scrambledPlaylist;
	}

	public PlaylistScramblerParserCallback(UUID uuid) {
		_uuid = uuid;
	}

	public void setBandwidthMultiplier(float m) {
		_bandwidthMultiplier = m;
	}

	public void setSelectedVideoQualityLevels(List<DRMContent.VideoQualityLevel> vqls){
		this._selectedVideoQualityLevels = vqls;
	}

	public void setRewriteExtInfFloatingPointNumbers(boolean value) {
		_rewriteExtInfFloatingPointNumbers = value;
	}

	/**
	 * Emits the discontinuity tag. Only IOException is caught here, so any other failure reaches
	 * the parser.
	 */
	@Override
	public void discontinuityFound() {
		super.discontinuityFound();

		try {
			_currentWriterContext._scrambledPlaylist.append("#EXT-X-DISCONTINUITY");
			_currentWriterContext._scrambledPlaylist.append('\n');
		} catch (IOException e) {
			DRMUtilities.e(TAG, "Error while discontinuity found: " + e.getMessage(), e);
		}
	}

	/**
	 * Opens a new output for this parse and saves any current one on the stack, so the enclosing
	 * output resumes after finishParse. lengthHint only sets the initial buffer capacity, and the
	 * writer encodes with the platform default charset.
	 */
	@Override
	public void startParse(URL url, int lengthHint) {
		super.startParse(url, lengthHint);	
		try {

			if ( DRMUtilities.isLoggableD() ) {
				DRMUtilities.d(TAG, "Starting parse with %d bytes as a hint", lengthHint);
				DRMUtilities.d(TAG, "Stack size: %d", _writerContexts.size());
			}

			/* Push current context for later re-use */
			if ( _currentWriterContext != null ) {
				_writerContexts.push(_currentWriterContext);
			}

			_currentWriterContext = new WriterContext();
			_currentWriterContext._out = new ByteArrayOutputStream(lengthHint);
			_currentWriterContext._scrambledPlaylist = new BufferedWriter(new OutputStreamWriter(_currentWriterContext._out));	

			// Each output, nested ones included, starts with the header line.
			_currentWriterContext._scrambledPlaylist.append("#EXTM3U");
			_currentWriterContext._scrambledPlaylist.append('\n');
		} catch (Exception e) {
			DRMUtilities.e(TAG, "Error while media segment number found: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the segment's EXTINF line, then a generated target in place of its URI, and maps that
	 * target back to the original URI. A failure is logged and the segment is skipped, possibly
	 * after its EXTINF line was already written.
	 */
	@Override
	public void mediaSegmentFound(MediaSegment mediaSegment) {
		try {
			final String rawUri;
			// Uses the parsed URL's string form and falls back to the raw string when
			// getMediaSegmentURL is null.
			if (mediaSegment.getMediaSegmentURL() == null) {
				rawUri = mediaSegment.getMediaSegmentURLStr();
			} else {
				rawUri = mediaSegment.getMediaSegmentURL().toString();
			}
			// The EXTINF tag must precede its URI line, so it is written first.
			_currentWriterContext._scrambledPlaylist.append(rewriteExtInfDuration(mediaSegment));
			_currentWriterContext._scrambledPlaylist.append('\n');

			// write media segment in TS file
			String key = rawUri;
			if ( mediaSegment.hasByteRange() ) {
				// Length and start are appended with a separator. For example, length 1000 and
				// start 0 add "1000-0", so different ranges of one file get their own targets.
				key += "" + mediaSegment.getByteRangeLen() + "-" + mediaSegment.getByteRangeStart();
			}

			// The target comes from URLMapper.generateTarget with no extension. The mapping
			// registered next uses the AAC type when the URI ends in "aac" (for example
			// "a/seg1.aac") and MPEG-2 TS for anything else, such as "seg1.ts".
			String tsFile = generateTargetForURL(key, null);

			//save tsFile for returning it when _native calls this URL

			final URLMapper.MappedEntry mappedEntry = mapURL(
					tsFile,//target
					rawUri,//origin
					null,
					rawUri.endsWith("aac") ? DRMContentType.DRM_MIMETYPE_AUDIO_AAC.getContentType() : DRMContentType.DRM_MIMETYPE_VIDEO_MP2T.getContentType(),
					false, //not cacheable
					URLMapper.MappedEntryType.MEDIA_SEGMENT,
					mediaSegment.getMediaSegmentNumber(),
					mediaSegment.getStartsAt(),
					mediaSegment.getByteRangeStart(),
					mediaSegment.getByteRangeLen());

			// Both bandwidth fields start as the segment's bit rate.
			mappedEntry.mBandwidth = mediaSegment.getBitRate();
			mappedEntry.mActualBandwidth = mediaSegment.getBitRate();

			// The output carries this target instead of the original URI.
			_currentWriterContext._scrambledPlaylist.append(tsFile);

			_currentWriterContext._scrambledPlaylist.append('\n');
		} catch (Exception e) {
			DRMUtilities.e(TAG, "Error while handling media segment: " + e.getMessage(), e);
		}
	}

	/**
	 * Rounds to the nearest whole second with Math.round on a float. "#EXTINF:9.6,intro" becomes
	 * "#EXTINF:10,intro", and 2.5 becomes 3. A tag that does not match the pattern is returned
	 * unchanged.
	 */
	private String rewriteExtInfDuration(MediaSegment mediaSegment) {
		String segmentTag = mediaSegment.getMediaSegmentTag();

		if ( _rewriteExtInfFloatingPointNumbers ) {
			Matcher matcher = pattern.matcher(mediaSegment.getMediaSegmentTag());
			if ( matcher.matches() ) {
				// Expected format #EXTINF:<duration in seconds or dec. floating point>[,title for a segment located at given URI]
				segmentTag = "#EXTINF:" + Math.round(Float.parseFloat(matcher.group(1))) + "," + matcher.group(2);
			}
		}
		return segmentTag;
	}

	/**
	 * Header tags are written the moment the parser reports them, so their order in the output
	 * follows the order of the callbacks.
	 */
	@Override
	public void mediaSequenceNumberFound(int mediaSequenceNumber) {
		try {
			_currentWriterContext._scrambledPlaylist.append("#EXT-X-MEDIA-SEQUENCE");
			_currentWriterContext._scrambledPlaylist.append(':');
			_currentWriterContext._scrambledPlaylist.append(Integer.toString(mediaSequenceNumber));
			_currentWriterContext._scrambledPlaylist.append('\n');
		} catch (Exception e) {
			DRMUtilities.e(TAG, "Error while media segment number found: " + e.getMessage(), e);
		}
	}

	@Override
	public void versionFound(int version) {
		try {
			_currentWriterContext._scrambledPlaylist.append("#EXT-X-VERSION");
			_currentWriterContext._scrambledPlaylist.append(':');
			_currentWriterContext._scrambledPlaylist.append(Integer.toString(version));
			_currentWriterContext._scrambledPlaylist.append('\n');
		} catch (Exception e) {
			DRMUtilities.e(TAG, "Error while version found: " + e.getMessage(), e);
		}
	}

	@Override
	public void targetDurationFound(int duration) {
		try {
			_currentWriterContext._scrambledPlaylist.append("#EXT-X-TARGETDURATION");
			_currentWriterContext._scrambledPlaylist.append(':');
			_currentWriterContext._scrambledPlaylist.append(Integer.toString(duration));
			_currentWriterContext._scrambledPlaylist.append('\n');
		} catch (Exception e) {
			DRMUtilities.e(TAG, "Error while target duration found: " + e.getMessage(), e);
		}
	}

	/**
	 * Controls whether variantPlaylistFound writes the variants it accepts.
	 */
	public void setPlaylistStoragePermission(boolean storePlaylist) {
		this.storePlaylist = storePlaylist;
	}

	/**
	 * Writes one EXT-X-STREAM-INF line with the attributes in the map's iteration order,
	 * comma-separated with none after the last, then a line holding a target generated for the
	 * variant URL with the "m3u8" extension argument. BANDWIDTH is replaced by the scaled value,
	 * so 800000 with multiplier 1.25 gives 1000000; other attributes keep their raw text. No
	 * URLMapper mapping is made here.
	 */
	public void storePlaylist(PlayList playList){
		DRMUtilities.d(TAG, "Including selected video quality level %d", playList.getBandwidth());

		try {
			int bandwidth = (int) (playList.getBandwidth() * _bandwidthMultiplier);

			_currentWriterContext._scrambledPlaylist.append("#EXT-X-STREAM-INF");
			_currentWriterContext._scrambledPlaylist.append(':');

			Iterator<Map.Entry<String,PlayList.PlayListAttribute>> it = playList.getAttributes().entrySet().iterator();

			while ( it.hasNext() ) {
				Map.Entry<String,PlayList.PlayListAttribute> e = it.next();

				if ( "BANDWIDTH".equals(e.getKey()) ) {
					_currentWriterContext._scrambledPlaylist.append("BANDWIDTH=" + bandwidth);
				} else {
					_currentWriterContext._scrambledPlaylist.append(e.getValue().mKey);
					_currentWriterContext._scrambledPlaylist.append('=');
					_currentWriterContext._scrambledPlaylist.append(e.getValue().mRawEntry);
				}

				if ( it.hasNext() ) {
					_currentWriterContext._scrambledPlaylist.append(',');
				}
			}

			_currentWriterContext._scrambledPlaylist.append('\n');

			String m3u8 = generateTargetForURL(playList.getURL().toString(),"m3u8");

			_currentWriterContext._scrambledPlaylist.append(m3u8);

			_currentWriterContext._scrambledPlaylist.append('\n');

		} catch (Exception e) {
			DRMUtilities.e(TAG, "Error while variant playlist found: " + e.getMessage(), e);
		}			
	}

	/**
	 * Returns null for a variant that the selected quality levels exclude; otherwise returns the
	 * same playlist, whether or not it was written.
	 */
	@Override
	public PlayList variantPlaylistFound(PlayList playList) {

		DRMUtilities.d(TAG, "Evaluating playlist with bitrate %d", playList.getBandwidth());

		if ( AbstractNativePlayerHelper.excludeVideoQualityLevel(_selectedVideoQualityLevels,playList) ) {

			DRMUtilities.d(TAG, "Omitting non-included variant playlist with bitrate %d", playList.getBandwidth());

			playList = null;

		} else if(storePlaylist){
			storePlaylist(playList);
		}

		return playList;
	}

	/**
	 * Writes an EXT-X-MEDIA line from the playlist's attributes, using each attribute's own key
	 * rather than the map key. A TYPE attribute is required, since it is read before the try
	 * block.
	 */
	@Override
	public PlayList mediaPlayListFound(PlayList playList) {

		Map<String, PlayList.PlayListAttribute> attributes = playList.getAttributes();

		DRMUtilities.d(TAG, "Media playlist of type %s found", attributes.get("TYPE").mValue);

		try {
			_currentWriterContext._scrambledPlaylist.append("#EXT-X-MEDIA");
			_currentWriterContext._scrambledPlaylist.append(':');

			Iterator<Map.Entry<String,PlayList.PlayListAttribute>> it = attributes.entrySet().iterator();

			while ( it.hasNext() ) {
				final Map.Entry<String, PlayList.PlayListAttribute> entry = it.next();
				final String key = entry.getValue().mKey;
				// The URI is replaced by a quoted target generated from the playlist URL with the
				// "m3u8" extension.
				if ("URI".equals(key)) {
					String m3u8 = generateTargetForURL(playList.getURL().toString(),"m3u8");

					_currentWriterContext._scrambledPlaylist.append("URI");
					_currentWriterContext._scrambledPlaylist.append('=');
					_currentWriterContext._scrambledPlaylist.append("\"" + m3u8 + "\"");
				} else {
					_currentWriterContext._scrambledPlaylist.append(key);
					_currentWriterContext._scrambledPlaylist.append('=');
					String rawEntry = entry.getValue().mRawEntry;
					// DEFAULT and AUTOSELECT are written from their parsed values; every other
					// attribute is written from its raw text.
					if("DEFAULT".equals(key) ||
							"AUTOSELECT".equals(key)){
						_currentWriterContext._scrambledPlaylist.append(entry.getValue().mValue);
					}else{
						_currentWriterContext._scrambledPlaylist.append(rawEntry);
					}
				}

				if ( it.hasNext() ) {
					_currentWriterContext._scrambledPlaylist.append(',');
				}			
			}

			_currentWriterContext._scrambledPlaylist.append('\n');

		} catch (Exception e) {
			DRMUtilities.e(TAG, "Error while variant playlist found: " + e.getMessage(), e);
		}	

		return playList;
	}

	/**
	 * The parser's raw end-of-list line is copied verbatim after the superclass has seen it.
	 */
	@Override
	public void endOfListFound(boolean variant, String rawEntry) {
		super.endOfListFound(variant, rawEntry);
		try {
			_currentWriterContext._scrambledPlaylist.append(rawEntry);
			_currentWriterContext._scrambledPlaylist.append('\n');
		} catch (IOException e) {
			DRMUtilities.e(TAG, "Error while end of list found: " + e.getMessage(), e);
		}
	}

	/**
	 * The raw playlist-type line is copied verbatim in the same way.
	 */
	@Override
	public void playlistTypeFound(PlaylistType playlistType, String rawEntry) {
		super.playlistTypeFound(playlistType, rawEntry);
		try {
			_currentWriterContext._scrambledPlaylist.append(rawEntry);
			_currentWriterContext._scrambledPlaylist.append('\n');
		} catch (IOException e) {
			DRMUtilities.e(TAG, "Error while playlist type found: " + e.getMessage(), e);
		}
	}

	/**
	 * Rebuilds the key tag from its parts: METHOD always, URI quoted and unmapped only when
	 * present, and IV as given only when present. For AES-128 with a URI and no IV, the line reads
	 * #EXT-X-KEY:METHOD=AES-128,URI="...".
	 */
	@Override
	public void encryptionKeyFound(EncryptionKey encryptionKey) {
		super.encryptionKeyFound(encryptionKey);
		try {
			_currentWriterContext._scrambledPlaylist.append("#EXT-X-KEY");
			_currentWriterContext._scrambledPlaylist.append(':');
			_currentWriterContext._scrambledPlaylist.append("METHOD"); /* METHOD=<method> */
			_currentWriterContext._scrambledPlaylist.append('=');
			_currentWriterContext._scrambledPlaylist.append(encryptionKey.getMethod());
			if ( encryptionKey.getURI() != null ) {
				_currentWriterContext._scrambledPlaylist.append(',');
				_currentWriterContext._scrambledPlaylist.append("URI"); /* URI=<quoted uri> */
				_currentWriterContext._scrambledPlaylist.append('=');
				_currentWriterContext._scrambledPlaylist.append("\"" + encryptionKey.getURI() + "\"");
			}
			if ( encryptionKey.getInitVector() != null ) {
				_currentWriterContext._scrambledPlaylist.append(',');
				_currentWriterContext._scrambledPlaylist.append("IV"); /* IV=<IV> */
				_currentWriterContext._scrambledPlaylist.append('=');
				_currentWriterContext._scrambledPlaylist.append(encryptionKey.getInitVector());
			}
			_currentWriterContext._scrambledPlaylist.append('\n');
		} catch (IOException e) {
			DRMUtilities.e(TAG, "Error while encryption key found: " + e.getMessage(), e);
		}
	}

	/**
	 * Flushes before closing so the buffered text reaches the byte buffer, then restores the
	 * enclosing output if there is one. After the outermost parse, the finished output stays
	 * current for getMappedPlaylist. A flush failure becomes a DRMAgentException with IO_ERROR.
	 */
	@Override
	public void finishParse(PlayList playlistFile) {
		super.finishParse(playlistFile);
		try {
			_currentWriterContext._scrambledPlaylist.flush();
			_currentWriterContext._scrambledPlaylist.close();

			DRMUtilities.d(TAG, "Size of stream at end of parse: %d", _currentWriterContext._out.size());
			DRMUtilities.d(TAG, "Stack size: %d", _writerContexts.size());

			if ( !_writerContexts.isEmpty() ){ 
				_currentWriterContext = _writerContexts.pop();
			}

		} catch (IOException e) {
			throw new DRMAgentException("Unable to flush output stream: " + e.getMessage(), DRMError.IO_ERROR, e);
		}
	}

	/**
	 * Returns a copy of the current buffer. Called between a nested finishParse and the enclosing
	 * one, it gives the enclosing output so far.
	 */
	public byte[] getMappedPlaylist() {
		return _currentWriterContext._out.toByteArray();
	}

	private String generateTargetForURL(String url, String ext) {
		return URLMapper.generateTarget(url, ext);
	}


	/**
	 * Forwards to URLMapper.mapURL with this session's UUID, passing null and -1 for two
	 * parameters this class never varies; every caller here passes null cacheData.
	 */
	private URLMapper.MappedEntry mapURL(String target, String url, byte[] cacheData, String mimeType, boolean cacheable, URLMapper.MappedEntryType entryType, int mediaSeqNum, float timeOffset, long byteRangeStart, long byteRangeLen) {
		return URLMapper.mapURL(target, _uuid, url, entryType, null, cacheable, cacheData, mimeType, mediaSeqNum, timeOffset, -1, byteRangeStart, byteRangeLen);
	}
}
