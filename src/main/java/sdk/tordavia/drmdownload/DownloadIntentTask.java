/*
 * Handles one start intent for the download service on the shared download thread. It reads the
 * intent's extras and pushes the bitrate, mobile-data and storage settings into the current
 * controller, then branches on the action extra. The optional payload extra is JSON that Gson
 * turns into a DownloadedInfo, and the DOWNLOAD, PAUSE, RESUME and both delete actions read it.
 * The controller is read from the thread when the task runs, not when it was posted, so the task
 * acts on whichever controller most recently took over the thread.
 */
package sdk.tordavia.drmdownload;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.PauseDownloadRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.db.helper.DownloadDbHelper;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.drmdownload.downloadsources.DownloadQueueManager;
import sdk.tordavia.productstore.ProductStoreClient;

final class DownloadIntentTask implements Runnable 
{ 
	private Intent intent;
	private DownloaderController.DownloadThread downloadThread;
	 
	DownloadIntentTask(DownloaderController.DownloadThread downloadThread, Intent intent){
		this.downloadThread = downloadThread;
		this.intent = intent;
	}
	
	public final void run(){
		SdkLog.getLogger().log(Level.FINE, "Processing download intent");
		if (this.intent == null) {
			return;
		}
		
		if (this.intent.getExtras() == null) {
			return;
		}
		
		Bundle bundle = this.intent.getExtras();
		
		// The thread's controller field is volatile and each new controller overwrites it, so this
		// picks up the newest one at run time.
		DownloaderController controller = this.downloadThread.controller;
		
		// This runs before the action check, so an intent without an action still updates the
		// settings. Missing extras fall back to Integer.MAX_VALUE for the bitrate and false for
		// both flags.
		controller.Initialize(
				this.intent.getIntExtra("__DOWNLOAD_MANIFEST_DOWNLOAD_MAX_BITRATE", Integer.MAX_VALUE),
				this.intent.getBooleanExtra("__DOWNLOAD_CAN_DOWNLOAD_OVER_DATA", false),
				this.intent.getStringExtra("__DOWNLOAD_SD_CARD_PATH"), 
				this.intent.getBooleanExtra("__DOWNLOAD_CAN_DOWNLOAD_TO_EXTERNAL_STORAGE", false));

		if (!bundle.containsKey("__DOWNLOAD_ACTION"))
		{
			return;
		}
		
		Enums.DownloadAction action = (Enums.DownloadAction)bundle.getSerializable("__DOWNLOAD_ACTION");
		DownloadedInfo downloadInfo = null;
		SdkLog.getLogger().log(Level.FINE, "Processing DownloadAction " + action);
		
		// Without this extra, downloadInfo stays null for the rest of the method.
		if (bundle.containsKey("__DOWNLOAD_INFO_FULL"))
		{	
			String serialDownloadInfo = bundle.getString("__DOWNLOAD_INFO_FULL");
			SdkLog.getLogger().log(Level.FINE, "Processing " + action + " for..." + serialDownloadInfo);
			Gson payloadConverter = new GsonBuilder().create();
			downloadInfo = payloadConverter.fromJson(serialDownloadInfo,DownloadedInfo.class);
		}

		PauseDownloadRequest pauseRequest;
		switch (action){
		case DOWNLOAD:
			// Check whether the same product is already stored in the Db
			try {
				DownloadDbHelper downloadDbHelper = new DownloadDbHelper(controller.context);
				// A row counts as a duplicate only when all five identifiers match those of the
				// parsed payload.
				List<DownloadedInfo> existingLocalProduct = downloadDbHelper.getDownloads(
						downloadInfo.ProductId,
						downloadInfo.ExternalId,
						downloadInfo.ProductExternalId,
						downloadInfo.EntitledPricingPlanId,
						downloadInfo.ProductDeliveryCapabilityId);
				
				boolean itemInQueue = false;
				// if the product is already in the queue. stop.
				if (existingLocalProduct != null && existingLocalProduct.size() > 0){
					itemInQueue = true;
					
					if (CDLog.isLogLevelAtleast(Log.VERBOSE)){	
						SdkLog.getLogger().log(Level.FINEST, "Download already in queue: " + downloadInfo.toString());
					}else
						SdkLog.getLogger().log(Level.FINE, "Download already in queue: " + ((downloadInfo.ProductName== null) ? "null" : downloadInfo.ProductName));
				}
			
				if(!itemInQueue){
					SdkLog.getLogger().log(Level.FINE, "Persisting dlInfo to Db: " + ((downloadInfo.ProductName== null) ? "null" : downloadInfo.ProductName));
					PersistAccessRequest persistReq = new PersistAccessRequest(DownloadedInfo.class);
					persistReq.item = downloadInfo;
                    ProductStoreClient store = new ProductStoreClient(controller.context);

					// The download starts from the item that the store's persist call returns, not
					// from the parsed payload.
					controller.startDownloadItem((DownloadedInfo)store.PersistDownloadedInfo(persistReq).item);
				}else{
					SdkLog.getLogger().log(Level.SEVERE, "Download is already in queue.");
				}
			}catch (Exception e){
				SdkLog.getLogger().log(Level.SEVERE, "persistDownloadedInfo OnRequestError: ", e);
				DRMDownloadException error = new DRMDownloadException(e);
				error.originalException = e;
				error.message = "Failure persisting downloadInfo model...";
				controller.sendDownloadStatusBroadcast(downloadInfo, error);
			}
			
			break;
			
		case PAUSE:
			// Pausing skips the controller's helpers and gives the queue manager only the database
			// id.
			SdkLog.getLogger().log(Level.FINE, "Initiating pause request for " + downloadInfo.dbId);
			pauseRequest = new PauseDownloadRequest();
			pauseRequest.DownloadedInfoDbId = downloadInfo.dbId;
			controller.downloadManager.pauseDownload(pauseRequest);
			break;
			
		case RESUME:
			controller.startDownloadItem(downloadInfo);
			break;
			
		case DELETE:
			controller.deleteDownload(downloadInfo, false);
			break;
			
		case DELETE_SILENT:
			controller.deleteDownload(downloadInfo, true);
			break;
			
		case INTERRUPT:
			// The flag is set before any interrupt so that OnDownloaderInterruptComplete can read
			// it and decide whether to delete every active download.
			boolean deleteAllDownloads = this.intent.getBooleanExtra("__DELETE_ALL_DOWNLOADS", false);
			controller.deleteAllOnInterrupt = deleteAllDownloads;
			if (DownloadQueueManager.getInitializedInstance() != null){
				SdkLog.getLogger().log(Level.FINE, "Interrupting queue manager");
				DownloadQueueManager.getInitializedInstance().interruptDownloader();
			}else{
				SdkLog.getLogger().log(Level.FINE, "Interrupting downloads the long");
				SdkLog.getLogger().log(Level.FINE, "Interrupt downloads request received");
				controller.rebuildDownloadQueue(false);
				if (DownloadQueueManager.getInitializedInstance() != null){
					DownloadQueueManager.getInitializedInstance().interruptDownloader();
				}
				controller.OnDownloaderInterruptComplete();
			}
			break;
			
		case RESTART:
			// Rebuilds and starts downloads, but only the first rebuild per controller does any
			// work (see mIsInitialized).
			controller.rebuildDownloadQueue(true);
			break;
			
		default:
			break;
		}
	}
}
