/*
 * Converts the agent's own parsed Smooth Streaming manifest into the ExoPlayer
 * SmoothStreamingManifest model. The public entry point builds the optional protection element,
 * then delegates to createStreamElementArray, which emits one video element (unless audio-only),
 * one element per audio index with a supported FourCC, and one per subtitle index. Each element's
 * tracks come from pruneToBitrateList, which picks the bitrates to keep, and then
 * createTrackElements, which turns only those quality levels into tracks. Nullable boxed numbers
 * are turned into zero by asNullSafePrimitive before they reach the ExoPlayer constructors.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming;

import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.utils.URLHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Smooth Streaming utility class to convert from format used internally to format used by ExoPlayer
 */
public class SmoothStreamingUtils
{

	/**
	 * Convert internal manifest representation to format used by ExoPlayer.
	 *
	 * @return ExoPlayer styled manifest for playback with ExoPlayer.
	 */
	public static SmoothStreamingManifest convertToSmoothStreamingManifest( boolean isSmoothStreaming, com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest insideSmoothStreamingManifest, List<DRMContent.VideoQualityLevel> videoQualityLevels )
	{
		// Stays null for unprotected content, so the resulting manifest then has no protection
		// element.
		SmoothStreamingManifest.ProtectionElement protectionElement = null;
		if ( insideSmoothStreamingManifest.isProtected() )
		{
			com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.ProtectionHeaderElement protectionHeaderElement = insideSmoothStreamingManifest.getProtectionElement().getProtectionHeaderElement();
			// The system ID may be wrapped in braces, e.g. "{xxxxxxxx-...}"; they are stripped
			// because UUID.fromString accepts only the bare form and throws
			// IllegalArgumentException on anything else.
			String systemID = protectionHeaderElement.getSystemID();
			if ( systemID.startsWith("{") && systemID.endsWith("}"))
				systemID = systemID.substring(1, systemID.length()-1);
			protectionElement = new SmoothStreamingManifest.ProtectionElement(UUID.fromString(systemID), insideSmoothStreamingManifest.getProtectionHeader());
		}
		final SmoothStreamingManifest smoothStreamingManifest = new SmoothStreamingManifest(1,
				1,
				insideSmoothStreamingManifest.getTimescale(),
				insideSmoothStreamingManifest.getTotalDuration(),
				asNullSafePrimitive(insideSmoothStreamingManifest.getDVRWindowLength()),
				asNullSafePrimitive(insideSmoothStreamingManifest.getLookAheadCount()),
				insideSmoothStreamingManifest.isLiveStream(),
				protectionElement,
				createStreamElementArray(isSmoothStreaming, insideSmoothStreamingManifest, videoQualityLevels));
		return smoothStreamingManifest;
	}

