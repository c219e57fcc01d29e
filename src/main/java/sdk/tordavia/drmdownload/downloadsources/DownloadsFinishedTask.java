package sdk.tordavia.drmdownload.downloadsources;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Tells the external listener that all downloads have finished.
 */
final class DownloadsFinishedTask implements Runnable {

	private QueueListener owner;

	/**
	 *
	 * @param owner the listener that posted this task
	 */
	DownloadsFinishedTask(QueueListener owner) {
		this.owner = owner;
	}

    @Override
    public final void run() {
        SdkLog.getLogger().log(Level.FINEST, "Downloads finished");
        // Carries no download data, so the listener callback takes no arguments.
        this.owner.queueManager.mExternalListener.OnDownloadsFinished();
    }
}
