/*
 * Persists a set of cache entry names as a single cache item that may be overwritten. The base
 * class writes the shared header first. storeInternal then writes a count followed by each name as
 * a modified-UTF string, and loadInternal reads them back in that same order into the set.
 * getBufferSize sizes the write buffer from the number of names.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class CacheIndex extends CacheItem {

	private static final String TAG = "CachedItemNames";

	public static final String NAME = "cache.idx";

	// Persistent contents
	public Set<String> mCacheNames;

	public CacheIndex() {
		this(CURRENT_CACHE_FILES_VERSION);
	}

	/**
	 * Used by readCacheItem with the stored version; the name set here is replaced by the stored
	 * one when load reads a version 5 or later header.
	 */
	protected CacheIndex(int aVersion) {
		super(CacheItemType.CACHE_INDEX, aVersion);
		this.mCacheName = NAME;
		this.mAllowOverwrite = true;
		this.mCacheNames = new HashSet<String>();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CacheIndex)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		final CacheIndex that = (CacheIndex) o;
		if (this.mCacheNames != null ? !this.mCacheNames.equals(that.mCacheNames) : that.mCacheNames != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (this.mCacheNames != null ? this.mCacheNames.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "CacheIndex{" + "mCacheNames=" + this.mCacheNames + "} " + super.toString();
	}

	@Override
	protected void loadInternal(final DataInputStream dataInputStream) throws IOException {
		DRMUtilities.v(TAG, "Loading cache item names");
		// A count of zero or less runs no iterations; duplicate names collapse in the HashSet, so
		// the logged size can be below numEntries.
		final int numEntries = dataInputStream.readInt();
		DRMUtilities.v(TAG, "Number of entries: " + numEntries);
		for (int i = 0; i < numEntries; ++i) {
			this.mCacheNames.add(dataInputStream.readUTF());
		}
		DRMUtilities.v(TAG, "%d entries loaded", this.mCacheNames.size());
	}

	/**
	 * Multiplication happens before the integer division, so 100 names give 3300/1024 = 3, plus 1,
	 * giving 4096 bytes; an empty set still gets 1024.
	 */
	@Override
	protected int getBufferSize() {
		// 33 bytes per entry, rounded up to 1kb multiples.
		final int bufferSize = (this.mCacheNames.size() * 33/1024 + 1) * 1024;
		return bufferSize;
	}

	@Override
	protected void storeInternal(final DataOutputStream dataOutputStream) throws IOException {
		DRMUtilities.v(TAG, "Storing %d cache item names", this.mCacheNames.size());
		// HashSet iteration order is unspecified, so names may be stored in any order; equals
		// compares them as a set, so order does not matter.
		dataOutputStream.writeInt(this.mCacheNames.size());
		for (final String cacheName : this.mCacheNames) {
			dataOutputStream.writeUTF(cacheName);
		}
		DRMUtilities.v(TAG, "Cache item names stored");
	}

	@Override
	public boolean useFSCommit() {
		return true;
	}

}
