package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Tells the external listener that a download was suspended.
 */
final class SuspendedTask implements Runnable {

	private QueueListener owner;
	private DownloadedInfo info;

	/**
	 *
	 * @param owner the listener that posted this task
	 * @param info  the download
	 */
	SuspendedTask(QueueListener owner, DownloadedInfo info) {
		this.owner = owner;
		this.info = info;
	}

    @Override
    public final void run() {
        // Unlike ErroredTask, this leaves DownloadStatus as reported and does not advance the
        // queue.
        SdkLog.getLogger().log(Level.FINEST, "Download suspended: " + this.info.dbId);
        this.owner.queueManager.mExternalListener
                .OnDownloadSuspended(this.info);
    }
}
