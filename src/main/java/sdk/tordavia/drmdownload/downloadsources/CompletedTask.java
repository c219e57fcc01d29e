package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Tells the external listener that a download completed, then starts the
 * next one.
 */
final class CompletedTask implements Runnable {

	private QueueListener owner;
	private DownloadedInfo info;

	/**
	 *
	 * @param owner the listener that posted this task
	 * @param info  the download
	 */
	CompletedTask(QueueListener owner, DownloadedInfo info) {
		this.owner = owner;
		this.info = info;
	}

	/** {@inheritDoc} */
    @Override
    public final void run() {
        SdkLog.getLogger().log(Level.FINEST, "Download completed");
        this.owner.queueManager.mExternalListener.OnDownloadCompleted(this.info);
        // Completion starts the next download but, unlike paused, errored and deleted, does not
        // call checkInterruptComplete.
        this.owner.queueManager.startNextDownload();
    }
}
