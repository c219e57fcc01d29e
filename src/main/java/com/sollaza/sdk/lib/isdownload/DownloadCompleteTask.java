/*
 * Applies the end of a finished download. It runs on the request's handler under the request's
 * lock: it stops the listener's stopwatch, sets the status to complete and records the rewritten
 * content URL as the local path. It then fills both byte counters from the cache and hands control
 * back through onPostExecute.
 */
package com.sollaza.sdk.lib.isdownload;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class DownloadCompleteTask implements Runnable {

	private ManifestDownloadListener listener;
	private int totalSegments;

	DownloadCompleteTask(ManifestDownloadListener listener, int totalSegments) {
		this.listener = listener;
		this.totalSegments = totalSegments;
	}

	@Override
	public final void run() {
		synchronized (listener.downloader.mDownloaderRequest.LockObject) {

			SdkLog.getLogger().log(Level.FINE, "Download completed. Total segments: " + totalSegments);
			listener.stopWatch.stop();

			SdkLog.getLogger().log(Level.FINE, "Setting download to complete status...");
			listener.downloader.downInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;

			listener.downloader.downInfo.LocalVideoFilePath = ISManifestDownloader.TempFixContentUrl(listener.downloader.downInfo.ContentURL);

			// The cached size serves as both the downloaded and the total count, so progress reads
			// as full, for example 5000 of 5000 bytes.
			long totalCachedBytes = listener.downloader.getDRMContent().getDRMCacheInfo().getCachedDataSize(false);

			listener.downloader.downInfo.FileSizeDownloadedBytes = totalCachedBytes;
			listener.downloader.downInfo.FileSizeTotalBytes = totalCachedBytes;

			listener.downloader.onPostExecute();

		}
	}
}
