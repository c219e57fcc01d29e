package com.sollaza.sdk.lib.isdownload;

import com.cd.sdk.lib.models.enums.Enums;
import com.obmelia.drmagent.v2.DRMAgentException;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Marks the download started and seeds the byte counters when the agent reports the start.
 */
final class DownloadStartedTask implements Runnable {

	private int totalSegments;
	private int downloadedBytes;
	private ManifestDownloadListener listener;

	DownloadStartedTask(ManifestDownloadListener listener, int totalSegments, int downloadedBytes) {
		this.listener = listener;
		this.totalSegments = totalSegments;
		this.downloadedBytes = downloadedBytes;
	}

	@Override
	public final void run() {
		synchronized (listener.downloader.mDownloaderRequest.LockObject) {

			SdkLog.getLogger().log(Level.INFO, "Download started. Total number of segments: " + totalSegments);
			// Starting here means the first progress publish waits 1500 ms from the start event.
			listener.stopWatch.start();

			// Retrieving the cache info may fail; report an error if it does
			try {
				// Called for its exception: a DRMAgentException skips the status update below and
				// posts DownloadUnknownErrorTask.
				listener.downloader.getDRMContent().getDRMCacheInfo();

				// Set the LocalVideoFile path now that we've started downloading to disk
				listener.downloader.downInfo.LocalVideoFilePath = ISManifestDownloader.TempFixContentUrl(listener.downloader.downInfo.ContentURL);

				// Total file size was not set in the download event for this downloader, so let's use
				// this result instead.
				if (listener.downloader.getDownloadInfo().FileSizeTotalBytes == 0) {

					listener.downloader.getDownloadInfo().FileSizeTotalBytes = totalSegments;
				}

				// Set the number of bytes currently downloaded
				listener.downloader.getDownloadInfo().FileSizeDownloadedBytes = downloadedBytes;

				// Update the status to downloading
				listener.downloader.updateDownloadStatus(Enums.CDDLStatus.CDDLStatusDownloadStarted);

			} catch (DRMAgentException ex) {
				// If we experience an error retrieving the cache info, the download has likely completely failed and should be dealt with.
				SdkLog.getLogger().log(Level.SEVERE, "Error occurred retrieving DRMCache", ex);

				// Posted rather than run inline, so it runs after this task releases LockObject.
				listener.downloader.mDownloaderRequest.Handler.post(new DownloadUnknownErrorTask(listener));
			}
		}
	}
}
