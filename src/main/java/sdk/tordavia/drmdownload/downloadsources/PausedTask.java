package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Tells the external listener that a download was paused, then lets the
 * queue manager move on.
 */
final class PausedTask implements Runnable {

	private QueueListener owner;
	private DownloadedInfo info;

	/**
	 *
	 * @param owner the listener that posted this task
	 * @param info  the download
	 */
	PausedTask(QueueListener owner, DownloadedInfo info) {
		this.owner = owner;
		this.info = info;
	}

	/** {@inheritDoc} */
	@Override
	public final void run() {
		SdkLog.getLogger().log(Level.FINEST, "Download paused");
		this.owner.queueManager.mExternalListener.OnDownloadPaused(this.info);
		// Order matters here. The listener is told first, then the next download is started, and
		// then the interrupt check sees the queue after that start.
		this.owner.queueManager.startNextDownload();
		this.owner.queueManager.checkInterruptComplete();
	}
}
