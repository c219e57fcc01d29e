package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Tells the external listener that a download has started.
 */
final class StartedTask implements Runnable {

	private QueueListener owner;
	private DownloadedInfo info;

	/**
	 *
	 * @param owner the listener that posted this task
	 * @param info  the download
	 */
	StartedTask(QueueListener owner, DownloadedInfo info) {
		this.owner = owner;
		this.info = info;
	}

	/** {@inheritDoc} */
    @Override
    public final void run() {
        SdkLog.getLogger().log(Level.FINEST, "Download started");
        // Only notifies. Starting the next download is left to the completed, paused, errored and
        // deleted tasks.
        this.owner.queueManager.mExternalListener.OnDownloadStarted(this.info);
    }
}
