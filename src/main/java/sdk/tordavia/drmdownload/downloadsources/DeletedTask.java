package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Tells the external listener that a download was deleted, then lets the
 * queue manager move on.
 */
final class DeletedTask implements Runnable {

	private QueueListener owner;
	private DeleteDownloadedProductResponse response;

	/**
	 *
	 * @param owner    the listener that posted this task
	 * @param response the delete response
	 */
	DeletedTask(QueueListener owner, DeleteDownloadedProductResponse response) {
		this.owner = owner;
		this.response = response;
	}

	/** {@inheritDoc} */
    @Override
    public final void run() {
        // Requires response.DownloadInfo to be set. If it is not, this line throws before the
        // listener is called or the queue advances.
        SdkLog.getLogger().log(Level.FINEST, "Download deleted: " + this.response.DownloadInfo.dbId);

        this.owner.queueManager.mExternalListener
                .OnDownloadDeleted(this.response);
        // The queue advances and the interrupt check runs afterwards, in the same order as for a
        // pause.
        this.owner.queueManager.startNextDownload();
        this.owner.queueManager.checkInterruptComplete();
    }
}
