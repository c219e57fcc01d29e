package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Tells the external listener that a download is about to start.
 */
final class AboutToStartTask implements Runnable {

	private QueueListener owner;
	private DownloadedInfo info;

	/**
	 *
	 * @param owner the listener that posted this task
	 * @param info  the download
	 */
	AboutToStartTask(QueueListener owner, DownloadedInfo info) {
		this.owner = owner;
		this.info = info;
	}

    @Override
    public final void run() {
        SdkLog.getLogger().log(Level.FINEST, "Download about to start");
        // Passes on the same info object the download manager reported, and does not advance the
        // queue afterwards.
        this.owner.queueManager.mExternalListener
                .OnDownloadAboutToStart(this.info);
    }
}
