package com.obmelia.drmagent.v2.internal.download;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.DEFENSE;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.d;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.e;
import static com.obmelia.drmagent.v2.internal.cache.CacheManager.calculateSpaceOccupied;
import static com.obmelia.drmagent.v2.internal.cache.CacheManager.loadCacheIndex;
import static com.obmelia.drmagent.v2.internal.cache.CacheManager.loadCachedMediaInfo;
import static com.obmelia.drmagent.v2.internal.cache.CacheManager.makeCacheName;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMCacheStatus;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.cache.CacheIndex;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.download.hls.HLSDownloadHelper;
import com.obmelia.drmagent.v2.internal.download.hls.HLSDownloadRequest;
import com.obmelia.drmagent.v2.internal.download.mp4.MP4DownloadHelper;
import com.obmelia.drmagent.v2.internal.download.mp4.MP4DownloadRequest;
import com.obmelia.drmagent.v2.internal.download.smooth.SmoothStreamingDownloadHelper;
import com.obmelia.drmagent.v2.internal.download.smooth.SmoothStreamingDownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Exchanger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class used to interact with download and play capable DRM content.
 * 
 */
public class DownloadManagerImpl implements DownloadManager {
	
	private static final String TAG = "DownloadManager";

	/**
	 * One entry per prepared download, stored in mActiveDownloads under its _uuid; it ties the
	 * content to the helper that fetches it, and its fields are cleared when the session is
	 * cancelled.
	 */
	private static class DownloadSession {
		DRMContent _drmContent;
		DownloadAndPlayHelper _downloadAndPlayHelper;
		UUID _uuid;
		/**
		 * Stays false until startDownload has called startDownloads and that call returned; after
		 * that, a second startDownload for the same UUID throws IllegalArgumentException.
		 */
		boolean _downloadInitiated;
	}

	/**
	 * Created on the first successful prepareForDownload, so null means no session was ever
	 * registered; each read and write of it in this class happens while _lock is held.
	 */
	private Map<UUID, DownloadSession> mActiveDownloads;

	/**
	 * Set once by shutdown and never reset; after that ensureNotShutdown makes every public method
	 * throw IllegalStateException, except the two global listener methods and shutdown itself.
	 */
	private boolean _shutdown = false;

	/**
	 * Reentrancy is relied on: shutdown holds the lock while cancelAllPendingDownloadsInternal
	 * locks again, and prepareForDownload holds it while ensureNotBeingDownloaded reaches
	 * isBeingDownloaded, which locks again.
	 */
	private Lock _lock = new ReentrantLock();
	
	/**
	 * A copy-on-write set lets each event fan-out in the wrapper built by download iterate a
	 * snapshot while listeners are added or removed on other threads; adding the same listener
	 * twice keeps one copy.
	 */
	private Set<DownloadEventListener> _globalDownloadEventListeners = new CopyOnWriteArraySet<DownloadEventListener>();

	/**
	 * Default constructor.
	 */
	public DownloadManagerImpl() {
	}

