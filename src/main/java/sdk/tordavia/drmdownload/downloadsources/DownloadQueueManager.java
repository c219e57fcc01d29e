/*
 * Keeps a process-wide queue of download requests and starts a new download only when no entry is
 * marked downloading or started, choosing what to run by each entry's status. Callers start,
 * pause, delete, suspend or interrupt through the IMultiDownloadManager methods. Each of these
 * changes statuses in the shared static queue, and several then call startNextDownload.
 * startNextDownload picks the last suspended entry, or else the first queued one, and runs a
 * downloader made by SdkDownloaderFactory on a new thread. Requests get the internal QueueListener
 * as their delegate, while the listener given to initialize receives suspend and
 * interrupt-complete notices.
 */
package sdk.tordavia.drmdownload.downloadsources;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cd.sdk.lib.interfaces.downloads.IDownloader;
import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.DeleteDownloadedProductRequest;
import com.cd.sdk.lib.models.requests.PauseDownloadRequest;
import com.cd.sdk.lib.models.requests.RecreateDownloadQueueRequest;
import com.cd.sdk.lib.models.requests.StartDownloadRequest;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.CommonUtils;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.models.DownloaderRequest;
import sdk.tordavia.common.utilities.DataConnectionManager;

public class DownloadQueueManager implements IMultiDownloadManager
{
    public static int sdkVersionInt = CommonUtils.SDK_VERSION_INT;
    public static String sdkVersion = CommonUtils.SDK_VERSION;
    
    static
    {
        CDLog.makeLogTag(DownloadQueueManager.class);
    }
    private static DownloadQueueManager instance;
    /**
     * Static, so every instance shares this one list. Entries leave it on pause and delete, and
     * its order decides which queued entry starts next.
     */
    private static ArrayList<DownloaderRequest> queue = new ArrayList<DownloaderRequest>();
    /**
     * Set as the delegate of each request this class creates or re-queues, so each request's
     * delegate points back into this manager rather than at mExternalListener.
     */
    protected IMultiDownloadManager.IListener mListener = new QueueListener(this);
    /**
     * Replaced on every initialize call. It receives OnDownloadSuspended from suspendDownloader
     * and OnDownloaderInterruptComplete from checkInterruptComplete.
     */
    protected IMultiDownloadManager.IListener mExternalListener;
    /**
     * True from interruptDownloader until checkInterruptComplete finds no queued, suspended or
     * downloading entry left.
     */
    private boolean interrupting;
    protected Context mContext;
    /**
     * Handed to every DownloaderRequest this class builds.
     */
    final Handler handler;
    
    private DownloadQueueManager(IListener listener, Context context, Handler handler)
    {
        this.mExternalListener = listener;
        this.mContext = context;
        this.handler = handler;
    }

    /**
     * Only the first call creates the instance. Later calls return it with their listener (the
     * newest controller) and ignore their context and handler.
     */
    public static IMultiDownloadManager initialize(IListener listener, Context context, Handler handler) {
        if (instance == null) {
            SdkLog.getLogger().log(Level.FINEST, "Instantiating downloader queue");
            instance = new DownloadQueueManager(listener, context, handler);
        }
        instance.mExternalListener = listener;
        return instance;
    }

    /**
     * Returns null until initialize has been called once.
     */
    public static IMultiDownloadManager getInitializedInstance() {
        return instance;
    }
    
