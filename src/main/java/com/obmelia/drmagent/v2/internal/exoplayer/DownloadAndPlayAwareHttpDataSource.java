/*
 * Serves a segment from the download cache when the download has already stored it, and otherwise
 * reads it over HTTP through the parent class. open picks the route; a non-null _cachedStream then
 * sends read and close down the cached path, and close resets it so the next open picks again.
 * Cached reads honour the DataSpec position and length by skipping into the stream and counting
 * down the bytes still allowed.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.android.exoplayer.upstream.TransferListener;
import com.obmelia.android.exoplayer.util.Predicate;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.download.DownloadHelper;
import com.obmelia.drmagent.v2.internal.exoplayer.utils.InsideDefaultHttpDataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP data source for download-and-play content. A segment the download has already stored is
 * served from the download cache (under the same cache name the HLS download gives it); anything
 * else is read over HTTP.
 */
public class DownloadAndPlayAwareHttpDataSource extends InsideDefaultHttpDataSource {

	private static final String TAG = "DownloadAndPlayAwareHttpDataSource";

	private final DRMContentImpl _drmContent;
	private InputStream _cachedStream;
	/**
	 * Bytes the cached path may still return; read caps each read to it and reports end of data
	 * when it reaches zero.
	 */
	private long _cachedBytesRemaining;

	public DownloadAndPlayAwareHttpDataSource(DRMContentImpl drmContent, String userAgent,
			Predicate<String> contentTypePredicate, TransferListener listener, int connectTimeoutMillis,
			int readTimeoutMillis) {
		super(userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis);
		_drmContent = drmContent;
	}

	@Override
	public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
		CachedMediaContent cachedMediaContent = null;
		try {
			// The name is built from the content's original URI, the segment URI and index 0, so a
			// hit needs an entry stored from those same inputs.
			String cacheName = DownloadHelper.getCacheNameForMediaSegment(
					_drmContent.getOriginalContentURI().toURL(), dataSpec.uri.toString(), 0);
			if (CacheManager.isCached(cacheName)) {
				cachedMediaContent = CacheManager.loadCachedMediaContent(cacheName);
			}
		} catch (Exception e) {
			// A failed lookup is only logged; cachedMediaContent stays null and the request falls
			// through to HTTP.
			DRMUtilities.w(TAG, "Download cache lookup failed for " + dataSpec.uri + ": " + e.getMessage());
		}

		if (cachedMediaContent == null) {
			return super.open(dataSpec);
		}

		DRMUtilities.v(TAG, "Serving from download cache: " + dataSpec.uri);
		try {
			_cachedStream = cachedMediaContent.getInputStream();
			long size = cachedMediaContent.getResponseBodySize();
			long skipped = 0;
			// skip may move fewer bytes than asked, so it loops; a zero or negative result ends
			// the loop early with skipped below position.
			while (skipped < dataSpec.position) {
				long n = _cachedStream.skip(dataSpec.position - skipped);
				if (n <= 0) {
					break;
				}
				skipped += n;
			}
			// Example: body size 1000 and position 200 give 300 for length 300, and 800, the rest
			// of the body, for length -1.
			_cachedBytesRemaining = dataSpec.length != -1 ? Math.min(dataSpec.length, size - skipped) : size - skipped;
			return _cachedBytesRemaining;
		} catch (IOException e) {
			closeCachedStream();
			throw new HttpDataSource.HttpDataSourceException(e, dataSpec);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws HttpDataSource.HttpDataSourceException {
		if (_cachedStream == null) {
			return super.read(buffer, offset, readLength);
		}
		if (_cachedBytesRemaining <= 0) {
			// End of data is signalled once the allowed bytes are used up, even if the cached body
			// holds more.
			return -1;
		}
		try {
			// The cast cannot overflow because the minimum is never above readLength, which is an
			// int.
			int read = _cachedStream.read(buffer, offset, (int) Math.min(readLength, _cachedBytesRemaining));
			if (read > 0) {
				_cachedBytesRemaining -= read;
			}
			return read;
		} catch (IOException e) {
			throw new HttpDataSource.HttpDataSourceException(e, null);
		}
	}

	@Override
	public void close() throws HttpDataSource.HttpDataSourceException {
		if (_cachedStream == null) {
			super.close();
			return;
		}
		closeCachedStream();
	}

	private void closeCachedStream() {
		try {
			// Closing the stream also gives back the cache entry's read lock.
			_cachedStream.close();
		} catch (IOException e) {
			DRMUtilities.w(TAG, "Error closing cached stream: " + e.getMessage());
		}
		_cachedStream = null;
		_cachedBytesRemaining = 0;
	}
}
