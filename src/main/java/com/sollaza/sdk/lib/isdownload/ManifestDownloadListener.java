/*
 * Bridges the DRM download manager's callbacks to the downloader. Each callback wraps its
 * arguments in a task and posts it to the request's Handler, so all state changes run there under
 * the request's lock. The tasks share one stopwatch: the started task starts it, the segment task
 * restarts it each time it publishes, and the complete, error and stopped tasks stop it.
 */
package com.sollaza.sdk.lib.isdownload;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.download.DownloadManager;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.StopWatch;

// Keeps track of Download Progress (download and play)
final class ManifestDownloadListener implements DownloadManager.DownloadEventListener {

	final ISManifestDownloader downloader;

	/**
	 * Measures the time since the last published progress; the segment task publishes only after
	 * 1500 ms.
	 */
	StopWatch stopWatch;

	ManifestDownloadListener(ISManifestDownloader downloader) {
		this.downloader = downloader;
		CDLog.makeLogTag("DownloadEventListener");
		stopWatch = new StopWatch();
	}

	@Override
	public final void started(DRMContent drmContent, int downloadedBytes, int numberOfSegments, int downloadRate) {
		// The segment count goes before the byte count, matching the constructor's order; the
		// download rate is dropped.
		downloader.mDownloaderRequest.Handler.post(new DownloadStartedTask(this, numberOfSegments,
				downloadedBytes));
	}

	@Override
	public final void segmentDownloaded(DRMContent drmContent, int segmentNumber, int downloadedBytes,
			int totalNumberOfSegments, int downloadRate) {
		// The order is segment number, then total segments, then bytes; the download rate is not
		// passed on.
		downloader.mDownloaderRequest.Handler.post(new SegmentProgressTask(this, segmentNumber,
				totalNumberOfSegments, downloadedBytes));
	}

	@Override
	public final void error(DRMContent drmContent, DRMError drmError) {
		downloader.mDownloaderRequest.Handler.post(new DownloadErrorTask(this, drmError));
	}

	@Override
	public final void complete(DRMContent drmContent, int totalNumberOfSegments, int downloadRate) {
		downloader.mDownloaderRequest.Handler.post(new DownloadCompleteTask(this, totalNumberOfSegments));
	}

	@Override
	public final void stopped(DRMContent drmContent, int downloadedBytes, int numberOfSegments, int downloadRate) {
		downloader.mDownloaderRequest.Handler.post(new DownloadStoppedTask(this));
	}
}