    @Override
    public synchronized void startDownload(StartDownloadRequest request)
    {
        // Stays null unless an entry with the same dbId is found. Null means the request is new
        // and goes through addToQueue.
        DownloadedInfo downloadInfo = null;
        
        if(queue!=null)
        {
            for (DownloaderRequest dlObj : queue) {
                // dbId is compared with equals, so request.downloadInfo.dbId must not be null
                // here.
                if (request.downloadInfo.dbId.equals(dlObj.downloadInfo.dbId)) {
                    SdkLog.getLogger().log(Level.FINE, "Matching dbId found in queue");
                    downloadInfo = dlObj.downloadInfo;
                    
                    dlObj.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadQueued;
                    // Removing while iterating works here only because the loop breaks right
                    // after.
                    queue.remove(dlObj);
                    dlObj.delegate = this.mListener;
                    
                    // After the removal, a true result means at least one entry remains, so index
                    // 1 is in range. Example: for [A queued, B queued] with nothing active,
                    // re-requesting B gives [B, A]. For [A downloading, B queued], it gives [A,
                    // B].
                    if(isDownloadActive())
                        queue.add(1, dlObj);
                    else
                        queue.add(0, dlObj);
                    
                    break;
                }
                else if (dlObj.downloadInfo.EntitledPricingPlanId == request.downloadInfo.EntitledPricingPlanId
                        && dlObj.downloadInfo.ProductDeliveryCapabilityId == request.downloadInfo.ProductDeliveryCapabilityId
                        && dlObj.downloadInfo.ContentURL == request.downloadInfo.ContentURL
                        && (dlObj.downloadInfo.ProductId == request.downloadInfo.ProductId
                        || dlObj.downloadInfo.ExternalId == request.downloadInfo.ExternalId
                        || dlObj.downloadInfo.ProductExternalId== request.downloadInfo.ProductExternalId)) {
                        
                    // This branch and the next one only write log lines. A match by pricing plan,
                    // delivery capability, URL and any one product id leaves the queue unchanged.
                    if (CDLog.isLogLevelAtleast(Log.DEBUG)) {
                        SdkLog.getLogger().log(Level.FINE, "Found matching downloads");
                        SdkLog.getLogger().log(Level.FINE, "downloadInfo: " + dlObj.downloadInfo.toString());
                        SdkLog.getLogger().log(Level.FINE, "downloadInfoToCompare: " + request.downloadInfo.toString());
                    }
                }
                
                // Reached only for entries not matched by dbId, since the dbId branch breaks
                // first.
                if (dlObj.downloadInfo.EntitledPricingPlanId == request.downloadInfo.EntitledPricingPlanId
                        && dlObj.downloadInfo.ProductDeliveryCapabilityId == request.downloadInfo.ProductDeliveryCapabilityId
                        && dlObj.downloadInfo.ContentURL == request.downloadInfo.ContentURL
                        && (dlObj.downloadInfo.ProductId == request.downloadInfo.ProductId
                        || dlObj.downloadInfo.ExternalId == request.downloadInfo.ExternalId
                        || dlObj.downloadInfo.ProductExternalId== request.downloadInfo.ProductExternalId)) {
                    SdkLog.getLogger().log(Level.SEVERE, "Trying to start a new download but download is already queued");
                }
                
            }
        }
        
        if(downloadInfo == null)
        {
            SdkLog.getLogger().log(Level.FINE, "No duplicate found in queue. Adding new to queue.");
            addToQueue(request.downloadInfo, request.context);
        }
        
        // Runs whether or not anything was added. It returns early if a download is already
        // active.
        startNextDownload();
    }
    
    @Override
    public void interruptDownloader()
    {
        SdkLog.getLogger().log(Level.FINE, "Interrupt downloader called");
        SdkLog.getLogger().log(Level.FINE, "Deleting queued downloads");
        
        List<DownloaderRequest> dlObjsToDelete = new ArrayList<DownloaderRequest>();
        
        for(DownloaderRequest request : queue)
        {
            // Only waiting entries are deleted. Active and suspended ones are paused by
            // pauseActiveDownloads instead.
            if(request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadQueued)
                dlObjsToDelete.add(request);
        }
        
        SdkLog.getLogger().log(Level.FINE, "Found downloads to delete: " + (dlObjsToDelete==null?"0":Integer.toString(dlObjsToDelete.size())));
        
        for(DownloaderRequest dlObjToDelete : dlObjsToDelete)
        {
            DeleteDownloadedProductRequest request = new DeleteDownloadedProductRequest();
            request.DownloadInfo = dlObjToDelete.downloadInfo;
            // False keeps each delete from starting the next queued download while the queue is
            // being emptied.
            request.StartNextDownload = false;
            
            // deleteDownloadedProduct removes the entry from queue, which is why candidates are
            // collected into a separate list first.
            deleteDownloadedProduct(request);
        }
        
        pauseActiveDownloads();
        
        SdkLog.getLogger().log(Level.FINE, "Delete queue and pausing active downlaods calls made");
        
        // Set after the pause calls so that later calls of checkInterruptComplete still know an
        // interrupt is pending. The immediate check fires the listener at once when nothing is
        // left running.
        this.interrupting = true;
        checkInterruptComplete();
    }
    
