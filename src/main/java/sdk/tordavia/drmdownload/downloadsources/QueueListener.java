package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

import sdk.tordavia.common.CDLog;

/**
 * Receives download manager callbacks and posts each one as a task to the
 * queue manager's handler.
 */
final class QueueListener implements IMultiDownloadManager.IListener {

	/**
	 * Set once in the constructor and never reassigned. Every task reaches the handler and the
	 * external listener through this field.
	 */
	final DownloadQueueManager queueManager;

	/**
	 *
	 * @param manager the queue manager whose handler runs the tasks
	 */
	QueueListener(DownloadQueueManager manager) {
		this.queueManager = manager;
		CDLog.makeLogTag(IMultiDownloadManager.IListener.class);
	}

	/**
	 * Posts an added-to-queue notification.
	 *
	 * @param info the download
	 */
	@Override
	public final void OnDownloadAddedToQueue(DownloadedInfo info) {
		// Each callback only posts a task, so the external listener is called later on the
		// handler's thread, in posting order, not on the caller's thread.
		this.queueManager.handler.post(new AddedToQueueTask(this, info));
	}

	/**
	 * Posts an about-to-start notification.
	 *
	 * @param info the download
	 */
	@Override
	public final void OnDownloadAboutToStart(DownloadedInfo info) {
		this.queueManager.handler.post(new AboutToStartTask(this, info));
	}

	/**
	 * Posts a started notification.
	 *
	 * @param info the download
	 */
	@Override
	public final void OnDownloadStarted(DownloadedInfo info) {
		this.queueManager.handler.post(new StartedTask(this, info));
	}

	/**
	 * Posts a progress notification.
	 *
	 * @param info the download
	 */
	@Override
	public final void OnDownloadProgress(DownloadedInfo info) {
		this.queueManager.handler.post(new ProgressTask(this, info));
	}

	/**
	 * Posts a paused notification.
	 *
	 * @param info the download
	 */
	@Override
	public final void OnDownloadPaused(DownloadedInfo info) {
		this.queueManager.handler.post(new PausedTask(this, info));
	}

	/**
	 * Posts a completed notification.
	 *
	 * @param info the download
	 */
	@Override
	public final void OnDownloadCompleted(DownloadedInfo info) {
		this.queueManager.handler.post(new CompletedTask(this, info));
	}

	/**
	 * Posts an error notification.
	 *
	 * @param info  the download
	 * @param error the error that occurred
	 */
	@Override
	public final void OnDownloadErrored(DownloadedInfo info,
			DRMDownloadException error) {
		// The exception is passed through unchanged. The task decides between suspending and
		// erroring when it runs.
		this.queueManager.handler.post(new ErroredTask(this, info, error));
	}

	/**
	 * Posts a deleted notification.
	 *
	 * @param response the delete response
	 */
	@Override
	public final void OnDownloadDeleted(DeleteDownloadedProductResponse response) {
		// Deletes carry a response rather than a DownloadedInfo, and the task reads the download
		// from that response.
		this.queueManager.handler.post(new DeletedTask(this, response));
	}

	/**
	 * Posts a suspended notification.
	 *
	 * @param info the download
	 */
	@Override
	public final void OnDownloadSuspended(DownloadedInfo info) {
		this.queueManager.handler.post(new SuspendedTask(this, info));
	}

	/**
	 * Posts a downloads-finished notification.
	 */
	@Override
	public final void OnDownloadsFinished() {
		this.queueManager.handler.post(new DownloadsFinishedTask(this));
	}

	/**
	 * Posts an interrupt-complete notification.
	 */
	@Override
	public final void OnDownloaderInterruptComplete() {
		this.queueManager.handler.post(new InterruptCompleteTask(this));
	}

}