	/**
	 * Builds everything a download needs without starting it. It validates the content, picks a
	 * format-specific helper and request, and reads download tuning from ConfigurationHelper. It
	 * wraps these in a DownloadAndPlayHelper and registers the session under a fresh random UUID.
	 * Nothing is fetched until startDownload is called with the returned UUID.
	 */
	public UUID prepareForDownload(
			final DRMContent.DownloadAndPlayRequest downloadAndPlayRequest, final DRMContentImpl drmContent,
			DownloadNotificationListener downloadNotificationListener) {
		DEFENSE("downloadAndPlayRequest", downloadAndPlayRequest);
		DEFENSE("nativeDownloadNotificationListener",
				downloadNotificationListener);
		DEFENSE("drmContent", drmContent);
		validateDRMContent(drmContent);

		// Thrown here, outside the try, a shutdown surfaces as a plain IllegalStateException
		// rather than as a wrapped DRMAgentException.
		ensureNotShutdown();

		// Another session for the same original content URI makes this throw INVALID_STATE; the
		// session UUID cannot catch that, because each prepare gets a new one.
		ensureNotBeingDownloaded(drmContent);
		
		try {
			DownloadRequest downloadRequestTemplate;
			DownloadHelper downloadHelper;
			DownloadRequest downloadRequest;

			// The template carries only the caller's quality level and track choices; each
			// format-specific request below is built from it plus that format's manifest or
			// playlist.
			downloadRequestTemplate = new DownloadRequest();
			downloadRequestTemplate.mVideoQualityLevel = downloadAndPlayRequest.mVideoQualityLevel;
			downloadRequestTemplate.mAudioTracks = downloadAndPlayRequest.mAudioTracks;
			downloadRequestTemplate.mSubtitleTracks = downloadAndPlayRequest.mSubtitleTracks;

			DRMContentFormat drmContentFormat = drmContent
					.getDRMContentFormat();
			switch (drmContentFormat) {
			case HTTP_LIVE_STREAMING:
				downloadHelper = new HLSDownloadHelper();
				downloadRequest = new HLSDownloadRequest(
						downloadRequestTemplate, drmContent.getPlayList());
				break;
			case SMOOTH_STREAMING: {
				downloadHelper = new SmoothStreamingDownloadHelper();
				
				SmoothStreamingManifest smoothStreamingManifest = drmContent.getSmoothStreamingManifest();
	
				downloadRequest = new SmoothStreamingDownloadRequest(downloadRequestTemplate, smoothStreamingManifest);
				
				Integer numSecondsPerSegment;
				// With ExoPlayer a segment is fixed at one second; other players take the segment
				// length from configuration.
				if (DRMUtilities.getPlayerType() == PlayerType.EXOPLAYER) {
					numSecondsPerSegment = 1;
				} else {
					numSecondsPerSegment = ConfigurationHelper.getValue(ConfigurationHelper.SmoothStreaming.NUMBER_SECONDS_PER_SEGMENT);
				}
				
				SmoothStreamingManifest.StreamIndex streamIndex;
				// Chunks are counted on the stream that will be fetched. That is the audio stream
				// when the manifest has no video or the caller asked for the audio-only quality
				// level, and the video stream otherwise.
				if (isAudioOnly(smoothStreamingManifest, downloadAndPlayRequest)) {
					streamIndex = smoothStreamingManifest.getAudioStreamIndex();
				} else {
					streamIndex = smoothStreamingManifest.getVideoStreamIndex();
				}
				// The cast cannot fail, because downloadRequest was assigned a
				// SmoothStreamingDownloadRequest just above in this case.
				int numChunksPerSegment = SmoothStreamingHelper.calculateNumChunksPerSegment(streamIndex, numSecondsPerSegment);
				((SmoothStreamingDownloadRequest)downloadRequest).mNumChunksPerSegment = numChunksPerSegment;
				
				break;
			}
			// CFF and PIFF share the MP4 helper and request, fed by the content's MP4 manifest.
			case CFF:
			case PIFF:
				downloadHelper = new MP4DownloadHelper();
				downloadRequest = new MP4DownloadRequest(
						downloadRequestTemplate, drmContent.getMP4Manifest());
				break;
			// Formats outside the four cases end here with NOT_SUPPORTED, which the first catch
			// below rethrows unchanged.
			default:
				throw new DRMAgentException(
						"Unsupported DRM content format: " + drmContentFormat,
						DRMError.NOT_SUPPORTED);
			}

			// Values are read on every prepare and not kept in this class, so each session takes
			// the configuration current when it is prepared.
			Integer numberOfDownloadThreads = ConfigurationHelper.getValue(ConfigurationHelper.General.DownloadPlay.NUMBER_OF_DOWNLOAD_THREADS);
			Integer maxNumConcurrentJobs = ConfigurationHelper.getValue(ConfigurationHelper.General.DownloadPlay.NUMBER_OF_DOWNLOAD_JOB_THREADS);
			Integer cacheShakeDownInterval = ConfigurationHelper.getValue(ConfigurationHelper.General.DownloadPlay.CACHE_SHAKEDOWN_INTERVAL);
			Boolean performValidation = ConfigurationHelper.getValue(ConfigurationHelper.General.DownloadPlay.PERFORM_VALIDATION);

			// Create the download and play helper
			DownloadAndPlayHelper downloadAndPlayHelper = new DownloadAndPlayHelper(drmContent,
					downloadHelper, downloadRequest,
					downloadNotificationListener, numberOfDownloadThreads,
					maxNumConcurrentJobs, cacheShakeDownInterval, performValidation);
		
			// Set up the download and play helper
			Integer maxRetries  = ConfigurationHelper.getValue(ConfigurationHelper.General.DownloadPlay.MAX_RETRIES);
			Boolean sleepOnError = ConfigurationHelper.getValue(ConfigurationHelper.General.DownloadPlay.SLEEP_ON_ERROR);
			Integer sleepTimeOnError = ConfigurationHelper.getValue(ConfigurationHelper.General.DownloadPlay.SLEEP_TIME_ON_ERROR);
			// The retry and error-sleep policy is applied before the session is registered, so it
			// is in place before startDownload can reach startDownloads.
			downloadAndPlayHelper.setMaxNumRetries(maxRetries);
			downloadAndPlayHelper.setSleepOnError(sleepOnError);
			downloadAndPlayHelper.setSleepTimeOnError(sleepTimeOnError);
		
			// The session key is independent of the content, which is why duplicate URIs are found
			// by scanning sessions rather than by key lookup.
			UUID downloadSessionID = UUID.randomUUID();
			
			DownloadSession downloadSession = new DownloadSession();
			downloadSession._downloadAndPlayHelper = downloadAndPlayHelper;
			downloadSession._uuid = downloadSessionID;
			downloadSession._drmContent = drmContent;
			
			// The first check fails fast without taking the lock. The checks inside the lock
			// catch a shutdown, or a prepare of the same URI, that happened while the helper
			// was being built.
			ensureNotShutdown();

			_lock.lock();
			try {
				ensureNotShutdown();

				ensureNotBeingDownloaded(drmContent);

				if (mActiveDownloads == null) {
					mActiveDownloads = new HashMap<UUID, DownloadSession>();
				}
				// From here isBeingDownloaded reports this content's URI. Another prepare for it,
				// or clearCachedData on it, throws INVALID_STATE until the session leaves the map.
				mActiveDownloads.put(downloadSessionID, downloadSession);
			} finally {
				_lock.unlock();
			}
			
		
			return downloadSessionID;
		} 
		catch (DRMAgentException exception) {
			// A DRMAgentException keeps its own DRMError. Any other exception is wrapped below as
			// GENERAL_DRM_ERROR, including the IllegalStateException from the shutdown check made
			// inside the lock.
			throw exception;
		}
		catch (Exception exception) {
			throw new DRMAgentException(exception.getMessage(), DRMError.GENERAL_DRM_ERROR, exception);
		}
	}

