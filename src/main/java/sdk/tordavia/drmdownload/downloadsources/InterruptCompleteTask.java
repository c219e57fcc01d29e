package sdk.tordavia.drmdownload.downloadsources;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Tells the external listener that a downloader interrupt has completed.
 */
final class InterruptCompleteTask implements Runnable {

	private QueueListener owner;

	/**
	 *
	 * @param owner the listener that posted this task
	 */
	InterruptCompleteTask(QueueListener owner) {
		this.owner = owner;
	}

    @Override
    public final void run() {
        SdkLog.getLogger().log(Level.FINEST, "Downloader interrupt complete");
        // Forwarded as received. This task does not itself check whether an interrupt is pending.
        this.owner.queueManager.mExternalListener
                .OnDownloaderInterruptComplete();
    }
}
