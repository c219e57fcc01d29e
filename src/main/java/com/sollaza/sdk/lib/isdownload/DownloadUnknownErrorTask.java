/*
 * DownloadStartedTask posts this task when reading the cache info fails. It holds the request's
 * lock, logs the content URL and stops the stopwatch. It then hands the downloader an exception of
 * type Unknown through onPostExecute.
 */
package com.sollaza.sdk.lib.isdownload;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Stops tracking the download and reports an unknown download error.
 */
final class DownloadUnknownErrorTask implements Runnable {
    private ManifestDownloadListener listener;

    DownloadUnknownErrorTask(ManifestDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        synchronized (this.listener.downloader.mDownloaderRequest.LockObject) {
            SdkLog.getLogger().log(Level.SEVERE, "Unknown error occurred downloading: "
                    + this.listener.downloader.getDownloadInfo().ContentURL);
            this.listener.stopWatch.stop();
            this.listener.downloader.onPostExecute(new DRMDownloadException("Unknown error occured downloading content",
                    Enums.CDDRMDownloadExceptionType.Unknown));
        }
    }
}