	/**
	 * True when the manifest itself is audio only or the request's quality level equals
	 * AUDIO_ONLY_VIDEO_QUALITY_LEVEL; either one is enough.
	 */
	private boolean isAudioOnly(SmoothStreamingManifest smoothStreamingManifest, DRMContent.DownloadAndPlayRequest downloadAndPlayRequest) {
		return smoothStreamingManifest.isAudioOnly()
				|| (downloadAndPlayRequest.mVideoQualityLevel == DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL);
	}

	/**
	 * Starts a session made by prepareForDownload. An unknown UUID, including one already
	 * cancelled or removed after an error or stopped event, throws IllegalArgumentException, as
	 * does a second call. The whole body holds the lock, so a concurrent cancel cannot remove the
	 * session between the lookup and the start.
	 */
	public void startDownload(UUID uuid) {
		DEFENSE("uuid", uuid);
		
		_lock.lock();
		try {
			ensureNotShutdown();
	
			if (mActiveDownloads == null || mActiveDownloads.isEmpty()) {
				throw new IllegalArgumentException("No prepared downloads found for " + uuid);
			}
	
			DownloadSession downloadSession = mActiveDownloads.get(uuid);
			if (downloadSession == null) {
				throw new IllegalArgumentException("No prepared downloads found for " + uuid);
			}
			
			if (downloadSession._downloadInitiated) {
				throw new IllegalArgumentException("Download already initiated for " + uuid);
			}
			
			downloadSession._downloadAndPlayHelper.startDownloads();
			// Set only after startDownloads returns; if it throws, the flag stays false and the
			// session stays in the map, so a later call can try again.
			downloadSession._downloadInitiated = true;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Returns false when the UUID is not registered, for example after an earlier cancel or after
	 * an error or stopped event removed it. Otherwise it removes the session, stops and then shuts
	 * down its helper, and returns true.
	 */
	@Override
	public boolean cancelDownload(UUID uuid) {
		DEFENSE("uuid", uuid);
		
		_lock.lock();
		try {
			ensureNotShutdown();
		
			if (mActiveDownloads == null || !mActiveDownloads.containsKey(uuid)) {
				return false;
			}
			// Else
			DownloadSession downloadSession = mActiveDownloads.remove(uuid);
			downloadSession._downloadAndPlayHelper.stop();
			downloadSession._downloadAndPlayHelper.shutdown();
			
			// The removed session is no longer reachable from the map; clearing its fields drops
			// its references to the helper and the content.
			downloadSession._downloadAndPlayHelper = null;
			downloadSession._drmContent = null;
			
			return true;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Used to cancel all pending downloads.
	 * 
	 * @param shuttingDown
	 *            TRUE if we are shutting down
	 * @return The number of active downloads which were canceled
	 */
	private int cancelAllPendingDownloadsInternal(boolean shuttingDown) {
		// When called from shutdown, the lock is already held and is simply reentered; the
		// shutdown check is skipped there because _shutdown was set just before.
		_lock.lock();
	
		try {
			if (!shuttingDown) {
				ensureNotShutdown();
			}
			
			int numberOfDownloadsCanceled = 0;
	
			if (mActiveDownloads == null || mActiveDownloads.isEmpty()) {
				d(TAG, "No downloads to cancel");
			} else {
				d(TAG, "Cancelling all pending downloads");
	
				// To avoid concurrent modification exceptions we do our own
				// copy of the downloads map
				Map<UUID, DownloadSession> downloadSessions = new HashMap<UUID, DownloadSession>(mActiveDownloads);
				// The live map is cleared before any helper is stopped, so a removeActiveDownload
				// triggered by a stopped or error event during the loop finds nothing left to
				// remove.
				mActiveDownloads.clear();

				for (DownloadSession downloadSession : downloadSessions.values()) {
					downloadSession._downloadAndPlayHelper.stop();
					downloadSession._downloadAndPlayHelper.shutdown();
					
					// Unlike cancelDownload, this path also releases each session's content after
					// its helper is shut down.
					downloadSession._drmContent.release();
	
					downloadSession._downloadAndPlayHelper = null;
					downloadSession._drmContent = null;
					
					numberOfDownloadsCanceled++;
				}
	
				downloadSessions.clear();
			}
	
			// Zero when the map was never created or is already empty.
			return numberOfDownloadsCanceled;
		}
		finally {
			_lock.unlock();
		}
	}

	@Override
	public int cancelAllPendingDownloads() {
		// The outer check throws before the lock is taken; the internal call repeats the check
		// under the lock.
		ensureNotShutdown();
		
		return cancelAllPendingDownloadsInternal(false);
	}

	/**
	 * Returns a new list, so later session changes do not alter it, and it includes sessions that
	 * were prepared but not yet started. If no session was ever registered, it returns the
	 * immutable empty list instead.
	 */
	@Override
	public List<DRMContent> retrieveDownloadingDRMContent() {
		ensureNotShutdown();
		
		_lock.lock();
		try {
			ensureNotShutdown();
			
			if (mActiveDownloads == null) {
				return Collections.emptyList();
			}
			// Else
			List<DRMContent> drmContentList = new ArrayList<DRMContent>();
			for (DownloadSession downloadSession : mActiveDownloads.values()) {
				drmContentList.add(downloadSession._drmContent);
			}
			
			return drmContentList;
		}
		finally {
			_lock.unlock();
		}
	}

	/**
	 * Reads the cache index through CacheManager without taking _lock. It keeps only names that
	 * CacheManager.isCached confirms and for which a DRMCacheInfo could be built. Any failure
	 * after the first shutdown check is rethrown as INVALID_STATE, including a shutdown detected
	 * by the second check.
	 */
	@Override
	public List<DRMCacheInfo> retrieveDRMCacheInfo() {
		ensureNotShutdown();
		
		try {
			ensureNotShutdown();
		
			CacheIndex cacheIndex = loadCacheIndex();
			
			List<DRMCacheInfo> cacheInfoList = new ArrayList<DRMCacheInfo>();
	
			// A missing index or name list is treated as an empty cache, so an empty list is
			// returned rather than an error.
			if (cacheIndex == null || cacheIndex.mCacheNames == null) {
				return cacheInfoList;
			}
	
			// Iterating a copy keeps the loop unaffected if the index's own list changes
			// meanwhile.
			List<String> cacheNames = new ArrayList<String>(cacheIndex.mCacheNames);
			
			for (String cacheName : cacheNames) {			
				if (CacheManager.isCached(cacheName)) {
					DRMCacheInfo drmCacheInfo = CacheManager.createDRMCacheInfo(cacheName);
					if (drmCacheInfo != null) {
						cacheInfoList.add(drmCacheInfo);
					}
				}
			}
			
			return cacheInfoList;
		}
		catch (Exception exception) {
			e(TAG, "Error loading cache index data: " + exception.getMessage(), exception);
			throw new DRMAgentException("Error loading cache index data: " + exception.getMessage(), DRMError.INVALID_STATE, exception);
		}
	}
	
	/**
	 * Counts the names that are still cached and sums their occupied space; a missing index yields
	 * zero for both. The constructor takes the size first and the count second. Exceptions from
	 * CacheManager propagate unwrapped here.
	 */
	@Override
	public DRMCacheStatus retrieveDRMCacheStatus() {
		ensureNotShutdown();
		
		ensureNotShutdown();
		
		CacheIndex cacheIndex = loadCacheIndex();
	
		if (cacheIndex == null) {
			// Empty cache
			return new DRMCacheStatus(0, 0);
		}
		// Else
		int numberOfCachedEntries = 0;
		long cachedDataSize = 0;
		
		for (String cacheName : cacheIndex.mCacheNames) {
			if (CacheManager.isCached(cacheName)) {
				numberOfCachedEntries++;
				cachedDataSize += calculateSpaceOccupied(cacheName);
			}
		}
		
		return new DRMCacheStatus(cachedDataSize, numberOfCachedEntries);
	}
	
	/**
	 * Derives the cache name from the URI string with makeCacheName. It returns NONE when nothing
	 * is cached, COMPLETE when the cached media info reports every entry present, and PARTIAL
	 * otherwise. Active download sessions are not consulted.
	 */
	@Override
	public DRMCacheState isCached(URI uri) {
		DEFENSE("uri", uri);

		ensureNotShutdown();
		
		ensureNotShutdown();
		
		String cacheName = makeCacheName(uri.toString());
		if (!CacheManager.isCached(cacheName)) {
			return DRMCacheState.NONE;
		}
		// Else
		CachedMediaInfo cachedMediaInfo = loadCachedMediaInfo(cacheName);
		boolean allEntriesCached = cachedMediaInfo.allEntriesCached();
		return allEntriesCached ? DRMCacheState.COMPLETE : DRMCacheState.PARTIAL;
	}

	/**
	 * Throws IllegalStateException, not DRMAgentException, so after shutdown callers see an
	 * exception without a DRMError.
	 */
	private void ensureNotShutdown() {
		if (_shutdown) {
			throw new IllegalStateException(
					"Download manager is shutdown which usually hints at DRMAgent also being released.  Please check for possible threading issues");
		}
	}

	/**
	 * Refuses with INVALID_STATE while any session holds this URI. Because isBeingDownloaded
	 * checks for shutdown, it also throws IllegalStateException after shutdown. It returns false
	 * when the URI has nothing cached and true after clearing.
	 */
	@Override
	public boolean clearCachedData(URI uri) {
		DEFENSE("uri", uri);

		boolean clearedSomething = true;

		// Check if the URI is being actively downloaded
		if (isBeingDownloaded(uri)) {
			throw new DRMAgentException(
					"Content located at "
							+ uri
							+ " is being actively downloaded, make sure you cancel the download for the URL first",
					DRMError.INVALID_STATE);
		}

		String cacheName = makeCacheName(uri.toString());
		if (CacheManager.isCached(cacheName)) {
			CacheManager.clearCachedMediaContent(cacheName, true);
		} else {
			clearedSomething = false;
		}

		return clearedSomething;
	}

	/**
	 * Returns false if the listener is already registered. Every event of content wrapped by
	 * download reads the set afresh, so a listener added now also hears downloads already under
	 * way.
	 */
	@Override
	public boolean addGlobalDownloadEventListener(DownloadEventListener downloadEventListener) {
		return _globalDownloadEventListeners.add(downloadEventListener);
	}
	
	@Override
	public boolean removeGlobalDownloadEventListener(
			DownloadEventListener downloadEventListener) {
		return _globalDownloadEventListeners.remove(downloadEventListener);
	}
	/**
	 * Scans every session linearly, comparing original content URIs with URI.equals, and throws
	 * IllegalStateException once shut down. It is also reached while _lock is already held, from
	 * prepareForDownload.
	 */
	private boolean isBeingDownloaded(URI uri) {
		_lock.lock();
		try {
			ensureNotShutdown();
			
			if (mActiveDownloads != null) {
				for (DownloadSession downloadSession : mActiveDownloads.values()) {
					URI downloadingURI = downloadSession._drmContent.getOriginalContentURI();
					if (uri.equals(downloadingURI)) {
						return true;
					}
				}
			}

			return false;
		}
		finally {
			_lock.unlock();
		}
	}
	
	private boolean isBeingDownloaded(DRMContent drmContent) {
		URI uri = drmContent.getOriginalContentURI();
		return isBeingDownloaded(uri);
	}

	/**
	 * Throws INVALID_STATE while a session for the content's URI is active.
	 */
	private void ensureNotBeingDownloaded(DRMContent drmContent) {
		if (isBeingDownloaded(drmContent)) {
			throw new DRMAgentException(
					"Content located at "
							+ drmContent.getOriginalContentURI()
							+ " is being actively downloaded, make sure you cancel the download first",
					DRMError.INVALID_STATE);
		}
	}

	/**
	 * An error or a stop ends a download; its session leaves the map under the lock.
	 */
	private void removeActiveDownload(UUID downloadSessionID) {
		// Removing a UUID that is not in the map leaves the map unchanged.
		_lock.lock();
		try {
			mActiveDownloads.remove(downloadSessionID);
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Opens download-and-play content for download only. It rejects content that reports itself as
	 * downloading and replaces the content's listener with a wrapper. The wrapper forwards each
	 * event to the original listener and then to every global listener. It then runs
	 * openWithoutPlayer on a new thread, blocks until that thread reports success or failure, and
	 * returns the content's download-and-play identifier.
	 */
	@Override
	public UUID download(final DRMContent drmContent) {
		validateDRMContent(drmContent);
		
		ensureNotShutdown();
		
		// The check uses the content's own state, not mActiveDownloads; every other state falls
		// through to the default case.
		switch (drmContent.getDRMContentState()) {
		case DOWNLOADING:
		case OPEN_AND_DOWNLOADING:
			throw new DRMAgentException(
					"Content located at "
							+ drmContent.getOriginalContentURI()
							+ " is already being actively downloaded, make sure you cancel the download first",
					DRMError.INVALID_STATE);
		default:
		}

		{
			// Captured before replacement so the wrapper can forward to it; it may be null, in
			// which case only the global listeners are told.
			final DownloadEventListener downloadEventListener = drmContent.getDownloadEventListener();
			// Wrap to listener to intercept/handle events
			drmContent.setDownloadEventListener(new DownloadEventListener() {

				@Override
				public void error(DRMContent drmContent,
						DRMError error) {
					d(TAG, "Error signaled, will propagate: " + downloadEventListener + " : " + error);
					
					if (downloadEventListener != null) {
						downloadEventListener.error(drmContent, error);
					}
					
					for(DownloadEventListener globalDownloadEventListener : _globalDownloadEventListeners) {
						globalDownloadEventListener.error(drmContent, error);
					}
					
					// Removal runs after every listener has returned. During these callbacks, any
					// session for this content is still in the map and isBeingDownloaded still
					// reports its URI.
					removeActiveDownload(drmContent.getDownloadAndPlayIdentifier());
				}

				@Override
				public void started(
						DRMContent drmContent,
						int totalSegmentsDownloaded, int totalNumSegments, int totalNumSecondsAvailableInCache) {
					d(TAG, "Download start signaled, will propagate: " + downloadEventListener);
					
					if (downloadEventListener != null) {
						downloadEventListener.started(drmContent, totalSegmentsDownloaded, totalNumSegments, totalNumSecondsAvailableInCache);
					}
					
					for(DownloadEventListener globalDownloadEventListener : _globalDownloadEventListeners) {
						globalDownloadEventListener.started(drmContent, totalSegmentsDownloaded, totalNumSegments, totalNumSecondsAvailableInCache);
					}
				}
				
				@Override
				public void segmentDownloaded(
						DRMContent drmContent, int segmentNumber, int totalSegmentsDownloaded, int totalNumSegments, int totalNumSecondsAvailableInCache) {
					d(TAG, "Segment downloaded signaled, will propagate: " + downloadEventListener);
					
					if (downloadEventListener != null) {
						downloadEventListener.segmentDownloaded(drmContent, segmentNumber, totalSegmentsDownloaded, totalNumSegments, totalNumSecondsAvailableInCache);
					}
					
					for(DownloadEventListener globalDownloadEventListener : _globalDownloadEventListeners) {
						globalDownloadEventListener.segmentDownloaded(drmContent, segmentNumber, totalSegmentsDownloaded, totalNumSegments, totalNumSecondsAvailableInCache);
					}
				}

				// Unlike error and stopped, completion only forwards the event and leaves the
				// session map untouched.
				@Override
				public void complete(DRMContent drmContent, int totalNumSegments, int totalDuration) {
					d(TAG, "Download complete signaled, will propagate: " + downloadEventListener);
					
					if (downloadEventListener != null) {
						downloadEventListener.complete(drmContent, totalNumSegments, totalDuration);
					}
					
					for(DownloadEventListener globalDownloadEventListener : _globalDownloadEventListeners) {
						globalDownloadEventListener.complete(drmContent, totalNumSegments, totalDuration);
					}
				}

				@Override
				public void stopped(
						DRMContent drmContent, int totalSegmentsDownloaded, int totalNumSegments, int totalNumSecondsAvailableInCache) {
					d(TAG, "Download stopped signaled, will propagate: " + downloadEventListener);
					
					if (downloadEventListener != null) {
						downloadEventListener.stopped(drmContent, totalSegmentsDownloaded, totalNumSegments, totalNumSecondsAvailableInCache);
					}
					
					for(DownloadEventListener globalDownloadEventListener : _globalDownloadEventListeners) {
						globalDownloadEventListener.stopped(drmContent, totalSegmentsDownloaded, totalNumSegments, totalNumSecondsAvailableInCache);
					}
					
					// Same order as in error: every listener is notified first, then the session
					// is removed.
					removeActiveDownload(drmContent.getDownloadAndPlayIdentifier());
				}

			});
			
			// Open the content in a separate thread and wait for the outcome
			final Exchanger<Exception> exceptionExchanger = new Exchanger<Exception>();
			// Both threads meet at the Exchanger: the worker hands over the exception from
			// opening, or null on success, and the caller hands over null.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					d(TAG, "Initiating download of content: " + drmContent.getOriginalContentURI());
					Exception exception = null;
					try {
						// Content that is not a DRMContentImpl fails this cast with
						// ClassCastException. That is caught below, the content is released, and
						// the caller receives UNEXPECTED_CONTENT_ERROR.
						DRMContentImpl drmContentImpl = (DRMContentImpl)drmContent;
						drmContentImpl.openWithoutPlayer();

						d(TAG, "Download of content initiated: " + drmContent.getOriginalContentURI());
					} catch (Exception exception1) {
						e(TAG, "Error occurred while initiating opening of content for download: " + exception1.getMessage(), exception1);
						// Make sure we release any resources allocated
						drmContent.release();
						exception = exception1;
					}
					
					try {
						exceptionExchanger.exchange(exception);
					} catch (InterruptedException exception1) {
						e(TAG, "Error while exchanging");
					}
				}
				
			});
			thread.start();
			
			try {
				// Blocks until the worker reaches its exchange, so download returns only after
				// openWithoutPlayer has finished, whether it succeeded or failed.
				Exception exception = exceptionExchanger.exchange(null);
				if (exception != null) {
					// A DRMAgentException keeps its own DRMError; anything else is wrapped as
					// UNEXPECTED_CONTENT_ERROR, with the original as cause.
					if (exception instanceof DRMAgentException) {
						throw (DRMAgentException)exception;
					}
					else {
						throw new DRMAgentException(exception.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, exception);
					}
				}
			} catch (InterruptedException exception) {
				e(TAG, "Interrupted while waiting to exchange");
				// An interrupt of the calling thread is reported as INVALID_STATE, without the
				// InterruptedException attached as cause.
				throw new DRMAgentException("Interrupted while waiting to exchange", DRMError.INVALID_STATE);
			}
		}
		
		return drmContent.getDownloadAndPlayIdentifier();
	}

	/**
	 * Rejects content not flagged for download and play with INVALID_STATE. Any format other than
	 * HTTP live streaming, Smooth Streaming, CFF and PIFF is rejected with NOT_SUPPORTED.
	 */
	private void validateDRMContent(DRMContent drmContent) {
		DEFENSE("drmContent", drmContent);

		// Check if enabled
		if (!drmContent.isDownloadAndPlay()) {
			throw new DRMAgentException(
					"Only 'download & play' enabled content may be registered to complete download",
					DRMError.INVALID_STATE);
		}

		DRMContentFormat drmContentFormat = drmContent.getDRMContentFormat();
		switch (drmContentFormat) {
		case HTTP_LIVE_STREAMING:
		case SMOOTH_STREAMING:
		case CFF:
		case PIFF:
			break;
		default:
			throw new DRMAgentException(
					"'Download & Play' is only supported for PIFF, CFF, HTTP_LIVE_STREAMING and SMOOTH_STREAMING content formats",
					DRMError.NOT_SUPPORTED);
		}
	}

	/**
	 * A second call returns at once. The flag is set before cancelling, so the internal cancel is
	 * told to skip its shutdown check. The whole sequence runs under the lock, so no prepare or
	 * start can register or begin in between. Global listeners are cleared only after the sessions
	 * are cancelled.
	 */
	public void shutdown() {
		_lock.lock();
		try {
			if (_shutdown) {
				return;
			}
			_shutdown = true;

			d(TAG,
					"Shutting down download manager: "
							+ (mActiveDownloads == null ? 0 : mActiveDownloads
									.size()) + " download(s) pending");

			cancelAllPendingDownloadsInternal(true);
			d(TAG, "Shutdown completed");

			_globalDownloadEventListeners.clear();
		}
		finally {
			_lock.unlock();
		}
	}

}
