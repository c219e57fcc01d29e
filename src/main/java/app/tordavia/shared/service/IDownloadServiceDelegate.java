/*
 * Declares the callbacks a listener receives for download lifecycle events: errors, queueing,
 * progress, start, pause, suspension, completion, deletion and a found download record. Each of
 * these carries the DownloadStatusBroadcastMessage describing the event.
 */
package app.tordavia.shared.service;

import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;

public interface IDownloadServiceDelegate 
{
	public abstract void OnDownloadErrored(DownloadStatusBroadcastMessage broadCastMsg);
	public abstract void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage broadCastMsg);
	public abstract void OnDownloadProgress(DownloadStatusBroadcastMessage broadCastMsg);
	public abstract void OnDownloadCompleted(DownloadStatusBroadcastMessage broadCastMsg);
	public abstract void OnDownloadDeleted(DownloadStatusBroadcastMessage broadCastMsg);
	public abstract void OnDownloadStarted(DownloadStatusBroadcastMessage broadCastMsg);
	public abstract void OnDownloadPaused(DownloadStatusBroadcastMessage broadCastMsg);
	public abstract void OnDownloadSuspended(DownloadStatusBroadcastMessage broadCastMsg);
	/**
	 * These two stage notices carry no message, so the listener cannot tell from them which
	 * download is involved.
	 */
	public abstract void onRetrievingContentUrl();
	public abstract void onAcquiringLicense();
	public abstract void onDownloadedInfoFound(DownloadStatusBroadcastMessage broadCastMsg);

}