    final void checkInterruptComplete()
    {
        SdkLog.getLogger().log(Level.FINE, "Checking interrupt complete");
        // Without a pending interrupt this only logs.
        if(this.interrupting)
        {
            for(DownloaderRequest request : queue)
            {
                // An entry in any of these three states blocks completion. An entry whose status
                // is CDDLStatusDownloadStarted does not.
                if(request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadQueued || 
                        request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadSuspended ||
                        request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading)
                        {
                            SdkLog.getLogger().log(Level.FINE, "Interrupt not yet complete. Downloads with active status still remain");
                            return;
                        }
            }
            //anything that was queued up has passed to handling
            SdkLog.getLogger().log(Level.FINE, "Interrupt complete");
            this.interrupting = false;
            // Fired once per interrupt, because the flag is cleared just before.
            this.mExternalListener.OnDownloaderInterruptComplete();
            return;
        }
        SdkLog.getLogger().log(Level.FINE, "Interrupt not complete");
    }
    
    /**
     * Started and suspended entries are paused too, not just downloading ones.
     */
    private void pauseActiveDownloads()
    {
        SdkLog.getLogger().log(Level.FINE, "Pausing activing downloads");
        // Iterates a copy because pauseDownload removes the matching entry from queue, which would
        // break iteration over the list itself.
        for(DownloaderRequest request : new ArrayList<DownloaderRequest>(queue))
        {
            if(request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading || request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted || request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadSuspended)
            {
                SdkLog.getLogger().log(Level.FINE, "Found active download to pause: " + request.downloadInfo.dbId);
                PauseDownloadRequest req = new PauseDownloadRequest();
                req.DownloadedInfoDbId = request.downloadInfo.dbId;
                
                this.pauseDownload(req);
                
            }
        }
    }
    
    /**
     * Called only from startNextDownload, which has already checked that nothing is active.
     */
    private synchronized void beginDownload(DownloaderRequest obj)
    {
        // Two preconditions apply: a content URL, and an acquired license when the content is
        // protected. Failing either leaves the status unchanged and only calls the delegate's
        // OnDownloadAboutToStart.
        if (obj.downloadInfo.ContentURL != null) {
            if((obj.downloadInfo.IsContentProtected && obj.downloadInfo.LicenseAcquired) 
                    || obj.downloadInfo.IsContentProtected == false)
            {
                SdkLog.getLogger().log(Level.FINE, "Beginning download thread: " + obj.downloadInfo.dbId);
                // SdkDownloaderFactory picks a manifest downloader or a ByteRangeDownloader from
                // the URL.
                IDownloader downloader = SdkDownloaderFactory.getInstance().MakeDownloader(obj.downloadInfo.ContentURL, obj, this.mContext);
                // Marked started before the thread runs, so isDownloadActive already reports true
                // and a second startNextDownload returns early.
                obj.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadStarted;
                new Thread(downloader).start();
            }
            else
            {
                SdkLog.getLogger().log(Level.WARNING, "Can't being download. Download is protected but license was not acquired according to downloaded info");
                obj.delegate.OnDownloadAboutToStart(obj.downloadInfo);
            }
        }
        else
        {
            SdkLog.getLogger().log(Level.WARNING, "Can't being download. No content url on download info.");
            obj.delegate.OnDownloadAboutToStart(obj.downloadInfo);
        }
    }
    
