package app.tordavia.shared.presenters;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.interfaces.IRefreshable;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;
import sdk.tordavia.common.utilities.StringUtility;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;

/**
 * Presenter class to encapsulate all logic for the controlling interaction between a view (IView)
 * and the downloads stored on the device.
 */
public class DownloadsPresenter extends BaseTrackingPresenter<DownloadsPresenter.IDownloadsView>
    implements DownloadStatusBroadcastReceiver.IListener, IRefreshable {

    /**
     * Defines the log tag to associate with the android log entry.
     */
    private static final String LOG_TAG = DownloadsPresenter.class.getSimpleName();

    /**
     * The tracking arguments for this presenter.
     */
    private Bundle mTrackingArgs = null;
    /**
     * Null until the first successful retrieval. Rows in the view are indexed by position into
     * this list, and deletions remove entries from it directly.
     */
    private List<DownloadedInfo> mDownloads;
    /**
     * Set only when a retrieval reaches a view that still has a context. It is cleared in
     * onActivityResult, so the next onResume reloads.
     */
    private Date mLastRefreshDate;

    /**
     * Keyed by product id, not by dbId. It is built once per retrieval from mDownloads, and
     * removals from the list are not mirrored here.
     */
    private HashMap<Integer, DownloadedInfo> mDownloadMap;
    /**
     * Non-null exactly while registered with the view. The register and unregister methods test
     * this, so calling either twice does nothing extra.
     */
    private DownloadStatusBroadcastReceiver mDownloadStatusReceiver;

    /**
     * Initializes a new instance of the <code>DownloadsPresenter</code> class with the provided view
     *
     * @param view The view to control by the presenter
     */
    public DownloadsPresenter(IDownloadsView view) {

        super(view);

    }

    /**
     * Handles all logic associated with the view initially created
     *
     * @param savedInstance The saved instance if the view was persisted
     */
    @Override
    public void onCreate(Bundle savedInstance) {

    }

    /**
     * Performs all logic associated with the view is paused
     */
    @Override
    public void onPause() {

        // Broadcasts stop while paused. onResume registers a fresh receiver and may reload, so
        // updates missed in between are picked up.
        unregisterDownloadStatusReceiver();

    }

    /**
     * Performs all logic associated with the view is resumed or brought back to the foreground
     */
    @Override
    public void onResume() {

        super.onResume();

        // Register this objects download status receiver.
        registerDownloadStatusReceiver();

        // Check to see if refreshing is necessary
        Date applicationRefreshDate = _view.getApplicationSettings().getLastRefreshDate();

        // Reload if the settings carry no refresh date, if this presenter never loaded, or if the
        // settings date is newer than the last load.
        if (applicationRefreshDate == null ||
            (mLastRefreshDate == null || applicationRefreshDate.after(mLastRefreshDate))) {
            refresh();
        }
    }

    /**
     * Saves data to the view instance
     *
     * @param saveInstance The instance used to save data
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstance) {

    }

    /**
     * Initialize the page for the selected item.
     *
     * @param position The 0-based index of the selected item.
     */
    public void initializeSelectedDownload(int position) {

        // Requires that downloads have loaded and that position is within the current list.
        // Otherwise the get call throws.
        DownloadedInfo download = mDownloads.get(position);

        _view.showProductDetailPage(download.ProductId);
    }

    /**
     * Requests all downloads stored on the device and displays them
     */
    private void displayDownloads() {
        try {
            // Perform operation of displaying downloads
            _view.showProcessing(true);

            RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(_view.getContext());

            ProductStoreClient psClient = new ProductStoreClient(_view.getContext());
            // The call is asynchronous. Exceptions thrown later inside handleSuccessfulResponse
            // are not caught by the surrounding try.
            psClient.RetrieveDownloadsAsync(request, new PresenterProductStoreClientDelegate<DownloadedInfo>(_view) {
                @Override
                protected void handleSuccessfulResponse(PersistAccessResponse<DownloadedInfo> response) {

                    // Remember the data so that item clicks can index appropriately
                    DownloadsPresenter.this._view.showProcessing(false);
                    // itemList may be null. showList still receives it, and the null case is
                    // handled below as no results.
                    mDownloads = response.itemList;
                    mDownloadMap = DownloadedInfo.createDownloadsMap(mDownloads);

                    // Be sure context is still valid (if user navigates quickly away from this screen it could be null...
                    if (DownloadsPresenter.this._view.getContext() != null) {
                        DownloadsPresenter.this._view.showList(mDownloads);

                        if (mDownloads == null || mDownloads.size() == 0) {
                            DownloadsPresenter.this._view.showNoResults();
                        }

                        // Stamped only when the list was actually shown. A result that arrives
                        // after the view lost its context leaves the date unchanged, so the next
                        // resume reloads.
                        mLastRefreshDate = new Date(System.currentTimeMillis());
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Only covers failures while building and sending the request, not the asynchronous
            // response.
            Log.e(LOG_TAG, "displayDownloads: Exception: ", e);
            _view.showProcessing(false);
            _view.showUnknownError();
        }
    }

    /**
     * method to unregister the download status receiver
     */
    private void unregisterDownloadStatusReceiver() {

        if (mDownloadStatusReceiver != null) {
            _view.unregisterDownloadStatusReceiver(mDownloadStatusReceiver);
            mDownloadStatusReceiver = null;
        }
    }

    /**
     * method to register the download status receiver
     */
    private void registerDownloadStatusReceiver() {
        // instantiate and register the download status receiver
        if (mDownloadStatusReceiver == null) {
            mDownloadStatusReceiver = new DownloadStatusBroadcastReceiver(_view.getContext(), this);
            _view.registerDownloadStatusReceiver(mDownloadStatusReceiver, new IntentFilter(
                "intent.tordavia.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE"));
        }
    }

    /**
     * implementation of the listener for the download status receiver - called on
     * reception of the DOWNLOAD_ADDED_TO_QUEUE message
     */
    @Override
    public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage downInfo) {

        // Each status event except progress and interrupt-completed hides the DownloadAction
        // processing indicator before updating the list.
        _view.showProcessing(ProductDetailsBasePresenter.ProcessingStep.DownloadAction, false);

        // update our listing on this thread
        updateDownload(downInfo);
    }

    /**
     * implementation of the listener for the download status receiver - called on
     * reception of the DOWNLOAD_STARTED message
     */
    @Override
    public void OnDownloadStarted(DownloadStatusBroadcastMessage downInfo) {

        _view.showProcessing(ProductDetailsBasePresenter.ProcessingStep.DownloadAction, false);

        // update our listing on this thread
        updateDownload(downInfo);
    }

    /**
     * implementation of the listener for the download status receiver - called on
     * reception of the DOWNLOAD_PROGRESS message
     */
    @Override
    public void OnDownloadProgress(DownloadStatusBroadcastMessage downInfo) {

        // Progress events are frequent, so only the one cell is repainted and the processing
        // indicator is left as is.
        updateSingleDownload(downInfo);
    }

    /**
     * implementation of the listener for the download status receiver - called on
     * reception of the DOWNLOAD_PAUSED message
     */
    @Override
    public void OnDownloadPaused(DownloadStatusBroadcastMessage downInfo) {

        // The entry is read before updateDownload, which removes it from mDownloads when the
        // status is NotLoaded or DownloadDeleted.
        _view.showProcessing(ProductDetailsBasePresenter.ProcessingStep.DownloadAction, false);

        // Retrieve model being updated
        Integer index = findDownloadFromListByEntitlementId(downInfo);
        DownloadedInfo downloadedContent = index != null ? mDownloads.get(index.intValue()) : null;

        // update our listing on this thread
        updateDownload(downInfo);

        // determine if the disk ran out of space and set message appropriately
        if (downloadedContent != null && downInfo.getDownloadExceptionType().equals(
            Enums.CDDRMDownloadExceptionType.DiskSpaceException)) {

            // The format arguments are the product name, the total size and the free space, with
            // both sizes made readable by readableFileSize.
            String message = String.format(_view.getContext().getString(
                R.string.dialog_download_outOfSpace_message),
                downloadedContent.ProductName,
                StringUtility.readableFileSize(downloadedContent.FileSizeTotalBytes),
                StringUtility.readableFileSize(Utils
                    .getAvailableFreeSpace(_view.getApplicationSettings(), _view.getContext())));

            _view.showDownloadFreeSpaceDialog(message);
        }
    }

    /**
     * implementation of the listener for the download status receiver - called on
     * reception of the DOWNLOAD_COMPLETED message
     */
    @Override
    public void OnDownloadCompleted(DownloadStatusBroadcastMessage downInfo) {

        _view.showProcessing(ProductDetailsBasePresenter.ProcessingStep.DownloadAction, false);

        // update our listing on this thread
        updateDownload(downInfo);
    }

    /**
     * implementation of the listener for the download status receiver - called on
     * reception of the DOWNLOAD_ERRORED message
     */
    @Override
    public void OnDownloadErrored(DownloadStatusBroadcastMessage downInfo) {

        _view.showProcessing(ProductDetailsBasePresenter.ProcessingStep.DownloadAction, false);

        // update our listing on this thread
        updateDownload(downInfo);
    }

    /**
     * implementation of the listener for the download status receiver - called on reception of the
     * DOWNLOAD_DELETED message
     */
    @Override
    public void OnDownloadDeleted(DownloadStatusBroadcastMessage downInfo) {

        _view.showProcessing(ProductDetailsBasePresenter.ProcessingStep.DownloadAction, false);

        // update our listing on this thread
        Integer find = findDownloadFromListByEntitlementId(downInfo);

        // find is null when no entry's dbId matches the message's downloaded-info id.
        if (find != null && mDownloads != null) {

            // remove the download from the list by its index
            mDownloads.remove(find.intValue());

            // repaint the screen
            _view.updateList();

            // update the screen if the last list item is removed
            if (mDownloads.size() == 0) {
                _view.showNoResults();
            }
        }
    }

    /**
     * utility method to iterate over the list and find the index of the download based upon its
     * downloaded info id
     */
    private Integer findDownloadFromListByEntitlementId(DownloadStatusBroadcastMessage downInfo) {

        // Returns the index of the first match, or null if none matches or mDownloads is
        // null.
        Integer index = null;

        for (int i = 0; mDownloads != null && i < mDownloads.size(); i++) {

            // Matches on dbId against the downloaded-info id, whereas getDownload matches on
            // product id.
            if (mDownloads.get(i).dbId.equals(downInfo.getDownloadedInfoId())) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * implementation of the listener for the download status receiver - called on
     * reception of the DOWNLOAD_SUSPENDED message
     */
    @Override
    public void OnDownloadSuspended(DownloadStatusBroadcastMessage downInfo) {

        _view.showProcessing(ProductDetailsBasePresenter.ProcessingStep.DownloadAction, false);

        // update our listing on this thread
        updateDownload(downInfo);
    }

    /**
     * implementation of the listener for the download status receiver - called on reception of the
     * DOWNLOAD_INTERRUPT_COMPLETED message
     */
    @Override
    public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage mesg) {

    }

    /**
     * utility method to update a specific download cell on the screen
     */
    private void updateSingleDownload(DownloadStatusBroadcastMessage downStatusMsg) {

        // look up the download for the message's product and update it locally
        DownloadedInfo download = getDownload(downStatusMsg);

        // null when the map is not loaded yet or the product is not in it. The event is then
        // ignored.
        if (download != null) {
            // update the db object
            updateDownloadLocally(downStatusMsg, download);

            _view.updateSingleDownload(download);
        }
    }

    /**
     * utility method to check if the download should be deleted from the list based upon the msg
     * status and update accordingly
     */
    private void updateDownload(DownloadStatusBroadcastMessage downStatusMsg) {

        // check to make sure the map is loaded
        if (mDownloadMap != null &&
            mDownloadMap.containsKey(downStatusMsg.getDownloadedProductId())) {

            // get the record to update
            DownloadedInfo download = getDownload(downStatusMsg);

            // the this case the download status instructs a delete, meaning the cell needs to be
            // removed from the list
            if (downStatusMsg.getCDDLStatus() == Enums.CDDLStatus.CDDLStatusNotLoaded
                || downStatusMsg.getCDDLStatus() == Enums.CDDLStatus.CDDLStatusDownloadDeleted) {

                // Removes by equality with the instance taken from the map, so the entry must be
                // the same object as, or equal to, the list element.
                mDownloads.remove(download);

                // repaint
                _view.updateList();
            }
            else {

                // update the db object
                updateDownloadLocally(downStatusMsg, download);

                // repaint
                _view.updateList();
            }
        }
    }

    /**
     * utility method to update the local copy of the download list
     */
    private void updateDownloadLocally(DownloadStatusBroadcastMessage downStatusMsg,
                                       DownloadedInfo download) {

        if (download != null && downStatusMsg != null) {

            // Overwrites every status field from the message. PlaybackProgress is left alone; only
            // onActivityResult sets it.
            download.dbId = downStatusMsg.getDownloadedInfoId();
            download.DownloadStatus = downStatusMsg.getCDDLStatus();
            download.FileSizeDownloadedBytes = downStatusMsg.getFileSizeDownloadedBytes();
            download.FileSizeTotalBytes = downStatusMsg.getFileSizeTotalBytes();
            download.LocalVideoFilePath = downStatusMsg.getLocalVideoFilePath();
            download.PlaybackSecondsAvailable = downStatusMsg
                .getPlaybackSecondsAvailable();
        }
    }

    /**
     * utility method to retrieve the download for the message's product id from the map
     */
    private DownloadedInfo getDownload(DownloadStatusBroadcastMessage downStatusMsg) {

        // The product id is boxed to match the map's Integer keys.
        return mDownloadMap != null ? mDownloadMap.get(Integer.valueOf(downStatusMsg
            .getDownloadedProductId())) : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null)
        {
            // -1 marks a missing extra. The progress update below is skipped in that case.
            int downloadedInfoId = data.getIntExtra("downloadedInfoId", -1);

            int playbackProgress = data.getIntExtra("playbackProgress", -1);

            // Only logged; a missing value defaults to 0.
            int playbackDuration = data.getIntExtra("playbackDuration", 0);

            CDLog.getLogger().log(Level.FINE, "onActivityResult: downloadedInfoId: " + downloadedInfoId
                + ", playbackProgress: " + playbackProgress + ", playbackDuration: " + playbackDuration);

            // Forces a full reload on the next onResume, even when the in-memory update below
            // succeeds.
            mLastRefreshDate = null;

            // Progress is applied only when both extras were present and the list is loaded.
            if (downloadedInfoId != -1 && playbackProgress != -1 && mDownloads != null)
            {
                // Iterate through all downloads and update the DownloadedInfo in the list
                for (DownloadedInfo download : mDownloads)
                {
                    if (download.dbId.equals(downloadedInfoId))
                    {
                        download.PlaybackProgress = playbackProgress;
                        // Stops at the first matching dbId.
                        break;
                    }
                }
            }

            // Repaints even when no entry matched.
            _view.updateList();
        }
    }

    /**
     * Handles all logic associated with the view is destroyed
     */
    @Override
    public void onDestroy() {

    }

    /**
     * Gets the <code>EnumTrackingViewCategory</code> associated with this presenter.
     *
     * @return The <code>EnumTrackingViewCategory</code> associated with this presenter.
     */
    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {

        return BaseBroadcastEnums.EnumTrackingViewCategory.DOWNLOADS;
    }

    /**
     * Gets the <code>EnumTrackingAction</code> associated with this presenter.
     *
     * @return The <code>EnumTrackingAction</code> associated with this presenter.
     */
    @Override
    public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {

        return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
    }

    /**
     * Retrieves tracking arguments for this instance.
     *
     * @return The tracking arguments for this presenter
     */
    @Override
    public Bundle getTrackingArgs() {

        // Nothing in this class assigns this field, so it returns null unless set elsewhere.
        return mTrackingArgs;
    }


    @Override
    public void refresh() {

        // Always reloads the whole list from storage; there is no partial refresh.
        displayDownloads();
    }

    /**
     * The interactions necessary between the downloads presenter and the view
     */
    public interface IDownloadsView extends IView {
        /**
         * Per-step variant, used by the status handlers with DownloadAction.
         */
        void showProcessing(ProductDetailsBasePresenter.ProcessingStep stepCode, boolean show);

        void showList(List<DownloadedInfo> downloads);

        void showNoResults();

        void showDownloadFreeSpaceDialog(String message);

        void updateSingleDownload(DownloadedInfo downloadedInfo);

        void updateList();

        /**
         * The product id, not dbId, selects the detail page.
         */
        void showProductDetailPage(Integer productId);

        void unregisterDownloadStatusReceiver(DownloadStatusBroadcastReceiver broadcastReceiver);

        void registerDownloadStatusReceiver(DownloadStatusBroadcastReceiver broadcastReceiver,
                                             IntentFilter intentFilter);
    }
}
