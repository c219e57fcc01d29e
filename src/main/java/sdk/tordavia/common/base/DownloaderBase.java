/*
 * Tracks one download's DownloadedInfo status and reports each change to the DownloaderRequest's
 * delegate, leaving run and deleteDownload to subclasses. The constructor links the request and
 * the downloader both ways, and pauseDownload removes that link again. While a download runs,
 * updateDownloadProgress, updateDownloadStatus and cancelDownload adjust the status and send
 * progress, start and error callbacks. onPostExecute turns the final status into exactly one
 * delegate callback, or a log line when no callback matches.
 */
package sdk.tordavia.common.base;

import com.cd.sdk.lib.interfaces.downloads.IDownloader;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums.CDDLStatus;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.models.DownloaderRequest;

public abstract class DownloaderBase implements IDownloader {
	/**
	 * Set in the constructor to the same object as mDownloaderRequest.downloadInfo; the methods
	 * below mostly go through the request instead.
	 */
	public DownloadedInfo downInfo;
	public DownloaderRequest mDownloaderRequest;

	protected File vidFile,ccFile;
	protected FileOutputStream output;
	/**
	 * Starts false and is only read when building the deleted response, where it becomes
	 * FileRemoved.
	 */
	protected boolean deleteFileOnExit;

	protected abstract String getLOG_TAG();

	/**
	 * The request must be non-null; setting its Downloader to this lets the request reach the
	 * active downloader until pauseDownload clears it.
	 */
	public DownloaderBase(DownloaderRequest downloaderRquest){
		this.mDownloaderRequest = downloaderRquest;
		downInfo = mDownloaderRequest.downloadInfo;
		deleteFileOnExit = false;
		this.mDownloaderRequest.Downloader = this;
	}	
	public DownloadedInfo getDownloadInfo()
	{
		// Reads through the request rather than the cached field, so a replaced
		// request.downloadInfo is seen here.
		return mDownloaderRequest.downloadInfo;
	}
	@Override
	public void pauseDownload(){
		pauseDownload(false);
	}
	/**
	 * The flag is not read; the status becomes paused and the request's Downloader link is
	 * cleared, but no delegate callback fires here, since OnDownloadPaused is sent only from
	 * onPostExecute.
	 */
	public void pauseDownload(boolean forStartManualDownload){
		mDownloaderRequest.downloadInfo.DownloadStatus = CDDLStatus.CDDLStatusDownloadPaused;
		mDownloaderRequest.Downloader = null;
	}
	@Override
	public abstract void deleteDownload();

	@Override
	public abstract void run();
	
	/**
	 * Deleted and Errored statuses are never overwritten; otherwise zero bytes gives NotLoaded and
	 * any bytes give Paused. For example, 0 bytes while Downloading becomes NotLoaded, and 500
	 * bytes becomes Paused. The error flag and message are then set on the parameter, but the
	 * delegate receives mDownloaderRequest.downloadInfo, and error must be non-null.
	 */
	protected void cancelDownload(DownloadedInfo downInfo,DRMDownloadException error){
		if(downInfo.FileSizeDownloadedBytes == 0 && downInfo.DownloadStatus != CDDLStatus.CDDLStatusDownloadDeleted && downInfo.DownloadStatus != CDDLStatus.CDDLStatusDownloadErrored){
			downInfo.DownloadStatus = CDDLStatus.CDDLStatusNotLoaded;
		}
		else
		{
			if(downInfo.DownloadStatus != CDDLStatus.CDDLStatusDownloadDeleted && downInfo.DownloadStatus != CDDLStatus.CDDLStatusDownloadErrored)
			{
				downInfo.DownloadStatus = CDDLStatus.CDDLStatusDownloadPaused;
			}
		}

		downInfo.DownloadErrorOccured = true;
		downInfo.ErrorDescription = error.message;
		mDownloaderRequest.delegate.OnDownloadErrored(mDownloaderRequest.downloadInfo, error);
	}
	
	public void onPostExecute(DRMDownloadException error)
	{
		// When an error is present the status is not examined, so only OnDownloadErrored fires.
		if(error != null)
		{
			mDownloaderRequest.delegate.OnDownloadErrored(mDownloaderRequest.downloadInfo, error);
		}
		else
		{
			onPostExecute();
		}
	}
	
	public void onPostExecute() {
		SdkLog.getLogger().log(Level.INFO,"DownloaderBase::onPostExecute: " + mDownloaderRequest.downloadInfo.DownloadStatus.toString());
		if(mDownloaderRequest.downloadInfo.DownloadStatus == CDDLStatus.CDDLStatusDownloadComplete)
		{
			mDownloaderRequest.downloadInfo.IsReadyToPlay = true;
			mDownloaderRequest.delegate.OnDownloadCompleted(mDownloaderRequest.downloadInfo);
		}
		else if(mDownloaderRequest.downloadInfo.DownloadStatus == CDDLStatus.CDDLStatusDownloadPaused)
		{
			mDownloaderRequest.delegate.OnDownloadPaused(mDownloaderRequest.downloadInfo);
			SdkLog.getLogger().log(Level.FINE, "onDonwloadPaused called");
		}
		else if(mDownloaderRequest.downloadInfo.DownloadStatus == CDDLStatus.CDDLStatusDownloadSuspended)
		{
			mDownloaderRequest.delegate.OnDownloadSuspended(mDownloaderRequest.downloadInfo);
		}
		else if(mDownloaderRequest.downloadInfo.DownloadStatus == CDDLStatus.CDDLStatusDownloadDeleted)
		{
			// A deleted download has its byte counts reset to 0 and is marked not ready to play;
			// the response always reports RemovedFromQueue as true.
			DeleteDownloadedProductResponse response = new DeleteDownloadedProductResponse();
			response.DownloadInfoDbId = mDownloaderRequest.downloadInfo.dbId;
			response.RemovedFromQueue = true;
			mDownloaderRequest.downloadInfo.FileSizeDownloadedBytes = 0;
			mDownloaderRequest.downloadInfo.FileSizeTotalBytes = 0;
			mDownloaderRequest.downloadInfo.IsReadyToPlay = false;
			
			response.FileRemoved = deleteFileOnExit;
			response.DownloadInfo = mDownloaderRequest.downloadInfo;
			mDownloaderRequest.delegate.OnDownloadDeleted(response);
		}
		else
		{
			// Statuses such as Downloading or NotLoaded reach no callback and are only logged.
			SdkLog.getLogger().log(Level.SEVERE, "I did nothing in DownloaderBase::onPostExecute!!!. Download status: " + mDownloaderRequest.downloadInfo.DownloadStatus.toString());
		}
	}

	public void updateDownloadProgress() {
		// Any call forces the status to Downloading, so a progress tick after a pause or suspend
		// overwrites that status.
		if(mDownloaderRequest.downloadInfo.DownloadStatus != CDDLStatus.CDDLStatusDownloading)
		{
			mDownloaderRequest.downloadInfo.DownloadStatus = CDDLStatus.CDDLStatusDownloading;
		}
		mDownloaderRequest.delegate.OnDownloadProgress(mDownloaderRequest.downloadInfo);
	}
	public void updateDownloadStatus(CDDLStatus status) {
		
		// Every status is stored, but only DownloadStarted triggers a callback; the others wait
		// for onPostExecute or progress calls.
		mDownloaderRequest.downloadInfo.DownloadStatus = status;
		if(status==CDDLStatus.CDDLStatusDownloadStarted){
			mDownloaderRequest.delegate.OnDownloadStarted(mDownloaderRequest.downloadInfo);
		}
	}	
}
