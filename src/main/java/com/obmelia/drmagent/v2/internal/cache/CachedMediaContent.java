/*
 * Stores one cached response as a cache item: status code, type, byte range, total size, optional
 * headers and body. Loading reads the metadata eagerly but leaves the body in the stream.
 * loadInternal wraps the still-open stream, and closeInputStream keeps it open for one of two
 * callers. getResponseBody pulls the body into memory via finishLoadingInternal, while
 * getInputStream hands the stream out directly. Writing goes through storeInternal from a byte
 * array or ByteBuffer, or through the three-argument store, which copies the body from another
 * stream.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.utils.Assertions;
import com.obmelia.drmagent.v2.internal.utils.StreamBufferUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class CachedMediaContent extends CacheItem {

	private static final String TAG = "CachedMediaContent";

	/**
	 * Passed as the last argument to copyStream when store streams a body.
	 */
	static final int BUFFER_SIZE = 50 * 1024;

	public long mFrom;

	public String mType;

	public int mResponseCode;

	public long mTo;

	public long mTotalBytes;

	public String mResponseHeaders;

	/**
	 * Written just before the body bytes, and checked against the remaining stream length on load.
	 */
	private int mResponseBodySize;

	private byte[] mResponseBody;

	private ByteBuffer mResponseBodyByteBuffer;

	/**
	 * Open stream over the remaining body bytes after a load; null when there was no body or once
	 * it has been consumed.
	 */
	private InputStream mInputStream;

	public CachedMediaContent() {
		this(CURRENT_CACHE_FILES_VERSION);
	}

	protected CachedMediaContent(final int aVersion) {
		super(CacheItemType.CACHED_MEDIA_CONTENT, aVersion);
		this.mAllowOverwrite = false;
	}

	/**
	 * Bodies are compared by array content only; the ByteBuffer and mResponseBodySize take no
	 * part.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CachedMediaContent)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		final CachedMediaContent that = (CachedMediaContent) o;

		if (this.mFrom != that.mFrom) {
			return false;
		}
		if (this.mResponseCode != that.mResponseCode) {
			return false;
		}
		if (this.mTo != that.mTo) {
			return false;
		}
		if (this.mTotalBytes != that.mTotalBytes) {
			return false;
		}
		if (!Arrays.equals(this.mResponseBody, that.mResponseBody)) {
			return false;
		}
		if (this.mResponseHeaders != null ? !this.mResponseHeaders.equals(that.mResponseHeaders)
				: that.mResponseHeaders != null) {
			return false;
		}
		if (this.mType != null ? !this.mType.equals(that.mType) : that.mType != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (this.mType != null ? this.mType.hashCode() : 0);
		result = 31 * result + this.mResponseCode;
		result = 31 * result + (int) (this.mFrom ^ (this.mFrom >>> 32));
		result = 31 * result + (int) (this.mTo ^ (this.mTo >>> 32));
		result = 31 * result + (int) (this.mTotalBytes ^ (this.mTotalBytes >>> 32));
		result = 31 * result + (this.mResponseHeaders != null ? this.mResponseHeaders.hashCode() : 0);
		result = 31 * result + (this.mResponseBody != null ? Arrays.hashCode(this.mResponseBody) : 0);
		return result;
	}

	@Override
	public String toString() {
		return "CachedMediaContent{" + "mFrom=" + this.mFrom + ", mType='" + this.mType + '\'' + ", mResponseCode=" +
				this.mResponseCode + ", mTo=" + this.mTo + ", mTotalBytes=" + this.mTotalBytes +
				", mResponseHeaders='" + this.mResponseHeaders + '\'' + ", mResponseBodySize=" +
				this.mResponseBodySize + "} " + super.toString();
	}

	@Override
	protected void loadInternal(final DataInputStream dataInputStream) throws IOException {
		final int version = getVersion();

		if (version < 5) {
			// Older versions stored the cache name here, followed by two strings that are skipped
			final String cacheName = dataInputStream.readUTF();
			setCacheName(cacheName);
			dataInputStream.readUTF();
			dataInputStream.readUTF();
		}

		this.mResponseCode = dataInputStream.readInt();
		this.mType = dataInputStream.readUTF();
		this.mTotalBytes = dataInputStream.readLong();
		this.mFrom = dataInputStream.readLong();
		this.mTo = dataInputStream.readLong();

		// Multiple response header support, with backwards compatibility
		if (version >= 2) {
			final boolean hasResponseHeaders = dataInputStream.readBoolean();
			if (hasResponseHeaders) {
				this.mResponseHeaders = dataInputStream.readUTF();
			}
		} else if (version == 1) {
			this.mResponseHeaders = dataInputStream.readUTF();
		}

		this.mResponseBodySize = dataInputStream.readInt();
		DRMUtilities.v(TAG, "Cached data: " + this.mResponseBodySize);

		// With no body, mInputStream stays null, so closeInputStream returns true and load closes
		// the stream.
		if (this.mResponseBodySize <= 0) {
			DRMUtilities.v(TAG, "Got no response body, size is %d.", this.mResponseBodySize);
		} else {
			// The remaining bytes in the stream must match the announced body size
			if (dataInputStream.available() != this.mResponseBodySize) {
				throw new DRMAgentException("Mismatch in data: " + dataInputStream.available() +
						" != " + this.mResponseBodySize, DRMError.CACHE_CONSISTENCY_ERROR);
			}

			// mInputStream is now set, so closeInputStream returns false and load leaves the
			// stream open for finishLoadingInternal or getInputStream.
			this.mInputStream = new BufferedInputStream(dataInputStream);
		}
	}

	@Override
	protected boolean closeInputStream() {
		return this.mInputStream == null;
	}

	/**
	 * Loads the body only on the first successful call; later calls return immediately once
	 * mResponseBody is set. A size of 0 with no stream yields an empty array without reading.
	 */
	protected void finishLoadingInternal() throws InterruptedException {
		if (this.mResponseBody == null) {
			final byte[] responseBody = new byte[this.mResponseBodySize];
			if (this.mResponseBodySize == 0 && this.mInputStream == null) {
				this.mResponseBody = responseBody;
				return;
			}
			Assertions.checkArgument(this.mInputStream != null);
			try {
				try {
					// Read the data
					final long bytesRead = StreamBufferUtils.readStreamToBuffer(this.mInputStream, this.mResponseBodySize, responseBody);
					// If we managed to read everything, we can store it
					if (bytesRead == this.mResponseBodySize) {
						this.mResponseBody = responseBody;
					} else {
						throw new DRMAgentException("Mismatch in expected vs actual data size for CachedMediaSegment, " +
								"invalidating entry", DRMError.IO_ERROR);
					}
				} finally {
					// Runs whether or not the read succeeded, so the stream is released after one
					// attempt.
					this.mInputStream.close();
					this.mInputStream = null;
				}
			} catch (InterruptedException e) {
				throw e;
			} catch (Exception e) {
				// Something was wrong with the cached data, release the stream if still open
				try {
					// The stream is still non-null here only if close in the inner finally threw
					// before it could be cleared.
					if (this.mInputStream != null) {
						this.mInputStream.close();
						this.mInputStream = null;
					}
				} catch (IOException e2) {
					DRMUtilities.e(TAG, "Error while closing input stream: " + e2.getMessage(), e2);
				}

				// Data was corrupt, so invalidate the cache entry
				CacheManager.invalidateEntry(this.mCacheName);

				throw new DRMAgentException("Error occurred while loading cached data: " + e.getMessage(),
						DRMError.IO_ERROR, e);
			}
		}
	}

	/**
	 * The byte array takes precedence over the ByteBuffer; if neither is set, only the size is
	 * written.
	 */
	@Override
	protected void storeInternal(final DataOutputStream dataOutputStream) throws IOException {
		writeCommon(dataOutputStream);

		dataOutputStream.writeInt(this.mResponseBodySize);

		if (this.mResponseBody != null) {
			dataOutputStream.write(this.mResponseBody);
		} else if (this.mResponseBodyByteBuffer != null) {
			try {
				StreamBufferUtils.copyByteBufferToStream(this.mResponseBodyByteBuffer, this.mResponseBodySize,
						dataOutputStream);
			} catch (InterruptedException e) {
				// The interrupt is converted because this override may only throw IOException.
				throw new IOException("Interrupted while storing data");
			}
		}
	}

	/**
	 * Writes the same field order that loadInternal reads for version 2 and later, with the
	 * presence flag before the optional headers.
	 */
	private void writeCommon(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeInt(this.mResponseCode);
		dataOutputStream.writeUTF(this.mType);
		dataOutputStream.writeLong(this.mTotalBytes);
		dataOutputStream.writeLong(this.mFrom);
		dataOutputStream.writeLong(this.mTo);

		// Multiple response header support, to maintain file compatibility, first write a boolean so we know
		// if headers are set or not when reading
		final boolean hasResponseHeaders = (this.mResponseHeaders != null);
		dataOutputStream.writeBoolean(hasResponseHeaders);

		if (hasResponseHeaders) {
			dataOutputStream.writeUTF(this.mResponseHeaders);
		}
	}

	public byte[] getResponseBody() throws InterruptedException {
		finishLoadingInternal();
		return this.mResponseBody;
	}

	public void setResponseBody(final byte[] responseBody) {
		this.mResponseBody = responseBody;
	}

	public void setResponseBody(final ByteBuffer responseBodyByteBuffer) {
		this.mResponseBodyByteBuffer = responseBodyByteBuffer;
	}

	public int getResponseBodySize() {
		return this.mResponseBodySize;
	}

	/**
	 * Returns the body stream left open by loadInternal, or null for an empty body; reading from
	 * it consumes the bytes finishLoadingInternal would otherwise read.
	 */
	public InputStream getInputStream() {
		if (this.mResponseBody != null) {
			throw new DRMAgentException("Input stream has already been retrieved", DRMError.INVALID_STATE);
		}
		return this.mInputStream;
	}

	public void setResponseBodySize(final int responseBodySize) {
		this.mResponseBodySize = responseBodySize;
	}

	/**
	 * Produces the same layout as store plus storeInternal, but writes totalBytes as the body size
	 * and copies the body from inputStream, so readCacheItem can load either form.
	 */
	public void store(DataOutputStream dataOutputStream, InputStream inputStream, int totalBytes)
			throws IOException, InterruptedException {
		// Header
		writeHeader(dataOutputStream);

		// Common
		writeCommon(dataOutputStream);

		// Data
		dataOutputStream.writeInt(totalBytes);
		long lenDataCopied = StreamBufferUtils.copyStream(new BufferedInputStream(inputStream), dataOutputStream, 0,
				BUFFER_SIZE);
		// The check runs after the bytes are already written, so a mismatch leaves partial output
		// in dataOutputStream.
		if (lenDataCopied != totalBytes) {
			throw new IOException("Written data length does not match expected length (" +
					lenDataCopied + " != " + totalBytes + ")");
		}
	}
}