    final synchronized void startNextDownload()
    {
        // Anything downloading or started blocks a new start. Suspended entries do not count as
        // active, so one can be resumed here.
        if(isDownloadActive())
        {
            SdkLog.getLogger().log(Level.WARNING, "startNextDownload called but downloads already running");
            return;
        }
        
        SdkLog.getLogger().log(Level.FINE, "Starting next download. Queue size:" + queue.size());
        DownloaderRequest dlObjectToStart = null;
        
        //Prefer the last suspended download in queue, otherwise the first queued one.
        dlObjectToStart = findSuspendedDownload(dlObjectToStart);
        if(dlObjectToStart == null)
        {    
            dlObjectToStart = findQueuedDownload(dlObjectToStart);
        }
        else
        {
            SdkLog.getLogger().log(Level.FINE, "Found suspended download to start");
        }
        
        // The network is checked after a candidate is chosen. Without a connection nothing starts,
        // and suspendDownloader marks the first active entry, or else the first queued one, as
        // suspended.
        if(!DataConnectionManager.isNetworkAvailable(mContext))
        {
            SdkLog.getLogger().log(Level.FINE, "No internet connection available. Suspending downloads.");
            suspendDownloader();
            return;
        }
        //Start download in queue
        if(dlObjectToStart != null)
        {
            // A candidate that already has a Downloader is not started again, and no other
            // candidate is tried.
            if(dlObjectToStart.Downloader!=null)
            {
                SdkLog.getLogger().log(Level.FINE, "Download has already created a download thread.");
            }
            else
            {
                SdkLog.getLogger().log(Level.FINE, "Found a Download candidate to start, calling Begin download...:" +  dlObjectToStart.downloadInfo.dbId);
                beginDownload(dlObjectToStart);
            }
        }
        else
        {
            // An empty selection, not an empty queue, triggers OnDownloadsFinished. Entries in
            // other statuses may still sit in the queue when it fires.
            SdkLog.getLogger().log(Level.FINE, "No download found to start. Queue size:" + queue.size());
            //nothing left to start, so trigger our callback.
            mListener.OnDownloadsFinished();
        }
    }
    
    /**
     * The loop has no break, so the last suspended entry wins. Example: [A queued, B suspended, C
     * suspended] returns C. When none is suspended it returns the passed-in value, which is null
     * from startNextDownload.
     */
    private static DownloaderRequest findSuspendedDownload(DownloaderRequest dlObjectToStart) {
        for(DownloaderRequest dlObj : queue)
        {
            if(dlObj.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadSuspended)
            {
                SdkLog.getLogger().log(Level.FINE, "Found suspended item..." + dlObj.downloadInfo.dbId);
                dlObjectToStart = dlObj;
            }
        }
        return dlObjectToStart;
    }
    
    /**
     * Stops at the first match, so queue order decides. An entry marked not loaded with
     * DownloadErrorOccured is picked as if it were queued.
     */
    private static DownloaderRequest findQueuedDownload(DownloaderRequest dlObjectToStart) {
        for(DownloaderRequest dlObj : queue)
        {
            if(dlObj.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadQueued || 
                    (dlObj.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusNotLoaded && 
                    dlObj.downloadInfo.DownloadErrorOccured))
            {
                SdkLog.getLogger().log(Level.FINE, "Found queued item..." + dlObj.downloadInfo.dbId);
                
                if(dlObj.Downloader != null)
                    SdkLog.getLogger().log(Level.FINE, "Resuming download on a queued item with a download thread still alive.");
                
                dlObjectToStart = dlObj;
                break;
            }
        }
        
        return dlObjectToStart;
    }
    
