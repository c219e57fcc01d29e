/*
 * Bridges the download service, its download queue and the UI. The constructor ties a
 * DownloadQueueManager to one background HandlerThread and registers a connectivity receiver.
 * onStartCommand posts each intent to that thread as a DownloadIntentTask, which calls back into
 * the package-private methods here. The queue reports through the delegate callbacks, which
 * persist or delete the DownloadedInfo, stamp a last-refresh time in shared preferences, broadcast
 * a status intent and update the view's notifications. The bitrate cap and mobile-data permission
 * that Initialize stores are read by later starts, persists and network checks, so Initialize must
 * run first.
 */
package sdk.tordavia.drmdownload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import cd.sdk.interfaces.IDependencyContainer;

import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.DeleteDownloadedProductRequest;
import com.cd.sdk.lib.models.requests.PauseDownloadRequest;
import com.cd.sdk.lib.models.requests.RecreateDownloadQueueRequest;
import com.cd.sdk.lib.models.requests.StartDownloadRequest;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.delegates.ProductDownloadDelegate;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.common.utilities.QueueSuspender;
import sdk.tordavia.db.helper.DownloadDbHelper;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.drmdownload.downloadsources.DownloadQueueManager;
import sdk.tordavia.productstore.ProductStoreClient;

public class DownloaderController extends ProductDownloadDelegate {
	/**
	 * Static, so every controller in the process shares one thread. Tasks posted to it act on the
	 * newest controller.
	 */
	private static DownloadThread downloadThread;
	
	private static String TAG = CDLog.makeLogTag(DownloaderController.class);
	/**
	 * Built with the queue manager, so it can act on the queue when connectivity changes, and kept
	 * in step with the mobile-data setting by Initialize.
	 */
	private QueueSuspender queueSuspender;
	private DataConnectionManager dataConnectionManager;
	/**
	 * Null until Initialize runs, and copied into each DownloadedInfo that is started, persisted
	 * or updated.
	 */
	private Integer maxBitRate;
	private boolean canDownloadOverData;
	private IDownloaderView view;
	/**
	 * Package-private because DownloadIntentTask builds its database and store clients from it.
	 */
	Context context;
	
	/**
	 * Set by rebuildDownloadQueue once it completes. After that, further rebuild calls on this
	 * controller only log a warning.
	 */
	public boolean mIsInitialized;
	
	public interface IDownloaderView{
		void onDownloadQueueEmpty();
	
		void cancelDownloadingNotification();
		void updateDownloadingNotificationQueuedStatus(int size);
		void createDownloadingNotificationStatus(DownloadedInfo downloadInfo,int size);
		void updateDownloadingNotificationStatus(DownloadedInfo downloadInfo);
		void sendStatusBroadcast(Intent intent);
		void showNetworkConnectionError();
		void showDownloadErrorNotification(DownloadedInfo downloadInfo);
		void showDownloadCompleteNotification(DownloadedInfo downloadInfo);
	
	}
	
