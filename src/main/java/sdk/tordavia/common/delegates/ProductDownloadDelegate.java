/*
 * Implements every multi-download listener callback as an empty method, so an instance ignores all
 * queue and download events. A subclass can override only the events it needs.
 */
package sdk.tordavia.common.delegates;

import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

public class ProductDownloadDelegate implements IMultiDownloadManager.IListener {
	
	@Override
	public void OnDownloadAddedToQueue(DownloadedInfo downloadInfo) {		
	}

	@Override
	public void OnDownloadAboutToStart(DownloadedInfo downloadInfo) {			
	}

	@Override
	public void OnDownloadStarted(DownloadedInfo downloadInfo) {		
	}

	@Override
	public void OnDownloadProgress(DownloadedInfo downloadInfo) {		
	}

	@Override
	public void OnDownloadPaused(DownloadedInfo downloadInfo) {		
	}

	@Override
	public void OnDownloadCompleted(DownloadedInfo downloadInfo) {	
	}

	/**
	 * Errors arriving here are dropped unless overridden.
	 */
	@Override
	public void OnDownloadErrored(DownloadedInfo downloadInfo,
			DRMDownloadException error) {
		
	}

	@Override
	public void OnDownloadDeleted(DeleteDownloadedProductResponse response) {
		
	}

	@Override
	public void OnDownloadSuspended(DownloadedInfo downloadInfo) {
	
	}

	@Override
	public void OnDownloadsFinished() {		
	}

	@Override
	public void OnDownloaderInterruptComplete() {
		
	}	
}