	private static SmoothStreamingManifest.StreamElement[] createStreamElementArray( boolean isSmoothStreaming, com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest insideSmoothStreamingManifest, List<DRMContent.VideoQualityLevel> videoQualityLevels )
	{
		List<SmoothStreamingManifest.StreamElement> streamElements = new ArrayList<>();
		// Default base URI for all stream elements is the origin URL as-is; it is only rewritten
		// below for non-Smooth-Streaming sources.
		String uriString = insideSmoothStreamingManifest.getOriginUrl().toString();
		if ( !isSmoothStreaming )
		{
			try
			{
				// Builds a URI string through URLHelper, then appends "/" so relative fragment
				// URLs resolve beneath it; any failure here is reported as a DRMAgentException
				// with INVALID_STATE.
				final URI uri = insideSmoothStreamingManifest.getOriginUrl().toURI();
				uriString = URLHelper.convertToString( uri, true );
				uriString = uriString + "/";
			}
			catch ( Exception e )
			{
				throw new DRMAgentException( "Could not convert URL to URI", DRMError.INVALID_STATE );
			}
		}

		// Audio-only manifests get no video element, so the output array then holds only audio and
		// subtitle elements.
		if ( !insideSmoothStreamingManifest.isAudioOnly() )
		{
			final com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.StreamIndex videoStreamIndex = insideSmoothStreamingManifest.getVideoStreamIndex();
			// The final constructor argument is the last chunk's duration, so the video index must
			// have at least one chunk or get(size-1) throws IndexOutOfBoundsException.
			final List<com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.Chunk> chunks = videoStreamIndex.getChunks();
			final SmoothStreamingManifest.StreamElement videoStreamElement = new SmoothStreamingManifest.StreamElement(
					uriString,
					videoStreamIndex.getUrl(),
					1,
					null,
					videoStreamIndex.getTimeScale().intValue(),
					videoStreamIndex.getName(),
					videoStreamIndex.getQualityLevelCount(),
					asNullSafePrimitive(videoStreamIndex.getMaxWidth()),
					asNullSafePrimitive(videoStreamIndex.getMaxHeight()),
					asNullSafePrimitive(videoStreamIndex.getDisplayWidth()),
					asNullSafePrimitive(videoStreamIndex.getDisplayHeight()),
					videoStreamIndex.getLanguage(),
					createTrackElements(videoStreamIndex, pruneToBitrateList(videoStreamIndex, videoQualityLevels)),
					createChunkStartTimeArray(videoStreamIndex),
					chunks.get(chunks.size()-1).getDuration()
			);
			streamElements.add(videoStreamElement);
		}

		// Each audio index is kept only if its FourCC is supported; unsupported ones are skipped
		// without error.
		for ( com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.StreamIndex audioStreamIndex : insideSmoothStreamingManifest.getAudioStreamIndexes() )
		{
			if( DRMUtilities.isFourCCSupported(audioStreamIndex.getFourCC()) )
			{
				final List<com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.Chunk> chunks = audioStreamIndex.getChunks();
				final SmoothStreamingManifest.StreamElement audioStreamElement = new SmoothStreamingManifest.StreamElement(
						uriString,
						audioStreamIndex.getUrl(),
						0,
						null,
						audioStreamIndex.getTimeScale().intValue(),
						audioStreamIndex.getName(),
						audioStreamIndex.getQualityLevelCount(),
						0,
						0,
						0,
						0,
						audioStreamIndex.getLanguage(),
						createTrackElements( audioStreamIndex, pruneToBitrateList( audioStreamIndex, Collections.<DRMContent.VideoQualityLevel>emptyList() ) ),
						createChunkStartTimeArray(audioStreamIndex),
						chunks.get( chunks.size() - 1).getDuration()
				);
				streamElements.add( audioStreamElement );
			}
		}

		// Subtitle elements pass 0 as the last chunk duration, so unlike video and audio they do
		// not require any chunks.
		for ( com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.StreamIndex subtitleStreamIndex : insideSmoothStreamingManifest.getSubtitleStreamIndexes())
		{
			final SmoothStreamingManifest.StreamElement subtitleStreamElement = new SmoothStreamingManifest.StreamElement(
					uriString,
					subtitleStreamIndex.getUrl(),
					2,
					null,
					subtitleStreamIndex.getTimeScale().intValue(),
					subtitleStreamIndex.getName(),
					subtitleStreamIndex.getQualityLevelCount(),
					0,
					0,
					0,
					0,
					subtitleStreamIndex.getLanguage(),
					createTrackElements( subtitleStreamIndex, pruneToBitrateList( subtitleStreamIndex, Collections.<DRMContent.VideoQualityLevel>emptyList() ) ),
					createChunkStartTimeArray(subtitleStreamIndex),
					0
			);
			streamElements.add( subtitleStreamElement );
		}
		return streamElements.toArray( new SmoothStreamingManifest.StreamElement[streamElements.size()] );
	}

	/**
	 * With a non-empty request list, keeps requested bitrates that the stream actually has, in
	 * request order; e.g. requested [500000, 800000] against stream levels [300000, 500000] gives
	 * [500000]. If nothing matches, the list is empty and the element ends up with zero tracks. An
	 * empty request keeps every stream bitrate.
	 */
	private static List<Integer> pruneToBitrateList(com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.StreamIndex videoStreamIndex, List<DRMContent.VideoQualityLevel> videoQualityLevels)
	{
		final List<Integer> bitrates = new ArrayList<>();
		if ( !videoQualityLevels.isEmpty() )
		{
			for ( DRMContent.VideoQualityLevel videoQualityLevel : videoQualityLevels  )
			{
				for ( com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.QualityLevel qualityLevel : videoStreamIndex.getQualityLevels() )
				{
					// A bitrate listed twice in the request is added twice; createTrackElements
					// only uses contains, so duplicates do not create extra tracks.
					if ( videoQualityLevel.mBitRate == qualityLevel.getBitrate().intValue() )
						bitrates.add( videoQualityLevel.mBitRate );
				}
			}
		}
		else
		{
			for ( com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.QualityLevel qualityLevel : videoStreamIndex.getQualityLevels() )
			{
				bitrates.add( qualityLevel.getBitrate() );
			}
		}
		return bitrates;
	}

