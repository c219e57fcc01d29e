package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * Handles a download error: network and cache retrieval errors suspend the
 * download, any other error marks it as errored and lets the queue move on.
 */
final class ErroredTask implements Runnable {

	private QueueListener owner;
	private DownloadedInfo info;
	private DRMDownloadException error;

	/**
	 *
	 * @param owner the listener that posted this task
	 * @param info  the download
	 * @param error the error that occurred
	 */
	ErroredTask(QueueListener owner, DownloadedInfo info,
			DRMDownloadException error) {
		this.owner = owner;
		this.info = info;
		this.error = error;
	}

	/** {@inheritDoc} */
    @Override
    public final void run() {
        // ProductName may be null, and the literal "null" is logged in that case.
        SdkLog.getLogger().log(Level.WARNING,
                "Download errored: " + (this.info.ProductName == null ? "null" : this.info.ProductName));

        // Network, HTTP and cache retrieval errors count as recoverable. The download is marked
        // suspended and the queue is not advanced.
        if (this.error.exceptionType == Enums.CDDRMDownloadExceptionType.IO_NETWORK_ERROR
                || this.error.exceptionType == Enums.CDDRMDownloadExceptionType.IO_HTTP_ERROR
                || this.error.exceptionType == Enums.CDDRMDownloadExceptionType.CACHE_CONTENT_RETRIEVAL_ERROR) {
            // Suspension is reported only once. Further such errors while already suspended change
            // nothing and notify no one.
            if (this.info.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadSuspended) {
                this.info.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadSuspended;
                this.owner.queueManager.mExternalListener.OnDownloadSuspended(this.info);
            }
        } else {
            // Any other error type ends this download. The status is set before the listener call
            // so the listener sees the errored state, and then the queue moves on.
            this.info.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadErrored;
            this.owner.queueManager.mExternalListener.OnDownloadErrored(this.info, this.error);
            this.owner.queueManager.startNextDownload();
            this.owner.queueManager.checkInterruptComplete();
        }
    }
}
