package com.sollaza.sdk.lib.isdownload;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Records per-segment progress on every event, but publishes it at most once per 1500 ms.
 */
final class SegmentProgressTask implements Runnable {

	private int segmentIndex;
	private int totalSegments;
	private int downloadedBytes;

	private ManifestDownloadListener listener;

	SegmentProgressTask(ManifestDownloadListener listener, int segmentIndex, int totalSegments, int downloadedBytes) {
		this.listener = listener;
		this.segmentIndex = segmentIndex;
		this.totalSegments = totalSegments;
		this.downloadedBytes = downloadedBytes;
	}

	@Override
	public final void run() {
		synchronized (listener.downloader.mDownloaderRequest.LockObject) {
			// The elapsed time is read before any reset, so it measures the time since the last
			// publish.
			SdkLog.getLogger().log(
					Level.FINE,
					"ISManifest-Progress: Segment# " + segmentIndex + " downloaded, out of " + totalSegments
							+ " segments in total, " + listener.stopWatch.getElapsedTime()
							+ "ms since last download progress publish.");

			// Total file size was not set in the download event for this downloader, so let's use
			// this result instead.
			if (listener.downloader.getDownloadInfo().FileSizeTotalBytes == 0) {

				listener.downloader.getDownloadInfo().FileSizeTotalBytes = totalSegments;
			}

			// Set the number of bytes currently downloaded
			listener.downloader.getDownloadInfo().FileSizeDownloadedBytes = downloadedBytes;

			// Publish progress at most every 1.5 seconds
			if (listener.stopWatch.getElapsedTime() >= 1500) {

				// Stopping and restarting resets the elapsed time, keeping publishes at least 1500
				// ms apart.
				listener.stopWatch.stop();

				SdkLog.getLogger().log(Level.FINEST, "Publishing ISManifest download progress...");

				listener.downloader.updateDownloadProgress();
				listener.stopWatch.start();
			}
		}
	}
}
