/*
 * Builds an ExoPlayer-backed media player for a DRM content on a dedicated handler thread.
 * createExoplayerMediaPlayerInstance reads buffer sizes from configuration, starts the thread, and
 * blocks until its looper callback has built the renderer builder, delegate and player; a failure
 * there is carried back and rethrown on the calling thread. It then applies the content's chosen
 * audio and subtitle tracks to the delegate and initializes the player. createRendererBuilder
 * picks a builder per content format, sharing one load control and one bandwidth meter whose
 * samples are forwarded to the delegate. If setup fails after the thread has started, that thread
 * is quit.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obmelia.android.exoplayer.DefaultLoadControl;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DefaultAllocator;
import com.obmelia.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.hls.HlsRendererBuilder;
import com.obmelia.drmagent.v2.internal.exoplayer.mp4.MP4RendererBuilder;
import com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming.SmoothStreamingRendererBuilder;
import com.obmelia.drmagent.v2.internal.exoplayer.utils.InsideDefaultHttpDataSource;
import com.obmelia.drmagent.v2.internal.mediaplayer.BaseMediaPlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.MediaPlayerHelper;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public class ExoplayerMediaPlayerHelper {

	public static final String TAG = "ExoplayerMediaPlayerHelper";

	/**
	 * HandlerThread whose looper callback creates the delegate and the player; both getters return
	 * null until that callback has run.
	 */
	public static class ExoPlayerHandlerThread extends HandlerThread {

		private DRMContentImpl _drmContentImpl;
		private Context _context;
		private Looper _mainLooper;
		private ExoplayerMediaPlayer _mediaPlayer;
		private ExoplayerDelegate _exoplayerDelegate;
		private int _minBufferMs;
		private int _minRebufferMs;

		public ExoPlayerHandlerThread(
				 final String name
				,final DRMContentImpl drmContentImpl
				,final Context context
				,final Looper mainLooper
				,final int minBufferMs
				,final int minRebufferMs
		) {
			super(name);

			_drmContentImpl = drmContentImpl;
			_context = context;
			_mainLooper = mainLooper;
			_minBufferMs = minBufferMs;
			_minRebufferMs = minRebufferMs;
		}

		/* (non-Javadoc)
		 * @see android.os.HandlerThread#onLooperPrepared()
		 */
		@Override
		protected void onLooperPrepared() {
			try {

				// The delegate and the bandwidth meter's Handler use this thread's looper, while
				// the player is handed the main looper captured by the caller.
				_exoplayerDelegate =
					new ExoplayerDelegate(
							_drmContentImpl
							,getLooper()
							,createRendererBuilder(
									_context
									,_drmContentImpl
									,getLooper()
									, new BandwidthMeter.EventListener() {
										@Override
										public void onBandwidthSample(
												int elapsedMs
												,long bytes
												,long bitrateEstimate
										) {
											// The field is read when a sample arrives, because the
											// delegate does not exist yet when this listener is
											// created.
											_exoplayerDelegate.onBandwidthSample(
													elapsedMs
													,bytes
													,bitrateEstimate
											);
										}
									}

							)
							,_minBufferMs
							,_minRebufferMs
							,this
					);

				// Created after the delegate, since the player is built around it.
				_mediaPlayer = new ExoplayerMediaPlayer(
						_drmContentImpl
						,_mainLooper
						,_exoplayerDelegate
				);
			}
			catch (final Exception e) {
				// Raised on the handler thread. The override in createExoplayerMediaPlayerInstance
				// hands it to the thread that started it.
				throw new DRMAgentException(
						"Error while preparing player: " + e.getMessage()
						,DRMError.UNEXPECTED_CONTENT_ERROR
						,e
				);
			}
		}

		/**
		 * @return the mediaPlayer
		 */
		public ExoplayerMediaPlayer getMediaPlayer()
		{
			return _mediaPlayer;
		}

		/**
		 * @return the exoplayerDelegate
		 */
		public ExoplayerDelegate getExoPlayerDelegate()
		{
			return _exoplayerDelegate;
		}

	}

	/**
	 * This method is used to create an ExoplayerMediaPlayer according to the external native
	 * player configuration.
	 *
	 * @param context to create the MediaPlayer
	 * @param drmContentImpl to get the player
	 *
	 * @return Returns the initialized ExoplayerMediaPlayer
	 */
	public static BaseMediaPlayer createExoplayerMediaPlayerInstance(
			final Context context
			,final DRMContentImpl drmContentImpl
	) {
		// Assigned only after start, so the catch blocks quit only a thread that is running; it
		// stays null when an earlier step such as a configuration read fails.
		ExoPlayerHandlerThread startedThread = null;
		try {

			// These reads expect Integer configuration values. Any other type throws
			// ClassCastException, which is wrapped below as UNEXPECTED_CONTENT_ERROR.
			int minBufferMs = ConfigurationHelper.getValue(
					ConfigurationHelper.ExoPlayer.Buffers.MINIMAL_BUFFER_SIZE
			);
			int minRebufferMs = ConfigurationHelper.getValue(
					ConfigurationHelper.ExoPlayer.Buffers.MINIMAL_REBUFFER_SIZE
			);

			// Released once onLooperPrepared has returned or failed, so the getters read afterwards
			// see the objects built on the handler thread.
			final CountDownLatch countDownLatch = new CountDownLatch(1);
			// One-slot holder so the anonymous callback can pass an exception from the handler
			// thread back to this thread.
			final RuntimeException[] failure = new RuntimeException[1];

			final ExoPlayerHandlerThread exoPlayerHandlerThread =
					new ExoPlayerHandlerThread(
							"ExoPlayer/Inside"
							,drmContentImpl
							,context
							,Looper.getMainLooper()
							,minBufferMs
							,minRebufferMs
					) {
						@Override
						protected void onLooperPrepared() {
							try {
								super.onLooperPrepared();
							}
							catch (final RuntimeException e) {
								// Captured instead of thrown so the caller can rethrow it; the
								// base callback wraps its failures in DRMAgentException, so the
								// rethrow passes the first catch below unchanged.
								failure[0] = e;
							}
							finally {
								// In finally so the waiting caller is released on success and
								// failure alike; without it the await below would block forever.
								countDownLatch.countDown();
							}
						}
					};
			exoPlayerHandlerThread.start();
			startedThread = exoPlayerHandlerThread;
			// An interrupted wait throws InterruptedException, which lands in the generic catch
			// and becomes UNEXPECTED_CONTENT_ERROR.
			countDownLatch.await();
			if (failure[0] != null) {
				throw failure[0];
			}

			ExoplayerDelegate exoPlayerDelegate = exoPlayerHandlerThread.getExoPlayerDelegate();
			// Only set the audio track if it is not the default
			if(drmContentImpl.getAudioTrack() != DRMContent.DEFAULT_AUDIO_TRACK) {
				// A choice equal to the first listed audio track is also left alone, so
				// selectTrack is called only when another track is asked for.
				if(!AudioTrackHelper.isSame(
						drmContentImpl.getAudioTrack()
						,drmContentImpl.getAudioTracks().get(0)
				)) {
					int audiTrackIndex =
						MediaPlayerHelper.getAudioTrackIndex(
								drmContentImpl.getAudioTracks()
								,drmContentImpl.getAudioTrack()
						);
					// 1 = audio renderer
					exoPlayerDelegate.selectTrack(
							1
							,audiTrackIndex
					);
				}
			}

			// Any subtitle choice other than NO_SUBTITLE_TRACK is resolved to its position in the
			// content's subtitle list before it is selected.
			if(drmContentImpl.getSubtitleTrack() != DRMContent.NO_SUBTITLE_TRACK) {
				int subtitleTrackIndex = MediaPlayerHelper.getSubtitleTrackIndex(
						drmContentImpl.getSubtitleTracks()
						,drmContentImpl.getSubtitleTrack()
				);

				// 2 = text renderer
				exoPlayerDelegate.selectTrack(
						2
						,subtitleTrackIndex
				);
			}

			ExoplayerMediaPlayer mediaPlayer = exoPlayerHandlerThread.getMediaPlayer();

			// Called only after the track choices above have been applied to the delegate.
			mediaPlayer.initialize();

			return mediaPlayer;

		}
		catch (final DRMAgentException e) {
			// Quits the looper so a failed setup does not leave the handler thread running; the
			// DRMAgentException is rethrown as is to keep its error code.
			if (startedThread != null) {
				startedThread.quit();
			}
			throw e;
		}
		catch (final Exception e) {
			if (startedThread != null) {
				startedThread.quit();
			}
			// Other exceptions get the same thread cleanup and are wrapped with the original kept
			// as the cause.
			throw new DRMAgentException(
					"Error while preparing player: " + e.getMessage()
					,DRMError.UNEXPECTED_CONTENT_ERROR
					,e
			);
		}
	}

	/**
	 * Create the renderer builder according to the media stream format.
	 *
	 * @param context
	 * @param drmContentImpl
	 * @param looper used by the bandwidth meter
	 * @param bandwidthMeterListener needed to calculate the bitrate speed
	 *
	 * @return the RendererBuilder.
	 *
	 * @throws DRMAgentException if an unknown format is returned.
	 */
	static private ExoplayerDelegate.RendererBuilder createRendererBuilder(
			final Context context
			,final DRMContentImpl drmContentImpl
			,final Looper looper
			,final BandwidthMeter.EventListener bandwidthMeterListener
	) throws Exception  {

		// The URI must convert to a URL; a URI that is not absolute or has no protocol handler
		// throws here, and the caller wraps that failure.
		final String mediaStreamingURL = drmContentImpl.getOriginalContentURI().toURL().toString();

		final ExoplayerDelegate.RendererBuilder rendererBuilder;

		// One segment size feeds both the allocator behind the shared load control and, for Smooth
		// Streaming, the builder's own size argument.
		int bufferSegmentSize = ConfigurationHelper.getValue(
			ConfigurationHelper.ExoPlayer.Buffers.BUFFER_SEGMENT_SIZE
		);

		// This single load control is handed to whichever builder is chosen below; only the
		// streaming builders also get the bandwidth meter.
		DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(bufferSegmentSize));
		DefaultBandwidthMeter bandwidthMeter = getBandwidthMeter(
			drmContentImpl
			,looper
			,bandwidthMeterListener
		);

		// Each supported format yields one builder; any other format throws NOT_SUPPORTED, which
		// the thread's looper callback wraps, so callers see UNEXPECTED_CONTENT_ERROR with it as
		// the cause.
		switch (drmContentImpl.getDRMContentFormat())
		{
		    case SMOOTH_STREAMING: {

		    		rendererBuilder = new SmoothStreamingRendererBuilder(
		    				drmContentImpl
		    				,new HttpDataSourceFactory() {

		    					@Override
		    					public HttpDataSource getHttpDataSource() {

		    						return (
		    								drmContentImpl.isDownloadAndPlay() ?
		    										new DownloadAndPlayAwareHttpDataSource(
		    												drmContentImpl
		    												,DRMUtilities.getUserAgent()
		    				                ,null
		    				                ,bandwidthMeter
				                    			,DRMUtilities.mHttpConnectionTimeout * 1000
		                  			,DRMUtilities.mHttpConnectionDataTimeout * 1000
		    										) :
		    										new InsideDefaultHttpDataSource(
		    												DRMUtilities.getUserAgent()
		    				                ,null
		    				                ,bandwidthMeter
		    										)
		    												);
		    					}

		    				}
		    				,loadControl
		    				,bufferSegmentSize
		    				,bandwidthMeter
		    		);

		    }
		    break;
		    case HTTP_LIVE_STREAMING: {

		    	long minBufferDurationToSwitchUpMs = ConfigurationHelper.getValue(
		    		ConfigurationHelper.ExoPlayer.HttpLiveStreaming.
		    			MIN_BUFFER_DURATION_TO_SWITCH_UP_MS
		    	);

		    	long maxBufferDurationToSwitchDownMs = ConfigurationHelper.getValue(
		    		ConfigurationHelper.ExoPlayer.HttpLiveStreaming.
		    			MAX_BUFFER_DURATION_TO_SWITCH_DOWN_MS
	    		);

		    	// -1 is passed when FORCED_HLS_ADAPTIVE_MODE is not configured; isConfigured is
		    	// checked first so getValue is read only when a value exists.
		    	int hlsAdaptiveMode = -1;
		    	if(ConfigurationHelper.isConfigured(
		    		ConfigurationHelper.ExoPlayer.HttpLiveStreaming.
		    			FORCED_HLS_ADAPTIVE_MODE
		    	)) {
		    		hlsAdaptiveMode = ConfigurationHelper.getValue(
		    				ConfigurationHelper.ExoPlayer.HttpLiveStreaming.
		    					FORCED_HLS_ADAPTIVE_MODE
		    		);
		    	}

		    		rendererBuilder = new HlsRendererBuilder(
		    				drmContentImpl
		    				,new HttpDataSourceFactory() {

		    					@Override
		    					public HttpDataSource getHttpDataSource() {

		    						return (
		    								drmContentImpl.isDownloadAndPlay() ?
		    										new DownloadAndPlayAwareHttpDataSource(
		    												drmContentImpl
		    												,DRMUtilities.getUserAgent()
		    				                ,null
		    				                ,bandwidthMeter
				                    			,DRMUtilities.mHttpConnectionTimeout * 1000
		                  			,DRMUtilities.mHttpConnectionDataTimeout * 1000
		    										) :
		    										new InsideDefaultHttpDataSource(
		    												DRMUtilities.getUserAgent()
		    				                ,null
		    				                ,bandwidthMeter
		    										)
		    												);
		    					}

		    				}
		    				,bandwidthMeter
		    				,loadControl
		    				,hlsAdaptiveMode
		    				,minBufferDurationToSwitchUpMs
		    				,maxBufferDurationToSwitchDownMs
		    				);

		    }
		    break;
		    // CFF and PIFF share the MP4 builder constructor without a context, while plain MP4
		    // uses the one that also takes the context.
		    case CFF:
		    case PIFF: {

				rendererBuilder = new MP4RendererBuilder(drmContentImpl, loadControl);

		    }
		    break;
		    case MP4: {

				rendererBuilder = new MP4RendererBuilder(context, drmContentImpl, loadControl);

		    }
		    break;
		    // Not supported
		    default:

					throw new DRMAgentException(
							"Unhandled DRM content format: "
								+ drmContentImpl.getDRMContentFormat()
									,DRMError.NOT_SUPPORTED
					);
		}

		return rendererBuilder;
	}

	static private DefaultBandwidthMeter getBandwidthMeter(
			final DRMContentImpl drmContentImpl
			,final Looper looper
			,final BandwidthMeter.EventListener bandwidthMeterListener) {

		DefaultBandwidthMeter bandwidthMeter;

		// The forced-initial branch runs only for HLS content with FORCE_INITIAL_VALUE true, and
		// both branches build the meter on a Handler for the given looper, so listener callbacks
		// arrive on that looper's thread.
		if(
				drmContentImpl.getDRMContentFormat()
					== DRMContentFormat.HTTP_LIVE_STREAMING
				&&
						ConfigurationHelper.getValue(
				ConfigurationHelper.HttpLiveStreaming.BitrateEstimate.FORCE_INITIAL_VALUE
				)
					.booleanValue()){

			final long initialBitrateEstimate = calculateAverageBitrate(drmContentImpl) ;

			/* The initial bitrate estimate and its thresholds are read from the
			 * configuration, but the bandwidth meter is created without them.
			 */
			final long lowerValueThreshold = ConfigurationHelper.getValue(
					ConfigurationHelper.HttpLiveStreaming.BitrateEstimate.LOWER_VALUE_THRESHOLD
			).longValue();
			final int numSamplesThreshold = ConfigurationHelper.getValue(
					ConfigurationHelper.HttpLiveStreaming.BitrateEstimate.NUM_SAMPLES_THRESHOLD
			).intValue();

			bandwidthMeter = new DefaultBandwidthMeter(
					new Handler(looper)
					,bandwidthMeterListener
			);

	    }
	    else {
	    	bandwidthMeter = new DefaultBandwidthMeter(
					new Handler(looper)
					,bandwidthMeterListener
			);
	    }

		return bandwidthMeter;

	}

	/**
	 * Calculate the average bitrate of the current content.
	 *
	 * @param drmContentImpl
	 * @return the average bitrate.
	 */
	static private long calculateAverageBitrate(final DRMContentImpl drmContentImpl) {
		// Precedence: a configured forced value wins, then the bitrate of a single quality level,
		// then the mean over all levels.
		long bitrate = 0;

		//Check what value needs to be used for the bitrate.
		if(ConfigurationHelper.isConfigured(
				ConfigurationHelper.HttpLiveStreaming.BitrateEstimate.INITIAL_FORCED_VALUE
		)) {
			bitrate = ConfigurationHelper.getValue(
					ConfigurationHelper.HttpLiveStreaming.BitrateEstimate.INITIAL_FORCED_VALUE
			).longValue();

		} else if(drmContentImpl.getVideoQualityLevels().size() == 1) {

			//If there is only one quality level use that one.
			DRMContent.VideoQualityLevel videoQualityLevel = drmContentImpl.getVideoQualityLevels().get(0);
			bitrate = videoQualityLevel.mBitRate;
		} else {

			//If there are 2 or more quality levels calculate the average.
			int totalBitrate = 0;

			Iterator<DRMContent.VideoQualityLevel> videoQualityIt = drmContentImpl.getVideoQualityLevels().iterator();

			while(videoQualityIt.hasNext()) {
				DRMContent.VideoQualityLevel videoQualityLevel = videoQualityIt.next();
				totalBitrate += videoQualityLevel.mBitRate;
			}
			// Example: levels of 500000, 1000000 and 2000000 sum to 3500000, and the integer
			// division by 3 gives 1166666 before Math.round sees it.
			bitrate = Math.round(
					totalBitrate / drmContentImpl.getVideoQualityLevels().size()
			);
		}
		return bitrate;
	}


}
