/*
 * Carries a cache summary made of the occupied data size and the count of cache metadata entries,
 * fixed at construction; equals and hashCode both use the two values, so instances compare by
 * content.
 */
package com.obmelia.drmagent.v2;

public class DRMCacheStatus {
	private long mCachedDataSize;
	private int mNumberOfCachedEntries;

	public DRMCacheStatus(long cachedDataSize, int numberOfCachedEntries) {
		mCachedDataSize = cachedDataSize;
		mNumberOfCachedEntries = numberOfCachedEntries;
	}

	/**
	 * @return	Returns the occupied space in persistent memory for the content cache
	 */
	public long getCachedDataSize() {
		return mCachedDataSize;
	}

	/**
	 * @return	Returns the number of entries in the cache meta data
	 */
	public int getNumberOfCachedEntries() {
		return mNumberOfCachedEntries;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DRMCacheStatus)) return false;

		DRMCacheStatus that = (DRMCacheStatus) o;

		if (mCachedDataSize != that.mCachedDataSize) return false;
		if (mNumberOfCachedEntries != that.mNumberOfCachedEntries) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = mNumberOfCachedEntries;
		// Folds the 64-bit size into an int by XORing its high and low halves, as Long.hashCode
		// does; for example a size of 2^32 folds to 1, giving 31 * entries + 1.
		result = 31 * result + (int) (mCachedDataSize ^ (mCachedDataSize >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "DRMCacheStatus{" + "mCachedDataSize=" + mCachedDataSize +
				", mNumberOfCachedEntries=" + mNumberOfCachedEntries +
				'}';
	}
}
