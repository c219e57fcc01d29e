/*
 * Runs as a background thread that fills CacheBox with muxed segments ahead of the playback
 * position. It first waits for go signals until a last seen target exists. Each outer pass
 * restarts from that target. An inner pass then fetches segments while the cache holds fewer than
 * the maximum. For each segment it claims the target in the in-progress set, prepares, downloads
 * and muxes it, signals completion, stores the result and always releases the claim. Afterwards it
 * steps to the next manifest index. When there is no next target or the cache is full, it sleeps
 * on a go signal. Other threads steer it through signalGo and the two interrupt methods.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CacheFeeder extends SmoothStreamingThread {
	private static final String TAG = "CacheFeeder";

	private SmoothStreamingHelper.TargetValues _currentTargetValues;
	private SmoothStreamingSegmentator _smoothStreamingSegmentator;
	private CacheBox _cacheBox;
	/**
	 * Set by interruptAndAwaitGoSignal and consumed in run's interrupt handler, which then waits
	 * for a go signal before resuming.
	 */
	private AtomicBoolean _awaitGoSignal = new AtomicBoolean(false);
	/**
	 * Serves both as the monitor for wait and notifyAll and as a latched flag, so a go signal sent
	 * while nobody waits is kept for the next wait.
	 */
	private final AtomicBoolean GO_SYNC = new AtomicBoolean(false);

	public CacheFeeder(SmoothStreamingSegmentator smoothStreamingSegmentator, CacheBox cacheBox) {
		_smoothStreamingSegmentator = smoothStreamingSegmentator;
		_cacheBox = cacheBox;
	}

	public void signalGo() {
		synchronized (GO_SYNC) {
			GO_SYNC.set(true);
			GO_SYNC.notifyAll();
		}
	}

	/**
	 * Consumes a pending signal without blocking. Otherwise it waits once, and any notify or an
	 * interrupt ends the wait; catching the interrupt clears the thread's interrupt status.
	 */
	private void waitGoSignal() {
		synchronized (GO_SYNC) {
		/* If a go signal was signaled in the mean time, return (skip the wait) */
			if (!GO_SYNC.getAndSet(false)) {
				try {
					GO_SYNC.wait();
					GO_SYNC.set(false);
				} catch (InterruptedException e) {
					DRMUtilities.v(TAG, "Interrupted while waiting for go signal");
				}
			}
		}
	}

	@Override
	public void run() {
		_currentTargetValues = _cacheBox.getLastSeenTargetValues();

		// A go signal may arrive before any target has been seen; keep waiting until one is available
		while (_currentTargetValues == null) {
			waitGoSignal();
			_currentTargetValues = _cacheBox.getLastSeenTargetValues();
		}

		DRMUtilities.d(TAG, "Download thread starting: " + _keepRunning);

		SmoothStreamingManifest smoothStreamingManifest = _smoothStreamingSegmentator.getSmoothStreamingManifest();
		SmoothStreamingManifest.StreamIndex streamManifestElement = (smoothStreamingManifest.isAudioOnly()) ? smoothStreamingManifest
				.getAudioStreamIndexElementForTrack(null)
				: smoothStreamingManifest.getVideoStreamIndex();

		// Live streams pass 0 as the total chunk count.
		int totalNumChunks = smoothStreamingManifest.isLiveStream() ? 0 : streamManifestElement.getChunkCount();

		while (_keepRunning) {
			try {
				_currentTargetValues = _cacheBox.getLastSeenTargetValues();
				DRMUtilities.v(TAG, "Last target seen is %s", _currentTargetValues.getTarget());
				while (_keepRunning) {
					ensureNotInterrupted();
					// With the default maximum of 2, segments are fetched while 0 or 1 are cached,
					// and the thread sleeps once 2 are.
					if (_cacheBox.size() < _cacheBox.getMaximumNumberCachedSegments()) {
						SmoothStreamingHelper.TargetValues nextTargetValues = SmoothStreamingHelper.createTargetValues(
								_currentTargetValues.videoBitrate,
								_currentTargetValues.startTimestamp,
								_currentTargetValues.videoChunkIndex,
								_currentTargetValues.numChunksPerSegment,
								totalNumChunks
						);

						if (_cacheBox.containsTSSegmentInfoKey(nextTargetValues)) {
							DRMUtilities.d(TAG, "Segment %s already cached, proceeding", nextTargetValues.getTarget());
						} else {

							// If another holder already claimed this target, the download is
							// skipped, but the target still advances below.
							if (!_cacheBox.addToInProgress(nextTargetValues.getTarget())) {
								DRMUtilities.w(TAG,
										              "Next target %s is already in progress, should only happen in extreme circumstances",
										              nextTargetValues.getTarget()
								);
							} else {
								DRMUtilities.v(TAG, "Will make cache request for %s", nextTargetValues.getTarget());

								try {
									SmoothStreamingSegmentator.SegmentInfo segmentInfo = _smoothStreamingSegmentator.prepareSegmentInfo(
											nextTargetValues
									);
									// ensureNotInterrupted can throw InterruptedException, so a
									// pending interrupt stops here before the download.
									ensureNotInterrupted();
									if (segmentInfo != null) {

										DRMUtilities.v(TAG, "Segment info prepared: %s", segmentInfo.toString());

										long start = System.currentTimeMillis();
										TSSegmentInfo info = _smoothStreamingSegmentator.downloadAndMuxSegment(segmentInfo);
										if (info != null) {
											DRMUtilities.d(TAG, "Segment downloaded and muxed: " + segmentInfo.target + " (" + (System.currentTimeMillis() - start) + " ms)");
											//Signal media segment download complete
											_smoothStreamingSegmentator.signalMediaSegmentDownloaded(
													true,
													info._mediaFragment
											);

											try {
												// If interrupted after the download, the segment is
												// freed instead of cached.
												ensureNotInterrupted();
												_cacheBox.addTSSegmentInfoToCache(nextTargetValues, info);
												DRMUtilities.d(TAG, "Segment %s put into cache", nextTargetValues.getTarget());
											} catch (InterruptedException e) {
												DRMUtilities.d(TAG, "Interrupted before putting segment %s into cache", nextTargetValues.getTarget());
												info.free();
											}
										} else {
											DRMUtilities.w(TAG, "Got null from segment download/mux");
											// Ends the inner pass; the finally block still
											// releases the claim, and the next outer pass restarts
											// from the latest seen target.
											break;
										}
									}
								} finally {
									// Runs on success, on a null result, on break and on
									// exceptions, so the target can be claimed again later.
									_cacheBox.removeFromInProgress(nextTargetValues.getTarget());
								}
							}
						}

						// Advancing also happens when the segment was already cached, was claimed
						// elsewhere, or preparation returned null.
						SmoothStreamingHelper.TargetValues updatedTargetValues = updateTargetValues(
								_currentTargetValues, smoothStreamingManifest);
						if (updatedTargetValues == null) {
							DRMUtilities.v(TAG, "No more targets, will sleep");
							waitGoSignal();
							break;
						} else {
							_currentTargetValues = updatedTargetValues;
							DRMUtilities.v(TAG, "Found next target by inner iteration %s (at index %d)",
									              nextTargetValues.getTarget(),
									              _currentTargetValues.videoChunkIndex
							);
						}
					} else {
						DRMUtilities.v(TAG, "Too many items ahead, will sleep");

						waitGoSignal();
						break;
					}
				}

			} catch (InterruptedException e) {
				DRMUtilities.v(TAG, "Interrupted, will reset counter");
				// Clears any interrupt status still set before the next pass.
				Thread.interrupted();
				// Only an interrupt from interruptAndAwaitGoSignal pauses for a go signal; other
				// interrupts restart at once from the last seen target.
				if (_awaitGoSignal.getAndSet(false)) {
					waitGoSignal();
				}
			} catch (Exception e) {
				// Other exceptions are logged, and the outer loop retries from the latest target.
				DRMUtilities.e(
						TAG,
						"Exception occurred while filling cache: " + e.getMessage() + " (keepRunning: " +
								_keepRunning +
								")",
						e
				);
			}
		}
		DRMUtilities.d(TAG, "Download thread exited");
	}

	/**
	 * With current index 10 and 2 chunks per segment, the candidate is 12. Non-live streams need
	 * chunk 12 in the manifest, and live streams also need chunk 14. Otherwise null is returned,
	 * meaning no next target yet.
	 */
	private SmoothStreamingHelper.TargetValues updateTargetValues(SmoothStreamingHelper.TargetValues targetValues,
			SmoothStreamingManifest smoothStreamingManifest) {
		SmoothStreamingManifest.StreamIndex streamManifestElement = (smoothStreamingManifest.isAudioOnly()) ? smoothStreamingManifest
				.getAudioStreamIndexElementForTrack(null)
				: smoothStreamingManifest.getVideoStreamIndex();
		int nextPossibleVideoChunkIndex = targetValues.videoChunkIndex + targetValues.numChunksPerSegment;
		SmoothStreamingHelper.TargetValues nextIterationNewTargetValues = null;
		List<SmoothStreamingManifest.Chunk> chunks = streamManifestElement.getChunks();
		if (SmoothStreamingManifest.hasChunkWithIndex(chunks, nextPossibleVideoChunkIndex)) {
			SmoothStreamingManifest.Chunk nextVideoChunk = SmoothStreamingManifest.getChunkWithIndex(
					chunks,
					nextPossibleVideoChunkIndex
			);

			// If dealing with live, we should be sure the next next index is still available.
			if ( !smoothStreamingManifest.isLiveStream() ||
					SmoothStreamingManifest.hasChunkWithIndex(
					chunks, nextPossibleVideoChunkIndex + targetValues.numChunksPerSegment
			)
				) {
				nextIterationNewTargetValues = new SmoothStreamingHelper.TargetValues();
				nextIterationNewTargetValues.videoBitrate = targetValues.videoBitrate;
				nextIterationNewTargetValues.numChunksPerSegment = targetValues.numChunksPerSegment;
				nextIterationNewTargetValues.videoChunkIndex = nextPossibleVideoChunkIndex;

				// Keeps bitrate and chunks per segment, and takes the start time from the manifest
				// chunk at the new index.
				nextIterationNewTargetValues.startTimestamp = nextVideoChunk.getStartTime();
			}
		}
		return nextIterationNewTargetValues;
	}

	public void interruptAndAwaitGoSignal() {
		// The flag is set before interrupting, so the handler sees it when the interrupt arrives.
		_awaitGoSignal.set(true);
		interrupt();
	}
	/**
	 * When the feeder handles 800000 and the new bitrate is 1500000, it interrupts. An equal
	 * bitrate, or no target yet, does nothing.
	 */
	public void interruptIfNotHandlingBitrate(int newBitRate) {
		/* Note: this attribute is set in run */
		if (_currentTargetValues != null && _currentTargetValues.videoBitrate != newBitRate) {
			DRMUtilities.d(TAG, "Bitrate is not yet handled, will interrupt myself");
			interrupt();
		}
	}
}
