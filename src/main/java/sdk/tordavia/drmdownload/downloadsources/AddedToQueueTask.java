package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Tells the external listener that a download was added to the queue.
 */
final class AddedToQueueTask implements Runnable {

	private QueueListener owner;
	private DownloadedInfo info;

	/**
	 *
	 * @param owner the listener that posted this task
	 * @param info  the download
	 */
	AddedToQueueTask(QueueListener owner, DownloadedInfo info) {
		this.owner = owner;
		this.info = info;
	}

	/** {@inheritDoc} */
	@Override
	public final void run() {
		SdkLog.getLogger().log(Level.FINEST, "Downloaded added to queue");
		// Runs on the queue manager's handler. It only notifies the listener and leaves the queue
		// untouched.
		this.owner.queueManager.mExternalListener
				.OnDownloadAddedToQueue(this.info);
	}
}