	/**
	 * Maps a missing value to 0 so optional manifest attributes can be passed to constructors
	 * taking primitives.
	 */
	private static long asNullSafePrimitive(Long value)
	{
		return value == null ? 0 : value;
	}

	private static int asNullSafePrimitive(Integer value)
	{
		return value == null ? 0 : value;
	}

	/**
	 * Walks the stream's quality levels in manifest order and turns only those whose bitrate is in
	 * the kept list into tracks, so track order follows the manifest rather than the request list.
	 */
	private static SmoothStreamingManifest.TrackElement[] createTrackElements(com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.StreamIndex streamIndex, List<Integer> bitrates)
	{
		final List<SmoothStreamingManifest.TrackElement> trackElements = new ArrayList<>();
		for ( com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.QualityLevel qualityLevel : streamIndex.getQualityLevels() )
		{
			if ( !bitrates.contains(qualityLevel.getBitrate() ) )
				continue;

			// Codec-specific data is wrapped as a single-entry array, or left null when the
			// quality level has none.
			byte[][] csd = null;
			if ( qualityLevel.getCodecPrivateData() != null )
				csd = new byte[][]{qualityLevel.getCodecPrivateData()};

			final String fourCC = qualityLevel.getFourCC();
			final SmoothStreamingManifest.TrackElement trackElement = new SmoothStreamingManifest.TrackElement(asNullSafePrimitive(qualityLevel.getIndex()),
					asNullSafePrimitive(qualityLevel.getBitrate()),
					fourCCToMimeType(fourCC),
					csd,
					asNullSafePrimitive(qualityLevel.getMaxWidth()),
					asNullSafePrimitive(qualityLevel.getMaxHeight()),
					asNullSafePrimitive(qualityLevel.getSamplingRate()),
					asNullSafePrimitive(qualityLevel.getChannels()));
			trackElements.add( trackElement );
		}
		return trackElements.toArray( new SmoothStreamingManifest.TrackElement[trackElements.size()] );
	}

	private static List<Long> createChunkStartTimeArray(final com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.StreamIndex streamIndex)
	{
		// Presizes the list from the declared chunk count; the start times themselves come from
		// the actual chunk list, one per chunk, in list order.
		List<Long> chunkStartTimes = new ArrayList<>(streamIndex.getChunkCount().intValue());
		for ( com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.Chunk chunk : streamIndex.getChunks() )
		{
			chunkStartTimes.add( chunk.getStartTime() );
		}
		return chunkStartTimes;
	}

	/**
	 * Matching ignores case, e.g. "avc1" gives "video/avc"; TTML and DFXP both map to the TTML
	 * MIME type.
	 */
	private static String fourCCToMimeType(String fourCC)
	{
		if ( fourCC.equalsIgnoreCase ( "H264" ) ||
				fourCC.equalsIgnoreCase( "X264" ) ||
				fourCC.equalsIgnoreCase( "AVC1" ) ||
				fourCC.equalsIgnoreCase( "DAVC" ) )
		{
			return "video/avc";
		}
		else if ( fourCC.equalsIgnoreCase( "AAC" ) ||
				fourCC.equalsIgnoreCase( "AACL" ) ||
				fourCC.equalsIgnoreCase( "AACH" ) ||
				fourCC.equalsIgnoreCase( "AACP" ) )
		{
			return "audio/mp4a-latm";
		}
		else if ( fourCC.equalsIgnoreCase( "TTML" ) )
			return "application/ttml+xml";
		else if ( fourCC.equalsIgnoreCase( "DFXP" ) )
			return "application/ttml+xml";
		// Unknown FourCCs yield null, which is passed on unchanged as the track's MIME type.
		return null;
	}
}