    @Override
    public synchronized boolean pauseDownload(PauseDownloadRequest request)
    {
        boolean wasPaused = false;
        SdkLog.getLogger().log(Level.FINE, "Attempting pause request....queue size: " + queue.size());
        
        for(DownloaderRequest dlObj : queue)
        {
            // Each entry's dbId must be non-null for this equals call.
            if(dlObj.downloadInfo.dbId.equals(request.DownloadedInfoDbId) == true)
            {
                SdkLog.getLogger().log(Level.FINE, "Pausing download for " + dlObj.downloadInfo);
                
                dlObj.delegate = this.mListener;
                wasPaused = true;
                
                // The entry leaves the queue on pause either way, so running it again takes a new
                // startDownload.
                boolean removed = queue.remove(dlObj);
                SdkLog.getLogger().log(Level.FINE, "dlObj is removed: " + removed);
                SdkLog.getLogger().log(Level.FINE, "Downloader is: " + (dlObj.Downloader == null));
                // With a live downloader the pause is passed to it. This method then neither
                // changes the status nor starts the next download.
                if(dlObj.Downloader != null)
                {
                    dlObj.Downloader.pauseDownload();
                }
                else
                {
                    dlObj.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadPaused;
                    // The next download is started before the paused notice goes out.
                    this.startNextDownload();
                    
                    this.mListener.OnDownloadPaused(dlObj.downloadInfo);
                }
                
                SdkLog.getLogger().log(Level.FINE, "Pause request succesful....queue size: " + queue.size());
                // Returning right away keeps the loop from continuing over the list just changed.
                return wasPaused;
            }
        }
        
        // False when no entry has that dbId.
        return wasPaused;
    }
    
    @Override
    public synchronized void deleteDownloadedProduct(DeleteDownloadedProductRequest request)
    {
        boolean deleted = false;
        DeleteDownloadedProductResponse response = new DeleteDownloadedProductResponse();
        
        // Without a dbId nothing happens, not even file deletion.
        if (request.DownloadInfo == null || request.DownloadInfo.dbId == null)
            return;
        
        response.DownloadInfoDbId = request.DownloadInfo.dbId == null? 0: request.DownloadInfo.dbId;
        
        SdkLog.getLogger().log(Level.FINE, "Processing delete download request for " + request.DownloadInfo.dbId);
        for (DownloaderRequest dlObj : queue) {
            // An entry matches by the same dbId, the same non-zero ProductId, or the same
            // non-blank ProductExternalId. Only the first matching entry is handled.
            if ((dlObj.downloadInfo.dbId != null && dlObj.downloadInfo.dbId.equals(request.DownloadInfo.dbId))
                    || (dlObj.downloadInfo.ProductId!=0 && dlObj.downloadInfo.ProductId.equals(request.DownloadInfo.ProductId))
                    || (dlObj.downloadInfo.ProductExternalId!=null && dlObj.downloadInfo.ProductExternalId.trim().length()>0 && dlObj.downloadInfo.ProductExternalId.equals(request.DownloadInfo.ProductExternalId))) {
                SdkLog.getLogger().log(Level.FINE, "Found dlInfo in queue for delete...");
                
                dlObj.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadDeleted;
                dlObj.delegate = mListener;
                response.RemovedFromQueue = true;
                
                if (dlObj.Downloader != null) {
                    // For an entry with a live downloader, the downloader does the removal and the
                    // file cleanup below is skipped.
                    dlObj.Downloader.deleteDownload();
                    
                    deleted = true;
                    
                }else
                {
                    // With no downloader, the sizes and the ready flag are reset on the queued
                    // entry itself.
                    dlObj.downloadInfo.FileSizeDownloadedBytes = 0L;
                    dlObj.downloadInfo.FileSizeTotalBytes = 0L;
                    dlObj.downloadInfo.IsReadyToPlay = false;
                    response.DownloadInfo = dlObj.downloadInfo;
                }
                
                // Followed by break, so the loop does not continue over the changed list.
                queue.remove(dlObj);
                break;
            }
        }
        
        // Reached both for queued entries without a downloader and for items not in the queue at
        // all. In both cases the files are removed through a new downloader below.
        if(deleted == false)
        {
            SdkLog.getLogger().log(Level.FINE, "Starting delete download request file that is not currently downloading...");
            // Files are touched only when a local video path is set. Otherwise only the status
            // changes.
            if (request.DownloadInfo.LocalVideoFilePath != null && !request.DownloadInfo.LocalVideoFilePath.isEmpty()) {
                try {
                    // This request exists only so the factory can build a downloader to call
                    // deleteDownload on. It is never added to queue.
                    DownloaderRequest request1 = new DownloaderRequest(handler,this);
                    request1.downloadInfo = request.DownloadInfo;
                    request1.delegate = this.mListener;
                    
                    // As in beginDownload, ContentURL decides whether a manifest downloader or a
                    // byte-range downloader performs the deletion.
                    IDownloader downloader = SdkDownloaderFactory.getInstance().MakeDownloader(request.DownloadInfo.ContentURL, request1,this.mContext);
                    
                    downloader.deleteDownload();
                    // The closed caption file is removed separately, and the result of that
                    // deletion is only logged.
                    if (request.DownloadInfo.ClosedCaptionFilePath != null) {
                        File file = new File(request.DownloadInfo.ClosedCaptionFilePath);
                        
                        SdkLog.getLogger().log(Level.FINE,"Attempting to delete CC file " + file.getAbsolutePath());
                        boolean ccdeleted = file.delete();
                        SdkLog.getLogger().log(Level.FINE,"Closed captions deleted: " + ccdeleted); 
                    }
                } catch (SecurityException se) {
                    // A SecurityException is wrapped as a FileDeleteException and recorded on the
                    // response. The status below is still set to deleted.
                    DRMDownloadException drmDownloadException = new DRMDownloadException(
                            "Unable to delete file.  Check this user's disk permissions.",
                            Enums.CDDRMDownloadExceptionType.FileDeleteException);
                    drmDownloadException.originalException = se;
                    response.setException(drmDownloadException);
                }
            }
            response.DownloadInfo = request.DownloadInfo;
            // This writes into the caller's DownloadedInfo, since response.DownloadInfo now refers
            // to the same object.
            response.DownloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadDeleted;
            // interruptDownloader passes false here to keep the queue from advancing.
            if(request.StartNextDownload==true)
                this.startNextDownload();
        }
    }

