/*
 * Turns a DRM error from the listener into a reported failure. It runs under the request's lock,
 * stops the stopwatch and builds a DRMDownloadException, which it passes to onPostExecute.
 */
package com.sollaza.sdk.lib.isdownload;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.obmelia.drmagent.v2.DRMError;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class DownloadErrorTask implements Runnable {

	private ManifestDownloadListener listener;
	private DRMError drmError;

	DownloadErrorTask(ManifestDownloadListener listener, DRMError drmError) {
		this.listener = listener;
		this.drmError = drmError;
	}

	@Override
	public final void run() {
		synchronized (listener.downloader.mDownloaderRequest.LockObject) {

			DRMDownloadException ddle = null;

			SdkLog.getLogger().log(Level.SEVERE, "Error occured downloading content: " + drmError.toString());
			listener.stopWatch.stop();

			// Network and cache-retrieval errors first pause the download and detach the
			// downloader from the request. They leave ddle null, so they still fall through to the
			// name-mapped exception below.
			if (drmError == DRMError.IO_NETWORK_ERROR || drmError == DRMError.IO_HTTP_ERROR
					|| drmError == DRMError.CACHE_CONTENT_RETRIEVAL_ERROR) {

				SdkLog.getLogger().log(Level.SEVERE, "Network connection error occurred");
				listener.downloader.startPauseDownload();

				// No longer need the downloader.
				listener.downloader.mDownloaderRequest.Downloader = null;

			} else if (drmError == DRMError.IO_HTTP_READ_ERROR) {

				SdkLog.getLogger().log(Level.SEVERE, "Disk space error occurred");
				// An HTTP read error is reported as a disk space failure rather than under its own
				// name.
				ddle = new DRMDownloadException("Disk space error: ", Enums.CDDRMDownloadExceptionType.DiskSpaceException);
			}

			// For all other error types, report an exception type matching the DRM error.
			if (ddle == null) {
				// Enum valueOf throws IllegalArgumentException when CDDRMDownloadExceptionType has
				// no constant with exactly the DRM error's name.
				ddle = new DRMDownloadException("Error during download", Enums.CDDRMDownloadExceptionType.valueOf(drmError
						.toString()));
			}

			// Particular error has occured. Post what happened to the downloader.
			listener.downloader.onPostExecute(ddle);
		}
	}
}
