package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;

import java.util.Set;

/**
 * This class is responsible for cleaning the cache. New segments are filled in by the CacheFeeder. We can remove
 * entries when:
 * <ol>
 * <li>
 * Bitrate switch: entries whose video bitrate differs from the last seen one are removed.
 * </li>
 * <li>
 * Index out of range: entries whose chunk index is before the last seen index, or further ahead than the maximum
 * number of cached segments allows, are removed.
 * </li>
 * </ol>
 */
public class CacheCleaner extends SmoothStreamingThread {
	private static final String TAG = "CacheCleaner";

	private CacheBox _cacheBox;
	private int _numChunksPerSegment;
	
	public CacheCleaner(int numChunksPerSegment, CacheBox cacheBox) {
		_cacheBox = cacheBox;
		_numChunksPerSegment = numChunksPerSegment;
	}
	
	@Override
	public void run() {
		DRMUtilities.d(TAG, "Cache cleaner starting");
		while (_keepRunning) {
			try {
				// Runs a pass every 1.5 s. An interrupt during the sleep skips that pass, and the
				// loop then checks _keepRunning again.
				Thread.sleep(1500);

				int numRemoved = 0;
				Set<String> keys = _cacheBox.getCachedTSSegmentInfoKeys();
				for (String key : keys) {
					SmoothStreamingHelper.TargetValues targetValues = SmoothStreamingHelper.extractTargetValues(key, true);
					SmoothStreamingHelper.TargetValues lastSeenTargetValues = _cacheBox.getLastSeenTargetValues();
					if (targetValues.videoBitrate != lastSeenTargetValues.videoBitrate) {
						DRMUtilities.v(TAG, "Bitrate all off, removing entry from cache: " + key);
						TSSegmentInfo info =_cacheBox.removeTSSegmentInfo(targetValues);
						if (info != null) {
							info.free();
							// The in-progress mark is dropped only when this thread actually
							// removed the entry.
							_cacheBox.removeFromInProgress(key);
							numRemoved++;	
						}
						continue;
					} else {
						// Keeps a window ahead of the last seen index. For example, last index 10,
						// 2 cached segments and 2 chunks per segment keep indices 10 to 14.
						if (
								targetValues.videoChunkIndex < lastSeenTargetValues.videoChunkIndex || 
								targetValues.videoChunkIndex > (lastSeenTargetValues.videoChunkIndex + (_cacheBox.getMaximumNumberCachedSegments() * _numChunksPerSegment))
						) {
							DRMUtilities.v(TAG, "Index all off, removing entry from cache: " + key);
							TSSegmentInfo info =_cacheBox.removeTSSegmentInfo(targetValues);
							if (info != null) {
								info.free();
								_cacheBox.removeFromInProgress(key);
								numRemoved++;
							}
						}
					}
					
					// isInterrupted does not clear the flag, so the next sleep throws at once and
					// that pass ends.
					if (Thread.currentThread().isInterrupted()) {
						break;
					}
				}
				
				DRMUtilities.v(TAG, "Removed %d entries from cache", numRemoved);
			} catch (InterruptedException e) {

			} catch (Throwable t) {
				DRMUtilities.e(TAG, "Error while cleaning cache: " + t.getMessage(), t);
			}
		}
		DRMUtilities.d(TAG, "Cache cleaner finished");
	}
}
