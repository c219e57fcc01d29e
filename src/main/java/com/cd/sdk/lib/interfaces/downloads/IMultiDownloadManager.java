/*
 * The contract for a manager that queues several downloads and reports each item's lifecycle
 * through IListener. The manager is set up from a RecreateDownloadQueueRequest, and items are then
 * added, paused or deleted through request objects. The downloader as a whole can be started,
 * interrupted or suspended, and pause and suspend report success as a boolean.
 */
package com.cd.sdk.lib.interfaces.downloads;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.DeleteDownloadedProductRequest;
import com.cd.sdk.lib.models.requests.PauseDownloadRequest;
import com.cd.sdk.lib.models.requests.RecreateDownloadQueueRequest;
import com.cd.sdk.lib.models.requests.StartDownloadRequest;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

public interface IMultiDownloadManager {

    /**
     * Per-item events carry the DownloadedInfo they concern. Deletion carries a response object
     * instead, and the queue-wide events carry nothing.
     */
    public interface IListener {
        public void OnDownloadAddedToQueue(DownloadedInfo item);
        public void OnDownloadStarted(DownloadedInfo item);
        public void OnDownloadAboutToStart(DownloadedInfo item);
        public void OnDownloadProgress(DownloadedInfo item);
        public void OnDownloadCompleted(DownloadedInfo item);
        /**
         * Errors pass the failing item together with the exception that caused the failure.
         */
        public void OnDownloadErrored(DownloadedInfo item, DRMDownloadException downloadException);
        public void OnDownloadDeleted(DeleteDownloadedProductResponse response);
        public void OnDownloadsFinished();
        public void OnDownloadPaused(DownloadedInfo item);
        public void OnDownloadSuspended(DownloadedInfo item);
        public void OnDownloaderInterruptComplete();
    }

    public Boolean isDownloadActive();
    public int getQueueSize();
    public void initializeDownloader(RecreateDownloadQueueRequest request);
    public void startDownload(StartDownloadRequest request);
    public boolean pauseDownload(PauseDownloadRequest pauseDownloadRequest);
    public void deleteDownloadedProduct(DeleteDownloadedProductRequest request);
    public void startDownloader();
    public void interruptDownloader();
    public boolean suspendDownloader();
    public int getQueuedItemCount();
}
