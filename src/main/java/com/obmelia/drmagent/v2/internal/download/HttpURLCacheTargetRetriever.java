/*
 * Fetches one HTTP cache target of a media part into the cache unless the cache already holds a
 * valid copy. It sends a GET, narrowed to a byte range when the target has one, and streams the
 * body into a new cache entry named by the target's cache name. It then adds a timing record to
 * the given QoS media fragment. Failures leave as DRMAgentException, except interruption, which is
 * rethrown as InterruptedException.
 */
package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLCacheTargetRetriever implements DownloadAndPlayHelper.CacheTargetRetriever {
    public static final String TAG = "HttpURLCacheTargetRetriever";

    @Override
    public void retrieveCacheTarget(final DRMContentImpl drmContent, final CachedMediaInfo.CachedMediaInfoPartTarget cachedMediaInfoPartTarget, final QOSInfo.MediaFragment mediaFragment)
        throws InterruptedException {
        
        // Precondition: the target must be a CachedMediaInfoPartTargetHttp; the cast sits outside
        // the try, so any other type fails with a ClassCastException that is not wrapped.
        final CachedMediaInfo.CachedMediaInfoPartTargetHttp cachedMediaInfoPartTargetHttp = (CachedMediaInfo.CachedMediaInfoPartTargetHttp)cachedMediaInfoPartTarget;
        final String cacheName = cachedMediaInfoPartTargetHttp.mCacheName;

        final String targetURL = cachedMediaInfoPartTargetHttp.mTarget;

        // Both checks must pass to skip the fetch: a name present in the cache whose data fails
        // validation is fetched again.
        if (CacheManager.isCached(cacheName) && CacheManager.validate(cachedMediaInfoPartTarget)) {
            DRMUtilities.d(TAG, "Data already retrieved for %s", targetURL);
        } else {
            DRMUtilities.d(TAG, "Retrieving data for cache reference: %s (%s)",
                cachedMediaInfoPartTargetHttp, cacheName);

            long requestStartTime = System.currentTimeMillis();
            
            try {
                final HttpDataRetriever.ContentRetrievalRequest contentRetrievalRequest = new HttpDataRetriever.ContentRetrievalRequest(HttpDataRetriever.HttpMethod.GET, new URL(targetURL), 0);
                // Asks for the body as a stream, which storeCachedMediaContentFromStream copies
                // into the cache below; the finally block closes it.
                contentRetrievalRequest.returnInputStream = true;

                if (cachedMediaInfoPartTargetHttp.hasByteRange()) {
                    DRMUtilities.v(TAG, "Byte-range request, will narrow the request to %d bytes @ %d", cachedMediaInfoPartTargetHttp.mLength, cachedMediaInfoPartTargetHttp.mIndex);
                    contentRetrievalRequest.numBytes = cachedMediaInfoPartTargetHttp.mLength;
                    contentRetrievalRequest.index = cachedMediaInfoPartTargetHttp.mIndex;
                }

                final HttpDataRetriever.ContentRetrievalResponse contentRetrievalResponse = new HttpDataRetriever.ContentRetrievalResponse();

                InputStream inputStream = null;

                try {
                    HttpDataRetriever.retrieveContentForURL(contentRetrievalRequest, contentRetrievalResponse);
                    inputStream = contentRetrievalResponse.inputStream;

                    // isInterrupted leaves the flag set; throwing here abandons the fetch before
                    // anything is written to the cache, and the outer catch passes the exception
                    // on after the finally closes the stream.
                    if (Thread.currentThread().isInterrupted()) {
                        DRMUtilities.d(TAG, "Have been interrupted while making HTTP request, will bail");
                        throw new InterruptedException("Interrupted after making HTTP request");
                    }

                    // Marks when the response is available: for a start of 1000 ms, this at 1150
                    // and an end of 1400, the fragment gets 150 ms until data, 250 ms in IO and
                    // 400 ms in total.
                    long durationToData = System.currentTimeMillis();
                    
                    final int contentLength = contentRetrievalResponse.contentLength;

                    // The entry is recorded as a GET answered with HTTP 200 and the response's
                    // content length; its bytes come from the stream in the next step.
                    final CachedMediaContent cachedMediaContent = CacheManager.createCachedMediaContent(
                        cacheName, "GET", HttpURLConnection.HTTP_OK, null, contentLength, (byte[])null);

                    CacheManager.storeCachedMediaContentFromStream(cachedMediaContent, inputStream, contentLength);
                    
                    final long requestEndTime = System.currentTimeMillis();

                    final QOSInfo.DownloadedDataFragment downloadedDataFragment = new QOSInfo.DownloadedDataFragment(contentRetrievalResponse.contentType,
                        contentLength,requestEndTime - requestStartTime, HttpURLConnection.HTTP_OK,mediaFragment.mIndex);

                    downloadedDataFragment.mDurationUntilData = durationToData - requestStartTime;
                    downloadedDataFragment.mDurationInIO = requestEndTime - durationToData;
                    downloadedDataFragment.mEndTime = requestEndTime;
                    downloadedDataFragment.mStartTime = requestStartTime;

                    downloadedDataFragment.setURL(new URL(targetURL));

                    // Each successful fetch adds one record to the caller's media fragment, tagged
                    // with that fragment's index.
                    mediaFragment.addDownloadedDataFragment(downloadedDataFragment);

                    DRMUtilities.d(TAG, "Data retrieved for cache reference: %s (%s) in %d",
                        cachedMediaInfoPartTargetHttp, cacheName, requestEndTime - requestStartTime);
                } finally {
                    DRMUtilities.cleanupRequest(null, inputStream);
                }
            } catch (InterruptedException e) {
                DRMUtilities.v(TAG, "Interrupted while performing download, will bail");
                throw e;
            } catch (DRMAgentException e) {
                DRMUtilities.e(TAG, e.getMessage());
                throw e;
            } catch (IOException e) {
                // Any IOException, including a MalformedURLException from an unparsable target,
                // becomes IO_NETWORK_ERROR.
                DRMUtilities.e(TAG, e.getMessage());
                throw new DRMAgentException("IO exception occurred while caching: " + e.getMessage(),
                    DRMError.IO_NETWORK_ERROR, e);
            } catch (Exception e) {
                // Every remaining exception type is reported as IO_HTTP_ERROR with the original as
                // cause.
                DRMUtilities.e(TAG, e.getMessage());
                throw new DRMAgentException("Error occurred while caching: " + e.getMessage(),
                    DRMError.IO_HTTP_ERROR, e);
            }
        }
    }

}
