/*
 * Adapts a Smooth Streaming manifest to the native player's playlist and proxy flow. create builds
 * an optional proxy, constructs the helper and initializes it, which picks a default audio track.
 * startInternal reads configuration, derives the chunks per segment, configures a segmentator, and
 * runs the segmentator's initialize on a background thread while the root playlist is mapped.
 * Variant playlists are generated locally from the manifest, keyed by a bitrate taken from the
 * last URL path segment. Media segment requests are served by the inner handler from the
 * segmentator, which is shared state that stopInternal nulls.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.media.playlist.ParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.media.playlist.PlaylistGeneratingParserCallback;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.AbstractRequestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.RequestHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

public class SmoothNativePlayerHelper extends AbstractNativePlayerHelper
{
	final private static String TAG = "SmoothNativePlayerHelper";
	
	/**
	 * Read from configuration in startInternal and only used when mapPlaylists builds the root
	 * playlist.
	 */
	private float _bandwidthMultiplier;
	/**
	 * Set in startInternal before mapPlaylists runs; it is the divisor for the proxy connection
	 * count and is passed to every variant playlist built.
	 */
	private int _numChunksPerSegment;
	/**
	 * Exists only between startInternal and stopInternal; the track and selector callbacks check
	 * for null, but seekOccurred, signalPlaylistRequest and the request handler use it directly.
	 */
	private SmoothStreamingSegmentator _segmentator;
	private SmoothStreamingManifest _smoothStreamingManifest;
		
	public SmoothNativePlayerHelper(URL url, List<DRMHeaderInfo> drmHeaderInfos, 
							      UUID uuid, ProxyClass proxyClass, 
							      SmoothStreamingManifest smoothStreamingManifest) throws Exception
	{
		super(url, drmHeaderInfos, uuid, proxyClass, false);
		
		// The manifest is passed through DRMUtilities.DEFENSE before being stored.
		DRMUtilities.DEFENSE("smoothStreamingManifest",  smoothStreamingManifest);			
		_smoothStreamingManifest = smoothStreamingManifest;
	}
	
	@Override
	public boolean isLive() 
	{
		boolean liveStream = _smoothStreamingManifest.isLiveStream();			
		DRMUtilities.v(TAG, "Stream is: %s", liveStream ? "live" : "not live");		
		return liveStream;
	}
	
	@Override
	protected void internalInitialize() throws Exception 
	{		
		DRMUtilities.d(TAG, "Initializing with remote URL: " + _url);
		DRMUtilities.d(TAG, "UUID: " + _uuid);
		
		// The manifest becomes null after shutdownInternal, so this turns an initialize after
		// shutdown into a MEDIA_DESCRIPTOR_PARSE_ERROR.
		if (_smoothStreamingManifest == null)
		{
			throw new DRMAgentException("SmoothStreaming manifest still not available, even after parse", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
		}
		
		// A track already chosen is kept; otherwise the first manifest track is used, and that
		// track must have at least one quality level or get(0) throws.
		if (getAudioTrack() == null && _smoothStreamingManifest.getAudioTracks().size() > 0)
		{			
			DRMUtilities.d(TAG, "Found " + _smoothStreamingManifest.getAudioTracks().size() + " audio tracks, select the 1st");			
			setAudioTrack(_smoothStreamingManifest.getAudioTracks().get(0),_smoothStreamingManifest.getAudioTracks().get(0).getAudioQualityLevels().get(0));
		}
	}
		
	@Override
	protected void startInternal() throws Exception 
	{	
		// Without a proxy nothing is configured and no segmentator is created.
		if (_usingProxy && _proxyClass != null)
		{
			DRMUtilities.v(TAG, "Starting");
			
			_bandwidthMultiplier = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.VARIANT_PLAYLIST_BANDWIDTH_MULTIPLIER).floatValue();
			
			boolean audioOnly = _smoothStreamingManifest.isAudioOnly();
			SmoothStreamingManifest.StreamIndex streamIndex;
			// Audio-only streams have no video stream index, so the chunk count comes from the
			// audio stream.
			if (audioOnly)
			{
				streamIndex = _smoothStreamingManifest.getAudioStreamIndex();
			}
			else
			{
				streamIndex = _smoothStreamingManifest.getVideoStreamIndex();
			}
			
			Integer numSecondsPerSegment = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.NUMBER_SECONDS_PER_SEGMENT);
			
			_numChunksPerSegment = SmoothStreamingHelper.calculateNumChunksPerSegment(streamIndex, numSecondsPerSegment);			
			
			List<SmoothStreamingManifest.QualityLevel> videoQualityLevels = _smoothStreamingManifest.getVideoQualityLevels();
			// The division truncates before multiplying, e.g. 302 chunks at 5 per segment with 4
			// video levels gives 60 * 4 = 240; a zero chunks-per-segment value throws
			// ArithmeticException.
			int numProxyConnections = streamIndex.getChunkCount() / _numChunksPerSegment * videoQualityLevels.size();
			
			URLMapper.reset(numProxyConnections);
			
			// _drmContent must already be set, which create does before initialize.
			_segmentator = new SmoothStreamingSegmentator(_drmHeaderInfos, _url, _smoothStreamingManifest, _drmContent);
			
			DRMContent.AudioQualityLevel audioQualityLevel = getAudioQualityLevel();
			DRMContent.AudioTrack audioTrack = getAudioTrack();
			
			_segmentator.setSelectedAudioTrack(audioTrack, audioQualityLevel);
			
			_segmentator.setSelectedSubtitleTrack(getSubtitleTrack());
			
			// Disk caching uses the first selected video level, so the selection must be non-empty
			// in download-and-play mode.
			if (isDownloadAndPlay())				
			{
				List<DRMContent.VideoQualityLevel> selectedVideoQualityLevels = getSelectedVideoQualityLevels();
				_segmentator.setEnableDiskCache(selectedVideoQualityLevels.get(0));
			}
						
			// Bitrates are passed in manifest order, matching videoQualityLevels.
			List<Integer> qualityLevelBitrates = new ArrayList<Integer>();
			
			for(ListIterator<SmoothStreamingManifest.QualityLevel> it = videoQualityLevels.listIterator(); it.hasNext(); )
			{
				qualityLevelBitrates.add(it.next().getBitrate());
			}
						
			_segmentator.setBitrates(qualityLevelBitrates);
			
			Integer downloadThreadRatio = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.DOWNLOAD_THREAD_RATIO);
			_segmentator.setDownloadThreadRatio(downloadThreadRatio);
			
			Integer maxHttpRetries = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.MAX_HTTP_RETRIES);
			_segmentator.setMaxHttpRetries(maxHttpRetries);
			
			Float throughputMultiplier = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.THROUGPUT_MULTIPLIER);
			_segmentator.setThroughputMultiplier(throughputMultiplier);
			
			Integer typicalInitialBandwidth = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.TYPICAL_INITIAL_BANDWIDTH);
			_segmentator.setTypicalInitialBandwidth(typicalInitialBandwidth);
			
			Float bandwidthReducingFactor = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.BANDWIDTH_REDUCING_FACTOR);
			_segmentator.setBandwidthReducingFactor(bandwidthReducingFactor);
			
			Float spikeWeight = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.SPIKE_WEIGHT);
			_segmentator.setSpikeWeight(spikeWeight);
			
			Integer spikesCount = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.SPIKES_COUNT);
			_segmentator.setSpikesCount(spikesCount);
			
			Integer spikesDeviation = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.SPIKE_DEVIATION);
			_segmentator.setSpikeDeviation(spikesDeviation);

			Integer dropsCount = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.DROPS_COUNT);
			_segmentator.setDropsCount(dropsCount);
			
			Integer dropDeviation = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.DROP_DEVIATION);
			_segmentator.setDropDeviation(dropDeviation);
			
			Integer floatingAverageNumSegments = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.FLOATING_AVERAGE_NUM_SEGMENTS);
			_segmentator.setMaxBandwidthValuesCount(floatingAverageNumSegments);
			
			_segmentator.setNumChunksPerSegment(_numChunksPerSegment);
			
			Integer numCachedSegments = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.MAXIMUM_NUM_CACHED_SEGMENTS);
			_segmentator.setMaximumNumberCachedSegments(numCachedSegments);
			
			DRMUtilities.v(TAG, "Chunks per segment: %d", _numChunksPerSegment);
			DRMUtilities.v(TAG, "Variant playlist bandwidth multiplier: %f", _bandwidthMultiplier);
						
			// Segmentator initialization runs alongside mapPlaylists; a failure there is only
			// logged, so start still completes, and join waits for it before returning.
			Thread t = new Thread(new Runnable ()
			{
				@Override
				public void run() 
				{
					try 
					{
						_segmentator.initialize();
					}
					catch (Exception e) 
					{
						DRMUtilities.e(TAG, "Error while executing initialize on segmentator: " + e.getMessage(), e);						
					}					
				}				
			});
			
			t.start();
			
			// If this throws, join is skipped and the initialization thread keeps running on its
			// own.
			mapPlaylists();
			
			t.join();
		}
	}	
	
	@Override
	protected void stopInternal() 
	{
		// Nulling the reference makes a second stop a no-op and turns the track and selector
		// callbacks into no-ops.
		if (_segmentator != null)
		{
			_segmentator.shutdown();
			_segmentator = null;
		}
	}
	
	@Override
	protected void shutdownInternal() 
	{		
		// After this, methods that read the manifest fail, and internalInitialize reports a parse
		// error.
		_smoothStreamingManifest = null;
	}
	
	@Override
	protected List<DRMContent.AudioTrack> getAudioTracksInternal() throws Exception
	{
		List<DRMContent.AudioTrack> result = new ArrayList<DRMContent.AudioTrack>();
		
		for (DRMContent.AudioTrack audioTrack : _smoothStreamingManifest.getAudioTracks())
		{
			// Only tracks whose codec FourCC is reported supported are offered.
			if (DRMUtilities.isFourCCSupported(audioTrack.mAudioCodec.toString()))
			{
				result.add(audioTrack);
			}
		}
		
		// When no track qualifies, a one-element fixed-size list holding SINGLE_AUDIO_TRACK is
		// returned instead of an empty list.
		if (result.isEmpty())
		{
			result = Arrays.asList(DRMContent.SINGLE_AUDIO_TRACK);
		}				
		
		return result;
	}
	
	@Override
	protected List<DRMContent.SubtitleTrack> getSubtitleTracksInternal() throws Exception 
	{
		return _smoothStreamingManifest.getSubtitles();
	}	
	
	@Override
	protected void audioTrackSet(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel) 
	{
		// Before start the choice is not lost: startInternal reads getAudioTrack and
		// getAudioQualityLevel when it creates the segmentator.
		if (_segmentator != null)
		{
			_segmentator.setSelectedAudioTrack(audioTrack, audioQualityLevel);
		}
	}
	
	@Override
	protected void applySelectorInternal(String selector, String selectorValue) 
	{
		// Selectors applied while no segmentator exists are not forwarded anywhere.
		if (_segmentator != null)
		{
			_segmentator.applySelector(selector, selectorValue);
		}
	}
	
	@Override
	protected void subtitleTrackSet(DRMContent.SubtitleTrack subtitleTrack) 
	{
		// As with audio, startInternal picks up the current subtitle track when the segmentator is
		// created.
		if (_segmentator != null)
		{
			_segmentator.setSelectedSubtitleTrack(subtitleTrack);
		}
	}
	
	@Override
	public List<DRMContent.VideoQualityLevel> getVideoQualityLevelsInternal() throws Exception 
	{
		return SmoothStreamingHelper.getVideoQualityLevels(_smoothStreamingManifest);
	}
	
	@Override
	public void seekOccurred(int timeStamp) 
	{
		_segmentator.seekPerformed(timeStamp);
	}
		
	private void mapPlaylists() throws Exception
	{
		// The root playlist text is built in memory from the manifest and the selected video
		// levels rather than downloaded.
		String rootPlaylist = SmoothStreamingHelper.createRootPlaylist(_usingProxy, _bandwidthMultiplier, _smoothStreamingManifest, getSelectedVideoQualityLevels());			
		PlayList playList = new PlayList(_url, rootPlaylist);
					
		// When variant playlists are loaded eagerly, requests for them are answered by generating
		// them from the manifest instead of fetching over HTTP.
		if (_loadVariantPlaylists)
		{
			// Computed once and captured, so every variant generated through this provider uses
			// the same duration.
			final int targetLiveDuration = getTargetLiveDuration();
			
			playList.setMediaDataProvider(new HttpDataRetriever.MediaDataProvider() 
			{								
				@Override
				public byte[] provideBytes(String name, URL url, int numBytes, boolean clearCaches) 
				{						
					DRMUtilities.d(TAG, "Request for variant: %s %s", name, url.toString());
					
					PlaylistGeneratingParserCallback parserCallback = new PlaylistGeneratingParserCallback();
										
					String path = url.getPath();
					// The last path segment is the video bitrate, e.g. a path ending in /1500000
					// selects 1500000; a non-numeric segment makes Integer.valueOf throw
					// NumberFormatException.
					String realTarget = path.substring(path.lastIndexOf("/") + 1);
					
					DRMContent.AudioTrack audioTrack = getAudioTrack();
					// The default and single placeholder tracks map to a null name; any other
					// track is identified by mName.
					String audioTrackName = audioTrack.equals(DRMContent.DEFAULT_AUDIO_TRACK) || audioTrack.equals(DRMContent.SINGLE_AUDIO_TRACK) ? null : audioTrack.mName;
										
					SmoothStreamingHelper.createVariantPlaylist(_smoothStreamingManifest, 
																	  Integer.valueOf(realTarget), _numChunksPerSegment, 
																	  targetLiveDuration,
																	  audioTrackName,
																	  parserCallback);
					
					return parserCallback.getPlaylist();
				}
			});
		}
		
		// Mapping happens after the provider is set so variant requests made during mapping are
		// served locally.
		mapRootPlaylist(playList);				
	}
	
	@Override
	public void signalPlaylistRequest(URLMapper.MappedEntry mappedEntry) throws Exception
	{
		// Only playlist requests matter; the bitrate in the requested URL is passed to the
		// segmentator as a quality switch.
		if (mappedEntry.mMappedEntryType == URLMapper.MappedEntryType.PLAYLIST)
		{
			URL url = new URL(mappedEntry.mURL);
			String path = url.getPath();
			String realTarget = path.substring(path.lastIndexOf("/") + 1);
			
			_segmentator.signalBitRateSwitch(Integer.parseInt(realTarget));
		}
	}
	
	@Override
	public int getPlaylistThroughput() 
	{
		return -1;
	}
		
	@Override
	public String getLazyVariantPlaylist(URLMapper.MappedEntry mappedEntry, ParserCallback parserCallback) throws Exception 
	{
		URL url = new URL(mappedEntry.mURL);				
		String path = url.getPath();
		String realTarget = path.substring(path.lastIndexOf("/") + 1);				
		
		DRMUtilities.d(TAG, "Prepare variant playlist: " + path + " video bit-rate: " + realTarget);
		
		DRMContent.AudioTrack audioTrack = getAudioTrack();
		String audioTrackName = audioTrack.equals(DRMContent.DEFAULT_AUDIO_TRACK) || audioTrack.equals(DRMContent.SINGLE_AUDIO_TRACK) ? null : audioTrack.mName;
				
		// For live streams the manifest is reparsed on each variant request, and the segmentator
		// is told only when reparse reports a change.
		if (_smoothStreamingManifest.isLiveStream())
		{
			if (_smoothStreamingManifest.reparse())
			{
				_segmentator.signalManifestReparse();
			}
		}
		
		int targetLiveDuration = getTargetLiveDuration();
		
		SmoothStreamingHelper.createVariantPlaylist(_smoothStreamingManifest, 
													Integer.parseInt(realTarget), 
													_numChunksPerSegment, 
													targetLiveDuration,
													audioTrackName,
													parserCallback);
						
		// The playlist is delivered through parserCallback, so the returned string is always null.
		return null;
	}

	private int getTargetLiveDuration() 
	{
		// Integer.MAX_VALUE stands for no limit unless live segment skipping is enabled, in which
		// case the configured target duration applies.
		int targetLiveDuration = Integer.MAX_VALUE;
		if (PlayList.skipSegmentsInLive())
		{
			targetLiveDuration = ConfigurationHelper.getValue(ConfigurationHelper.HttpLiveStreaming.TARGET_LIVE_DURATION).intValue();
		}
		return targetLiveDuration;
	}

	@Override
	protected boolean rewriteExtInfFloatingPointNumbers() 
	{
		return true;
	}
	
	public static AbstractNativePlayerHelper create(DRMContentImpl drmContent, 
											 		List<DRMHeaderInfo> drmHeaderInfos, 
											 		URL url, UUID uuid, 
											 		int bufferSize,
											 		SmoothStreamingManifest smoothStreamingManifest, boolean usesProxy) throws Exception 
	{
		ProxyClass proxyClass = null;
		
		// Without a proxy, proxyClass stays null and startInternal later does nothing.
		if (usesProxy)
		{					
			proxyClass = new ProxyClass(drmContent.getDRMAgentInstance(), 
								    url, 
								    uuid, 
								    bufferSize, 
								    1, 
								    drmContent.isDownloadAndPlay());	
		}			
				
		SmoothNativePlayerHelper smoothNativePlayerHelper = new SmoothNativePlayerHelper(url, drmHeaderInfos, uuid, proxyClass, smoothStreamingManifest);
		// Assigned between construction and initialize because the field is not a constructor
		// parameter.
		smoothNativePlayerHelper._drmContent = drmContent;
		smoothNativePlayerHelper.initialize();
		
		return smoothNativePlayerHelper;
	}
	
	@Override
	protected ParserCallback createMasterParserCallback() 
	{
		return null;
	}
	
	@Override
	protected void setupRequestHandler() 
	{			
		// Routes proxy requests to the handler below, which serves media segments from this
		// helper's segmentator.
		_proxyClass.setRequestHandler(new SmoothProxyRequestHandler(this));			
	}

	/**
	 * Non-static so it can reach the outer helper's segmentator and current subtitle track.
	 */
	class SmoothProxyRequestHandler extends AbstractRequestHandler
	{
		private String TAG = "SmoothProxyRequestHandler";

		public SmoothProxyRequestHandler(AbstractNativePlayerHelper nativePlayerHelper) 
		{
			super(nativePlayerHelper);
		}
		
		/**
		 * DRMAgentException is unchecked, since this method declares no exceptions; any other
		 * failure is wrapped as UNEXPECTED_CONTENT_ERROR, and a null segment info is also an
		 * error.
		 */
		@Override
		protected void handleMediaSegment(URLMapper.MappedEntry mappedEntry, RequestHandler.ContentResponse contentResponse) 
		{			
			try
			{
				URL url = new URL(mappedEntry.mURL);
							
				String path = url.getPath();
				
				DRMUtilities.d(TAG, "Retrieving segment reference for: " + mappedEntry.mTarget + " path: " + path);				
				TSSegmentInfo tsSegmentInfo = null;
				
				try
				{					
					// The segmentator looks up the segment by the request's URL path.
					tsSegmentInfo = _segmentator.retrieveTSSegment(path);					
				}
				catch (DRMAgentException drmae)
				{
					// Passed through unchanged so its own error code is kept rather than
					// rewrapped.
					throw drmae;
				}
				catch (Exception e) 
				{
					String errorMsg = "Error while retrieving segment data: " + e.getMessage();
					DRMUtilities.e(TAG, errorMsg, e);
					throw new DRMAgentException(errorMsg, DRMError.UNEXPECTED_CONTENT_ERROR, e);
				}
				
				if (tsSegmentInfo == null)
				{
					String errorMsg = "Error while retrieving segment data, no ts segment info available";
					DRMUtilities.e(TAG, errorMsg);
					throw new DRMAgentException(errorMsg, DRMError.UNEXPECTED_CONTENT_ERROR);
				}
				else
				{	
					DRMUtilities.d(TAG, "Segment data retrieved: " + tsSegmentInfo._segmentSize + " byte(s), reference: " + tsSegmentInfo._dataReference);
					
					if (tsSegmentInfo._subtitles != null && !tsSegmentInfo._subtitles.isEmpty())
					{
						// Subtitles carried with a segment are added to the currently selected
						// subtitle track.
						_drmContent.getSubtitleManager().addSubtitles(SmoothNativePlayerHelper.this.getSubtitleTrack(), tsSegmentInfo._subtitles, false );					
					}						
														
					// The response takes the buffer reference and length, and mReleaseBuffer marks
					// that the response side releases it.
					contentResponse.mDataReference = tsSegmentInfo._dataReference;
					contentResponse.mContentLength = tsSegmentInfo._segmentSize;
					contentResponse.mReleaseBuffer = true;
					contentResponse.mNoProxyingRequired = true;
					contentResponse.mThroughPut = tsSegmentInfo._throughPut;
					
					// Cleared after the handoff so the segment info no longer holds the reference
					// the response now owns.
					tsSegmentInfo._dataReference = 0L;
					tsSegmentInfo._segmentSize = 0;				
				}		
				
				DRMUtilities.d(TAG, "HandleMediaSegment end");
			}
			catch (DRMAgentException drmae) 
			{
				throw drmae;				
			}
			catch (Exception e) 
			{
				throw new DRMAgentException("Error occurred while retrieving segment: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
			}
		}		
	}			
}
