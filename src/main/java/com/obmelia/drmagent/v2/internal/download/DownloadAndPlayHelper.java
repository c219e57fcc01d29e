/*
 * Downloads the parts of a cached media item in the background so that playback can start while
 * later segments are still being fetched. startDownloads starts a download thread that loads or
 * prepares the CachedMediaInfo and creates three executors. A single scheduler thread walks the
 * video parts in order, pairs each one with the next audio and subtitle parts, and submits a
 * DownloadJobCallable for each uncached video part; each job hands its targets to the download
 * pool as DownloadTargetCallable tasks. The download thread drains a bounded queue of job futures,
 * reports progress to the listener and stores the cache periodically. All threads share
 * _keepRunning, _fatalErrorOccurred and retryCount through checkNotInterrupted and the retry loop;
 * stop() sets the flags and interrupts, and shutdown() then waits until the download thread clears
 * _downloadThread.
 */
package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CacheManager.CacheIntegrityCheckRequest;
import com.obmelia.drmagent.v2.internal.cache.CacheManager.CacheIntegrityReport;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoAudioTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoPart;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoPartTarget;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoSubtitleTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoVideoTrack;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.qos.QOSInfo.MediaFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadAndPlayHelper {
	/**
	 * Tag passed to every DRMUtilities log call in this class.
	 */
	private static String TAG = DownloadAndPlayHelper.class.getSimpleName();
	
	private DRMContentImpl _drmContent;

	private DownloadRequest _downloadRequest;

	private DownloadNotificationListener _downloadNotificationListener;

	private CacheTargetRetriever _cacheTargetRetriever;

	private DownloadHelper _downloadHelper;
	
	/**
	 * Non-null while a background download thread exists; startDownloads does nothing while it is
	 * set. The thread clears it itself on each exit path, and shutdown() waits on that.
	 */
	private Thread _downloadThread;
	
	/**
	 * Created anew on each run of the download thread; stop() reads them to shut the pools down
	 * from another thread.
	 */
	public ExecutorService _executorServiceDownloadJobs, _executorServiceDownloads, _singleThreadExecutorService;

	/**
	 * Future of the scheduler task; the download loop polls it for completion, and stop() and the
	 * error paths cancel it.
	 */
	public Future<Object> _downloadSchedulerFuture;
	
	/**
	 * Shared by every DownloadTargetCallable of this helper, not kept per target: each failed
	 * attempt adds one and a success after a failure takes one back. With _maxNumRetries at 5, the
	 * failure that brings the shared count to 5 aborts, whichever targets produced the earlier
	 * failures.
	 */
	private AtomicInteger retryCount = new AtomicInteger(0);

	private int _numDownloadJobThreads = 2;

	private int _numDownloadThreads = 3;
	
	/**
	 * Number of completed segments between calls to CacheManager.storeCacheItem; with 5 the cache
	 * is stored after the 5th, 10th, 15th segment and so on. A value of zero or less steps the
	 * counter past zero, so only the final store happens.
	 */
	private int _cacheShakeDownInterval = 5;
	
	/**
	 * Set when a target runs out of retries or a job sees a failed download; once true,
	 * checkNotInterrupted throws in every thread.
	 */
	private boolean _fatalErrorOccurred = false;	
	
	/**
	 * Volatile because stop() writes it from a caller thread while the download, scheduler and
	 * pool threads read it.
	 */
	private volatile boolean _keepRunning = true;
	
	private int _maxNumRetries = 5;
	
	/**
	 * When true, the scheduler runs validate on each video part and its paired audio and subtitle
	 * parts before checking whether the part is cached.
	 */
	private boolean _performValidation = false;
	
	private boolean _sleepOnError = false;
	
	/**
	 * Wait in seconds, multiplied by 1000 before Thread.sleep; it is read only when _sleepOnError
	 * is true.
	 */
	private int _sleepTimeOnError = -1;

	/**
	 * Fetches one target into the cache for a fragment. The constructor obtains it from
	 * DownloadHelper. An InterruptedException from it ends the retry loop at once, and any other
	 * exception counts as a failed attempt.
	 */
	public interface CacheTargetRetriever {
		public abstract void retrieveCacheTarget(DRMContentImpl drmContent, CachedMediaInfoPartTarget cachedMediaInfoPartTarget, QOSInfo.MediaFragment mediaFragment) 
			throws InterruptedException, IOException;
	}

	/**
	 * Groups one video part with the audio and subtitle parts at the same position in their
	 * tracks; the scheduler builds one for each uncached video part.
	 */
	public static class DownloadJob {
		/*
		 * Fields ------------------------------------------------
		 */
		/**
		 * The audio parts to download
		 */
		final List<CachedMediaInfoPart> _cachedMediaInfoPartsAudio;
		/**
		 * The subtitle parts to download
		 */
		final List<CachedMediaInfoPart> _cachedMediaInfoPartsSubtitles;

		/**
		 * The video part to download
		 */
		final CachedMediaInfoPart _cachedMediaInfoPartVideo;

		/*
		 * Constructor(s) ------------------------------------------
		 */

		public DownloadJob(CachedMediaInfoPart cachedMediaInfoPartVideo,
				List<CachedMediaInfoPart> cachedMediaInfoPartsAudio,
				List<CachedMediaInfoPart> cachedMediaInfoPartsSubtitles) {
			// These lists may be empty when no audio or subtitle tracks exist or the tracks have
			// fewer parts than the video track.
			this._cachedMediaInfoPartsAudio = cachedMediaInfoPartsAudio;
			this._cachedMediaInfoPartsSubtitles = cachedMediaInfoPartsSubtitles;
			this._cachedMediaInfoPartVideo = cachedMediaInfoPartVideo;
		}
	}

	/**
	 * Downloads every target of one DownloadJob through the shared download pool and marks the
	 * parts cached only when all of them succeed. It is an inner class, so it uses the helper's
	 * _drmContent, flags and checkNotInterrupted.
	 */
	public class DownloadJobCallable implements Callable<DownloadJob> {

		private DownloadJob _downloadJob;
		private CountDownLatch _countDownLatch;
		private ExecutorService _executorServiceDownloads;

		/**
		 * Multi-threaded downloader of targets that make up a particular media part
		 */
		public DownloadJobCallable(DownloadJob downloadJob, CountDownLatch countDownLatch, ExecutorService executorServiceDownloads) {
			_downloadJob = downloadJob;
			_countDownLatch = countDownLatch;
			_executorServiceDownloads = executorServiceDownloads;
		}

		@Override
		public DownloadJob call() throws Exception {
			DownloadJob downloadJob = null;
			// markInProgress on the video part's cache name works as a try-lock. If it returns
			// false, nothing is downloaded, the parts stay uncached, and the job is still
			// returned, so the download loop counts it as a completed segment.
			if (CacheManager.markInProgress(_downloadJob._cachedMediaInfoPartVideo.mCacheName)) {
				try {
					/*
					 * Use the Executor Service to retrieve the data into the cache				
					 */
					Future<CachedMediaInfoPartTarget> result = null;
					List<Future<CachedMediaInfoPartTarget>> results = new ArrayList<Future<CachedMediaInfoPartTarget>>();
					try {			
						// Create a new fragment to use for the request
						QOSInfo.MediaFragment mediaFragment = new QOSInfo.MediaFragment();
						// The bitrate comes from the video track's quality level, and this one
						// fragment object is shared by every video, audio and subtitle target of
						// the job.
						mediaFragment.mBitrate = ((CachedMediaInfoVideoTrack)_downloadJob._cachedMediaInfoPartVideo.getParentCachedMediaInfoTrack()).getVideoQualityLevel().mBitRate;
						mediaFragment.mForCache = true;
						mediaFragment.mIndex = _downloadJob._cachedMediaInfoPartVideo.mSequenceNumber;
	
						// Submit all video parts for download
						for (CachedMediaInfoPartTarget target : _downloadJob._cachedMediaInfoPartVideo.mTargets) {
							result = _executorServiceDownloads.submit(new DownloadTargetCallable(_drmContent, target, mediaFragment));
							results.add(result);
						}
	
						// Submit all audio parts for download
						for (CachedMediaInfoPart cachedMediaInfoPart : _downloadJob._cachedMediaInfoPartsAudio) {
							for (CachedMediaInfoPartTarget target : cachedMediaInfoPart.mTargets) {
								result = _executorServiceDownloads.submit(new DownloadTargetCallable(_drmContent, target, mediaFragment));
								results.add(result);
							}
						}
	
						// Submit all subtitle parts for download
						for (CachedMediaInfoPart cachedMediaInfoPart : _downloadJob._cachedMediaInfoPartsSubtitles) {
							for (CachedMediaInfoPartTarget target : cachedMediaInfoPart.mTargets) {
								result = _executorServiceDownloads.submit(new DownloadTargetCallable(_drmContent, target, mediaFragment));
								results.add(result);
							}
						}

						DRMUtilities.d(TAG, "All downloads queued (%d in total), will allow more jobs to be added", results.size());
					}
					finally {
						// Counted down in finally so the scheduler waiting on this latch is
						// released even if submission threw; the scheduler queues this job's
						// future only after this point.
						_countDownLatch.countDown();
					}
					
					try {
						// See if the process has been interrupted
						checkNotInterrupted();
						
						// Waits on the targets in submission order (video, then audio, then
						// subtitles), checking for shutdown or a fatal error before each wait.
						for (Future<CachedMediaInfoPartTarget> updatedNextTargetFuture : results) {
							// See if the process has been interrupted
							checkNotInterrupted();

							try {
								CachedMediaInfoPartTarget fetchedTarget = updatedNextTargetFuture.get();
								DRMUtilities.d(TAG, "Downloaded: " + fetchedTarget.mTarget + "(" + fetchedTarget.mParentCachedMediaPart.mSequenceNumber + ")");
							} catch (ExecutionException e) {
								// Setting the fatal flag makes every other job, target task and
								// the scheduler stop at their next checkNotInterrupted.
								_fatalErrorOccurred = true;
								DRMUtilities.e(TAG, "Got exception while downloading: " + (e.getCause() != null ? e.getCause().getMessage() : "NULL"), e.getCause() != null ? e.getCause() : e);
								
								// Cancels all futures of this job; cancel has no effect on those
								// already finished.
								for (Future<CachedMediaInfoPartTarget> updatedNextTargetFuture2 : results) {
									updatedNextTargetFuture2.cancel(true);
								}

								// Rethrows the task's own exception unwrapped when it is an
								// Exception, and wraps any other Throwable in a DRMAgentException.
								throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new DRMAgentException("Error occurred while retrieving target: " + e.getCause().getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e.getCause());
							}
						}
						
						// Update the cache indicators to indicate that the cache part is now available
						_downloadJob._cachedMediaInfoPartVideo.mCached = true;

						// The parts are flagged cached only after every future has returned, so a
						// partly downloaded job leaves all its parts uncached.
						for (CachedMediaInfoPart cachedMediaInfoPart : _downloadJob._cachedMediaInfoPartsAudio) {
							cachedMediaInfoPart.mCached = true;
						}

						for (CachedMediaInfoPart cachedMediaInfoPart : _downloadJob._cachedMediaInfoPartsSubtitles) {
							cachedMediaInfoPart.mCached = true;
						}
					} catch (InterruptedException e) {
						// A shutdown, fatal error or interrupt cancels the outstanding downloads,
						// and the job returns normally without marking anything cached.
						DRMUtilities.v(TAG, "Received interruption while scheduling downloads, will return");
						for (Future<CachedMediaInfoPartTarget> updatedNextTargetFuture2 : results) {
							updatedNextTargetFuture2.cancel(true);
						}
					}
				} finally {
					// Released in finally so the video part's cache name is unmarked on every
					// exit, including a thrown download error.
					CacheManager.unmarkInProgress(_downloadJob._cachedMediaInfoPartVideo.mCacheName);
				}
			}
			
			DRMUtilities.d(TAG, "Completed download job for %d", _downloadJob._cachedMediaInfoPartVideo.mSequenceNumber);
			downloadJob = _downloadJob;
			
			return downloadJob;
		}
	}

	/**
	 * Fetches one target, retrying failed attempts against the shared retryCount until it
	 * succeeds, is interrupted or the limit is reached.
	 */
	private class DownloadTargetCallable implements Callable<CachedMediaInfoPartTarget> {

		private CachedMediaInfoPartTarget _target;
		private DRMContentImpl _drmContent;
		private MediaFragment _mediaFragment;

		/**
		 * Individual download task that retrieves the data for a single part target
		 */
		public DownloadTargetCallable(DRMContentImpl drmContent, CachedMediaInfoPartTarget target, MediaFragment mediaFragment) {
			_target = target;
			_drmContent = drmContent;
			_mediaFragment = mediaFragment;
		}

		@Override
		public CachedMediaInfoPartTarget call() throws Exception {
			// doRetry records whether the current attempt failed; performRetry records that an
			// earlier failure was counted in retryCount, so a later success can take it back.
			boolean doRetry = false;
			boolean performRetry = false;
			
			do {
				Exception lastError = null;
				try {
					// See if the process has been interrupted
					checkNotInterrupted();
				
					// For Smooth Streaming, fetches of the same target cache name are serialized
					// by polling markInProgress every 100 ms; other formats fetch without marking.
					if (_drmContent.getDRMContentFormat() == DRMContentFormat.SMOOTH_STREAMING) {
						// acquire the exclusive lock to fetch the content from the server
						do {
							if (CacheManager.markInProgress(_target.mCacheName)) {
								break;
							} else {
								// sleep for a while, the lock is held by another operation, note that
								// the sleep is interruptible
								Thread.sleep(100);
							}
						} while (true);
	
						try {
							// Execute the target fetch
							_cacheTargetRetriever.retrieveCacheTarget(_drmContent, _target, _mediaFragment);
						} finally {
							// Unmarked in finally so a failed fetch does not leave the name held
							// and block every later attempt.
							CacheManager.unmarkInProgress(_target.mCacheName);
						}
					} else {
						// Execute the target fetch
						_cacheTargetRetriever.retrieveCacheTarget(_drmContent, _target, _mediaFragment);
					}
				
					// Only one decrement happens per success, so a target that failed twice before
					// succeeding leaves the shared count one higher than it was before.
					if (performRetry) {
						retryCount.decrementAndGet();
						performRetry = false; // Reset
					}
	
					// Break out of the retry loop
					doRetry = false;
				} catch (InterruptedException e) {
					// Interrupted, stop retrying and report the interruption
					throw e;
				} catch (Exception error) {
					// Any non-interrupt exception counts as a failed attempt and is kept so that
					// it can be rethrown if retries run out.
					DRMUtilities.e(TAG, "Error occurred while caching: " + error.getMessage(), error);
					lastError = error;
					doRetry = true;
				}
				
				if (!doRetry) {
					// Not retrying, continue
					break;
				}
				else {
					// Increment the retry count and verify if we have hit the maximum
					int retryCountValue = retryCount.incrementAndGet();
					// With _maxNumRetries 5 and the shared count at 4, this failure makes it 5 and
					// the last error is thrown instead of retrying.
					if (retryCountValue >= _maxNumRetries) {
						DRMUtilities.e(TAG, "Max retries reached, will abort cache retrieval");
						_fatalErrorOccurred = true; // Indicate that a fatal error has indeed occurred
						throw lastError;
					} else {
						DRMUtilities.w(TAG, "Max retries not reached (" + retryCountValue + "/" + _maxNumRetries + "), will re-attempt cache retrieval");
						performRetry = true;
					}
					
					// Optionally wait before the next attempt
					if (_sleepOnError) {
						DRMUtilities.w(TAG, "Will wait " + _sleepTimeOnError + " seconds before next cache retrieval re-attempt");
						// The sleep is interruptible; an InterruptedException here leaves call()
						// and ends the task.
						Thread.sleep(_sleepTimeOnError * 1000);
						DRMUtilities.w(TAG, "Will re-attempt cache retrieval");
					}
				}
			} while (true);
			
			// Returns the same target so the job can log it and its part's sequence number.
			return _target;
		}
	}

	/**
	 * Stores the collaborators and sizes, and fetches the cache target retriever for this request
	 * right away so every download task uses the same retriever.
	 */
	public DownloadAndPlayHelper(DRMContentImpl drmContent, DownloadHelper downloadHelper, DownloadRequest downloadRequest, DownloadNotificationListener downloadNotificationListener,
			int numDownloadThreads, int numDownloadJobThreads, int cacheShakeDownInterval, boolean performValidation) throws IOException {
		this._drmContent = drmContent;
		this._downloadHelper = downloadHelper;
		this._downloadRequest = downloadRequest;
		this._performValidation = performValidation;

		this._cacheTargetRetriever = _downloadHelper.getCacheTargetRetriever(downloadRequest);
		this._downloadNotificationListener = downloadNotificationListener;
		
		_numDownloadJobThreads = numDownloadJobThreads;
		_numDownloadThreads = numDownloadThreads;
		_cacheShakeDownInterval = cacheShakeDownInterval;
	}

	/**
	 * Read by each target task when an attempt fails.
	 */
	public void setMaxNumRetries(int maxNumRetries) {
		_maxNumRetries = maxNumRetries;
	}
	
	public void setSleepOnError(boolean sleepOnError) {
		_sleepOnError = sleepOnError;
	}
	
	public void setSleepTimeOnError(int sleepTimeOnError) {
		_sleepTimeOnError = sleepTimeOnError;
	}

	/**
	 * Starts the background download thread unless one already exists, then blocks the caller
	 * until the latch opens. That happens when the content is already fully cached, when the first
	 * uncached job has queued its downloads, when the scheduler ends, or when the thread exits.
	 */
	public void startDownloads() {
		final CountDownLatch latch = new CountDownLatch(1);
		if (_downloadThread == null) {
			DRMUtilities.d(TAG, "Not all segments available, activating download process thread");
			
			_downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Labeled so the fully cached branch can leave early and still reach the
					// finally that releases the caller.
					DownloadThread: try {
						CachedMediaInfo cachedMediaInfo;
						
						// Stays -1 in the listener calls only if loading fails before it is set;
						// otherwise it starts from the count already downloaded and rises by one
						// per finished job.
						int segmentNum = -1;
						float totalPlaybackTimeCached = 0;
						try {
							cachedMediaInfo = _downloadHelper.loadCachedMediaInfo(_downloadRequest);
							// Nothing stored for this request yet, so a fresh description is
							// prepared.
							if (cachedMediaInfo == null) {
								cachedMediaInfo = _downloadHelper.prepareCachedMediaInfo(_downloadRequest);
							}
							
							DRMUtilities.d(TAG, "Active download initializing for: " + cachedMediaInfo.mRootURL);
							
							// If all parts have been cached, notify the listener and stop
							if (cachedMediaInfo.allEntriesCached()) {
								DRMUtilities.i(TAG, "Content is completely cached, no download started.");
								
								latch.countDown();					
								// Cleared before the listener is notified so that shutdown() does
								// not wait on a thread that is finishing.
								_downloadThread = null;
	
								int totalNumSegments = cachedMediaInfo.getTotalNumSegments();
								int totalPlaybackTimeCachedAsInt = Math.round(cachedMediaInfo.getTotalPlaybackTimeAvailable());
								if (_downloadNotificationListener != null) {
									_downloadNotificationListener.complete(cachedMediaInfo.mRootURL, totalNumSegments, totalPlaybackTimeCachedAsInt);
								}
								if (_downloadNotificationListener != null) {
									// Fully cached: the current and total segment counts passed to
									// stopped are equal.
									_downloadNotificationListener.stopped(cachedMediaInfo.mRootURL, totalNumSegments, totalNumSegments, totalPlaybackTimeCachedAsInt);
								}
								break DownloadThread;
							} else {
								totalPlaybackTimeCached = cachedMediaInfo.getTotalPlaybackTimeAvailable();
								segmentNum = cachedMediaInfo.numSegmentsDownloaded();
								
								if (_downloadNotificationListener != null) {
									_downloadNotificationListener.started(cachedMediaInfo.mRootURL, segmentNum, cachedMediaInfo.getTotalNumSegments(), (int)totalPlaybackTimeCached);
								}
							}

							/*
							 * We will use these iterators to retrieve the next media part(s).
							 */
							CachedMediaInfoVideoTrack cachedVideoTrack = cachedMediaInfo.getCachedVideoTrack();
							final List<CachedMediaInfoPart> cachedMediaInfoPartVideoList = cachedVideoTrack.getCachedMediaInfoParts();
				
							// One iterator per non-empty audio track; getNextCachedMediaInfoParts
							// advances them together with the video parts so positions stay
							// aligned.
							List<ListIterator<CachedMediaInfoPart>> cachedMediaInfoPartAudioIterators = new ArrayList<ListIterator<CachedMediaInfoPart>>();
							if (!cachedMediaInfo.getCachedAudioTracks().isEmpty()) {
								for (CachedMediaInfoAudioTrack cachedAudioTrack : cachedMediaInfo.getCachedAudioTracks().values()) {
									List<CachedMediaInfoPart> cachedMediaInfoPartAudioList = cachedAudioTrack.getCachedMediaInfoParts();
									ListIterator<CachedMediaInfoPart> cachedMediaInfoPartAudioIterator = cachedMediaInfoPartAudioList.listIterator();
									if (cachedMediaInfoPartAudioIterator.hasNext()) {
										cachedMediaInfoPartAudioIterators.add(cachedMediaInfoPartAudioIterator);
									}
								}
							}
				
							List<ListIterator<CachedMediaInfoPart>> cachedMediaInfoPartSubtitleIterators = new ArrayList<ListIterator<CachedMediaInfoPart>>();
							if (!cachedMediaInfo.getCachedSubtitleTracks().isEmpty()) {
								for (CachedMediaInfoSubtitleTrack cachedSubtitleTrack : cachedMediaInfo.getCachedSubtitleTracks().values()) {
									List<CachedMediaInfoPart> cachedMediaInfoPartSubtitleList = cachedSubtitleTrack.getCachedMediaInfoParts();
									ListIterator<CachedMediaInfoPart> cachedMediaInfoPartSubtitleIterator = cachedMediaInfoPartSubtitleList.listIterator();
									if (cachedMediaInfoPartSubtitleIterator.hasNext()) {
										cachedMediaInfoPartSubtitleIterators.add(cachedMediaInfoPartSubtitleIterator);
									}
								}
							}

							// All pool and scheduler threads are created in this group and named
							// after their role.
							ThreadGroup threadGroup = new ThreadGroup("INSIDE");

							// Create a fixed thread pool for the target downloads
							_executorServiceDownloads = 
								Executors.newFixedThreadPool(_numDownloadThreads, new ThreadFactory() {

									// Counter appended to thread names so each pool thread has a
									// distinct name.
									int counter = 0;
	
									@Override
									public Thread newThread(Runnable r) {
										return new Thread(threadGroup, r, "INSIDE/Downloads/" + counter++);
									}
								});
	
							// Create a fixed thread pool for the download jobs
							_executorServiceDownloadJobs = 
								Executors.newFixedThreadPool(_numDownloadJobThreads, new ThreadFactory() {
								
									int counter = 0;
	
									@Override
									public Thread newThread(Runnable r) {
										return new Thread(threadGroup, r, "INSIDE/DownloadJobs/" + counter++);
									}
								});

							// Create a job queue which will allow for "queueing" just a small number of tasks ahead
							final BlockingQueue<Future<DownloadJob>> pendingDownloads =
								new ArrayBlockingQueue<Future<DownloadJob>>(15);
	
							// Create a single-threaded executor that schedules the download jobs
							_singleThreadExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
								@Override
								public Thread newThread(Runnable r) {
									return new Thread(threadGroup, r, "INSIDE/DownloadScheduler");
								}
							});
	
							// True when the download loop ends normally or by interruption; it
							// decides whether the final store and notifications run. Error paths
							// handled by handleError leave it false.
							boolean stillRunning = false;
							DownloadHandler: try {
								// The scheduler waits on this after queuing its first uncached
								// job. Once the download loop counts it down it stays at zero, so
								// only the first job holds the scheduler back.
								final CountDownLatch countDownLatchJobStarted = new CountDownLatch(1);
								_downloadSchedulerFuture = _singleThreadExecutorService.submit(new Callable<Object>() {

									@Override
									public Object call() throws Exception {
										// Iterate over the 'available' video parts starting from the oldest at the start,
										// to the newest media part at the end
										try {
											// Walks the video parts from oldest to newest.
											for (CachedMediaInfoPart cachedMediaInfoPartVideo: cachedMediaInfoPartVideoList) {
												// See if the process has been interrupted
												checkNotInterrupted();
												
												// Verify that the media part is still properly cached
												if (_performValidation) {
													validate(cachedMediaInfoPartVideo, cachedMediaInfoPartAudioIterators, cachedMediaInfoPartSubtitleIterators);
												}
												
												// The audio and subtitle iterators advance for every
												// video part, cached or not, so each job gets the
												// parts at the same position.
												List<CachedMediaInfoPart> cachedMediaInfoPartsAudio = getNextCachedMediaInfoParts(cachedMediaInfoPartAudioIterators);
												List<CachedMediaInfoPart> cachedMediaInfoPartsSubtitles = getNextCachedMediaInfoParts(cachedMediaInfoPartSubtitleIterators);
	
												if (cachedMediaInfoPartVideo.mCached == false) {
												
													// Create the DownloadJob, that will take care of downloading the remaining parts			
													CountDownLatch countDownLatch = new CountDownLatch(1);
	
													// See if the process has been interrupted
													checkNotInterrupted();
													Future<DownloadJob> future = 
														_executorServiceDownloadJobs.submit(new DownloadJobCallable(
															new DownloadJob(cachedMediaInfoPartVideo, cachedMediaInfoPartsAudio, cachedMediaInfoPartsSubtitles),
															countDownLatch, _executorServiceDownloads));
													
													// Wait for the job to queue its downloads, then hand it to the queue
													try {
														// Waits until the job has queued all its target
														// downloads, then releases the startDownloads caller
														// so playback can begin.
														countDownLatch.await();
														latch.countDown();
														
														while (!pendingDownloads.offer(future)) {
															// Wait for 150 ms and try again
															Thread.sleep(150);
														
															// See if the process has been interrupted
															checkNotInterrupted();
														}
													} catch (InterruptedException e) {
														// Cancel the operation and leave
														future.cancel(true);
													}
														
													// See if the process has been interrupted
													checkNotInterrupted();
														
													// We must wait for the first segment to be completed for
													// playback to be allowed to begin
													countDownLatchJobStarted.await();
												}
											}
										} catch (InterruptedException e) {
											// Interruption ends the scheduler quietly; the log
											// says whether stop() caused it.
											DRMUtilities.e(TAG, "Download job scheduler was interrupted while running: " + (_keepRunning ? "not shutdown" : "shutdown"));
										} catch (DRMAgentException e) {
											DRMUtilities.e(TAG, "Error occurred during scheduling: " + e.getMessage(), e);
											
											// Failures leave the scheduler task as
											// DRMAgentException, which the download loop receives
											// through get() as an ExecutionException.
											throw e;
										} catch (Exception e) {
											DRMUtilities.e(TAG, "Error occurred during scheduling: " + e.getMessage(), e);
											
											throw new DRMAgentException("Error occurred during scheduling: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
										}
										finally {
											// Make sure the caller waiting on the latch is released
											latch.countDown();
										}
										
										return null;
									}
								});

								DRMUtilities.d(TAG, "All jobs submitted, will await completion");
								
								// Iterate over the collected DownloadJob(s) and wait for them to complete
								int saveCounter = _cacheShakeDownInterval;
								do {
									try {
										// The loop ends only once the scheduler is done and no job
										// futures are queued; get() surfaces a scheduler failure
										// as an ExecutionException.
										if (_downloadSchedulerFuture.isDone() && pendingDownloads.isEmpty()) {
											// get() on a cancelled future would throw, so a
											// cancelled scheduler just ends the loop.
											if (!_downloadSchedulerFuture.isCancelled()) {
												_downloadSchedulerFuture.get();
											}
											break;
										}
	
										// See if the process has been interrupted
										checkNotInterrupted();
										// The one-second timeout lets the loop recheck scheduler
										// completion and shutdown while no job is queued.
										Future<DownloadJob> downloadJobFuture = pendingDownloads.poll(1000, TimeUnit.MILLISECONDS);
										if (downloadJobFuture != null) {
											try {
												DownloadJob downloadJob = downloadJobFuture.get();
												DRMUtilities.d(TAG, "Completed download of segment: " + downloadJob._cachedMediaInfoPartVideo.mSequenceNumber);
		
												// Durations add onto the playback time already
												// cached at start, which the listener receives
												// truncated to an int.
												totalPlaybackTimeCached += downloadJob._cachedMediaInfoPartVideo.mDuration;
												++segmentNum;
												if (_downloadNotificationListener != null) {
													_downloadNotificationListener.segmentDownloaded(cachedMediaInfo.mRootURL, downloadJob._cachedMediaInfoPartVideo.mSequenceNumber, segmentNum, cachedMediaInfo.getTotalNumSegments(), (int)totalPlaybackTimeCached);
												}
		
												// Check if we need to shake the cache down							
												saveCounter--;
												// With an interval of 5, the store runs after every
												// fifth finished job and the counter restarts at 5.
												if (saveCounter == 0) {
													CacheManager.storeCacheItem(cachedMediaInfo);
													// Reset persist counter
													saveCounter = _cacheShakeDownInterval;
												}
											} finally {
												// Opens the first-job gate whether the job succeeded
												// or failed, so the scheduler is not left waiting.
												countDownLatchJobStarted.countDown();
											}
										}
										else {
											// An empty poll also opens the gate, so the scheduler
											// may go on without the first job having finished.
											countDownLatchJobStarted.countDown();
										}
									} catch (ExecutionException e) {
										DRMUtilities.e(TAG, "Error while evaluating download jobs: " + e.getCause().getMessage());

										// Cancel any scheduled / pending jobs if the submission process
										// has not already completed
										_downloadSchedulerFuture.cancel(true);
										for (Future<DownloadJob> downloadJobFuture : pendingDownloads) {
											downloadJobFuture.cancel(true);
										}
										
										// The unwrapped cause goes to the DRMAgentException or
										// Throwable handlers below.
										throw e.getCause();
									}
								} while (true);

								stillRunning = true;
							} catch (InterruptedException e) {
								stillRunning = true;
								DRMUtilities.v(TAG, "Received interruption while scheduling download jobs");
	
								// Interruption here cancels outstanding work and reports
								// CACHE_CONTENT_RETRIEVAL_ERROR, unless stop() was called, in
								// which case handleError reports nothing.
								handleError(pendingDownloads, _downloadSchedulerFuture, null, DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
							} catch (DRMAgentException e) {
								// Check if downloads have been interrupted
								if (e.getDRMError() == DRMError.INTERRUPTED) {
									stillRunning = true;
									DRMUtilities.v(TAG, "Received interruption while scheduling download jobs");
									break DownloadHandler;
								}
								else {
									handleError(pendingDownloads, _downloadSchedulerFuture, e, e.getDRMError());						
								}
							} catch (Throwable e) {
								handleError(pendingDownloads, _downloadSchedulerFuture, e, DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);						
							} finally {
								// The pools are shut down on every path; shutdown lets running
								// tasks finish and accepts no new ones.
								_executorServiceDownloads.shutdown();
								_executorServiceDownloadJobs.shutdown();
								_singleThreadExecutorService.shutdown();
							}

							_downloadThread = null;
							if (stillRunning) {
								// Store the cache item with the interrupt flag cleared, then restore the flag
								boolean interruptState = Thread.interrupted();
								CacheManager.storeCacheItem(cachedMediaInfo);
								if (interruptState) {
									Thread.currentThread().interrupt();
								}

								int totalNumSegments = cachedMediaInfo.getTotalNumSegments();
								int totalPlaybackTimeCachedAsInt = Math.round(totalPlaybackTimeCached);
								// complete is sent only if every entry is now cached; stopped is
								// sent either way.
								if (cachedMediaInfo.allEntriesCached() && _downloadNotificationListener != null) {
									_downloadNotificationListener.complete(cachedMediaInfo.mRootURL, totalNumSegments, totalPlaybackTimeCachedAsInt);
								}
								
								if (_downloadNotificationListener != null) {
									_downloadNotificationListener.stopped(cachedMediaInfo.mRootURL, segmentNum, cachedMediaInfo.getTotalNumSegments(), (int)totalPlaybackTimeCached);
								}
							}
						} catch (Throwable e) {
							_downloadThread = null;
							DRMUtilities.e(TAG, "Error loading cache information: " + e.getMessage(), e);				
							if (_downloadNotificationListener != null)
								_downloadNotificationListener.error(DRMError.CACHE_CONSISTENCY_ERROR);
						}
					} finally {
						// Allow the caller to continue
						latch.countDown();						
					}
					DRMUtilities.d(TAG, "Download thread completed");						
				}

			}, "INSIDE/DownloadAndPlayThread");

			// Starts the thread before waiting, so the latch can only be released by that thread.
			_downloadThread.start();
			
			// Wait until the download thread has started
			try {
				DRMUtilities.v(TAG, "Waiting for download thread to start");
				latch.await();
				DRMUtilities.v(TAG, "Download thread started");				
			} catch (InterruptedException e1) {
				// The caller stops waiting, but the download thread keeps running.
				DRMUtilities.w(TAG, "Interrupted while waiting for download thread to be started");
			}
		}
	}

	/**
	 * Cancel any scheduled / pending jobs and report the error, unless shut down
	 */
	private void handleError(BlockingQueue<Future<DownloadJob>> pendingDownloads, Future<Object> downloadSchedulerFuture, Throwable e, DRMError drmError) {
		// No errors could be reported since we are shutdown 
		if (!_keepRunning) {
			DRMUtilities.d(TAG, "Received error but we are shutdown, will ignore");						
		} else {
			// Only log the message if we actually have an exception to report
			if (e != null)
				DRMUtilities.e(TAG, "Error received: " + e.getMessage(), e);
			
			// Cancels the scheduler and every queued job so no further parts are fetched after the
			// error.
			if (downloadSchedulerFuture != null)
				downloadSchedulerFuture.cancel(true);
			
			for (Future<DownloadJob> downloadJobFuture : pendingDownloads) {
				downloadJobFuture.cancel(true);
			}
			
			// A null error code cancels work without notifying the listener.
			if (drmError != null && _downloadNotificationListener != null)
				_downloadNotificationListener.error(drmError);
		}
	}

	/**
	 * Takes the next part from each iterator that still has one; exhausted tracks add nothing.
	 * With audio tracks of 3 and 2 parts, the third video part gets a one-element list.
	 */
	private List<CachedMediaInfoPart> getNextCachedMediaInfoParts(List<ListIterator<CachedMediaInfoPart>> cachedMediaInfoPartIterators) 
		throws InterruptedException, IOException {

		List<CachedMediaInfoPart> cachedMediaInfoParts = new ArrayList<CachedMediaInfoPart>();

		ListIterator<ListIterator<CachedMediaInfoPart>> iterator = cachedMediaInfoPartIterators.listIterator();
		while (iterator.hasNext()) {
			ListIterator<CachedMediaInfoPart> cachedMediaInfoPartListIterator = iterator.next();
			if (cachedMediaInfoPartListIterator.hasNext()) {
				CachedMediaInfoPart cachedMediaInfoPart = cachedMediaInfoPartListIterator.next();
				cachedMediaInfoParts.add(cachedMediaInfoPart);
			}
		}

		return cachedMediaInfoParts;
	}

	/**
	 * Checks the video part and the upcoming audio and subtitle parts with CacheManager.validate,
	 * ORing the results. It peeks at each iterator with next and then previous, so
	 * getNextCachedMediaInfoParts later returns the same parts. The scheduler ignores the result.
	 */
	private boolean validate(CachedMediaInfoPart cachedMediaInfoPartVideo, 
		List<ListIterator<CachedMediaInfoPart>> cachedMediaInfoPartAudioIterators, 
		List<ListIterator<CachedMediaInfoPart>> cachedMediaInfoPartSubtitleIterators) {
		CacheIntegrityCheckRequest cacheIntegrityCheckRequest = new CacheIntegrityCheckRequest();
		cacheIntegrityCheckRequest.performFullCacheCheck = false;
		cacheIntegrityCheckRequest.persistUpdates = false;
		
		CacheIntegrityReport cacheIntegrityReport = new CacheIntegrityReport();
		boolean validationMadeItemDirty = CacheManager.validate(cachedMediaInfoPartVideo, cacheIntegrityReport);
		
		ListIterator<ListIterator<CachedMediaInfoPart>> iterator = 
			cachedMediaInfoPartAudioIterators.listIterator();
		while (iterator.hasNext()) {
			ListIterator<CachedMediaInfoPart> cachedMediaInfoPartAudioIterator = iterator.next();
			if (cachedMediaInfoPartAudioIterator.hasNext()) {
				CachedMediaInfoPart cachedMediaInfoPartAudio = cachedMediaInfoPartAudioIterator.next();
				validationMadeItemDirty |= CacheManager.validate(cachedMediaInfoPartAudio, cacheIntegrityReport);
	
				// Move back so the iterator position is left unchanged by the validation
				cachedMediaInfoPartAudioIterator.previous();
			}
		}
		
		iterator = 
			cachedMediaInfoPartSubtitleIterators.listIterator();
		while (iterator.hasNext()) {
			ListIterator<CachedMediaInfoPart> cachedMediaInfoPartSubtitleIterator = iterator.next();
			if (cachedMediaInfoPartSubtitleIterator.hasNext()) {
				CachedMediaInfoPart cachedMediaInfoPartSubtitle = cachedMediaInfoPartSubtitleIterator.next();
				validationMadeItemDirty |= CacheManager.validate(cachedMediaInfoPartSubtitle, cacheIntegrityReport);
			
				// Move back so the iterator position is left unchanged by the validation
				cachedMediaInfoPartSubtitleIterator.previous();
			}
		}

		if (validationMadeItemDirty) {
			DRMUtilities.d(TAG, "Validation made cached media item 'dirty'");
		}
		return validationMadeItemDirty;
	}
	
	/**
	 * Turns a shutdown, a fatal error or an interrupt into an InterruptedException, checked in
	 * that order; it does not clear the thread's interrupt flag.
	 */
	private void checkNotInterrupted() throws InterruptedException {
		if (!_keepRunning) {
			throw new InterruptedException("Shutdown detected, throwing exception as expected");
		}
		else if (_fatalErrorOccurred) {
			throw new InterruptedException("Fatal error detected, throwing exception as expected");
		}
		else if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException("Interrupt detected, throwing exception as expected");
		}
	}

	/**
	 * Clears _keepRunning first so every checkNotInterrupted throws, then cancels the scheduler,
	 * shuts down the pools and interrupts the download thread. It reads _downloadThread once into
	 * a local because that thread may clear the field at the same moment. It does not wait; call
	 * shutdown() for that.
	 */
	public void stop() {
		DRMAgentNativeBridge.disableHTTPCachingForThread();
		_keepRunning = false;
		
		Thread downloadThread = _downloadThread;
		if (downloadThread != null) {
			if (_downloadSchedulerFuture != null)
				_downloadSchedulerFuture.cancel(true);
			
			if (_executorServiceDownloadJobs != null)
				_executorServiceDownloadJobs.shutdown();
			
			if (_executorServiceDownloads != null)
				_executorServiceDownloads.shutdown();
				
			if (_singleThreadExecutorService != null)
				_singleThreadExecutorService.shutdown();

			DRMUtilities.d(TAG, "Stopping download thread ...");
			downloadThread.interrupt();
		}
	}
	
	/**
	 * Blocks until the download thread has cleared _downloadThread, sleeping 150 ms between checks
	 * while the thread is alive, then drops the content reference. It returns at once if no thread
	 * was started.
	 */
	public void shutdown() {
		if (_downloadThread != null) {
			while(_downloadThread != null) {
				if (_downloadThread.isAlive()) {
					DRMUtilities.d(TAG, "Waiting for download thread to die ...");
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						// Ignore ...
					}
				}
			}
			
			_drmContent = null;
		}
	}
}