    @Override
    public synchronized void initializeDownloader(RecreateDownloadQueueRequest request)
    {
        SdkLog.getLogger().log(Level.FINE, "Initializing downloader");
        boolean hasSuspendedItem = false;
        // Rebuilds only into an empty queue, so a call after downloads were added does nothing.
        if (queue.isEmpty()) {
           
            SdkLog.getLogger().log(Level.FINE, "Recreating download queue, download queue is empty.");
            for (DownloadedInfo downloadInfo : request.ItemsToQueue) 
            {
                SdkLog.getLogger().log(Level.INFO, "restarting downloads product status = " + downloadInfo.DownloadStatus);
                
                // Statuses other than the four handled cases are dropped and not queued.
                switch(downloadInfo.DownloadStatus)
                {
                    case CDDLStatusDownloading:
                    case CDDLStatusDownloadStarted:
                    case CDDLStatusDownloadSuspended:
                    {
                        //Make it so that only one is suspended. So if more than one is suspended then we need to requeue them.
                        if(hasSuspendedItem == false)
                        {
                            // Example: [X downloading, Y suspended, Z queued] becomes X suspended,
                            // Y queued and Z queued, so startNextDownload resumes X first.
                            downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadSuspended;
                            hasSuspendedItem = true;
                        }
                        else
                            downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadQueued;
                        
                        DownloaderRequest dlObj = new DownloaderRequest(handler,this);
    
                        dlObj.downloadInfo = downloadInfo;
                        dlObj.delegate = this.mListener;
                        
                        dlObj.context = request.context;
                        queue.add(dlObj);
                        // Every restored item triggers OnDownloadAddedToQueue, unlike addToQueue,
                        // which skips the notice for a lone entry.
                        this.mListener.OnDownloadAddedToQueue(downloadInfo);
                        SdkLog.getLogger().log(Level.FINE, "Adding download status: " + downloadInfo.DownloadStatus);
                        break;
                    }
                    case CDDLStatusDownloadQueued:
                        DownloaderRequest dlObj = new DownloaderRequest(handler,this);
    
                        dlObj.downloadInfo = downloadInfo;
                        dlObj.delegate = this.mListener;
                        
                        dlObj.context = request.context;
                        queue.add(dlObj);
                        this.mListener.OnDownloadAddedToQueue(downloadInfo);
                        SdkLog.getLogger().log(Level.FINE, "Adding a queued download");
                        break;
                }
                
            }
        }
    }
    
