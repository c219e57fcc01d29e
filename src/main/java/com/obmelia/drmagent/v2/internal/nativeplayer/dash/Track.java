/*
 * Represents one DASH representation: its metadata and an ordered list of timed segments, each a
 * Chunk that can hold downloaded data. A track rebuilt from a refreshed manifest receives the
 * previous track map. addSegment then reuses matching old Segment objects and prepends contiguous
 * cached ones, so cached data and sequence numbers carry over. clearCacheUpTo frees data front to
 * back using a cursor. getVideoQualityLevel derives profile and level from an AVC codec string.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Track {
	
	public final static String TAG = "dash.Track";
	
	public final static String MIME_TYPE_VIDEO = "video/mp4";
	public final static String MIME_TYPE_AUDIO = "audio/mp4";

	/**
	 * Captures the first and third hex byte pairs of an avc1/avc2 codec string. For example,
	 * "avc1.64001F" yields "64" and "1F", which are read below as profile and level.
	 */
	private final static Pattern AVC_CODEC_REGEX = Pattern.compile( "avc[12]\\.(\\p{XDigit}{2})\\p{XDigit}{2}(\\p{XDigit}{2})" );
	
	public static class Segment extends Chunk {
		
		public long _start;
		public long _duration;
		public double _secsStart;
		public double _secsDuration;

		/**
		 * Seconds are the raw value divided by the timescale. For example, start 900000 with
		 * timescale 90000 is 10.0 s.
		 */
		public Segment( RangedURL u, long start, long duration, long timescale ){
			super( u );
			_start = start;
			_duration = duration;
			_secsStart = (double)start / timescale;
			_secsDuration = (double)duration / timescale;
		}
	}

	/**
	 * Must be set before addSegment, because each new Segment converts its times using the value
	 * current at that call.
	 */
	int _timescale;
	List<Segment> _segments = new ArrayList<Track.Segment>();
	String _id;
	/**
	 * Index of the first segment that may still hold data. Every segment before it has already
	 * been cleared.
	 */
	private int _firstPossiblyCachedSegment;
	private List<Segment> _previousSegments;
	/**
	 * Scan position into _previousSegments. It only moves forward across addSegment calls, so
	 * segments must be added in ascending start order.
	 */
	private int _previousIndex;
	
	String _lang;
	String _mimetype;
	String _codec;
	int _width;
	int _height;
	int _bandwidth;
	Chunk _initialisation;
	RangedURL _index;
	boolean _protected;
	
	/**
	 * If the previous map has a track with this id, its segment list and init chunk are kept so
	 * their cached data can be reused.
	 */
	Track( String id, Map<String,Track> prev ){
		_id = id;
		if( prev != null ){
			Track t = prev.get( _id );
			if( t != null ){
				_previousSegments = t._segments;
				_initialisation = t._initialisation;
			}
		}
	}
	
	/**
	 * A negative value frees every segment and the init chunk and resets the cursor to 0.
	 * Otherwise, segments are freed from the cursor onward while they end at or before secs. For
	 * example, with segments at 0-2, 2-4 and 4-6 s and secs 4, the first two are freed and the
	 * cursor becomes 2.
	 */
	public void clearCacheUpTo( double secs ){
		if( secs < 0 ){
			_firstPossiblyCachedSegment = 0;
		}
		DRMUtilities.v( TAG, "[clearCacheUpTo]:%s to %f, fpcs=%d(%f) ", _id, secs, _firstPossiblyCachedSegment,
			_firstPossiblyCachedSegment < _segments.size() ? (double)_segments.get( _firstPossiblyCachedSegment )._start / _timescale : -1 );
		while( _firstPossiblyCachedSegment < _segments.size() ){
			Segment t = _segments.get( _firstPossiblyCachedSegment );
			if( secs >= 0 && (double)(t._start + t._duration) / _timescale > secs ){
				break;
			}
			t.storeData( null );
			_firstPossiblyCachedSegment++;
		}
		if( secs < 0 ){
			if( _initialisation != null ){
				_initialisation.storeData( null );
			}
			_firstPossiblyCachedSegment = 0;
		}
	}
	
	public void addSegment( long start, long duration, RangedURL u ){
		Segment s = null;
		if( _previousSegments != null ){
			// Scans forward to the first old segment starting at or after start. An old segment
			// with identical start and duration is reused, keeping its cached data and sequence
			// number.
			for( ; _previousIndex < _previousSegments.size(); _previousIndex++ ){
				Segment candidate = _previousSegments.get( _previousIndex );
				if( candidate._start == start && candidate._duration == duration ){
					s = candidate;
				}
				if( candidate._start >= start ){
					break;
				}
			}
		}
		// A new Segment takes its sequence number as one past the last current segment, or one
		// past the last old segment when it is the first one added.
		if( s == null ){
			s = new Segment( u, start, duration, _timescale );
			if( !_segments.isEmpty() ){
				s._sequence = _segments.get( _segments.size() - 1 )._sequence + 1;
			}
			else if( _previousSegments != null ){
				s._sequence = _previousSegments.get( _previousSegments.size() - 1 )._sequence + 1;
			}
		}
		if( _previousSegments != null ){
			// if this is the first segment added
			if( _segments.isEmpty() ){
				// prepend old segments to current, in reverse order until first non-contiguous or non-cached
				long firstStart = s._start;
				// Walks back from the scan position and inserts each old segment at index 0, which
				// keeps time order. The walk stops at the first segment that does not end exactly
				// where the current first one starts, or that holds no cached data.
				for( int i=_previousIndex-1; i>=0; i-- ){
					Segment candidate = _previousSegments.get( i );
					if( candidate._start + candidate._duration != firstStart || !candidate.isCached() ){
						break;
					}
					DRMUtilities.v( TAG, "[addSegment]:%s prepending cached segment(%d, start=%d) from old track", _id, candidate._sequence, candidate._start );
					_segments.add( 0, candidate );
					firstStart = candidate._start;
				}
			}
			// Once a new segment starts at or after the last old segment's start, the old list is
			// no longer needed for matching.
			if( _previousSegments.get( _previousSegments.size() - 1 )._start <= start ){
				// new track covers all of old, discard
				_previousSegments = null;
			}
		}
		_segments.add( s );
	}

	/**
	 * Returns null for non-video tracks, a missing codec, or a non-AVC codec string. Unrecognised
	 * profile or level bytes still produce a level, with UNKNOWN in that field.
	 */
	DRMContent.VideoQualityLevel getVideoQualityLevel(){
		DRMContent.VideoQualityLevel out = null;
		if( MIME_TYPE_VIDEO.equals( _mimetype ) && _codec != null ){
			DRMContent.VideoProfile profile = DRMContent.VideoProfile.UNKNOWN;
			DRMContent.VideoProfileLevel level = DRMContent.VideoProfileLevel.UNKNOWN;
			Matcher m = AVC_CODEC_REGEX.matcher( _codec );
			if( m.matches() ){
				switch( Integer.parseInt( m.group( 1 ), 16 )){
					case 0x42: profile = DRMContent.VideoProfile.H264_BASE_PROFILE; break;
					case 0x4d: profile = DRMContent.VideoProfile.H264_MAIN_PROFILE; break;
					case 0x58: profile = DRMContent.VideoProfile.H264_EXTENDED_PROFILE; break;
					case 0x64: profile = DRMContent.VideoProfile.H264_HIGH_PROFILE; break;
					default: break;
				}
				switch( Integer.parseInt( m.group( 2 ), 16 )){
					case 0x0A: level = DRMContent.VideoProfileLevel.ONE; break;
					case 0x0B: level = DRMContent.VideoProfileLevel.ONE_DOT_ONE; break;
					case 0x0C: level = DRMContent.VideoProfileLevel.ONE_DOT_TWO; break;
					case 0x0D: level = DRMContent.VideoProfileLevel.ONE_DOT_THREE; break;
					case 0x14: level = DRMContent.VideoProfileLevel.TWO; break;
					case 0x15: level = DRMContent.VideoProfileLevel.TWO_DOT_ONE; break;
					case 0x16: level = DRMContent.VideoProfileLevel.TWO_DOT_TWO; break;
					case 0x1E: level = DRMContent.VideoProfileLevel.THREE; break;
					case 0x1F: level = DRMContent.VideoProfileLevel.THREE_DOT_ONE; break;
					case 0x20: level = DRMContent.VideoProfileLevel.THREE_DOT_TWO; break;
					case 0x28: level = DRMContent.VideoProfileLevel.FOUR; break;
					case 0x29: level = DRMContent.VideoProfileLevel.FOUR_DOT_ONE; break;
					case 0x2A: level = DRMContent.VideoProfileLevel.FOUR_DOT_TWO; break;
					case 0x32: level = DRMContent.VideoProfileLevel.FIVE; break;
					case 0x33: level = DRMContent.VideoProfileLevel.FIVE_DOT_ONE; break;
					default: break;
				}
				out = new DRMContent.VideoQualityLevel( profile, level, _bandwidth, _width, _height, Collections.emptyMap());
				
			}
		}
		return( out );
	}	

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
