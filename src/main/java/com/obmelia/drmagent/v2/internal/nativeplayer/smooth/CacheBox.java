/*
 * Holds the caching state shared by the smooth-streaming feeder and cleaner threads: muxed TS
 * segments keyed by target string, the set of targets being downloaded, the last seen target, and
 * a bounded chunk cache. Segment operations take one lock and chunk operations take another. Both
 * locks are static, so every CacheBox instance shares them. updateLastSeenTargetValues records the
 * playback position and reports bitrate changes. clearTSSegmentCache frees every cached segment
 * and drops all in-progress markers.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CacheBox {

	private static final String TAG = "CacheBox";
	
	// Maximum number of chunks kept in the chunk cache before the eldest is freed
	private static final int CHUNK_CACHE_SIZE = 30;

	/**
	 * Guards the chunk map, which is a plain LinkedHashMap and not thread-safe by itself.
	 */
	private static Lock _chunkCacheLock = new ReentrantLock();
	private static Lock _segmentCacheLock = new ReentrantLock();

	/**
	 * Keyed by TargetValues.getTarget(); as a ConcurrentHashMap it can also be sized and iterated
	 * outside the lock.
	 */
	private Map<String, TSSegmentInfo> _cache = new ConcurrentHashMap<String, TSSegmentInfo>();
	/**
	 * add returns false for a target already present, so only one caller claims a given target.
	 */
	private Set<String> _inProgress = new CopyOnWriteArraySet<String>();
	
	/**
	 * Null until the first updateLastSeenTargetValues call.
	 */
	private SmoothStreamingHelper.TargetValues _lastSeenTargetValues;
	/**
	 * Upper bound on cached segments, default 2, read by the feeder and the cleaner.
	 */
	private int _maximumNumberCachedSegments = 2;

	/**
	 * Insertion-ordered, so the eldest entry is the one inserted first; putting an existing key
	 * again keeps its position.
	 */
	private Map<String, Chunk> _chunkCache = new LinkedHashMap<String, Chunk>() {

		@SuppressWarnings("rawtypes")
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			// Checked after each insertion; when a put makes the map hold 31 entries, the eldest
			// chunk is freed and dropped, keeping at most 30.
			if (size() > CHUNK_CACHE_SIZE) {
				if (DRMUtilities.isLoggableV()) {
					DRMUtilities.v(TAG, "Removing chunk for %s (index %d) - size %d (type %s)", ((Chunk)eldest.getValue())._URL, ((Chunk)eldest.getValue())._index, size(), ((Chunk)eldest.getValue())._type);
				}
					((Chunk)eldest.getValue()).free();
					if (DRMUtilities.isLoggableV()) {
						DRMUtilities.v(TAG, "Chunk for %s (index %d) removed", ((Chunk) eldest.getValue())._URL, ((Chunk) eldest.getValue())._index);
					}
				return true;
			} else {
				return false;
			}
		}
	};

	public void setMaximumNumberCachedSegments(int maximumNumberCachedSegments) {
		_maximumNumberCachedSegments = maximumNumberCachedSegments;
	}
	
	public int getMaximumNumberCachedSegments() {
		return _maximumNumberCachedSegments;
	}
	
	public SmoothStreamingHelper.TargetValues getLastSeenTargetValues() {
		return _lastSeenTargetValues;
	}
	
	public TSSegmentInfo removeTSSegmentInfo(SmoothStreamingHelper.TargetValues targetValues) {
		try {
			_segmentCacheLock.lock();
			return _cache.remove(targetValues.getTarget());
		} finally {
			_segmentCacheLock.unlock();
		}
	}
	
	/**
	 * Returns the map's live key view, so later changes show through it; the lock covers only
	 * obtaining the view.
	 */
	public Set<String> getCachedTSSegmentInfoKeys() {
		try {
			_segmentCacheLock.lock();
			return _cache.keySet();
		} finally {
			_segmentCacheLock.unlock();
		}
	}

	public Map<String, Chunk> getChunkCache() {
		return _chunkCache;
	}

	public Set getInProgress() {
		return _inProgress;
	}
	
	boolean addToInProgress(String key) {
		return _inProgress.add(key);
	}

	public boolean removeFromInProgress(String key) {
		return _inProgress.remove(key);
	}
	
	public boolean isInProgress(String key) {
		return _inProgress.contains(key);
	}
	
	/**
	 * The first call has no previous target, so the current bitrate is -1 and any real bitrate
	 * counts as a switch. Later, 800000 followed by 800000 returns false.
	 */
	public boolean updateLastSeenTargetValues(SmoothStreamingHelper.TargetValues targetValues) {
		int currentBitrate = (null == _lastSeenTargetValues) ? -1 : _lastSeenTargetValues.videoBitrate;
		boolean bitrateSwitched = targetValues.videoBitrate != currentBitrate;
		if (bitrateSwitched) {
			DRMUtilities.v(TAG, "Bitrate switch: " + currentBitrate + "->" + targetValues.videoBitrate);
		}

		if (DRMUtilities.isLoggableV()) {
			DRMUtilities.v(
				TAG, 
				"Updating last seen target from %s to %s", 
				(_lastSeenTargetValues == null) ? null : _lastSeenTargetValues.getTarget(),
				targetValues.getTarget()
			);
		}
		_lastSeenTargetValues = targetValues;
		return bitrateSwitched;
	}
	
	public void clearTSSegmentCache() {
		try {
			_segmentCacheLock.lock();
			DRMUtilities.v(TAG, "Clearing TS segment cache: %d items cached", _cache.size());

			TSSegmentInfo segmentInfo;
			// Removing while iterating a ConcurrentHashMap key set does not throw, and the null
			// check frees only entries this call removed itself.
			for (String key : _cache.keySet()) {
				segmentInfo = _cache.remove(key);
				if (segmentInfo != null) {
					DRMUtilities.v(TAG, "Removed segment %s from cache, proceeding to free", key);
					segmentInfo.free();
				}
			} 

			// Repeats until the map is empty; the lock is reentrant, so the recursive call can
			// take it again.
			if (!_cache.isEmpty()) {
				DRMUtilities.w(TAG, "Iterated the cache and there is still items in the cache, will do again");
				clearTSSegmentCache();
			}
			
			_inProgress.clear();
		} finally {
			_segmentCacheLock.unlock();
		}
	}
	
	/**
	 * Reads the size without taking the segment lock.
	 */
	public int size() {
		return _cache.size();
	}

	void bitRateSwitch() {
		clearTSSegmentCache();
	}
	
	public void addChunkToCache(String key, Chunk theChunk) {
		try {
			_chunkCacheLock.lock();
			_chunkCache.put(key, theChunk);
		} finally {
			_chunkCacheLock.unlock();
		}
	}

	public Chunk getCachedChunk(String key) {
		try {
			_chunkCacheLock.lock();
			return _chunkCache.get(key);
		} finally {
			_chunkCacheLock.unlock();
		}
	}

	public void clearChunkCache() {
		try {
			_chunkCacheLock.lock();
			for (Map.Entry<String, Chunk> entry : _chunkCache.entrySet()) {
				Chunk chunk = entry.getValue();
				chunk.free();
			}
			_chunkCache.clear();
		} finally {
			_chunkCacheLock.unlock();
		}
	}
	
	/**
	 * Returns the info previously stored for that target, or null; a replaced info is not freed
	 * here.
	 */
	public TSSegmentInfo addTSSegmentInfoToCache(SmoothStreamingHelper.TargetValues targetValues, TSSegmentInfo segmentInfo) {
		try {
			_segmentCacheLock.lock();
			return _cache.put(targetValues.getTarget(), segmentInfo);
		} finally {
			_segmentCacheLock.unlock();
		}
	}
	
	public boolean containsTSSegmentInfoKey(SmoothStreamingHelper.TargetValues targetValues) {
		try {
			_segmentCacheLock.lock();
			return _cache.containsKey(targetValues.getTarget());
		} finally {
			_segmentCacheLock.unlock();
		}
	}
}
