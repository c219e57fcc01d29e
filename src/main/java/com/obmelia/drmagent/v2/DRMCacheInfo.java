package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.cache.CacheManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of one cached asset. The cache name is used only to calculate the occupied size and is
 * left out of equals, hashCode and toString. The lazily filled size is left out of equals and
 * hashCode too, so an instance keeps its place in a hash set or map once its size is calculated.
 */
public class DRMCacheInfo {
	private URI mURI;
	private DRMCacheState mDRMCacheState;
	private long mDurationCached;
	private long mDuration;
	/**
	 * Boxed so that null means not yet calculated. It is filled by the first getCachedDataSize
	 * call.
	 */
	private Long mCachedDataSize;
	private long mLastWrite;
	private long mLastRead;
	private DRMContent.VideoQualityLevel mCachedVideoQualityLevel;
	private List<DRMContent.AudioTrack> mCachedAudioTracks;
	private List<DRMContent.SubtitleTrack> mCachedSubtitleTracks;
	private final String mCacheName;

	public DRMCacheInfo(URI URI,
						String cacheName,
						DRMCacheState DRMCacheState,
						DRMContent.VideoQualityLevel cachedVideoQualityLevel,
						List<DRMContent.AudioTrack> cachedAudioTracks,
						List<DRMContent.SubtitleTrack> cachedSubtitleTracks,
						long duration,
						long durationCached,
						long lastRead,
						long lastWrite) {
		mCacheName = cacheName;
		mDRMCacheState = DRMCacheState;
		mDurationCached = durationCached;
		mLastRead = lastRead;
		mLastWrite = lastWrite;
		mURI = URI;
		mCachedVideoQualityLevel = cachedVideoQualityLevel;
		// Track lists are stored by reference, and the getters return those same lists.
		mCachedAudioTracks = cachedAudioTracks;
		mCachedSubtitleTracks = cachedSubtitleTracks;
		mDuration = duration;
	}

	/**
	 * @return	The state of cache
	 */
	public DRMCacheState getDRMCacheState() {
		return mDRMCacheState;
	}

	/**
	 * With useCachedValue true, the first call still calculates because nothing is stored yet.
	 * With false it always recalculates and overwrites the stored value.
	 */
	public long getCachedDataSize(boolean useCachedValue) {
		long cachedDataSize;

		if (useCachedValue && (mCachedDataSize != null)) {			// if it is okay to use cached value and we do have a cached value
			cachedDataSize = mCachedDataSize;
		} else {
			mCachedDataSize = CacheManager.calculateSpaceOccupied(mCacheName);		// calculate it (and save in mCachedDataSize)
			cachedDataSize = mCachedDataSize;
		}

		return cachedDataSize;
	}

	/**
	 * @return	The duration that has been cached
	 */
	public long getDurationCached() {
		return mDurationCached;
	}

	/**
	 * @return	The last read (time when content was last read)
	 */
	public long getLastRead() {
		return mLastRead;
	}

	/**
	 * @return	The last write (time when content was last written)
	 */
	public long getLastWrite() {
		return mLastWrite;
	}

	/**
	 * @return	The asset URI
	 */
	public URI getURI() {
		return mURI;
	}

	/**
	 * @return	The {@link DRMContent.VideoQualityLevel} that was cached
	 */
	public DRMContent.VideoQualityLevel getCachedVideoQualityLevel() {
		return mCachedVideoQualityLevel;
	}

	/**
	 * @return	The list of {@link DRMContent.AudioTrack} that were cached
	 */
	public List<DRMContent.AudioTrack> getCachedAudioTracks() {
		return mCachedAudioTracks;
	}

	/**
	 * @return	The asset duration
	 */
	public long getDuration() {
		return mDuration;
	}

	/**
	 * @return	The list of {@link DRMContent.SubtitleTrack} that were cached
	 */
	public List<DRMContent.SubtitleTrack> getCachedSubtitleTracks() {
		return mCachedSubtitleTracks;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DRMCacheInfo)) return false;

		DRMCacheInfo that = (DRMCacheInfo) o;

		if (mDuration != that.mDuration) return false;
		if (mDurationCached != that.mDurationCached) return false;
		if (mLastRead != that.mLastRead) return false;
		if (mLastWrite != that.mLastWrite) return false;
		if (mCachedAudioTracks != null ? !mCachedAudioTracks.equals(that.mCachedAudioTracks) : that.mCachedAudioTracks != null)
			return false;
		if (mCachedSubtitleTracks != null ? !mCachedSubtitleTracks.equals(that.mCachedSubtitleTracks) : that.mCachedSubtitleTracks != null)
			return false;
		if (mCachedVideoQualityLevel != null ? !mCachedVideoQualityLevel.equals(that.mCachedVideoQualityLevel) : that.mCachedVideoQualityLevel != null)
			return false;
		if (mDRMCacheState != that.mDRMCacheState) return false;
		if (mURI != null ? !mURI.equals(that.mURI) : that.mURI != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = mURI != null ? mURI.hashCode() : 0;
		result = 31 * result + (mDRMCacheState != null ? mDRMCacheState.hashCode() : 0);
		// Folds the 64-bit value into 32 bits the way Long.hashCode does. For 4294967297 (2^32 +
		// 1), the high word 1 XOR the low word 1 gives 0.
		result = 31 * result + (int) (mDurationCached ^ (mDurationCached >>> 32));
		result = 31 * result + (int) (mDuration ^ (mDuration >>> 32));
		result = 31 * result + (int) (mLastWrite ^ (mLastWrite >>> 32));
		result = 31 * result + (int) (mLastRead ^ (mLastRead >>> 32));
		result = 31 * result + (mCachedVideoQualityLevel != null ? mCachedVideoQualityLevel.hashCode() : 0);
		result = 31 * result + (mCachedAudioTracks != null ? mCachedAudioTracks.hashCode() : 0);
		result = 31 * result + (mCachedSubtitleTracks != null ? mCachedSubtitleTracks.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DRMCacheInfo{" + "mURI=" + mURI +
				", mDRMCacheState=" + mDRMCacheState +
				", mDurationCached=" + mDurationCached +
				", mDuration=" + mDuration +
				", mCachedDataSize=" + mCachedDataSize +
				", mLastWrite=" + mLastWrite +
				", mLastRead=" + mLastRead +
				", mCachedVideoQualityLevel=" + mCachedVideoQualityLevel +
				", mCachedAudioTracks=" + mCachedAudioTracks +
				", mCachedSubtitleTracks=" + mCachedSubtitleTracks +
				'}';
	}

	/**
	 * Convenience method to obtain a {@link com.obmelia.drmagent.v2.DRMContent.DownloadAndPlayRequest} object from the cache
	 * information obtained for the particular media.
	 *
	 * @return the downloadAndPlayRequest
	 */
	public DRMContent.DownloadAndPlayRequest getDownloadAndPlayRequest() {
		// Both track lists are copied, so edits to the request do not reach this object. A null
		// track list makes the ArrayList copy constructor throw NullPointerException.
		DRMContent.DownloadAndPlayRequest downloadAndPlayRequest = new DRMContent.DownloadAndPlayRequest();
		downloadAndPlayRequest.mAudioTracks = new ArrayList<>(mCachedAudioTracks);
		downloadAndPlayRequest.mSubtitleTracks = new ArrayList<>(mCachedSubtitleTracks);
		downloadAndPlayRequest.mVideoQualityLevel = mCachedVideoQualityLevel;
		// No audio quality is kept in this object, so the request always gets the default level.
		downloadAndPlayRequest.mAudioQualityLevel = DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL;
		return downloadAndPlayRequest;
	}
}
