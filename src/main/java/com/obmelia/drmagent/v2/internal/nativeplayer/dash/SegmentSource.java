/*
 * Turns the tracks of a parsed DASH manifest into HLS-style playlists. For each requested playlist
 * item, it fetches the matching video segment and the audio segments that overlap it, then hands
 * them to a native muxer that fills a TSSegmentInfo. setManifest must run before the playlist and
 * segment methods, because they all read the track map and the selected audio track.
 * createVariantPlaylist writes entry paths of the form "/<index>/<trackId>", which
 * getSegmentForPath parses back. A single Fetch record holds the current download and its chunk
 * layout. After each mux, the cached data of both tracks is released up to the segment just
 * served.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.media.playlist.ParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SegmentSource {

	public final static String TAG = "dash.SegmentSource";

	/**
	 * Matches segment paths of the form "/<index>/<track id>". For example, "/3/v1" gives index 3
	 * and track "v1", which is the shape createVariantPlaylist writes.
	 */
	private final static Pattern VARIANT_PLAYLIST_ITEM = Pattern.compile( "/(\\d+)/(.+)" );
    /**
     * Scales each segment duration before it is compared for the target duration. At 1.0 the
     * target is simply the longest segment, or the update duration if that is larger.
     */
    private final static double TARGET_DURATION_MULTIPLIER = 1.0;

	// two times are considered equal if the difference in secs is lower than epsilon
	private final static double TIME_SECS_EPSILON = 0.001;
	
	private long _handle;
	private boolean _dynamic;
	/**
	 * End time in seconds of the last video segment listed by createVariantPlaylist. It persists
	 * across calls so that a gap between listings is reported as a discontinuity; 0.0 means
	 * nothing has been listed yet.
	 */
	private double _lastEndTime;
	/**
	 * When set, the next getSegmentForPath clears all cached data of both fetched tracks,
	 * including init chunks, and then resets this flag.
	 */
	public boolean _seek;
	/**
	 * Update duration from the manifest, or null. It is used as the floor for the target duration.
	 */
	private Double _minimalDuration;
	private URL _url;
	private Map<String,Track> _tracks;
	private Track _audioTrack;
	
	private Fetch _fetch = new Fetch();
	
	public SegmentSource( long h, URL u ){
		_handle = h;
		_url = u;
	}
	
	/**
	 * The previously chosen audio track is looked up again by id, so the selection survives a
	 * manifest refresh and points at the new Track object. If that id is gone, or no track was
	 * chosen, the first audio/mp4 track in map iteration order is taken. The selection stays null
	 * if there is none.
	 */
	public void setManifest( Manifest m ){
		_tracks = m._tracks;
		_dynamic = m._dynamic;
		_minimalDuration = m._updateDuration;
		if( _audioTrack != null ){
			_audioTrack = _tracks.get( _audioTrack._id );
		}
		if( _audioTrack == null ){
			// set audio track to first one we can find (better than nothing)
			for( Map.Entry<String,Track> entry : _tracks.entrySet() ){
				Track track = entry.getValue();
				if( Track.MIME_TYPE_AUDIO.equals( track._mimetype )){
					_audioTrack = track;
					break;
				}
			}
		}
	}
	
	/**
	 * An unknown id is ignored and the current audio track is kept.
	 */
	public void setAudioTrack( String id ){
		Track t = _tracks.get( id );
		if( t != null ){
			_audioTrack = t;
		}
	}

	/**
	 * With an empty list, every track in the map is listed, audio included. Otherwise, for each
	 * level in list order, the first video track whose bandwidth equals the level's bit rate is
	 * listed, and levels with no match are dropped. The advertised bandwidth is video plus
	 * selected audio bandwidth times the mux ratio. For example, at 110%, 1000000 + 128000 gives
	 * 1240800.
	 */
	public String createRootPlaylist( List<com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel> distinct_videoQualityLevels ){
		StringBuilder sb = new StringBuilder( "#EXTM3U\n");
		if(distinct_videoQualityLevels.size() == 0){
			for( Map.Entry<String,Track> entry : _tracks.entrySet() ){
				Track track = entry.getValue();
				int bitrate = (int)((track._bandwidth + _audioTrack._bandwidth ) * PlayList.MUX_RATIO ); // 110%
				sb.append( String.format( "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=%d\n", bitrate ));
				sb.append( String.format( "/%s\n", entry.getKey() ));
			}
		}
		else{

			for (int i=0; i< distinct_videoQualityLevels.size(); i++){
				for( Map.Entry<String,Track> entry : _tracks.entrySet() ){
					Track track = entry.getValue();
					if(track._mimetype.compareTo("video/mp4") ==0){
						// get Track which matches the distinct_videoQualityLevels bit rate
						if ((distinct_videoQualityLevels.get(i).mBitRate == track._bandwidth)){
							int bitrate = (int)((track._bandwidth + _audioTrack._bandwidth ) * PlayList.MUX_RATIO ); // 110%
							sb.append( String.format( "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=%d\n", bitrate ));
							sb.append( String.format( "/%s\n", entry.getKey() ));

							break; // get out of the inner loop
						}
					}
				}
			}
		}

		return sb.toString();
	}
	
	/**
	 * The track id is the path without its leading "/", so "/v1" gives "v1". An unknown id only
	 * logs an error and makes no parser callbacks.
	 */
	public void createVariantPlaylist( String path, ParserCallback parserCallback ){
		DRMUtilities.v( TAG, "[createVariantPlaylist] path='%s'", path );
		Track t = _tracks.get( path.substring( 1, path.length() ));
		if( t != null ){
			parserCallback.startParse( _url, 20000 );	
			double duration = _minimalDuration == null ? 0 : _minimalDuration;
			for( Track.Segment s : t._segments ){
				double d = s._secsDuration * TARGET_DURATION_MULTIPLIER;
				if( d > duration ){ duration = d; }
			}
			
			// The target duration is the longer of the update duration and the longest scaled
			// segment, rounded up. For example, segments of 4.0 and 4.2 s with no update duration
			// give 5.
			parserCallback.targetDurationFound( (int)Math.ceil( duration ));
			DRMUtilities.v( TAG, "   #EXT-X-TARGETDURATION:%d", Math.round( duration ));
			// This requires a selected audio track with at least one segment. Its first start and
			// last end bound which video segments are listed.
			Track.Segment last = _audioTrack._segments.get( _audioTrack._segments.size() - 1 );
			double audioEnd = last._secsStart + last._secsDuration;
			double audioStart = _audioTrack._segments.get( 0 )._secsStart;
			// One MediaSegment object is reused for every entry, and each iteration overwrites its
			// fields before passing it to mediaSegmentFound.
			MediaSegment ms = new MediaSegment( _url );
			boolean first = true;
			for( int i=0; i<t._segments.size(); i++ ){
				Track.Segment seg = t._segments.get( i );
				double videoEnd = seg._secsStart + seg._secsDuration;
				// For live streams, the first video segment ending more than epsilon after the
				// audio ends stops the listing. That segment and all later ones are left out,
				// because no audio exists yet to mux with them.
				if( _dynamic && videoEnd - audioEnd > TIME_SECS_EPSILON ){
					DRMUtilities.v( TAG, "[createVariantPlaylist]: leaving out trailing ts; no audio" );
					break;
				}
				// Video that ends before the first audio starts is skipped, for both live and
				// static streams.
				if( audioStart > videoEnd ){
					DRMUtilities.v( TAG, "[createVariantPlaylist] skipping initial video without any audio "+
						"(video=%d-%d(%f-%f), audio=%d(%f)", seg._start, seg._duration, seg._secsStart, seg._secsDuration, 
						_audioTrack._segments.get( 0 )._start, audioStart );
					continue;
				}
				// The media sequence number is reported only for live streams, taken from the
				// first segment actually listed, not from a skipped one.
				if( first && _dynamic ){
					parserCallback.mediaSequenceNumberFound( seg._sequence );
					DRMUtilities.v( TAG, "   #EXT-X-MEDIA-SEQUENCE:"+seg._sequence );
				}
				first = false;
				// The gap is measured from the previous listed segment's end, which may come from
				// an earlier call. For example, a 2.0 s gap triggers a discontinuity, while 0.0005
				// s does not.
				if( _lastEndTime != 0.0 && seg._secsStart - _lastEndTime > TIME_SECS_EPSILON ){
					parserCallback.discontinuityFound();
					DRMUtilities.v( TAG, "   discontinuity detected (%f secs gap)", seg._secsStart - _lastEndTime );
				}
				_lastEndTime = videoEnd;
				// EXTINF carries the rounded length, so 3.6 s becomes 4. The path uses the index i
				// within t._segments, not the sequence number, so getSegmentForPath indexes the
				// same list.
				int length = (int)Math.round( seg._secsDuration );
				String file = "/" + Integer.toString( i ) + "/" +t._id;
				ms.setDuration( length );
				ms.setMediaSegmentTag( "#EXTINF:"+length+"," );
				try{ ms.setURL( new URL( _url, file )); }catch( MalformedURLException e ){}
				ms.setMediaSegmentLocation( file );
				ms.setMediaSegmentNumber( i );
				parserCallback.mediaSegmentFound( ms );
				DRMUtilities.v( TAG, "#EXTINF:%d, #%s, %d %d-%d (%f-%f) - %s", length, file, seg._sequence, seg._start,
						seg._duration, seg._secsStart, seg._secsDuration, seg._location );
			}
			// Only static streams get an end-list marker; live playlists stay open.
			if( !_dynamic ){
				parserCallback.endOfListFound( true, "#EXT-X-ENDLIST" );
				DRMUtilities.v( TAG, "#EXT-X-ENDLIST" );
			}
			parserCallback.finishParse( null );
		}
		else{
			DRMUtilities.e( TAG, "[createVariantPlaylist] unknown path id" );
		}
	}
	
	/**
	 * First, cached data is dropped from the previously fetched tracks if they differ from the
	 * ones now needed. Then the chunk list is built as: video init (if any), the video segment,
	 * audio init (if any), and each audio segment that ends after the video start and starts
	 * before the video end. For example, video at 10-14 s with 2 s audio chunks takes 10-12 and
	 * 12-14 but not 8-10. Start indexes and counts per group are recorded for muxSegment, and
	 * downloading begins immediately.
	 */
	private void startLoading( Track videoTrack, int segment ){
		if( _fetch._audioTrack != null && _fetch._audioTrack != _audioTrack ){
			_fetch._audioTrack.clearCacheUpTo( -1 );
		}
		if( _fetch._videoTrack != null && _fetch._videoTrack != videoTrack ){
			_fetch._videoTrack.clearCacheUpTo( -1 );
		}
		_fetch._audioTrack = _audioTrack;
		_fetch._videoTrack = videoTrack;
		Track.Segment t = _fetch._videoTrack._segments.get( segment );
		_fetch._videoStamp = t._start;
		// The video start in seconds, which getSegmentForPath compares to decide whether a pending
		// load matches the request.
		_fetch._stamp = t._secsStart;
		_fetch._chunks = new ArrayList<Chunk>();
		if( _fetch._videoTrack._initialisation != null ){
			_fetch._chunks.add( _fetch._videoTrack._initialisation );
		}
		_fetch._chunks.add( t );
		_fetch._videoStart = 0;
		_fetch._videoLength = _fetch._chunks.size();
		DRMUtilities.v( TAG, "[getLoader] video seg=%d(%d-%d,%f-%f)", 
			segment, t._start, t._duration, t._secsStart, t._secsDuration );
		_fetch._audioStart = _fetch._chunks.size();
		_fetch._audioLength = 0;
		_fetch._audioStamp = 0;
		for( Track.Segment as : _fetch._audioTrack._segments ){
			if( as._secsStart + as._secsDuration <= t._secsStart ){
				continue;
			}
			else if( as._secsStart >= t._secsStart + t._secsDuration ){
				break;
			}
			// _fetch._audioStamp contains the start of the first audio chunk found
			if( _fetch._audioLength == 0 ){
				_fetch._audioStamp = as._start;
				if( _fetch._audioTrack._initialisation != null ){
					_fetch._chunks.add( _fetch._audioTrack._initialisation );
					_fetch._audioLength++;
				}
			}
			_fetch._chunks.add( as );
			_fetch._audioLength++;
		}
		if( _fetch._audioLength == 0 ){
			// a case for video without sound, or the beginning of clip where video starts first
			DRMUtilities.e( TAG, "no audio chunks found for video fragment, expect mux problems" );
			int cnt = 0;
			for( Track.Segment as : _fetch._audioTrack._segments ){
				DRMUtilities.v( TAG, "    audio chunk: %d %d-%d (%f-%f)", cnt++, as._start, as._duration, as._secsStart, as._secsDuration );
			}
		}
		if( DRMUtilities.mHTTPConnectionHelper != null ){
		}
		_fetch._loader = new ChunkLoader();
		_fetch._loader.start( _fetch._chunks );
	}
	
	/**
	 * Cancels any outstanding download when this object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		DRMUtilities.v( TAG, "[finalize] _loader=%s", _fetch._loader );
		if( _fetch._loader != null ){
			_fetch._loader.cancel();
		}
		super.finalize();
	}

	/**
	 * Returns null for a malformed path or an unknown track id. A pending load is reused only if
	 * the audio track, video track and start time all match; otherwise it is cancelled and a new
	 * one is started. _fetch._loader is cleared before waiting, so the next call always begins a
	 * fresh load.
	 */
	public TSSegmentInfo getSegmentForPath(String path)
	{
		DRMUtilities.v( TAG, "[getSegmentForPath] path=%s", path );
		long muxStartTime = System.currentTimeMillis();
		TSSegmentInfo ts = null;
		Matcher m = VARIANT_PLAYLIST_ITEM.matcher( path );
		if( !m.matches() ){
			DRMUtilities.e( TAG, "[getSegmentForPath] bad path format" );
		}
		else{
			int segment_nr = Integer.parseInt( m.group( 1 ));
			Track videoTrack = _tracks.get( m.group( 2 ));
			if( videoTrack == null ){
				DRMUtilities.e( TAG, "[getSegmentForPath] unknown video track id" );
			}
			else{
				Track.Segment videoSeg = videoTrack._segments.get( segment_nr );
				if( _fetch._loader != null && ( _fetch._audioTrack != _audioTrack
					|| _fetch._videoTrack != videoTrack || videoSeg._secsStart != _fetch._stamp )){
					DRMUtilities.v( TAG, "[getSegmentForPath] throwing away unwanted prefetch" );
					_fetch._loader.cancel();
					_fetch._loader = null;
				}
				if( _fetch._loader == null ){
					startLoading( videoTrack, segment_nr );
				}
				ChunkLoader loader = _fetch._loader;
				_fetch._loader = null;
				// Blocks until all chunks are downloaded and returns the elapsed time in ms.
				int t = loader.waitFor();
				DRMUtilities.v( TAG, "[getSegmentForPath] chunks downloaded, time=%dms", t );
				Chunk[] chunks = new Chunk[_fetch._chunks.size()];
				_fetch._chunks.toArray( chunks );
				ts = new TSSegmentInfo();
				// The whole chunk array is passed together with each group's start index, count
				// and raw timescale stamp. A nonzero result is an error: -22 and -7 map to policy
				// and rights exceptions, and any other value is reported through the native bridge
				// before throwing.
				int err = muxSegment( _handle, ts, chunks,
					_fetch._videoStart, _fetch._videoLength, _fetch._videoStamp,
					_fetch._audioStart, _fetch._audioLength, _fetch._audioStamp, segment_nr );
                ts._videoBitRate = videoTrack._bandwidth;
				if( err != 0 ){
					DRMUtilities.d( TAG, "segment mux failed, err=%d", err );
					switch(err)
					{
					case -22:
						throw new com.obmelia.drmagent.v2.DRMAgentException("Policy check failed", DRMError.POLICY_CHECK_FAILURE);
					case -7:
						throw new com.obmelia.drmagent.v2.DRMAgentException("No rights", DRMError.NO_RIGHTS);
					default:
						{
						DRMAgentNativeBridge.nativeErrorCallback( DRMError.SEGMENT_MUX_ERROR, _url );
						throw new DRMAgentException("Segment mux failed");
						}
					}
				}
				// This is the elapsed time for download plus mux, measured from the start of the
				// call. Throughput is bytes×1000/ms; for example, 500000 bytes in 250 ms gives
				// 2000000 bytes/sec. Zero elapsed time yields 0 rather than dividing by zero.
				muxStartTime = System.currentTimeMillis() - muxStartTime;
                if ( muxStartTime == 0 )
                {
                    ts._throughPut = 0;
                }
                else
                {
                    // computed in long so large segments don't overflow
                    ts._throughPut = (int)(((long)ts._segmentSize * 1000) / muxStartTime);
                }
                DRMUtilities.i( TAG, "MP4 mux ratio: " + (double)ts._segmentSize / loader.getReadSize() + " , throughput = " + ts._throughPut + " bytes/sec, bitrate = " + ts._videoBitRate + " bps");
				// Normally, segments ending at or before this segment's start are freed. After a
				// seek, -1 frees every segment and the init chunks as well.
				double secsStamp = videoSeg._secsStart;
				if( _seek ){
					DRMUtilities.v( TAG, "[getSegmentForPath] seek detected, clearing all caches" );
					_seek = false;
					secsStamp = -1;
				}
				_fetch._videoTrack.clearCacheUpTo( secsStamp );
				_fetch._audioTrack.clearCacheUpTo( secsStamp );
			}
		}
		return ts;
	}

	private static native int muxSegment( long agent, TSSegmentInfo ts, Chunk[] chunkList, int videoStart,
		int	videoLength, long videoStamp, int audioStart, int audioLength, long audioStamp, int segment_nr);

	/**
	 * Records the single current download: the tracks it was built for, the chunk list with the
	 * index ranges and stamps passed to muxSegment, and the start time in seconds used to test for
	 * a match.
	 */
	private static class Fetch {
	
		ChunkLoader _loader;
		Track _audioTrack;
		Track _videoTrack;
		List<Chunk> _chunks;
		int _videoStart;
		int _videoLength;
		long _videoStamp;
		int _audioStart;
		int _audioLength;
		long _audioStamp;
		double _stamp;
	}
}
