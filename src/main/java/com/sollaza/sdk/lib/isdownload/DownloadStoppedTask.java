/*
 * Handles a stopped event under the request's lock. It only stops the shared stopwatch and logs
 * the current status, and it neither changes the status nor notifies the downloader.
 */
package com.sollaza.sdk.lib.isdownload;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class DownloadStoppedTask implements Runnable {

	private ManifestDownloadListener listener;

	DownloadStoppedTask(ManifestDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		synchronized (listener.downloader.mDownloaderRequest.LockObject) {
			SdkLog.getLogger().log(Level.FINE, "stopped");
			listener.stopWatch.stop();
			SdkLog.getLogger().log(Level.SEVERE, "Listener: Stopped" + listener.downloader.downInfo.DownloadStatus);
		}

	}
}
