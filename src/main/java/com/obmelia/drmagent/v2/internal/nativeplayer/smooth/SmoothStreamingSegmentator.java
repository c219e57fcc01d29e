/*
 * Produces muxed TS segments for the media player from a Smooth Streaming manifest.
 * retrieveTSSegment records each requested target as the last seen position. It then takes a ready
 * segment from the CacheBox, or waits on a thread already fetching that target, or downloads the
 * segment itself. A download runs prepareSegmentInfo, which maps the target to video, audio and
 * subtitle fragment URLs, and then downloadAndMuxSegment, which spreads the fragments over
 * Chunkinator tasks joined by a CyclicBarrier, derives a target bandwidth, parses subtitles and
 * runs the native mux under a lock. The CacheBox and last seen target values are shared with a
 * feeder and a cleaner thread, which exist only when the disk cache is off and are started by
 * initialize and stopped by shutdown.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthCalculator;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitorStatistics;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthSegmentAverage;
import com.obmelia.drmagent.v2.internal.media.TTMLExtractor;
import com.obmelia.drmagent.v2.internal.media.TTMLParser;
import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.utils.StreamBufferUtils;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SmoothStreamingSegmentator {
	/**
	 * Captures all information required to download a segment.
	 */
	public static class SegmentInfo {
		/**
		 * One fragment to fetch: the manifest chunk and the request URL built from it; subtitle
		 * downloads read the chunk's start time from here.
		 */
		public static class SegmentInfoPart {
			SmoothStreamingManifest.Chunk _chunk;
			URL _url;
		}

		/**
		 * True when the target's video bitrate is 0; the video fields then keep their defaults and
		 * only audio and subtitle parts are filled.
		 */
		boolean audioOnly;
		byte[] audioPrivateData;
		long audioStartTimeStamp;
		/**
		 * The same list given to the segmentator's constructor, not a copy; getFirstHandle reads
		 * its first entry.
		 */
		List<DRMHeaderInfo> drmHeaderInfos;
		/**
		 * Manifest index of the first video chunk; stays 0 for audio-only segments, because the
		 * audio-only builder never sets it. Every download Chunk and the QoS fragment carry this
		 * value.
		 */
		int index;

		String target;
		/**
		 * Name of the text stream index; set only when subtitle parts were added, and passed to
		 * the TTML parser and the subtitle manager.
		 */
		String textName;
		List<SegmentInfoPart> videoSegmentInfoParts = new ArrayList<SegmentInfoPart>();
		List<SegmentInfoPart> audioSegmentInfoParts = new ArrayList<SegmentInfoPart>();
		List<SegmentInfoPart> textSegmentInfoParts = new ArrayList<SegmentInfoPart>();

		/**
		 * Start timestamp taken from the target, in the same units as the manifest chunk start
		 * times.
		 */
		long videoStartTimeStamp;

		byte[] videoPrivateData;

		/**
		 * The manifest URL.
		 */
		URL url;
		int videoBitRate;

		/**
		 * Returns the native handle of the first DRM header, or 0 when there are no headers; the
		 * result is handed to every Chunkinator of the segment.
		 */
		public long getFirstHandle() {
			if (drmHeaderInfos != null && drmHeaderInfos.size() > 0) {
				return drmHeaderInfos.get(0).getNativeHandlePointer();
			} else {
				DRMUtilities
						.v("SmoothStreamingSegmentator",
								"SegmentInfo index %d doesn't have any handles, this must be CLEARTEXT content",
								index);

				return 0;
			}
		}

		@Override
		public String toString() {
			// The byte arrays print as type and identity hash, not as their contents.
			return "SegmentInfo{" + "audioOnly=" + audioOnly
					+ "audioPrivateData=" + audioPrivateData + ", handles="
					+ drmHeaderInfos + ", videoSegmentInfoParts="
					+ videoSegmentInfoParts + ", audioSegmentInfoParts="
					+ audioSegmentInfoParts + ", textSegmentInfoParts="
					+ textSegmentInfoParts + ", videoStartTimeStamp="
					+ videoStartTimeStamp + ", audioStartTimeStamp="
					+ audioStartTimeStamp + ", index=" + index
					+ ", videoPrivateData=" + videoPrivateData + ", url=" + url
					+ ", videoBitRate=" + videoBitRate + '}';
		}
	}

	private static final String TAG = "SmoothStreamingSegmentator";

	/**
	 * Native entry point
	 */
	private static native int muxSegment(MuxSegmentRequest request,
			TSSegmentInfo tsSegmentInfo);

	/**
	 * Shared with the cache feeder and cleaner threads, and handed to audio Chunkinators; shutdown
	 * sets it to null.
	 */
	private CacheBox _cacheBox = new CacheBox();
	/**
	 * Null before initialize, in disk cache mode and after shutdown, which is why callers check it
	 * before signalling.
	 */
	private CacheFeeder _cacheFeederThread;
	private SmoothStreamingThread _cacheCleanerThread;
	private DRMContent.AudioTrack _selectedAudioTrack;
	private DRMContent.AudioQualityLevel _selectedAudioQualityLevel;
	/**
	 * Used to build target values on seeks and bitrate switches and to size the segment wait
	 * timeout; the cleaner receives the value once, when initialize creates it.
	 */
	private int _numChunksPerSegment;
	private List<DRMHeaderInfo> _drmHeaderInfos;
	private SmoothStreamingManifest _smoothStreamingManifest;
	private URL _url;
	/**
	 * Set by initialize and not cleared by shutdown.
	 */
	private boolean _initialized;
	/**
	 * When true, initialize starts no feeder or cleaner thread, no target bandwidth is computed,
	 * the wait timeout follows measured throughput, and downloads at the chosen quality level's
	 * bitrate are cached.
	 */
	private boolean _enableDiskCache = false;
	/**
	 * Sorted ascending in place by setBitrates; the last element is treated as the top bitrate.
	 */
	private List<Integer> _videoQualityLevelBitrates;
	private DRMContent.VideoQualityLevel _videoQualityLevel;
	DRMContentImpl _drmContentImpl;
	private DRMContent.SubtitleTrack _selectedSubtitleTrack = DRMContent.NO_SUBTITLE_TRACK;
	/**
	 * A single request object reused for every mux; it is filled and passed to native code only
	 * while _downloadLock is held.
	 */
	private MuxSegmentRequest _muxSegmentRequest;
	/**
	 * These counters are read only by statistics.
	 */
	private int _cacheHits = 0;
	private int _cacheMisses = 0;
	private int _bitRateSwitches = 0;
	private int _successfulWaits = 0;
	private int _uselessWaits = 0;
	private int _errorWhileWaiting = 0;
	private int _interruptedWhileWaiting = 0;
	/**
	 * Counts successful waits that took longer than the maximum duration of one chunk.
	 */
	private int _waitLongerThanSegmentDuration;
	private int _ownDownload = 0;
	/**
	 * Counts cache misses where this thread registered the target as in progress itself.
	 */
	private int _beatings = 0;

	/**
	 * A cached pool, so threads are created as Chunkinators are submitted; after shutdownNow it
	 * rejects new tasks.
	 */
	private ExecutorService _downloadExecutorService;

	private BandwidthCalculator _bandwidthCalculator;

	/**
	 * Serializes muxSegment, which reuses _muxSegmentRequest and the two DataChunk lists below.
	 */
	private Lock _downloadLock;

	/**
	 * Target bandwidth of the most recently muxed segment; retrieveTSSegment stamps cache hits
	 * with it.
	 */
	private AtomicInteger _lastTargetBandwidth;

	private List<DataChunk> _dataVideoChunks;
	private List<DataChunk> _dataAudioChunks;

	/**
	 * Starts true, so shutdown before initialize returns at once; the segment wait loop also stops
	 * early while it is true.
	 */
	private boolean _shutdown;

	/**
	 * Multiplier applied to the byte rate a quality level needs; the default 1.05 asks for 5%
	 * headroom.
	 */
	private float _bandwidthReducingFactor;

	// Selectors
	private String _currentSelector;
	/**
	 * Passed with _currentSelector to the manifest lookups for the video quality level and codec
	 * private data; null until applySelector is called.
	 */
	private String _currentSelectorValue;

	/**
	 * Handed to every Chunkinator.
	 */
	private int _maxHttpRetries;

	/**
	 * Percentage of a track's fragments that get their own download task, capped at 3 tasks per
	 * track in downloadAndMuxSegment.
	 */
	private int _downloadThreadRatio;

	/**
	 * Only allocates state; no thread runs until initialize, and the download pool created here
	 * lives until shutdown.
	 */
	public SmoothStreamingSegmentator(List<DRMHeaderInfo> drmHeaderInfos,
			URL url, SmoothStreamingManifest smoothStreamingManifest,
			DRMContentImpl drmContentImpl) {
		this._bandwidthCalculator = new BandwidthCalculator();
		this._enableDiskCache = false;
		this._selectedSubtitleTrack = DRMContent.NO_SUBTITLE_TRACK;
		this._shutdown = true;
		this._bandwidthReducingFactor = 1.05f;
		this._currentSelector = null;
		this._currentSelectorValue = null;
		this._maxHttpRetries = 3;
		this._downloadThreadRatio = 50;

		this._lastTargetBandwidth = new AtomicInteger(0);
		this._downloadLock = new ReentrantLock();
		this._dataVideoChunks = new ArrayList<DataChunk>();
		this._dataAudioChunks = new ArrayList<DataChunk>();

		this._url = url;
		this._drmHeaderInfos = drmHeaderInfos;
		this._smoothStreamingManifest = smoothStreamingManifest;
		this._drmContentImpl = drmContentImpl;

		this._downloadExecutorService = Executors.newCachedThreadPool();
		this._muxSegmentRequest = new MuxSegmentRequest();
	}

	public SmoothStreamingManifest getSmoothStreamingManifest() {
		return this._smoothStreamingManifest;
	}

	/**
	 * Sorts the caller's list itself, not a copy, so later changes to that list reach the
	 * bandwidth calculation.
	 */
	public void setBitrates(List<Integer> bitrates) {
		this._videoQualityLevelBitrates = bitrates;
		Collections.sort(this._videoQualityLevelBitrates);
	}

	/**
	 * Example: at 50, four video fragments give round(4 * 0.5) = 2 video tasks, and ten fragments
	 * give 5, capped to 3.
	 */
	public void setDownloadThreadRatio(int downloadThreadRatio) {
		this._downloadThreadRatio = downloadThreadRatio;
	}

	public void setMaxHttpRetries(int maxHttpRetries) {
		this._maxHttpRetries = maxHttpRetries;
	}

	public void signalMediaSegmentDownloaded(boolean fromCDN,
			QOSInfo.MediaFragment mediaFragment) {
		_drmContentImpl.signalMediaSegmentDownloaded(fromCDN,
				mediaFragment);
	}

	public void setMaximumNumberCachedSegments(int size) {
		this._cacheBox.setMaximumNumberCachedSegments(size);
	}

	public void setNumChunksPerSegment(int numChunksPerSegment) {
		this._numChunksPerSegment = numChunksPerSegment;
	}

	// Throughput Configuration
	public void setMaxBandwidthValuesCount(int counter) {
		this._bandwidthCalculator.setMaxValuesCount(counter);
	}

	public void setThroughputMultiplier(float multiplier) {
		this._bandwidthCalculator.setThroughputMultiplier(multiplier);
	}

	public void setTypicalInitialBandwidth(int typicalInitialBandwidth) {
		this._bandwidthCalculator
				.setTypicalInitialBandwidth(typicalInitialBandwidth);
	}

	public void setSpikeWeight(float spikeWeight) {
		this._bandwidthCalculator.setSpikeWeight(spikeWeight);
	}

	public void setSpikesCount(int spikeCount) {
		this._bandwidthCalculator.setSpikesCount(spikeCount);
	}

	public void setSpikeDeviation(int spikeDeviation) {
		this._bandwidthCalculator.setSpikeDeviation(spikeDeviation);
	}

	/**
	 * Stores one plus the argument: 0.1 becomes 1.1, so a quality level counts only when 10% more
	 * than its audio plus video byte rate is available.
	 */
	public void setBandwidthReducingFactor(float bandwidthReducingFactor) {
		this._bandwidthReducingFactor = (1.0f + bandwidthReducingFactor);
	}

	public void setDropsCount(int dropsCount) {
		this._bandwidthCalculator.setDropsCount(dropsCount);
	}

	public void setDropDeviation(int dropDeviation) {
		this._bandwidthCalculator.setDropDeviation(dropDeviation);
	}

	/**
	 * Stores the track and quality level that handleAudio and the audio-only builder look up; the
	 * quality level must be non-null before any segment is prepared, because both paths read its
	 * bitrate unconditionally.
	 */
	public void setSelectedAudioTrack(
			DRMContent.AudioTrack selectedAudioTrack,
			DRMContent.AudioQualityLevel audioQualityLevel) {
		DRMUtilities.d(TAG, "Setting audio: track: %s quality level: %s",
				selectedAudioTrack, audioQualityLevel);
		this._selectedAudioTrack = selectedAudioTrack;
		this._selectedAudioQualityLevel = audioQualityLevel;
		// Already muxed segments contain the previous audio, so they are dropped before the feeder
		// is interrupted.
		this._cacheBox.clearTSSegmentCache();

		if (this._cacheFeederThread != null) {
			this._cacheFeederThread.interrupt();
		}
	}

	/**
	 * Compared by reference; the new track affects only segments prepared afterwards, and segments
	 * already cached keep their old subtitles.
	 */
	public void setSelectedSubtitleTrack(
			DRMContent.SubtitleTrack selectedSubtitleTrack) {
		if (this._selectedSubtitleTrack != selectedSubtitleTrack) {
			this._selectedSubtitleTrack = selectedSubtitleTrack;
		}
	}

	/**
	 * Does nothing without a feeder thread (disk cache mode). Otherwise the last seen target
	 * values move to the video chunk holding the timestamp, keeping their bitrate, chunk count and
	 * total count, and the feeder is woken and then interrupted to await a go signal.
	 */
	public void seekPerformed(int timeStamp) {
		if (this._cacheFeederThread != null) {
			DRMUtilities.v(TAG,
					"Seek initiated to %d, will interrupt cache thread",
					timeStamp);

			final SmoothStreamingManifest.Chunk chunk = SmoothStreamingHelper.findVideoChunkForTimestamp(
					this._smoothStreamingManifest, timeStamp,
					this._numChunksPerSegment);

			if (chunk != null) {
				final SmoothStreamingHelper.TargetValues lastSeenTargetValues = this._cacheBox
						.getLastSeenTargetValues();

				// A bitrate of -1 means no bitrate has been seen yet; the method then returns
				// without interrupting the feeder.
				if (lastSeenTargetValues.videoBitrate == -1) {
					return;
				}

				final SmoothStreamingHelper.TargetValues targetValues = SmoothStreamingHelper
						.createTargetValues(lastSeenTargetValues.videoBitrate,
								chunk.getStartTime(), chunk.getIndex(),
								lastSeenTargetValues.numChunksPerSegment,
								lastSeenTargetValues.totalSegmentCount);

				this._cacheBox.updateLastSeenTargetValues(targetValues);
				this._cacheFeederThread.signalGo();
			}

			DRMUtilities.d(TAG,
					"Seek performed, will interrupt cache thread");
			// Runs also when no chunk matched the timestamp, in which case the last seen values
			// stay as they were.
			this._cacheFeederThread.interruptAndAwaitGoSignal();
		}
	}

	/**
	 * Must be called before initialize to keep the background threads from starting; the quality
	 * level's bitrate chooses which downloads are cached and sets the wait timeout.
	 */
	public void setEnableDiskCache(DRMContent.VideoQualityLevel videoQualityLevel) {
		this._enableDiskCache = true;
		this._videoQualityLevel = videoQualityLevel;
	}

	public void initialize() {
		// Reset happens before the configuration is logged.
		this._bandwidthCalculator.reset();

		DRMUtilities.v(TAG, "Initializing");
		DRMUtilities.v(TAG, "   Number of Cached Segments:  "
				+ this._cacheBox.getMaximumNumberCachedSegments());
		DRMUtilities.v(TAG, "   Throughput Multiplier:      "
				+ this._bandwidthCalculator._throughputMultiplier);
		DRMUtilities.v(TAG, "   Download Thread Ratio:      "
				+ this._downloadThreadRatio + "%");
		DRMUtilities.v(TAG, "   Spikes");
		DRMUtilities.v(TAG, "       Count:                  "
				+ this._bandwidthCalculator._spikesCount);
		DRMUtilities.v(TAG, "       Deviation:              "
				+ this._bandwidthCalculator._spikeDeviation + "%");
		DRMUtilities.v(TAG, "       Weight:                 "
				+ this._bandwidthCalculator._spikeWeight);
		DRMUtilities.v(TAG, "   Drops:");
		DRMUtilities.v(TAG, "       Count:                  "
				+ this._bandwidthCalculator._dropsCount);
		DRMUtilities.v(TAG, "       Deviation:              "
				+ this._bandwidthCalculator._dropDeviation + "%");
		DRMUtilities.v(TAG, "   Max Values Count:           "
				+ this._bandwidthCalculator._maxValuesCount);
		// The initial bandwidth is held in bytes per second; multiplying by 8 and dividing by 1024
		// gives the logged kbps, so 64000 B/s shows as 500kbps.
		DRMUtilities.v(TAG, "   Typical Initial Bandwidth:  "
				+ ((this._bandwidthCalculator._typicalInitialBandwidth * 8L) / 1024L)
				+ "kbps");
		DRMUtilities.v(TAG, "   Bandwidth Reduction Factor: "
				+ this._bandwidthReducingFactor);

		if (!this._enableDiskCache) {
			this._cacheFeederThread = new CacheFeeder(this, this._cacheBox);
			this._cacheFeederThread.start();

			// The cleaner receives the chunk count as it is now; later calls to
			// setNumChunksPerSegment do not reach it.
			this._cacheCleanerThread = new CacheCleaner(this._numChunksPerSegment,
					this._cacheBox);
			this._cacheCleanerThread.start();
		}

		this._shutdown = false;
		this._initialized = true;
	}

	/**
	 * Does its work at most once after each initialize, guarded by _shutdown. Download tasks are
	 * interrupted first, then the background threads are stopped and both caches cleared; failures
	 * while clearing are logged, not rethrown. Afterwards the cache box and content reference are
	 * null, so no method that uses them may be called.
	 */
	public void shutdown() {
		if (this._shutdown) {
			DRMUtilities.d(TAG,
					"Already shutdown, will simply return");
		} else {
			final long t1 = System.currentTimeMillis();

			DRMUtilities
					.d(TAG,
							"Shutting down as a result of shutdown called");

			// shutdownNow interrupts the Chunkinators that are still running.
			this._downloadExecutorService.shutdownNow();

			if (!this._enableDiskCache) {
				this._cacheFeederThread.stopRunning();
				this._cacheFeederThread.interrupt();

				this._cacheCleanerThread.stopRunning();
				this._cacheCleanerThread.interrupt();

				try {
					this._cacheBox.clearTSSegmentCache();
					this._cacheBox.clearChunkCache();
				} catch (Exception e) {
					DRMUtilities.e(TAG, "Error while closing down: "
							+ e.getMessage(), e);
				}
			}

			final long t2 = System.currentTimeMillis();

			DRMUtilities.d(TAG,
					"Shutdown completed in " + (t2 - t1));

			this._cacheFeederThread = null;
			this._cacheCleanerThread = null;
			this._cacheBox = null;
			this._drmContentImpl = null;
			this._shutdown = true;
		}
	}

	public DRMContent.SubtitleTrack getSelectedSubtitleTrack() {
		return this._selectedSubtitleTrack;
	}

	public boolean isInitialized() {
		return _initialized;
	}

	/**
	 * Builds new last seen target values for the requested bitrate. In live mode a request for the
	 * same bitrate is ignored. On the first call (VOD only) the values start at the first chunk;
	 * later they start at the chunk after the last seen one. When a previous bitrate existed, the
	 * cleaner and feeder are also interrupted and the CacheBox is told about the switch.
	 */
	public void signalBitRateSwitch(final int newBitRate) {
		final SmoothStreamingHelper.TargetValues lastSeenTargetValues = _cacheBox
				.getLastSeenTargetValues();
		final int lastSeenBitRate = lastSeenTargetValues == null ? -1
				: lastSeenTargetValues.videoBitrate;

		if (lastSeenBitRate == newBitRate
				&& this._smoothStreamingManifest.isLiveStream()) {
			DRMUtilities
					.v(TAG,
							"Same bitrate requested in live mode, will ignore bitrate switch");
		} else {
			DRMUtilities.v(TAG,
					"Bitrate switch signalled %d -> %d", lastSeenBitRate,
					newBitRate);

			this._bitRateSwitches++;

			final boolean audioOnly = _smoothStreamingManifest.isAudioOnly();
			final SmoothStreamingManifest.StreamIndex streamIndex = audioOnly ?
					this._smoothStreamingManifest.getAudioStreamIndex() :
					this._smoothStreamingManifest.getVideoStreamIndex();

			SmoothStreamingHelper.TargetValues generatedTargetValues = null;

			// No target has been seen yet: VOD starts from the first chunk with index 0, while
			// live builds nothing and the feeder is not signalled.
			if (lastSeenTargetValues == null) {
				if (!this._smoothStreamingManifest.isLiveStream()) {
					final long chunkStartTime = streamIndex.getChunks().get(0)
							.getStartTime();
					// This branch runs only for non-live streams, so the total is always the
					// stream's chunk count.
					final int totalNumChunks = this._smoothStreamingManifest
							.isLiveStream() ? 0 : streamIndex.getChunkCount();

					generatedTargetValues = SmoothStreamingHelper
							.createTargetValues(newBitRate, chunkStartTime, 0,
									_numChunksPerSegment, totalNumChunks);
				}
			} else {
				final List<SmoothStreamingManifest.Chunk> chunks = streamIndex
						.getChunks();
				// Moves one chunk past the last seen one when that chunk exists; e.g. last index
				// 41 goes to 42, but stays 41 if 42 is not in the manifest.
				int chunkIndexToUse = lastSeenTargetValues.videoChunkIndex;

				if (lastSeenBitRate != -1) {
					if (SmoothStreamingManifest.hasChunkWithIndex(chunks,
							chunkIndexToUse + 1)) {
						chunkIndexToUse += 1;
					}
				}

				// If the list's first chunk is later than the chosen index, start there; e.g.
				// index 10 with the list starting at 25 uses 25.
				if (chunkIndexToUse < chunks.get(0).getIndex()) {
					DRMUtilities
							.w(TAG,
									"Player is way behind in terms of playback, will attempt reset");

					chunkIndexToUse = chunks.get(0).getIndex();
				}

				final SmoothStreamingManifest.Chunk chunk = SmoothStreamingManifest.getChunkWithIndex(
						chunks, chunkIndexToUse);
				// Live streams use 0 as the total chunk count.
				final int totalChunkCount = this._smoothStreamingManifest
						.isLiveStream() ? 0 : streamIndex.getChunkCount();

				generatedTargetValues = SmoothStreamingHelper
						.createTargetValues(newBitRate, chunk.getStartTime(),
								chunkIndexToUse, this._numChunksPerSegment,
								totalChunkCount);
			}

			if (generatedTargetValues != null) {
				this._cacheBox.updateLastSeenTargetValues(generatedTargetValues);

				if (this._cacheFeederThread != null) {
					this._cacheFeederThread.signalGo();
				}
			}

			// Only a switch away from a known bitrate touches the cache. The feeder is used
			// without its own null check; it exists whenever the cleaner does, since initialize
			// creates both and shutdown clears both.
			if (lastSeenBitRate != -1) {
				if (this._cacheCleanerThread != null) {
					this._cacheCleanerThread.interrupt();

					this._cacheBox.bitRateSwitch();

					this._cacheFeederThread.interruptIfNotHandlingBitrate(newBitRate);
				}
			}
		}
	}

	/**
	 * Changes which video quality level and codec data later segments use; cached segments are
	 * cleared and the feeder interrupted, as for an audio track change.
	 */
	public void applySelector(final String selector, final String selectorValue) {
		DRMUtilities
				.d(TAG,
						"Updating selector to: %s -> %s", selector,
						selectorValue);

		_currentSelector = selector;
		_currentSelectorValue = selectorValue;

		this._cacheBox.clearTSSegmentCache();

		if (this._cacheFeederThread != null) {
			this._cacheFeederThread.interrupt();
		}
	}

	/**
	 * Only wakes the feeder; nothing happens in disk cache mode.
	 */
	public void signalManifestReparse() {
		if (this._cacheFeederThread != null) {
			this._cacheFeederThread.signalGo();
		}
	}

	/**
	 * Polls the CacheBox every 100 ms for a segment another thread is producing. Returns that
	 * segment, or null on timeout, interruption or error, after which retrieveTSSegment downloads
	 * the segment itself.
	 */
	private TSSegmentInfo waitForSegmentCompletion(
			final SmoothStreamingHelper.TargetValues targetValues) {

		DRMUtilities.i(TAG, "Download of segment " + targetValues.getTarget()
				+ " in-progress, waiting...");

		try {
			final long t1 = System.currentTimeMillis();
			final boolean audioOnly = this._smoothStreamingManifest
					.isAudioOnly();
			final SmoothStreamingManifest.StreamIndex streamIndex = audioOnly ? this._smoothStreamingManifest
					.getAudioStreamIndex() : this._smoothStreamingManifest
					.getVideoStreamIndex();

			// Example: 3 chunks per segment and a 2 s maximum chunk give 2000 ms and a 9000 ms
			// timeout, that is 90 polls.
			final int maxChunkDurationMillis = ((int) streamIndex
					.getMaxChunkDurationSeconds()) * 1000;
			int timeout = (int) (this._numChunksPerSegment
					* maxChunkDurationMillis * 1.5);

			// Disk cache mode scales the timeout with measured throughput. Example: bitrate 800000
			// with a zero average assumes 10000 B/s, so (800000 / 8) / (10000 / 4) = 40; with 2000
			// ms chunks the timeout is max(10000, 40 * 2000 * 2) = 160000 ms.
			if (this._enableDiskCache) {
				DRMUtilities.v(TAG, "Bitrate:" + _videoQualityLevel.mBitRate
						+ ", currAvg:" + (_bandwidthCalculator
						.getCurrentAverage() / 4L));
				double currentAverage = _bandwidthCalculator.getCurrentAverage()
						/ _bandwidthCalculator._throughputMultiplier;

				// With a zero average, a tenth of the stream's byte rate is assumed, which also
				// keeps the division below away from zero.
				if (currentAverage == 0) {
					// assume 1/10th of the bitrate
					currentAverage = (_videoQualityLevel.mBitRate / 8) / 10;
				}

				int timeInSeconds = (int) ((_videoQualityLevel.mBitRate / 8) / (currentAverage / 4));

				timeout = Math.max(10000, timeInSeconds
						* maxChunkDurationMillis * 2);
			}

			DRMUtilities.d(TAG, "Segment wait timeout set to "
					+ timeout);

			TSSegmentInfo tsSegmentInfo = null;

			int waitLoopIterations = timeout / 100;

			// Ends as soon as a segment appears or the segmentator is shut down.
			while (waitLoopIterations-- > 0) {
				tsSegmentInfo = this._cacheBox.removeTSSegmentInfo(targetValues);

				if (tsSegmentInfo != null || _shutdown) {
					break;
				}

				final String target = targetValues.getTarget();

				// Once the target is no longer in progress, one last lookup picks up a segment
				// stored since the first lookup, and the wait ends either way.
				if (!this._cacheBox.isInProgress(target)) {
					tsSegmentInfo = this._cacheBox.removeTSSegmentInfo(targetValues);

					break;
				}

				Thread.sleep(100);
			}

			final long t2 = System.currentTimeMillis();

			if (tsSegmentInfo != null) {
				this._successfulWaits++;

				final long interval = t2 - t1;

				// Measured against a single chunk's maximum duration, not against the whole
				// segment.
				if (interval > maxChunkDurationMillis) {
					this._waitLongerThanSegmentDuration++;
				}

				DRMUtilities.i(TAG, "Download of segment for target "
						+ targetValues.getTarget()
						+ " finished by other thread (we waited for "
						+ interval + " ms)");

				return tsSegmentInfo;
			} else {
				DRMUtilities.w(TAG,
						"Download of segment for target "
								+ targetValues.getTarget()
								+ " timed out while waiting (after " + timeout
								+ " ms)");

				this._uselessWaits++;
			}
		} catch (InterruptedException e) {
			// Thread.sleep clears the interrupt status when it throws, and this handler does not
			// set it again, so the caller goes on to its own download.
			DRMUtilities
					.v(TAG,
							"Interrupted while waiting, possibly shutdown");

			this._interruptedWhileWaiting++;
		} catch (Exception e) {
			this._errorWhileWaiting++;

			DRMUtilities.e(TAG,
					"Error occurred while waiting on segment: "
							+ e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Serves one player request. Each call makes the target the last seen position and wakes the
	 * feeder before looking in the cache. On a miss, the thread either waits for the thread that
	 * holds the target in progress, or, if it registered the target first, downloads and muxes it
	 * here; a wait that returns nothing also falls back to downloading here. Download failures
	 * surface as DRMAgentException, and null is returned when nothing was obtained.
	 */
	public TSSegmentInfo retrieveTSSegment(final String target)
			throws InterruptedException {

		DRMUtilities.i(TAG, target + " requested by media player");

		if (DRMUtilities.isLoggableD()) {
			DRMUtilities.d(TAG, "Cache Size: %d",
					this._cacheBox.size());
			DRMUtilities.d(TAG, "Cached targets: %s",
					this._cacheBox.getCachedTSSegmentInfoKeys());

			statistics();
		}

		final SmoothStreamingHelper.TargetValues targetValues = SmoothStreamingHelper
				.extractTargetValues(target, true);
		TSSegmentInfo tsSegmentInfo = null;

		// The stored values are what seekPerformed, signalBitRateSwitch and
		// calculateTargetBandwidth read as the player's position and bitrate.
		if (this._cacheFeederThread != null) {
			this._cacheBox.updateLastSeenTargetValues(targetValues);
			this._cacheFeederThread.signalGo();
		}

		// A hit removes the segment, so a repeated request for the same target misses.
		tsSegmentInfo = this._cacheBox.removeTSSegmentInfo(targetValues);

		boolean foundInProgress = false;

		if (tsSegmentInfo != null) {
			this._cacheHits++;

			DRMUtilities.d(TAG,
					"Found segment " + targetValues.getTarget() + " in cache.");

			// Cache hits are stamped with the bandwidth of the most recent download, not with one
			// measured for this segment.
			tsSegmentInfo._throughPut = this._lastTargetBandwidth
					.get();
		} else {
			this._cacheMisses++;

			// Only the thread whose add succeeded owns the in-progress mark and removes it later;
			// foundInProgress records that another thread owns it.
			if (!this._cacheBox.addToInProgress(targetValues.getTarget())) {

				/*
				 * The cache box already contains the target. This means another
				 * Thread is downloading it. This thread needs to wait for a
				 * while, and if the other thread does not populate the cache
				 * box in a decent duration, then this thread will resort to
				 * actively downloading the segment.
				 */

				foundInProgress = true;

				tsSegmentInfo = waitForSegmentCompletion(targetValues);
			} else {
				/*
				 * We added the target to the in-progress set before the cache
				 * feeder did, so this thread downloads it.
				 */

				this._beatings++;

				DRMUtilities
						.d(TAG, "Beat the cache thread to it, will interrupt");
			}

			// Also reached after a wait that returned nothing; that download runs without a mark
			// of its own, so the other thread's mark is left alone.
			if (tsSegmentInfo == null) {
				try {
					/*
					 * At this point we are now actively downloading the target.
					 */
					this._ownDownload++;

					DRMUtilities.w(TAG, "Starting active self-download of "
							+ targetValues.getTarget());

					// downloadAndMuxSegment throws DRMAgentException without declaring it, so it
					// is unchecked and passes up to this method's caller.
					final SegmentInfo segmentInfo = prepareSegmentInfo(targetValues);

					tsSegmentInfo = downloadAndMuxSegment(segmentInfo);

					if (tsSegmentInfo != null) {
						DRMUtilities.d(TAG, "Segment for target %s retrieved",
								targetValues.getTarget());
					}
				} finally {
					// The mark is dropped even when preparation or download throws, so later
					// requests for the target do not wait on a download that has ended.
					if (!foundInProgress) {
						this._cacheBox.removeFromInProgress(targetValues
								.getTarget());
					}
				}
			} else {
				if (!foundInProgress) {
					this._cacheBox.removeFromInProgress(targetValues
							.getTarget());
				}
			}
		}

		if (tsSegmentInfo == null) {
			DRMUtilities.w(TAG,
					"After all that, nothing was obtained for target "
							+ targetValues.getTarget() + ", returning null");
		}

		return tsSegmentInfo;
	}

	/**
	 * Maps target values to the fragments of one segment. Video chunks are chosen by start
	 * timestamp and chunk count, and their summed duration then selects the audio and subtitle
	 * chunks for the same span. A video bitrate of 0 hands the whole job to
	 * prepareSegmentInfoForAudioOnly.
	 */
	SegmentInfo prepareSegmentInfo(final SmoothStreamingHelper.TargetValues targetValues) {
		SegmentInfo segmentInfo = new SegmentInfo();

		final int videoBitRate = targetValues.videoBitrate;
		segmentInfo.audioOnly = videoBitRate == 0;
		if (segmentInfo.audioOnly) {
			segmentInfo = prepareSegmentInfoForAudioOnly(targetValues);
		} else {
			final long videoStartTimestamp = targetValues.startTimestamp;
			final long numVideoChunksToUse = targetValues.numChunksPerSegment;
			// Used only for logging; unlike resolveAudioTrack, it names the default track too.
			final String audioTrackName = this._selectedAudioTrack == null ? null
					: this._selectedAudioTrack.mName;

			if (DRMUtilities.isLoggableV()) {
				DRMUtilities.v(TAG, "Segment Information");
				DRMUtilities.v(TAG, "  Target:                %s",
						targetValues.getTarget());
				DRMUtilities.v(TAG, "  Video Bit-rate:        %d",
						videoBitRate);
				DRMUtilities.v(TAG, "  Video Start Timestamp: %d",
						videoStartTimestamp);
				DRMUtilities.v(TAG, "  Number of Chunks:      %d",
						numVideoChunksToUse);
				DRMUtilities.v(TAG, "  Audio Track Name:      %s",
						audioTrackName == null ? "<default>" : audioTrackName);
				// Dereferences the selected audio quality level, which handleAudio needs as well.
				DRMUtilities.v(TAG, "  Audio Bit-rate:        %d",
						this._selectedAudioQualityLevel.mBitRate);
				DRMUtilities.v(TAG, "  Audio Only:            %s",
						segmentInfo.audioOnly ? "yes" : "no");
			}

			SmoothStreamingManifest.QualityLevel selectedVideoQualityLevel;

			if (segmentInfo.audioOnly) {
				selectedVideoQualityLevel = SmoothStreamingManifest.AUDIO_ONLY;
			} else {
				selectedVideoQualityLevel = this._smoothStreamingManifest
						.getVideoQualityLevelElementForBitrate(videoBitRate,
								_currentSelector, _currentSelectorValue);
			}

			// Chunks come from the video stream index itself; the selected quality level only
			// shapes the URLs built below.
			final List<SmoothStreamingManifest.Chunk> videoChunks = SmoothStreamingHelper.findChunksForTimestampAndCount(
					this._smoothStreamingManifest.getVideoStreamIndex()
							.getChunks(), videoStartTimestamp,
					numVideoChunksToUse);

			DRMUtilities.d(TAG, "Found list of %d video chunks for target %s",
					videoChunks.size(), targetValues.getTarget());

			// Summed so that audio and subtitle chunks can be chosen to cover the same time span.
			long videoDuration = 0;

			for (SmoothStreamingManifest.Chunk videoChunk : videoChunks) {
				videoDuration += videoChunk.getDuration();

				final URL urlOfVideoFragment = SmoothStreamingHelper.getFragmentRequestURL(
						this._smoothStreamingManifest.getOriginUrl(),
						this._smoothStreamingManifest.getVideoStreamIndex()
								.getUrl(), selectedVideoQualityLevel,
						videoChunk.getStartTime(), videoChunk.getIndex());

				SegmentInfo.SegmentInfoPart segmentInfoPart = new SegmentInfo.SegmentInfoPart();
				segmentInfoPart._url = urlOfVideoFragment;
				segmentInfoPart._chunk = videoChunk;

				segmentInfo.videoSegmentInfoParts.add(segmentInfoPart);
			}

			segmentInfo.videoStartTimeStamp = videoStartTimestamp;
			segmentInfo.videoPrivateData = this._smoothStreamingManifest
					.getVideoCodecPrivateDataForBitrate(videoBitRate,
							_currentSelector, _currentSelectorValue);
			segmentInfo.url = this._smoothStreamingManifest.getURL();
			// Needs at least one video chunk; the segment takes its index from the first.
			segmentInfo.index = videoChunks.get(0).index;
			segmentInfo.drmHeaderInfos = this._drmHeaderInfos;
			segmentInfo.videoBitRate = videoBitRate;
			segmentInfo.target = targetValues.getTarget();

			handleAudio(segmentInfo, videoStartTimestamp, videoDuration);
			handleSubtitles(segmentInfo, videoStartTimestamp, videoDuration);
		}

		return segmentInfo;
	}

	/**
	 * Maps both an unset track and the default track to null for the manifest lookups, so the two
	 * are treated alike.
	 */
	private String resolveAudioTrack() {
		return this._selectedAudioTrack == null
				|| this._selectedAudioTrack == DRMContent.DEFAULT_AUDIO_TRACK ? null
				: this._selectedAudioTrack.mName;
	}

	/**
	 * Fills the audio parts of a video segment: the selected track's audio stream, the quality
	 * level matching the selected audio bitrate, and the audio chunks covering the video's time
	 * span.
	 */
	private void handleAudio(SegmentInfo segmentInfo, long videoStartTimestamp,
			long videoDuration) {
		final String audioTrackName = resolveAudioTrack();
		final SmoothStreamingManifest.StreamIndex audioStreamIndex = this._smoothStreamingManifest
				.getAudioStreamIndexElementForTrack(audioTrackName);
		final SmoothStreamingManifest.QualityLevel selectedAudioQualityLevel = this._smoothStreamingManifest
				.getAudioQualityLevelElementForTrackName(audioTrackName,
						this._selectedAudioQualityLevel.mBitRate);

		final List<SmoothStreamingManifest.Chunk> audioChunks = SmoothStreamingHelper
				.findChunksForTimestampAndDuration(
						audioStreamIndex.getChunks(), videoStartTimestamp,
						videoDuration);

		DRMUtilities.d(TAG, "Found list of %d audio chunks for target",
				audioChunks.size());

		// Needs at least one audio chunk; its own start time, which can differ from the video
		// start, becomes audioStartTimeStamp for the mux.
		final SmoothStreamingManifest.Chunk closestAudioChunkForTimestamp = audioChunks
				.get(0);

		DRMUtilities.v(
				TAG,
				String.format(
						"Selected first audio fragment with index %d starting at timestamp %d (bitrate: %d)",
						closestAudioChunkForTimestamp.getIndex(),
						closestAudioChunkForTimestamp.getStartTime(),
						selectedAudioQualityLevel.getBitrate()));

		List<SegmentInfo.SegmentInfoPart> segmentInfoParts = new ArrayList<SegmentInfo.SegmentInfoPart>();

		for (SmoothStreamingManifest.Chunk audioChunk : audioChunks) {
			final URL urlOfAudioFragment = SmoothStreamingHelper.getFragmentRequestURL(
					this._smoothStreamingManifest.getOriginUrl(),
					audioStreamIndex.getUrl(), selectedAudioQualityLevel,
					audioChunk.getStartTime(), audioChunk.getIndex());

			SegmentInfo.SegmentInfoPart segmentInfoPart = new SegmentInfo.SegmentInfoPart();
			segmentInfoPart._url = urlOfAudioFragment;
			segmentInfoPart._chunk = audioChunk;

			segmentInfoParts.add(segmentInfoPart);
		}

		segmentInfo.audioSegmentInfoParts = segmentInfoParts;
		segmentInfo.audioStartTimeStamp = closestAudioChunkForTimestamp
				.getStartTime();
		segmentInfo.audioPrivateData = this._smoothStreamingManifest
				.getAudioCodecPrivateDataForTrack(audioTrackName);

	}

	/**
	 * Adds subtitle parts only when the manifest has subtitles and a real track is selected. The
	 * text stream is picked by language, and its first quality level is used. Fragments that
	 * parseSubtitles has already marked as retrieved are removed from the front of the chunk list.
	 */
	private void handleSubtitles(SegmentInfo segmentInfo,
			long videoStartTimestamp, long videoDuration) {
		final DRMContent.SubtitleTrack selectedSubtitleTrack = getSelectedSubtitleTrack();

		if (this._smoothStreamingManifest.hasSubtitles()
				&& selectedSubtitleTrack != null
				&& selectedSubtitleTrack != DRMContent.NO_SUBTITLE_TRACK) {
			final SmoothStreamingManifest.StreamIndex textStreamIndex = this._smoothStreamingManifest
					.getTextStreamIndexElementForTrackByLanguage(selectedSubtitleTrack.mLanguage);
			final List<SmoothStreamingManifest.Chunk> subtitleChunks = textStreamIndex.getChunks();
			final SmoothStreamingManifest.QualityLevel selectedSubtitleQualityLevel = textStreamIndex
					.getQualityLevels().get(0);
			final List<SmoothStreamingManifest.Chunk> selectedSubtitleChunks = SmoothStreamingHelper.findChunksForTimestampAndDuration(
					subtitleChunks, videoStartTimestamp, videoDuration);

			// Skip the subtitle fragments that were already retrieved
			if (!selectedSubtitleChunks.isEmpty()) {
				SmoothStreamingManifest.Chunk closestSubtitleChunkForTimestamp = selectedSubtitleChunks
						.get(0);

				// Only leading chunks are checked; the loop stops at the first chunk not yet
				// retrieved and keeps it and all after it, so chunks A, B, C with A and B
				// retrieved leave only C. The list is changed in place, so the helper must return
				// a mutable list.
				while (_drmContentImpl.getSubtitleManager()
						.isSubtitleFragmentRetrieved(textStreamIndex.getName(),
								closestSubtitleChunkForTimestamp
										.getStartTime())) {
					selectedSubtitleChunks.remove(0);

					if (selectedSubtitleChunks.isEmpty()) {
						DRMUtilities.v(TAG, "Reached end of subtitle list");

						break;
					}

					closestSubtitleChunkForTimestamp = selectedSubtitleChunks
							.get(0);
				}
			}

			if (!selectedSubtitleChunks.isEmpty()) {
				final List<SegmentInfo.SegmentInfoPart> segmentInfoParts = new ArrayList<SegmentInfo.SegmentInfoPart>();

				for (SmoothStreamingManifest.Chunk subtitleChunk : selectedSubtitleChunks) {
					SegmentInfo.SegmentInfoPart segmentInfoPart = new SegmentInfo.SegmentInfoPart();
					segmentInfoPart._chunk = subtitleChunk;
					segmentInfoPart._url = SmoothStreamingHelper.getFragmentRequestURL(
							this._smoothStreamingManifest.getOriginUrl(),
							textStreamIndex.getUrl(),
							selectedSubtitleQualityLevel,
							subtitleChunk.getStartTime(),
							subtitleChunk.getIndex());

					segmentInfoParts.add(segmentInfoPart);
				}

				DRMUtilities.v(TAG, "Retrieving data for: %s",
						selectedSubtitleChunks);

				// textName is set only here, so parseSubtitles always has a name when subtitle
				// chunks exist.
				segmentInfo.textSegmentInfoParts.addAll(segmentInfoParts);
				segmentInfo.textName = textStreamIndex.getName();
			} else {
				// The timestamp is logged divided by 10000, the same scaling parseSubtitles
				// applies.
				DRMUtilities
						.v(TAG,
								"Subtitles for timestamp "
										+ (videoStartTimestamp / 10000L)
										+ " already processed, not doing it again.");
			}
		}
	}

	/**
	 * Builds an audio-only segment. Audio chunks are chosen by start timestamp and count, as video
	 * chunks are in prepareSegmentInfo, and subtitles follow their summed duration. Unlike
	 * handleAudio, audioStartTimeStamp is the target's start, not the first chunk's; index stays 0
	 * and videoBitRate is 0.
	 */
	SegmentInfo prepareSegmentInfoForAudioOnly(final SmoothStreamingHelper.TargetValues targetValues) {
		SegmentInfo segmentInfo = new SegmentInfo();
		segmentInfo.audioOnly = true;

		final long audioStartTimestamp = targetValues.startTimestamp;
		final long numChunksToUse = targetValues.numChunksPerSegment;
		final String audioTrackName = resolveAudioTrack();

		if (DRMUtilities.isLoggableV()) {
			DRMUtilities.v(TAG, "Segment Information");
			DRMUtilities.v(TAG, "  Target:                %s",
					targetValues.getTarget());
			DRMUtilities.v(TAG, "  Video Bit-rate:        %d", 0);
			DRMUtilities.v(TAG, "  Video Start Timestamp: %d",
					audioStartTimestamp);
			DRMUtilities
					.v(TAG, "  Number of Chunks:      %d", numChunksToUse);
			DRMUtilities.v(TAG, "  Audio Track Name:      %s",
					audioTrackName == null ? "<default>" : audioTrackName);
			DRMUtilities.v(TAG, "  Audio Only:            yes");
		}

		final SmoothStreamingManifest.StreamIndex audioStreamIndex = this._smoothStreamingManifest
				.getAudioStreamIndexElementForTrack(audioTrackName);

		final List<SmoothStreamingManifest.Chunk> audioChunks = SmoothStreamingHelper
				.findChunksForTimestampAndCount(audioStreamIndex.getChunks(),
						audioStartTimestamp, numChunksToUse);

		final SmoothStreamingManifest.QualityLevel selectedAudioQualityLevel = this._smoothStreamingManifest
				.getAudioQualityLevelElementForTrackName(audioTrackName,
						this._selectedAudioQualityLevel.mBitRate);

		DRMUtilities.d(TAG, "Found list of %d video chunks for target %s",
				audioChunks.size(), targetValues.getTarget());

		long audioDuration = 0;
		final List<SegmentInfo.SegmentInfoPart> audioSegmentInfoParts = new ArrayList<SegmentInfo.SegmentInfoPart>();
		for (SmoothStreamingManifest.Chunk audioChunk : audioChunks) {
			audioDuration += audioChunk.getDuration();

			final URL audioFragmentURL = SmoothStreamingHelper.getFragmentRequestURL(
					this._smoothStreamingManifest.getOriginUrl(),
					audioStreamIndex.getUrl(), selectedAudioQualityLevel,
					audioChunk.getStartTime(), audioChunk.getIndex());

			SegmentInfo.SegmentInfoPart segmentInfoPart = new SegmentInfo.SegmentInfoPart();
			segmentInfoPart._url = audioFragmentURL;
			segmentInfoPart._chunk = audioChunk;

			audioSegmentInfoParts.add(segmentInfoPart);
		}

		segmentInfo.audioSegmentInfoParts = audioSegmentInfoParts;
		segmentInfo.url = this._smoothStreamingManifest.getURL();
		segmentInfo.audioStartTimeStamp = audioStartTimestamp;
		segmentInfo.audioPrivateData = this._smoothStreamingManifest
				.getAudioCodecPrivateDataForTrack(audioTrackName);
		segmentInfo.drmHeaderInfos = this._drmHeaderInfos;
		segmentInfo.videoBitRate = 0;
		segmentInfo.target = targetValues.getTarget();

		handleSubtitles(segmentInfo, audioStartTimestamp, audioDuration);

		return segmentInfo;
	}

	/**
	 * Downloads and muxes one segment. Each track's fragments become Chunk descriptors. Up to
	 * three Chunkinator tasks per track, plus one for subtitles, run on the pool, and the calling
	 * thread joins them on a CyclicBarrier. A task error frees video and subtitle data and throws
	 * DRMAgentException, a broken barrier returns null, and interruption frees that data and
	 * rethrows. After the join, bandwidth is computed, subtitles are parsed and the native mux
	 * produces the TSSegmentInfo.
	 */
	public TSSegmentInfo downloadAndMuxSegment(SegmentInfo segmentInfo)
			throws InterruptedException {

		final String threadName = String.valueOf(Thread.currentThread().getId());
		DRMError drmError = null;
		QOSInfo.MediaFragment mediaFragment = new QOSInfo.MediaFragment();

		try {
			// Example at ratio 50: 1 fragment gives round(0.5) = 1 task, 4 give 2, and 10 give 5,
			// capped to 3; audio-only segments get no video tasks.
			final int numberOfVideoFragmentChunkinators = segmentInfo.audioOnly ?
					0 : Math.min(3, Math.round(segmentInfo.videoSegmentInfoParts
							.size() * (_downloadThreadRatio / 100.0f)));
			final int numberOfAudioFragmentChunkinators = Math.min(3,
					Math.round(segmentInfo.audioSegmentInfoParts.size()
							* (_downloadThreadRatio / 100.0f)));
			// The extra party is the calling thread, which also awaits the barrier, and a subtitle
			// task adds one more; e.g. 2 video, 2 audio, self and text make 6 parties.
			final int numberOfChunkinators = numberOfVideoFragmentChunkinators
					+ numberOfAudioFragmentChunkinators + 1 /* Self */;
			final int numberOfWorkerThreadFutures = segmentInfo.textSegmentInfoParts
					.isEmpty() ? numberOfChunkinators
					: numberOfChunkinators + 1;

			final CyclicBarrier barrier = new CyclicBarrier(
					numberOfWorkerThreadFutures);

			DRMUtilities
					.i(TAG, "[" + threadName + "] Downloading "
							+ segmentInfo.target + ". " + (numberOfWorkerThreadFutures - 1)
							+ " DL threads for "
							+ (segmentInfo.videoSegmentInfoParts.size()
							+ segmentInfo.audioSegmentInfoParts.size()
							+ segmentInfo.textSegmentInfoParts.size())
							+ " chunks.");

			// Tasks of one track share that track's list and one AtomicInteger index.
			final List<Chunk> videoChunks = new ArrayList<Chunk>();
			final List<Chunk> audioChunks = new ArrayList<Chunk>();
			final List<Chunk> subtitleChunks = new ArrayList<Chunk>();

			if (!segmentInfo.audioOnly) {
				for (SegmentInfo.SegmentInfoPart segmentInfoPart : segmentInfo.videoSegmentInfoParts) {
					Chunk chunk = new Chunk();
					chunk._URL = segmentInfoPart._url;
					chunk._useNativeMemory = true;
					chunk._bitRate = segmentInfo.videoBitRate;
					// Every chunk carries the segment's index, not its own chunk index, and all
					// chunks share one QoS fragment.
					chunk._index = segmentInfo.index;
					chunk._type = Chunkinator.StreamType.Video;
					chunk._mediaFragment = mediaFragment;

					videoChunks.add(chunk);
				}
			}

			// Byte count shared by all tasks; calculateTargetBandwidth turns it into the macro
			// byte rate.
			final AtomicLong contentDownloaded = new AtomicLong();

			for (SegmentInfo.SegmentInfoPart audioSegmentInfoPart : segmentInfo.audioSegmentInfoParts) {
				Chunk chunk = new Chunk();
				chunk._URL = audioSegmentInfoPart._url;

				// Audio is always read into native memory since it goes through
				// the native mux.
				chunk._useNativeMemory = true;
				chunk._bitRate = segmentInfo.videoBitRate;
				chunk._index = segmentInfo.index;
				chunk._type = Chunkinator.StreamType.Audio;
				chunk._mediaFragment = mediaFragment;

				audioChunks.add(chunk);
			}

			for (SegmentInfo.SegmentInfoPart segmentInfoPart : segmentInfo.textSegmentInfoParts) {
				Chunk chunk = new Chunk();
				chunk._URL = segmentInfoPart._url;
				chunk._timestamp = segmentInfoPart._chunk.getStartTime();
				// Subtitle data stays in Java memory because parseSubtitles reads it there; the
				// start time is kept for the parser and the subtitle manager.
				chunk._useNativeMemory = false;
				chunk._bitRate = segmentInfo.videoBitRate;
				chunk._index = segmentInfo.index;
				chunk._type = Chunkinator.StreamType.Text;
				chunk._mediaFragment = mediaFragment;

				subtitleChunks.add(chunk);
			}

			// Timing starts before any task is submitted, so the rates and the QoS duration
			// include thread start-up.
			final long contentRetrievalStartTime = System.currentTimeMillis();
			final List<Future<Chunkinator>> chunkinatorFutures = new ArrayList<Future<Chunkinator>>();

			// Checked before any task is submitted, so an early interrupt leaves nothing to
			// cancel.
			ensureNotInterrupted();

			// _videoQualityLevel is set only by setEnableDiskCache; the && keeps it from being
			// read otherwise.
			final boolean cacheData = _enableDiskCache
					&& segmentInfo.videoBitRate == _videoQualityLevel.mBitRate;

			if (!segmentInfo.audioOnly) {
				final AtomicInteger videoChunkIndex = new AtomicInteger();

				for (int i = 0; i < numberOfVideoFragmentChunkinators; i++) {
					final Chunkinator videoChunkinator = new Chunkinator(
							_url, cacheData, _maxHttpRetries);
					videoChunkinator.initialize(segmentInfo.getFirstHandle(),
							barrier, videoChunks, videoChunkIndex,
							contentDownloaded, null);

					chunkinatorFutures
							.add(this._downloadExecutorService.submit(videoChunkinator));
				}
			}

			final AtomicInteger audioChunkIndex = new AtomicInteger();

			for (int i = 0; i < numberOfAudioFragmentChunkinators; i++) {
				final Chunkinator audioChunkinator = new Chunkinator(
						_url, cacheData, _maxHttpRetries);
				// Audio tasks are the only ones given the cache box.
				audioChunkinator.initialize(segmentInfo.getFirstHandle(),
						barrier, audioChunks, audioChunkIndex,
						contentDownloaded, _cacheBox);

				chunkinatorFutures
						.add(this._downloadExecutorService.submit(audioChunkinator));
			}

			// A single task fetches all subtitle chunks.
			if (!subtitleChunks.isEmpty()) {
				final AtomicInteger subChunkIndex = new AtomicInteger();

				final Chunkinator chunkinator = new Chunkinator(
						_url, cacheData, _maxHttpRetries);
				chunkinator.initialize(segmentInfo.getFirstHandle(), barrier,
						subtitleChunks, subChunkIndex, contentDownloaded, null);

				chunkinatorFutures
						.add(this._downloadExecutorService.submit(chunkinator));
			}

			try {
				ensureNotInterrupted();

				// When the barrier is already broken, the await is skipped and only the futures
				// are checked.
				if (!barrier.isBroken()) {
					barrier.await();
				}

				DRMUtilities
						.d(TAG,
								"[%s] Barrier broken, evaluating chunkinator state(s)",
								threadName);

				boolean errorOccurred = false;
				String errorMessage = null;

				// Future.get blocks until that task ends, and the first task reporting an error
				// supplies the error code and message. If a task threw or was cancelled, get
				// throws, and the outer handler wraps that as an unexpected content error.
				for (Future<Chunkinator> chunkinatorFuture : chunkinatorFutures) {
					if (chunkinatorFuture.get().hadError()) {
						DRMUtilities
								.e(TAG,
										"Error occurred: "
												+ chunkinatorFuture.get()
												.getErrorMessage());

						errorOccurred = true;

						drmError = chunkinatorFuture.get().getDRMError();
						errorMessage = chunkinatorFuture.get().getErrorMessage();

						break;
					}
				}

				if (errorOccurred) {
					DRMUtilities.e(TAG,
							"Error detected during chunkination (for download)"
									+ errorMessage + " (" + drmError + ")");

					DRMUtilities
							.e(TAG,
									"Freeing all decrypted chunks due to error");

					freeDecryptedVideoChunks(videoChunks);
					freeDecryptedVideoChunks(subtitleChunks);

					// The native error callback runs before the exception is thrown.
					DRMAgentNativeBridge.nativeErrorCallback(drmError, _url);

					throw new DRMAgentException(
							"Error while downloading data: " + errorMessage,
							drmError);
				}
			} catch (BrokenBarrierException e) {
				// The barrier breaks when a waiting party is interrupted or the barrier is reset;
				// running tasks are then cancelled, data is freed, and null is returned instead of
				// an exception.
				DRMUtilities
						.e(TAG,
								"Barrier broken while attempting to wait for chunkinators to complete");

				cancelRunning(chunkinatorFutures);

				freeDecryptedVideoChunks(videoChunks);
				freeDecryptedVideoChunks(subtitleChunks);

				return null;
			} catch (InterruptedException e) {
				// After cleanup a fresh InterruptedException replaces the caught one, and the
				// outer handler passes it on.
				cancelRunning(chunkinatorFutures);

				freeDecryptedVideoChunks(videoChunks);
				freeDecryptedVideoChunks(subtitleChunks);

				throw new InterruptedException(
						"Interrupted while waiting for threads to complete");
			}

			int targetBandwidth = 0;

			// Disk cache mode reports a target bandwidth of 0.
			if (!this._enableDiskCache) {
				targetBandwidth = calculateTargetBandwidth(segmentInfo,
						contentDownloaded, contentRetrievalStartTime,
						chunkinatorFutures);
			}

			// parseSubtitles frees the subtitle chunk data, so nothing may read it afterwards.
			final List<Subtitle> subtitles = parseSubtitles(segmentInfo,
					subtitleChunks);

			ensureNotInterrupted();

			final long muxStartTime = System.currentTimeMillis();
			// With native calls disabled, an empty TSSegmentInfo is returned without muxing.
			final TSSegmentInfo info = DRMUtilities.DISABLE_NATIVE_CALLS ? new TSSegmentInfo()
					: muxSegment(segmentInfo, videoChunks, audioChunks,
							targetBandwidth, drmError);

			if (info != null) {
				// Remembered so later cache hits in retrieveTSSegment report it.
				_lastTargetBandwidth.set(targetBandwidth);

				info._throughPut = targetBandwidth;

				final long segmentFinishedTime = System.currentTimeMillis();
				final long muxIntervalMillis = segmentFinishedTime
						- muxStartTime;
				final long totalIntervalMillis = segmentFinishedTime
						- contentRetrievalStartTime;

				DRMUtilities
						.d(TAG,
								"[%s] Target %s : %d byte(s) created in %d ms (muxed in %d ms) with an average throughput of %d Bps.",
								Thread.currentThread().getName(),
								segmentInfo.target, info._segmentSize,
								totalIntervalMillis, muxIntervalMillis,
								targetBandwidth);

				// Now that we have the duration, write that out now
				mediaFragment.mIndex = segmentInfo.index;
				mediaFragment.mBitrate = segmentInfo.videoBitRate;
				mediaFragment.mDataSize = info._segmentSize;
				// The QoS duration is download plus mux time in milliseconds, not the media
				// duration of the segment.
				mediaFragment.mDuration = totalIntervalMillis;

				info._mediaFragment = mediaFragment;
				info._subtitles = subtitles;
			}

			// Null only when the mux failed while the feeder was not running.
			return info;
		} catch (final InterruptedException e) {
			// Thread was interrupted before it could perform operation, just
			// forward this exception
			throw e;
		} catch (final DRMAgentException e) {
			// Forwarded as is so the original cause is kept
			throw e;
		} catch (final Exception e) {
			// Anything else, including failures from Future.get, is wrapped with
			// UNEXPECTED_CONTENT_ERROR and keeps the cause.
			DRMUtilities
					.e(TAG,
							"Error occurred during segment preparation: "
									+ e.getMessage(), e);

			throw new DRMAgentException(
					"Error occurred during segment preparation: "
							+ e.getMessage(),
					DRMError.UNEXPECTED_CONTENT_ERROR, e);
		}
	}

	/**
	 * Derives the byte rate reported with the segment, for multi-bitrate video only. If the player
	 * already requests the top bitrate and the whole-segment rate covers it with headroom, 0 is
	 * returned. Otherwise the mean per-task rate goes through the bandwidth calculator, and the
	 * result is raised to the lowest quality level whose need still reaches it.
	 */
	private int calculateTargetBandwidth(final SegmentInfo segmentInfo,
			final AtomicLong contentDownloaded,
			final long contentRetrievalStartTime,
			final List<Future<Chunkinator>> chunkinatorFutures)
			throws InterruptedException, ExecutionException {

		final long contentRetrievalIntervalMillis = System.currentTimeMillis()
				- contentRetrievalStartTime;

		// Integer division happens first: 1,500,000 bytes in 2,000 ms gives 750 * 1000 = 750,000
		// B/s; an interval of 0 ms counts as 1 ms.
		final int requestMacroAverageByteRate = (int) ((contentDownloaded.get() / (contentRetrievalIntervalMillis == 0 ? 1
				: contentRetrievalIntervalMillis)) * 1000);

		ensureNotInterrupted();

		if (!this._smoothStreamingManifest.isAudioOnly()
				&& this._videoQualityLevelBitrates.size() != 1) {

			final int topByterate = (this._videoQualityLevelBitrates
					.get(this._videoQualityLevelBitrates.size() - 1)) / 8;
			// Uses the last seen target, that is the player's latest request, not this segment's
			// bitrate; those values must exist here.
			final int lastSeenByteRate = (_cacheBox.getLastSeenTargetValues().videoBitrate) / 8;

			DRMUtilities.v(TAG, "Top:" + topByterate + " Last:"
					+ lastSeenByteRate);

			if (lastSeenByteRate == topByterate) {
				// Example: 128000 bps audio (16000 B/s) and a 3,000,000 bps top level (375,000
				// B/s) at factor 1.05 need about 410,550 B/s. Returning early also means the
				// calculator gets no sample from this segment.
				final int minimumBandwidthForTopByterate = (int) ((_selectedAudioQualityLevel.mBitRate / 8 + topByterate) * _bandwidthReducingFactor);

				if (requestMacroAverageByteRate > minimumBandwidthForTopByterate) {
					DRMUtilities.v(TAG, "Playing stable at top bitrate");

					return 0; // No reduced bandwidth estimation in this case
				}
			}

			long requestAverageByteRate = 0L;
			long requestEffectiveAverageByteRate = 0L;
			int numValues = 0;

			// Average the byte rates of the chunkinators, leaving out zero values
			for (Future<Chunkinator> chunkinatorFuture : chunkinatorFutures) {
				// Every task has already ended, so get returns at once; each task's statistics
				// yield one real and one effective average.
				final Chunkinator chunkinator = chunkinatorFuture.get();
				final List<BandwidthMonitorStatistics> bandwidthMonitorStatistics = chunkinator
						.getStatistics();

				if (!bandwidthMonitorStatistics.isEmpty()) {
					final BandwidthSegmentAverage average = BandwidthMonitorStatistics
							.calculateAverageByteRate(bandwidthMonitorStatistics);

					if (average._realAverage == 0 || average._effectiveAverage == 0) {
						// Treat these as 0 values, basically ignoring them in
						// terms of averages
					} else {
						requestAverageByteRate += average._realAverage;
						requestEffectiveAverageByteRate += average._effectiveAverage;

						numValues++;
					}

					// Averages come from an object pool and go back after reading, so no reference
					// to them may be kept.
					ObjectPool.getBandwidthSegmentAverageObjectPool()
							.releaseObject(average);
				}
			}

			// Mean over the tasks that counted; when none did, both sums are 0 and so are the
			// means.
			final long requestAverageByteThroughput = requestAverageByteRate
					/ (numValues == 0 ? 1 : numValues);
			final long requestAverageEffectiveByteThroughput = requestEffectiveAverageByteRate
					/ (numValues == 0 ? 1 : numValues);

			// Only the real average is fed to the calculator; the value it returns is the starting
			// target.
			final long adjustedAverageByteRate = this._bandwidthCalculator
					.addLastRequestThroughput(requestAverageByteThroughput);

			DRMUtilities
					.d(TAG,
							"Target %s statistics: Data(B), Time(ms), Throughput(Bps): macro, adjusted, real, effective: %d, %d, %d, %d , %d, %d",
							segmentInfo.target,
							contentDownloaded.get(),
							contentRetrievalIntervalMillis,
							requestMacroAverageByteRate,
							adjustedAverageByteRate,
							requestAverageByteThroughput,
							requestAverageEffectiveByteThroughput);

			int targetBandwidth = Math.abs((int) adjustedAverageByteRate);
			int nextByterate = 0;

			// Walks the bitrates from the top down and stops at the first level whose need, (audio
			// + video) / 8 times the factor, falls below the target; the last level passed becomes
			// the target. Example with 128000 bps audio and levels 500000, 1000000 and 2000000 at
			// 1.05, needing 82425, 148050 and 279300 B/s: a target of 200000 becomes 279300, a
			// target of 50000 becomes 82425, and 300000 stays as it is.
			final ListIterator<Integer> iterator = _videoQualityLevelBitrates
					.listIterator(this._videoQualityLevelBitrates.size());

			while (iterator.hasPrevious()) {
				final int videoBitrate = iterator.previous();
				final int avByteRate = (int) (((_selectedAudioQualityLevel.mBitRate + videoBitrate) / 8) * _bandwidthReducingFactor);

				if (avByteRate < targetBandwidth) {
					break;
				}

				nextByterate = avByteRate;
			}

			if (nextByterate > 0) {
				targetBandwidth = nextByterate;
			}

			// Logged in kbps by multiplying by 8 and dividing by 1000.
			DRMUtilities.i(TAG, "Segment DL rate: "
					+ ((requestMacroAverageByteRate * 8) / 1000)
					+ " Kbps, target bandwidth: "
					+ ((targetBandwidth * 8) / 1000) + " Kbps");

			return targetBandwidth;
		}

		// No target bandwidth for audio-only or single bitrate content
		return 0;
	}

	/**
	 * Parses each subtitle chunk's TTML into Subtitle objects, offset by the chunk's start
	 * timestamp divided by 10000, and marks the fragment as retrieved for handleSubtitles. A
	 * pooled byte array holds each chunk's bytes and is returned after use. All subtitle chunk
	 * data is freed in the outer finally in every case, and parse exceptions reach
	 * downloadAndMuxSegment's generic handler.
	 */
	private List<Subtitle> parseSubtitles(SegmentInfo segmentInfo,
			List<Chunk> subtitleChunks) {
		List<Subtitle> subtitles;

		if (!subtitleChunks.isEmpty()) {
			try {
				final long subtitlesParseStartTime = System.currentTimeMillis();

				subtitles = new ArrayList<Subtitle>();

				for (final Chunk subtitleChunk : subtitleChunks) {
					final int dataSize = subtitleChunk.getData()._dataSize;
					final ByteBuffer data = subtitleChunk.getData()._data;
					final byte[] buffer = ObjectPool.getByteArrayObjectPool()
							.acquireObject(dataSize);

					try {
						final byte[] rawSubtitles = StreamBufferUtils
								.readByteBufferIntoBuffer(data, dataSize,
										buffer);
						final List<TTMLExtractor.TTMLBlob> ttmlBlobs = TTMLExtractor
								.extractTTMLBlobs(rawSubtitles);
						final List<Subtitle> chunkSubtitles = TTMLParser
								.parseSubtitles(segmentInfo.textName, ttmlBlobs,
										subtitleChunk._timestamp / 10000L,
										true);

						// A fragment is marked only after a successful parse, so one that failed
						// is fetched again for a later segment.
						this._drmContentImpl
								.getSubtitleManager()
								.markSubtitleFragmentRetrieved(
										segmentInfo.textName, subtitleChunk._timestamp);

						subtitles.addAll(chunkSubtitles);
					} finally {
						ObjectPool.getByteArrayObjectPool().releaseObject(
								buffer);
					}
				}

				final long subtitlesParseIntervalMillis = System
						.currentTimeMillis() - subtitlesParseStartTime;

				DRMUtilities.d(TAG, "Subtitles parsed in %d ms",
						subtitlesParseIntervalMillis);
			} finally {
				for (final Chunk subtitleChunk : subtitleChunks) {
					subtitleChunk.free();
				}
			}
		} else {
			DRMUtilities.v(TAG, "No subtitles found in segment");

			// Collections.emptyList is immutable, so callers must not add to the returned list.
			subtitles = Collections.emptyList();
		}

		return subtitles;
	}

	/**
	 * cancel(true) interrupts tasks that are still running; finished tasks are unaffected.
	 */
	private void cancelRunning(List<Future<Chunkinator>> chunkinatorFutures) {
		for (Future<Chunkinator> chunkinatorFuture : chunkinatorFutures) {
			if (!chunkinatorFuture.isCancelled()) {
				chunkinatorFuture.cancel(true);
			}
		}
	}

	/**
	 * Frees the data of the given chunks, used when bailing out on an error.
	 */
	private void freeDecryptedVideoChunks(List<Chunk> videoChunks) {
		for (Chunk videoChunk : videoChunks) {
			videoChunk.free();
		}
	}

	/**
	 * Copies the chunk data into the shared request and runs the native mux while holding
	 * _downloadLock, so only one mux runs at a time. On failure the video chunk data is freed, and
	 * a mux error is reported natively unless an earlier error was passed in. It then throws while
	 * the feeder is running and returns null otherwise.
	 */
	private TSSegmentInfo muxSegment(SegmentInfo segmentInfo,
			List<Chunk> videoChunks, List<Chunk> audioChunks,
			final int throughPut, final DRMError drmError) {

		final byte[] videoPrivateData = segmentInfo.videoPrivateData;
		final byte[] audioPrivateData = segmentInfo.audioPrivateData;

		if (DRMUtilities.isLoggableV()) {
			DRMUtilities.v(TAG, "Creating Mux request");
			DRMUtilities.v(TAG, "   Audio Only:                 %s",
					segmentInfo.audioOnly ? "yes" : "no");

			if (!segmentInfo.audioOnly) {
				DRMUtilities.v(TAG, "   Video Start:                %d",
						segmentInfo.videoStartTimeStamp);
				DRMUtilities.v(TAG, "   Video Private Data length:  %d",
						videoPrivateData.length);
				DRMUtilities.v(TAG, "   Number Video Chunks         %d",
						videoChunks.size());
				DRMUtilities
						.v(TAG, "   Video Chunks                %s",
								videoChunks);
			}

			DRMUtilities.v(TAG, "   Audio Start:                %d",
					segmentInfo.audioStartTimeStamp);
			DRMUtilities.v(TAG, "   Audio Private Data length:  %d",
					audioPrivateData.length);
			DRMUtilities.v(TAG, "   Number Audio Chunks:        %d",
					audioChunks.size());
			DRMUtilities.v(TAG, "   Audio Chunks:               %s", audioChunks);
			DRMUtilities.v(TAG, "   Index:                      %d",
					segmentInfo.index);
		}

		final TSSegmentInfo tsSegmentInfo = new TSSegmentInfo();

		try {
			this._downloadLock.lock();

			// The shared lists still hold the previous segment's data, so they are emptied first.
			_dataVideoChunks.clear();
			_dataAudioChunks.clear();

			for (final Chunk videoChunk : videoChunks) {
				_dataVideoChunks.add(videoChunk.getData());
			}

			for (final Chunk audioChunk : audioChunks) {
				_dataAudioChunks.add(audioChunk.getData());
			}

			_muxSegmentRequest.setMuxSegmentRequest(segmentInfo.audioOnly,
					segmentInfo.videoStartTimeStamp,
					segmentInfo.audioStartTimeStamp, segmentInfo.index,
					_dataVideoChunks.toArray(new DataChunk[_dataVideoChunks
							.size()]), videoPrivateData, _dataAudioChunks
							.toArray(new DataChunk[_dataAudioChunks.size()]),
					audioPrivateData);

			// Filled in before the native call, which receives the same object.
			tsSegmentInfo._throughPut = throughPut;
			tsSegmentInfo._videoBitRate = segmentInfo.videoBitRate;

			DRMUtilities.v(TAG, "Executing native mux");
			final long t1 = System.currentTimeMillis();
			final int result = muxSegment(this._muxSegmentRequest,
					tsSegmentInfo);
			final long t2 = System.currentTimeMillis();

			if (result == 0) {
				DRMUtilities
						.d(TAG,
								"[%s] Mux completed in %d millisecond(s) resulting in a %d byte(s) segment",
								Thread.currentThread().getName(), (t2 - t1),
								tsSegmentInfo._segmentSize);

				return tsSegmentInfo;
			} else {
				DRMUtilities
						.e(TAG,
								"Error while muxing, will free decrypted chunks");

				freeDecryptedVideoChunks(videoChunks);

				if (drmError == null) {
					DRMAgentNativeBridge.nativeErrorCallback(
							DRMError.SEGMENT_MUX_ERROR, _url);
				}

				/**
				 * At this point, if the CacheFeeder is shutdown then it's ok to
				 * return null instead of throwing.
				 */
				if (this._cacheFeederThread != null
						&& this._cacheFeederThread.isRunning()) {
					// An error code passed in is kept; otherwise the mux error code is used.
					throw new DRMAgentException("Error occurred during muxing",
							drmError == null ? DRMError.SEGMENT_MUX_ERROR
									: drmError);
				}

				return null;
			}
		} finally {
			this._downloadLock.unlock();
		}
	}

	/**
	 * isInterrupted leaves the flag set, so later blocking calls in the same thread still see it.
	 */
	private void ensureNotInterrupted() throws InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			DRMUtilities.d(TAG,
					"Interrupted, will bail");

			throw new InterruptedException("Interrupted during execution");
		}
	}

	/**
	 * The waits total is the sum of the four wait outcomes counted separately below.
	 */
	public void statistics() {
		DRMUtilities
				.d(TAG,
						"Cache Hits/Misses/Bitrate Switches/Waits:              %d/%d/%d/%d",
						this._cacheHits, this._cacheMisses,
						this._bitRateSwitches,
						this._successfulWaits + this._uselessWaits
								+ this._errorWhileWaiting
								+ this._interruptedWhileWaiting);

		DRMUtilities.d(TAG,
				"Successful/Useless/Errors/Interrupted Waits/Too Long:  %d/%d/%d/%d/%d",
				this._successfulWaits, this._uselessWaits,
				this._errorWhileWaiting, this._interruptedWhileWaiting,
				this._waitLongerThanSegmentDuration);

		DRMUtilities.d(TAG,
				"Own Downloads/Beatings:                                %d/%d",
				this._ownDownload, this._beatings);
	}
}
