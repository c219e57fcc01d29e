package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Reports download progress to the external listener.
 */
final class ProgressTask implements Runnable {

	private QueueListener owner;
	private DownloadedInfo info;

	/**
	 *
	 * @param owner the listener that posted this task
	 * @param info  the download
	 */
	ProgressTask(QueueListener owner, DownloadedInfo info) {
		this.owner = owner;
		this.info = info;
	}

    @Override
    public final void run() {
        SdkLog.getLogger().log(Level.FINEST, "Download progress reported");
        // One task is posted per progress callback, so the listener sees every update in order on
        // the handler thread.
        this.owner.queueManager.mExternalListener
                .OnDownloadProgress(this.info);
    }
}