    private synchronized void addToQueue(DownloadedInfo downloadInfo, Context context)
    {
        boolean addToQueue = true;
        //Make sure download has not already been added to queue.
        if(queue!=null)
        {
            for(DownloaderRequest request : queue)
            {
                // Only dbId is checked here. The looser product match in startDownload does not
                // block adding.
                if(downloadInfo.dbId.equals(request.downloadInfo.dbId))
                {
                    SdkLog.getLogger().log(Level.INFO, "startDownload called for product already in the queue: " + request.downloadInfo.ProductName);
                    addToQueue = false;
                    break;
                }
            }
        }
        
        if(addToQueue)
        {
            DownloaderRequest request = new DownloaderRequest(handler,this);
            request.downloadInfo = downloadInfo;
            request.delegate = this.mListener;
            
            request.context = context;
            // The status is forced to queued, overwriting whatever the caller's DownloadedInfo
            // held.
            request.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadQueued;
            queue.add(request);
            
            SdkLog.getLogger().log(Level.FINE, "Added download to queue. Queue size: " + queue.size());
    
            // The listener is told only when the new entry is not alone. A lone entry is instead
            // handed straight to the startNextDownload call that follows in startDownload.
            if(queue.size() > 1)
                this.mListener.OnDownloadAddedToQueue(downloadInfo);
        }
    }

    @Override
    public synchronized int getQueueSize()
    {
        return queue != null ? queue.size() : 0;
    }
    
    @Override
    public synchronized int getQueuedItemCount()
    {
        int queuedItemCount = 0;
        if(queue != null)
        {
            for(DownloaderRequest request : queue)
            {
                // Counts waiting entries, including suspended ones that startNextDownload would
                // resume. Downloading, started and other statuses are not counted.
                if(request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadQueued || 
                        request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadSuspended)
                    queuedItemCount++;
            }
        }
        
        return queuedItemCount;
    }
    
    @Override
    public synchronized Boolean isDownloadActive()
    {
        for(DownloaderRequest request : queue)
        {
            if(request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading || request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted)
                return true;
        }
        return false;
    }
    
    @Override
    public synchronized void startDownloader()
    {
        this.startNextDownload();
    }
    
    @Override
    public synchronized boolean suspendDownloader()
    {
        boolean suspended = false;
        SdkLog.getLogger().log(Level.FINE, "Suspending downloader");
        if(queue!=null)
        {
            for(DownloaderRequest request : queue)
            {
                if(request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadSuspended)
                {
                    
                }
                
            }
            
            // At most one entry is suspended per call: the first downloading or started one, else
            // the first queued one. The call returns false when neither exists.
            for(DownloaderRequest request : queue)
            {
                if(request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading || request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted)
                {
                    SdkLog.getLogger().log(Level.FINE, "Suspending download for :" + request.downloadInfo.dbId);
                    suspended = true;
                    request.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadSuspended;
                    if(request.Downloader != null)
                        request.Downloader.pauseDownload(true);
                    this.mExternalListener.OnDownloadSuspended(request.downloadInfo);
                    return suspended;
                }
            }
            
            
            if(suspended == false)
            {
                for(DownloaderRequest request : queue)
                {
                    // Reached only when nothing was active. Marking this queued entry suspended
                    // makes it the first one startNextDownload picks later.
                    if(request.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadQueued)
                    {
                        SdkLog.getLogger().log(Level.FINE, "Suspending queued download for :" + request.downloadInfo.dbId);
                        suspended = true;
                        request.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadSuspended;
                        this.mExternalListener.OnDownloadSuspended(request.downloadInfo);
                        return suspended;
                    }
                    
                }
            }
        }
        return suspended;
    }
    
}
