/*
 * Base of every cache item, holding the shared header (type, version, three timestamps, name,
 * overwrite flag) and fixing the serialization order. store writes that header and then the
 * subclass body. readCacheItem reads the type and version, builds the matching subclass, and calls
 * load, which reads the rest of the header and hands off to loadInternal. After loading, the
 * stream is closed unless closeInputStream returns false, so a subclass can keep it open to read
 * its body later.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CacheItem {

	private static final String TAG = "CacheItem";

	/**
	 * Stamped on every write by writeHeader; on read, the stored value selects which older layout
	 * load and loadInternal expect.
	 */
	public static final int CURRENT_CACHE_FILES_VERSION = 8;

	private CacheItemType mCacheItemType;

	private int mVersion;

	private long mCreated;

	private long mLastRead;

	private long mLastWrite;

	public String mCacheName;

	public boolean mAllowOverwrite;

	protected CacheItem(final CacheItemType aCacheItemType, final int aVersion) {
		this.mCacheItemType = aCacheItemType;
		this.mVersion = aVersion;
	}

	public CacheItemType getCacheItemType() {
		return this.mCacheItemType;
	}

	public int getVersion() {
		return this.mVersion;
	}

	/**
	 * Every header field takes part, timestamps included; mCacheName on this item is dereferenced
	 * directly, so it is expected to be set.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CacheItem)) {
			return false;
		}

		final CacheItem cacheItem = (CacheItem) o;

		if (this.mAllowOverwrite != cacheItem.mAllowOverwrite) {
			return false;
		}
		if (this.mCreated != cacheItem.mCreated) {
			return false;
		}
		if (this.mLastRead != cacheItem.mLastRead) {
			return false;
		}
		if (this.mLastWrite != cacheItem.mLastWrite) {
			return false;
		}
		if (this.mVersion != cacheItem.mVersion) {
			return false;
		}
		if (this.mCacheItemType != cacheItem.mCacheItemType) {
			return false;
		}
		if (!this.mCacheName.equals(cacheItem.mCacheName)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; each long is folded to an int by XOR-ing its high and
		// low 32 bits.
		int result = this.mCacheName.hashCode();
		result = 31 * result + this.mCacheItemType.hashCode();
		result = 31 * result + this.mVersion;
		result = 31 * result + (int) (this.mCreated ^ (this.mCreated >>> 32));
		result = 31 * result + (int) (this.mLastRead ^ (this.mLastRead >>> 32));
		result = 31 * result + (int) (this.mLastWrite ^ (this.mLastWrite >>> 32));
		result = 31 * result + (this.mAllowOverwrite ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "CacheItem{" + "mCacheName='" + this.mCacheName + '\'' + ", mCacheItemType=" + this.mCacheItemType +
				", mVersion=" + this.mVersion + ", mCreated=" + this.mCreated +
				", mLastRead=" + this.mLastRead + ", mLastWrite=" + this.mLastWrite +
				", mAllowOverwrite=" + this.mAllowOverwrite + "} " + super.toString();
	}

	protected abstract void loadInternal(DataInputStream dataInputStream) throws IOException;

	protected abstract void storeInternal(DataOutputStream dataOutputStream) throws IOException;

	/**
	 * Header before body; readCacheItem and load consume the bytes in exactly this order.
	 */
	protected final void store(final DataOutputStream dataOutputStream) throws IOException {
		writeHeader(dataOutputStream);
		storeInternal(dataOutputStream);
	}

	/**
	 * Forcing the current version means an item loaded from an older layout is written back in the
	 * current one. The type ordinal and version are read by readCacheItem, and the remaining
	 * fields by load. Because the type is stored as an ordinal, reordering the CacheItemType
	 * constants changes its meaning on disk.
	 */
	protected final void writeHeader(final DataOutputStream dataOutputStream) throws IOException {
		// Always store the most current version.
		this.mVersion = CURRENT_CACHE_FILES_VERSION;

		dataOutputStream.writeInt(this.mCacheItemType.ordinal());
		dataOutputStream.writeInt(this.mVersion);
		dataOutputStream.writeLong(this.mCreated);
		dataOutputStream.writeLong(this.mLastRead);
		dataOutputStream.writeLong(this.mLastWrite);
		dataOutputStream.writeUTF(this.mCacheName);
		dataOutputStream.writeBoolean(this.mAllowOverwrite);
	}

	/**
	 * Buffer size is clamped between 4096 and 65536 bytes: 0 available gives 4096, 10000 gives
	 * 10000, and 200000 gives 65536.
	 */
	public static final CacheItem readCacheItem(final InputStream inputStream) {
		try {
			// Buffer size is capped to 64KB
			final int bufferSize = Math.min(65536, Math.max(inputStream.available(), 4096));
			final DataInputStream dataInputStream =
					new DataInputStream(new BufferedInputStream(inputStream, bufferSize));
			final int cacheItemTypeValue = dataInputStream.readInt();
			// An out-of-range stored type throws IllegalArgumentException here, which the generic
			// catch turns into a CACHE_CONSISTENCY_ERROR.
			final CacheItemType cacheItemType = CacheItemType.getType(cacheItemTypeValue);
			final int version = dataInputStream.readInt();

			final CacheItem item;
			switch (cacheItemType) {
				case CACHE_INDEX:
					item = new CacheIndex(version);
					break;
				case CACHED_MEDIA_INFO:
					item = new CachedMediaInfo(version);
					break;
				case CACHED_MEDIA_CONTENT:
					item = new CachedMediaContent(version);
					break;
				default:
					throw new DRMAgentException("Unhandled cache item type: " + cacheItemTypeValue, DRMError.IO_ERROR);
			}

			item.load(dataInputStream);
			return item;
		} catch (DRMAgentException e) {
			// Don't wrap exceptions
			throw e;
		} catch (Exception e) {
			DRMUtilities.e(TAG, "Error while loading cache item: " + e.getMessage(), e);
			throw new DRMAgentException("Error while loading cache item: " + e.getMessage(),
					DRMError.CACHE_CONSISTENCY_ERROR, e);
		}
	}

	/**
	 * Below version 5 none of these header fields exist, so timestamps stay 0 and the name stays
	 * as the constructor or loadInternal sets it.
	 */
	protected final void load(final DataInputStream dataInputStream) throws IOException {
		// Version 5 added headers
		if (this.mVersion >= 5) {
			this.mCreated = dataInputStream.readLong();
			this.mLastRead = dataInputStream.readLong();
			this.mLastWrite = dataInputStream.readLong();
			this.mCacheName = dataInputStream.readUTF();
			this.mAllowOverwrite = dataInputStream.readBoolean();
		}

		try {
			// The finally clause also runs when loadInternal throws, so a failed load still closes
			// the stream unless the subclass asked to keep it.
			loadInternal(dataInputStream);
		} finally {
			// Subclasses can indicate if the stream should be closed or not.
			if (closeInputStream()) {
				dataInputStream.close();
			}
		}
	}

	/**
	 * Default closes after loading; CachedMediaContent returns false while it still holds its body
	 * stream.
	 */
	protected boolean closeInputStream() {
		return true;
	}

	/**
	 * Default of 81920 bytes; CacheIndex overrides this to size from its entry count.
	 */
	protected int getBufferSize() {
		return 80 * 1024;
	}

	public void setCacheName(final String cacheName) {
		this.mCacheName = cacheName;
	}

	public String getCacheName() {
		return this.mCacheName;
	}

	public void setLastRead(final long lastRead) {
		this.mLastRead = lastRead;
	}

	public void setLastWrite(final long lastWrite) {
		this.mLastWrite = lastWrite;
	}

	public void setCreated(final long created) {
		this.mCreated = created;
	}

	public long getLastWrite() {
		return this.mLastWrite;
	}

	public long getLastRead() {
		return this.mLastRead;
	}

	public long getCreated() {
		return this.mCreated;
	}

	public boolean canCompress() {
		return false;
	}

	/**
	 * Default false; CacheIndex overrides this to return true.
	 */
	public boolean useFSCommit() {
		return false;
	}
}