	/**
	 * Only the first controller in the process creates the thread. Each later controller takes it
	 * over and reinitializes the queue manager with itself as delegate and the same handler, so
	 * queue work stays on one looper.
	 */
	public DownloaderController(IDownloaderView view, Context context){
		this.view = view;
		this.context = context;
		
		if (downloadThread == null){
		SdkLog.getLogger().log(Level.FINE, "Initializing download thread");
			downloadThread = new DownloadThread();
		}
		downloadThread.controller = this;
		SdkLog.getLogger().log(Level.FINEST, "Initializing Downloader Queue");
		downloadManager = DownloadQueueManager.initialize(this, context, downloadThread.getHandler());
		
		// Starts with false; Initialize hands each intent's mobile-data setting on to it.
		queueSuspender = new QueueSuspender(this.downloadManager, this.canDownloadOverData);
		dataConnectionManager = new DataConnectionManager(context, queueSuspender);
		
		if(dataConnectionManager!= null){
			SdkLog.getLogger().log(Level.FINE, "Registering data connection manager");
			// The receiver stays registered until cleanup runs, and it must run on the same
			// context.
			context.registerReceiver(dataConnectionManager, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Clearing the field makes a second call do nothing, since Android throws
	 * IllegalArgumentException when a receiver that is not registered is unregistered.
	 */
	public void cleanup() {
		SdkLog.getLogger().log(Level.FINE, "Cleanup");
		if(dataConnectionManager!= null && context != null){
			SdkLog.getLogger().log(Level.FINE, "Unregistering data connection manager");
			context.unregisterReceiver(dataConnectionManager);
			dataConnectionManager = null;
		}
	}
	
	//region Download queue interface
	boolean deleteAllOnInterrupt;
	IMultiDownloadManager downloadManager;
	
	@Override
	public void OnDownloadsFinished() 
	{
	    SdkLog.getLogger().log(Level.FINE, "onDownloadQueueFinished");
	    this.view.cancelDownloadingNotification();
	    this.view.onDownloadQueueEmpty();
	}
	
	/**
	 * setResumeOnData forwards the mobile-data permission so the suspender uses the same rule as
	 * checkNetworkAndStartDownloader.
	 */
	public void Initialize(Integer maxBitRate, boolean overData, String sdcardPath, boolean useExternalStorage)
	{
		SdkLog.getLogger().log(Level.FINE, "initializing controller");
		this.maxBitRate = maxBitRate;
		this.canDownloadOverData = overData;
		queueSuspender.setResumeOnData(overData);
	}
	
	/**
	 * Only logs when items are left. No queue state is changed here.
	 */
	public void onDestroy() {
	    SdkLog.getLogger().log(Level.FINE, "Destroying Downloader Service...");
	    if (this.downloadManager.getQueueSize() > 0){
	        SdkLog.getLogger().log(Level.WARNING, "Still " + this.downloadManager.getQueueSize() + " remaining in the queue.  Performing status cleanup...");
	    }
	}


	/**
	 * Processing is asynchronous. The handler runs posted tasks one at a time on its looper, so
	 * intents are handled in the order they arrive.
	 */
	public void onStartCommand(Intent intent)
	{
		SdkLog.getLogger().log(Level.FINE, "Staring download service");
		downloadThread.postIntent(intent);
	}
	
	/**
	 * Writes the current bitrate cap into the passed object itself before queueing it.
	 */
	void startDownloadItem(DownloadedInfo dlInfo)
	{
		SdkLog.getLogger().log(Level.FINE, "Initiating StartDownloadRequest for downloadInfo dbid: " + dlInfo.dbId);
		StartDownloadRequest downloadRequest = new StartDownloadRequest(this.context );
		downloadRequest.downloadInfo = dlInfo;
		downloadRequest.downloadInfo.manifestDownloadMaxBitRate = this.maxBitRate;
		this.downloadManager.startDownload(downloadRequest);
	}

	/**
	 * The request always asks the manager to start the next queued item once the delete finishes.
	 */
	void deleteDownload(DownloadedInfo downloadInfo, boolean isSilent)
	{
		SdkLog.getLogger().log(Level.FINE, "Initiating delete for " + downloadInfo.dbId);
		DeleteDownloadedProductRequest deleteRequest = new DeleteDownloadedProductRequest();
		deleteRequest.IsSilent = isSilent;
		deleteRequest.StartNextDownload = true;
		deleteRequest.DownloadInfo = downloadInfo;
		this.downloadManager.deleteDownloadedProduct(deleteRequest);
	} 

	/**
	 * commit writes synchronously on whichever thread raised the callback.
	 */
	private void saveLastRefreshDate()
	{
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
		prefs.putLong("lastRefreshDate", System.currentTimeMillis());
		prefs.commit();
	}

	//endregion 

	// region Download Processing

	void rebuildDownloadQueue(boolean startDownloads) {
	    try {
	        // Only the first call per controller loads from the database. The flag is set even
	        // when nothing is found, so RESTART after an empty rebuild does not try again.
	        if (!this.mIsInitialized) {
	            SdkLog.getLogger().log(Level.FINE, "Reinitializing download queue");
	            DownloadDbHelper downloadDbHelper = new DownloadDbHelper(this.context);
	            List<DownloadedInfo> activeDownloads = downloadDbHelper.getDownloads(true);
	            // Drops stale rows, and returns null for an empty list so the next check treats
	            // both cases alike.
	            activeDownloads = this.cleanupDownloads(activeDownloads);

	            SdkLog.getLogger().log(Level.FINE, "RetrieveActiveDownloads for Rebuilding Q OnRequestCompleted");
	            if (activeDownloads != null && !activeDownloads.isEmpty()) {
	                SdkLog.getLogger().log(Level.FINE, "RetrieveActiveDownloads NOT empty !!, trying to rebuild the Download Q");

	                if (activeDownloads != null && activeDownloads.size() != 0) {
	                    RecreateDownloadQueueRequest queueRequest = new RecreateDownloadQueueRequest(this.context);
	                    queueRequest.ItemsToQueue = activeDownloads.toArray(new DownloadedInfo[activeDownloads.size()]);

	                    SdkLog.getLogger().log(Level.FINE, "Reinitializing download queue with: " + activeDownloads.size() + " active downloads.");
	                    this.downloadManager.initializeDownloader(queueRequest);

	                    // INTERRUPT passes false so the queue is rebuilt but nothing resumes.
	                    if (startDownloads) {
	                    	SdkLog.getLogger().log(Level.FINE, "Checking network and starting downloads");
	                    	checkNetworkAndStartDownloader();
	                    }
	                } 
	                else {
	                	SdkLog.getLogger().log(Level.FINE, "No active downloads to resume.");
	                }
	            } else {
	            	SdkLog.getLogger().log(Level.FINE, "RetrieveActiveDownloads EMPTY !!, going to STOP Download service");
	            	// An empty database lets the view stop the service.
	            	view.onDownloadQueueEmpty();
	            }
	            this.mIsInitialized = true;
	        } else {
	        	SdkLog.getLogger().log(Level.WARNING, "Download queue is already initialized");
	        }
	    } catch (Exception e) {
	        SdkLog.getLogger().log(Level.FINE, "Failed to retrieve active downloads...:" + e);
	    }
	}

	/**
	 * Keeps rows with paused, queued, downloading, suspended, complete or errored status. Rows
	 * that are not loaded, started or deleted are removed from the database, unless they have no
	 * dbId, in which case they are kept. Example: [Paused #1, Started #2, Started with null dbId]
	 * deletes #2 and returns the other two.
	 */
	private List<DownloadedInfo> cleanupDownloads(List<DownloadedInfo> activeDownloads) {
		SdkLog.getLogger().log(Level.FINE, "Cleaning up downloads");
	    List<DownloadedInfo> retained = null;
	    if (activeDownloads == null || activeDownloads.size() == 0) {
	        return null;
	    }

	    retained = new ArrayList<DownloadedInfo>();
	    for (DownloadedInfo downloadInfo : activeDownloads) 
	    {
	        boolean needsCleaned = false;
	        switch (downloadInfo.DownloadStatus)
	        {
		        case CDDLStatusNotLoaded:
		        case CDDLStatusDownloadStarted:
		        case CDDLStatusDownloadDeleted:
		            needsCleaned = true;
		            break;
		        case CDDLStatusDownloadPaused:
		        case CDDLStatusDownloadQueued:
		        case CDDLStatusDownloading:
		        case CDDLStatusDownloadSuspended:
		        case CDDLStatusDownloadComplete:
		        case CDDLStatusDownloadErrored:
		    		break;
		    	default:
		    		break;
	        }

	        if (needsCleaned && downloadInfo.dbId != null) {
	            DownloadDbHelper downloadDbHelper = new DownloadDbHelper(context);
	            downloadDbHelper.deleteDownloadInfo(downloadInfo);
	        } else {
	            retained.add(downloadInfo);
	        }
	    }

	    return retained;
	}

	/**
	 * Synchronized on the controller, so connectivity checks from different threads cannot
	 * interleave their suspend and start decisions.
	 */
	public void checkNetworkAndStartDownloader() {
		SdkLog.getLogger().log(Level.FINE, "checkNetworkAndStartDownloader process running");
		synchronized (this) {
			// Downloading needs a data connection, and either WiFi or permission to use mobile data
			boolean allowDownloading = true;
			// Downloading is allowed only with a data connection plus either WiFi or
			// canDownloadOverData. Example: mobile data with no WiFi and canDownloadOverData false
			// gives false.
			if (!DataConnectionManager.hasDataConnection(this.context)
					|| (!DataConnectionManager.hasWiFiConnection(this.context) && !this.canDownloadOverData)) {
				allowDownloading = false;
			}
			SdkLog.getLogger().log(Level.FINE, "allow downloading: " + allowDownloading);

			boolean isDownloading = this.downloadManager.isDownloadActive();
			SdkLog.getLogger().log(Level.FINE, "Are items downloading? :" + isDownloading);

			// A running download on a network that is no longer allowed is suspended. If nothing
			// is running, the queue is started only when items are waiting and the network is
			// allowed; otherwise nothing changes.
			if (isDownloading && !allowDownloading) {
				boolean suspended = this.downloadManager.suspendDownloader();
				SdkLog.getLogger().log(Level.FINE, "Trying to suspend ongoing Downloading task: " + suspended);
			} else {
				int totalQueuedForDownloadItems = this.downloadManager.getQueuedItemCount();
				SdkLog.getLogger().log(Level.FINE, "totalQueuedForDownloadItems :" + totalQueuedForDownloadItems);
				if (totalQueuedForDownloadItems > 0 && allowDownloading) {
					SdkLog.getLogger().log(Level.FINE, "Seems like Network conditions are met, trying to resume Download ");
					this.downloadManager.startDownloader();
				}
			}
		}
	}

	//endregion

	/* region DownloadDelegates */
	@Override
	public void OnDownloadAddedToQueue(DownloadedInfo downloadInfo) {
		if (CDLog.isLogLevelAtleast(Log.VERBOSE)) {
			SdkLog.getLogger().log(Level.FINEST, "Added download to queue: " + downloadInfo.toString());
		} else {
			SdkLog.getLogger().log(Level.FINE, "Added download to queue: " + ((downloadInfo.ProductName== null) ? "null" : downloadInfo.ProductName));
		}
		this.saveLastRefreshDate();
		this.sendDownloadStatusBroadcast(downloadInfo, null);
		// Persists the item as a new record through the store, while the later state callbacks use
		// the update path.
		this.persistNewDownloadInfo(downloadInfo);
		view.updateDownloadingNotificationQueuedStatus(downloadManager.getQueuedItemCount());
	}


	@Override
	public void OnDownloadAboutToStart(DownloadedInfo downloadInfo) {
		// Only logs, stamps the refresh time and broadcasts. Nothing is written to the database at
		// this stage.
		SdkLog.getLogger().log(Level.FINE, "Starting download for: " + ((downloadInfo.ProductName== null) ? "null" : downloadInfo.ProductName));
		this.saveLastRefreshDate();
		this.sendDownloadStatusBroadcast(downloadInfo, null);
	}

	@Override
	public void OnDownloadStarted(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINE, "Download started for: " + downloadInfo.toString());
		this.saveLastRefreshDate();
		this.sendDownloadStatusBroadcast(downloadInfo, null);
		view.createDownloadingNotificationStatus(downloadInfo, downloadManager.getQueuedItemCount());
		// Persists the item again through the new-record path, once the start notification has
		// been created.
		this.persistNewDownloadInfo(downloadInfo);
		view.updateDownloadingNotificationQueuedStatus(downloadManager.getQueuedItemCount());
	}


	@Override
	public void OnDownloadProgress(DownloadedInfo downloadInfo) {
		// Each progress event writes to the database and broadcasts, so the cost grows with how
		// often the queue reports progress.
		SdkLog.getLogger().log(Level.FINE,"Download progress for: " + downloadInfo.dbId + "( " + downloadInfo.FileSizeDownloadedBytes + " of " + downloadInfo.FileSizeTotalBytes + ")");
		this.sendDownloadStatusBroadcast(downloadInfo, null);
		view.updateDownloadingNotificationStatus(downloadInfo);
		this.updateDownloadInfo(downloadInfo);
	}


	@Override
	public void OnDownloadPaused(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINE, "Download paused for: " + ((downloadInfo.ProductName== null) ? "null" : downloadInfo.ProductName));
		this.saveLastRefreshDate();
		this.sendDownloadStatusBroadcast(downloadInfo, null);
		this.updateDownloadInfo(downloadInfo);
	}


	@Override
	public void OnDownloadCompleted(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINE, "Download completed for: " + ((downloadInfo.ProductName== null) ? "null" : downloadInfo.ProductName));
		this.saveLastRefreshDate();
		this.sendDownloadStatusBroadcast(downloadInfo, null);
		this.updateDownloadInfo(downloadInfo);
		view.showDownloadCompleteNotification(downloadInfo);
		
		try {
			// If the application class does not implement IDependencyContainer, the cast throws
			// ClassCastException, which the catch below logs. The completed download itself is
			// unaffected.
			IDependencyContainer container = (IDependencyContainer)this.context.getApplicationContext();
			if (container != null){
				if (container.getDownloadCompletionListener() != null){
					container.getDownloadCompletionListener().onDownloadCompleted(downloadInfo);
				}
			}
		}catch (Exception e)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error occurred calling DownloadCompletionListener", e);
		}

	}


	@Override
	public void OnDownloadErrored(DownloadedInfo downloadInfo,
			DRMDownloadException error) {
		SdkLog.getLogger().log(Level.SEVERE, "Download errored for: " +downloadInfo.toString() + " Error: " + error.toString());
		this.saveLastRefreshDate();
		this.sendDownloadStatusBroadcast(downloadInfo, error);
		// A download that errored before it ever loaded is removed from the database instead of
		// updated, matching how cleanupDownloads treats that status.
		if (downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusNotLoaded) {
			DownloadDbHelper downloadDbHelper = new DownloadDbHelper(this.context);
			downloadDbHelper.deleteDownloadInfo(downloadInfo);
		} else {
			this.updateDownloadInfo(downloadInfo);
		}
		
		view.showDownloadErrorNotification(downloadInfo);
	}

	@Override
	public void OnDownloadDeleted(DeleteDownloadedProductResponse response) 
	{
		SdkLog.getLogger().log(Level.FINE,"Download deleted for: " + response.DownloadInfoDbId + " RemoveFromQ: " + response.RemovedFromQueue + " FileRemoved: " + response.FileRemoved);
		DownloadDbHelper downloadDbHelper = new DownloadDbHelper(this.context);
		// The row is deleted before the broadcast, which carries the response's exception when the
		// delete failed.
		downloadDbHelper.deleteDownloadInfo(response.DownloadInfo);
		
		this.saveLastRefreshDate();
		
		this.sendDownloadStatusBroadcast(response.DownloadInfo, response.getException());
		
		// The queued count on the notification changes only when the item was actually taken off
		// the queue.
		if (response.RemovedFromQueue)
		{
			view.updateDownloadingNotificationQueuedStatus(downloadManager.getQueuedItemCount());
		}
	}

	@Override
	public void OnDownloadSuspended(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINE, "Download suspended for: " + downloadInfo.dbId);
		this.saveLastRefreshDate();
		this.sendDownloadStatusBroadcast(downloadInfo, null);
		this.updateDownloadInfo(downloadInfo);
		// A suspend comes from losing an allowed network, so the view shows a connection error.
		view.showNetworkConnectionError();
	}
	
	@Override
	public void OnDownloaderInterruptComplete() 
	{
		// Built with no download or error, since this reports the whole downloader, not one item.
		DownloadStatusBroadcastMessage downloadStatusMessage = new DownloadStatusBroadcastMessage();
		final DownloadDbHelper downloadDbHelper = new DownloadDbHelper(this.context);
		final List<DownloadedInfo> downloads = downloadDbHelper.getDownloads(true);

		if (this.deleteAllOnInterrupt)
		{
			// Each active download is deleted silently through the queue manager, which also asks
			// it to start the next item.
			for (DownloadedInfo download : downloads)
			{
				this.deleteDownload(download, true);
			}
		}

		// Uses a different action from the per-item DOWNLOAD_STATUS_UPDATE broadcast, so receivers
		// can tell the two apart.
		Intent broadcastIntent = new Intent("intent.tordavia.shared.service.DownloaderService.DOWNLOADER_STATUS_UPDATE");
		broadcastIntent.putExtra("__DOWNLOAD_STATUS_MESSAGE", downloadStatusMessage);
		view.sendStatusBroadcast(broadcastIntent);
		view.onDownloadQueueEmpty();
	}
	/* endregion */

	/* region Utils */
	void sendDownloadStatusBroadcast(DownloadedInfo info, DRMDownloadException error) 
	{
		// error is null for normal state changes and set only for failures.
		DownloadStatusBroadcastMessage downloadStatusMessage = new DownloadStatusBroadcastMessage(info, error);
		Intent broadcastIntent = new Intent("intent.tordavia.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE");
		broadcastIntent.putExtra("__DOWNLOAD_STATUS_MESSAGE", downloadStatusMessage);
		view.sendStatusBroadcast(broadcastIntent);
	}
	
	private void persistNewDownloadInfo(DownloadedInfo downloadInfo) {
	    try {
	    	SdkLog.getLogger().log(Level.FINE, "Created download info for download request... info:" + downloadInfo.toString());
	        // Stamps the current bitrate cap onto the object and saves it as a new record.
	        // Failures are only logged, so the callback that called it still completes.
	        PersistAccessRequest persistAccessRequest = new PersistAccessRequest(DownloadedInfo.class);
	        persistAccessRequest.item = downloadInfo;
	        ((DownloadedInfo) persistAccessRequest.item).manifestDownloadMaxBitRate = this.maxBitRate;
	        ProductStoreClient productStoreClient = new ProductStoreClient(this.context);

	        productStoreClient.PersistDownloadedInfo(persistAccessRequest);
	    } catch (Exception e) {
	    	SdkLog.getLogger().log(Level.SEVERE, "Failed to create download info for download request... error:" , e );
	    }

	}

	private void updateDownloadInfo(DownloadedInfo downloadInfo) {
	    try {
	    	SdkLog.getLogger().log(Level.FINE, "Updated download info for download request... info:" + downloadInfo.toString());
	        // Same as persistNewDownloadInfo, but calls the store's update path for an existing
	        // record.
	        PersistAccessRequest persistAccessRequest = new PersistAccessRequest(DownloadedInfo.class);
	        persistAccessRequest.item = downloadInfo;
	        ((DownloadedInfo) persistAccessRequest.item).manifestDownloadMaxBitRate = this.maxBitRate;
	        ProductStoreClient productStoreClient = new ProductStoreClient(this.context);

	        productStoreClient.UpdateDownloadedInfo(persistAccessRequest);
	    } catch (Exception e) {
	    	SdkLog.getLogger().log(Level.SEVERE, "Failed to update download info for download request... error:" , e );
	    }

	}

	//endregion
	
	
	 // region DownloadThread
	class DownloadThread extends HandlerThread {
		/**
		 * Bound to this thread's looper, so everything posted to it runs one at a time on this
		 * thread.
		 */
		private Handler handler;
		
		public DownloadThread() {
			super("ProcessDownloadThread");
	        final String TAG = CDLog.makeLogTag(DownloadThread.class);
	        // The thread must be started before getLooper, which returns null for a HandlerThread
	        // that has not been started.
	        this.start();
	        
	        this.handler = new Handler(getLooper());
		}
		
		public final Handler getHandler(){
			return this.handler;
		}
		
		/**
		 * The controller of the current service instance; each new controller takes it over.
		 */
		volatile DownloaderController controller = DownloaderController.this;
		/**
		 * Each intent gets its own task, queued behind any earlier ones.
		 */
		public final void postIntent(Intent intent){
	    	DownloadIntentTask task = new DownloadIntentTask(this, intent);
			
			handler.post(task);
		}
	}
	// endregion
}
