/*
 * Declares the offline download API. Callers start a download of a DRMContent and keep the
 * returned UUID so they can cancel it later. They can query or clear the cache by content URI, and
 * can add or remove listeners that get DownloadEventListener callbacks.
 */
package com.obmelia.drmagent.v2.download;

import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMCacheStatus;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;

import java.net.URI;
import java.util.List;
import java.util.UUID;

/**
 * Downloads content for offline use and manages the download cache.
 */
public interface DownloadManager {

    /**
     * Receives the progress of a download.
     */
    interface DownloadEventListener {

        /**
         * The counts here and in stopped and segmentDownloaded describe the whole content:
         * segments held so far, all segments, and seconds already playable from the cache.
         */
        void started(DRMContent drmContent, int totalSegmentsDownloaded, int totalNumSegments, int totalNumSecondsAvailableInCache);

        void stopped(DRMContent drmContent, int totalSegmentsDownloaded, int totalNumSegments, int totalNumSecondsAvailableInCache);

        /**
         * Reports total duration instead of a downloaded count.
         */
        void complete(DRMContent drmContent, int totalNumSegments, int totalDuration);

        void error(DRMContent drmContent, DRMError error);

        /**
         * segmentNumber identifies the segment just fetched, while totalSegmentsDownloaded is the
         * running count.
         */
        void segmentDownloaded(DRMContent drmContent, int segmentNumber, int totalSegmentsDownloaded, int totalNumSegments, int totalNumSecondsAvailableInCache);
    }

    /**
     * Start downloading the content.
     *
     * @return the identifier of the download
     */
    UUID download(DRMContent drmContent);

    /**
     * Takes the UUID that download returned.
     */
    boolean cancelDownload(UUID uuid);

    int cancelAllPendingDownloads();

    /**
     * Answers with a DRMCacheState (NONE, PARTIAL or COMPLETE) for the content at that URI.
     */
    DRMCacheState isCached(URI uri);

    boolean clearCachedData(URI uri);

    List<DRMContent> retrieveDownloadingDRMContent();

    List<DRMCacheInfo> retrieveDRMCacheInfo();

    DRMCacheStatus retrieveDRMCacheStatus();

    boolean addGlobalDownloadEventListener(DownloadEventListener downloadEventListener);

    boolean removeGlobalDownloadEventListener(DownloadEventListener downloadEventListener);
}
