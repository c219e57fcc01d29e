/*
 * Lists the three kinds of cache item, each with a keep-in-memory flag, and maps a stored integer
 * back to a constant; the constant order is the encoding CacheItem writes.
 */
package com.obmelia.drmagent.v2.internal.cache;

public enum CacheItemType {

	CACHE_INDEX(true), CACHED_MEDIA_INFO(true), CACHED_MEDIA_CONTENT(false);

	private final boolean _keepInMemory;

	private CacheItemType(final boolean keepInMemory) {
		this._keepInMemory = keepInMemory;
	}

	public boolean isKeepInMemory() {
		return this._keepInMemory;
	}

	/**
	 * Only 0 to 2 are accepted, for example 1 gives CACHED_MEDIA_INFO and 3 throws; the hard-coded
	 * upper bound has to track the number of constants.
	 */
	public static CacheItemType getType(final int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value < 0");
		}
		if (value > 2) {
			throw new IllegalArgumentException("Unknown value: " + value);
		}
		return values()[value];
	}

}
