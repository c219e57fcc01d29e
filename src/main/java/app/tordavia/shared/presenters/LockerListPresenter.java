/*
 * Presents a paged list of locker items from the web service, pairing each item with its local
 * download record so rows can show download state. loadResults sends a SearchLocker request for
 * mCurrentPage. Its delegate first loads the downloads map synchronously in the background, then
 * builds LockerData rows on the callback and either replaces or appends them. onResume refreshes
 * the map asynchronously when the settings' refresh date is newer than this presenter's. Download
 * broadcasts mutate DownloadedInfo objects inside mDownloads, and rows built from that map hold
 * the same objects, so they see the change.
 */
package app.tordavia.shared.presenters;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.service.DataSyncBroadcastReceiver;
import app.tordavia.shared.settings.LockerFilterSettings;
import app.tordavia.shared.settings.ProductListSettings;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.interfaces.IRefreshable;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.SearchLocker;
import sdk.tordavia.webservice.models.LockerItem;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.InvalidLockerItemException;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * HashMap with Integer keys is kept for mDownloads instead of the SparseArray that lint suggests.
 */
@SuppressLint("UseSparseArrays")
public class LockerListPresenter extends ProductListPresenter implements DownloadStatusBroadcastReceiver.IListener, DataSyncBroadcastReceiver.IDataSynchServiceResponseDelegate, IRefreshable {

    private static final BaseBroadcastEnums.EnumTrackingViewCategory ENUM_VIEW = BaseBroadcastEnums.EnumTrackingViewCategory.LOCKER;
    private static final String LOG_TAG = LockerListPresenter.class.getSimpleName();
    /**
     * Maps product id to its download record; null until first loaded, and download broadcasts are
     * only listened to once it exists.
     */
    private HashMap<Integer, DownloadedInfo> mDownloads;
    /**
     * Time of the last successful page load or download refresh; onResume compares it with the
     * settings' refresh date.
     */
    private Date mLastRefreshDate;
    /**
     * Rows currently shown: replaced when page 1 arrives, appended to for later pages, null before
     * the first successful response.
     */
    private List<LockerData> mLockerData;

    public static class LockerData
    {
        public LockerItem lockerItem;
        public DownloadedInfo downloadedInfo;

        /**
         * Builds one row per usable item, so the result can be shorter than the input: null items
         * and items without Product are logged and skipped, and a null list gives an empty result.
         * Items with no entry in downloads get a new empty DownloadedInfo, so a row's
         * downloadedInfo is never null. For example, items [A, null, B] with only A downloaded
         * give two rows: A with its record and B with an empty one.
         */
        public static List<LockerData> loadLockerData(List<LockerItem> products,
            HashMap<Integer, DownloadedInfo> downloads) {
            if (products == null)
                products = new ArrayList<>();
            List<LockerData> list = new ArrayList<LockerData>();
            int productSize = products.size();
            for (int i = 0; i < productSize; i++) {

                DownloadedInfo downloadedInfo = null;
                LockerItem lockerItem = null;

                if (i < productSize) {
                    lockerItem = products.get(i);
                }
                if (lockerItem != null) {
                    if (lockerItem.Product != null) {
                        if (downloads != null && downloads.containsKey(lockerItem.Product.Id)) {
                            downloadedInfo = downloads.get(lockerItem.Product.Id);
                        }
                        if (downloadedInfo == null) {
                            downloadedInfo = new DownloadedInfo();
                        }
                        LockerData ld = new LockerData(lockerItem, downloadedInfo);
                        list.add(ld);
                    } else {
                        CDLog.getLogger().log(Level.SEVERE, "Skipping bad locker item! Locker item is missing product data. Locker size is: " + productSize, new InvalidLockerItemException(lockerItem, lockerItem.toString()));
                    }
                } else {
                    CDLog.getLogger().log(Level.SEVERE, "Skipping bad locker item! LockerItem is null. Locker size is: " + productSize, new InvalidLockerItemException(lockerItem, "LockerItem is null."));
                }

            }
            return list;
        }

        /**
         * Re-links existing rows to a new downloads map, giving each row the map's record or a new
         * empty one; a null map resets every row. It reads lockerItem.Product without a check,
         * which holds for rows built by loadLockerData.
         */
        public static void refreshLockerData(List<LockerData> products,
                                             HashMap<Integer, DownloadedInfo> downloads) {
            for (LockerData lockerData : products) {
                if (downloads != null && downloads.containsKey(lockerData.lockerItem.Product.Id)) {
                    lockerData.downloadedInfo = downloads.get(lockerData.lockerItem.Product.Id);
                }
                else{
                    lockerData.downloadedInfo = new DownloadedInfo();
                }
            }
        }

        public LockerData(LockerItem lockerItem, DownloadedInfo downloadedInfo) {
            this.lockerItem = lockerItem;
            this.downloadedInfo = downloadedInfo;
        }
        
    }
    
    private boolean mErrorShown = false;
    private String pageTitle;
    private Bundle mTrackingArgs = null;

    public LockerListPresenter(ProductListPresenter.IFacetedBrowseView view) {
        super(view);
        // Register the layout change callback
        _view.setLayoutChangeEnabled(true, new LayoutChangeListener());
        // The filter control stays enabled only when the application's UV locker setting is true.
        Boolean filterViewVisibility = CDApplication.getCDApplication().getInstance().getShowUVLocker();
        if (!filterViewVisibility){
            _view.setFilterEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title comes from the view arguments and stays null without that key; onResume passes
        // it to setNavigationMode.
        Bundle args = this._view.getViewArguments();
        if (args != null && args.containsKey("Fragment_TitleResName"))
        {
            pageTitle = args.getString("Fragment_TitleResName");
        }        
    }

    @Override
    public void onPause() {
        super.onPause();

        // Download broadcasts are not handled while paused; onResume registers the receiver again.
        unregisterDownloadStatusReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update the title/link in the navigation drawer
        this._view.setNavigationMode(pageTitle);
        registerDownloadStatusReceiver();

        Date settingsLastRefreshDate = this._view.getApplicationSettings().getLastRefreshDate();
        // The parental control message is shown only when at least one of MaxMPAA or MaxVCHIP is
        // set and a network connection is available.
        if (Utils.isNullOrEmpty(this._view.getApplicationSettings().getUserAuthInfo().getMaxMPAA())
                && Utils.isNullOrEmpty(this._view.getApplicationSettings().getUserAuthInfo().getMaxVCHIP())){
            _view.showParentalControlMessage(false);
        }
        else{
            if (!DataConnectionManager.isNetworkAvailable(CDApplication.getCDApplication())) {
                _view.showParentalControlMessage(false);
            }
            else{
                _view.showParentalControlMessage(true);
            }
        }
        // A refresh runs when either date is missing or settings were refreshed later, e.g.
        // presenter at 10:00 and settings at 10:05. refreshDownloads itself does nothing until
        // rows exist.
        if (settingsLastRefreshDate == null || mLastRefreshDate == null || settingsLastRefreshDate.after(mLastRefreshDate))
            refreshDownloads();
    }

    @Override
    public void clearFilterList() {

    	((LockerFilterSettings)mFilterSettings).resetLockerSourceFilter();
    }

    @Override
    public void loadResults() {
        // Show a progress bar
        if (this.mCurrentPage > 1) {
            // Later pages show a progress bar under the list; the first page uses the full
            // processing indicator.
            this._view.showProgressBarAtBottom();
        } else {
            this._view.showProcessing(true);
        }

        try {
        	SearchLocker.Request request = SearchLocker.createEmptyRequest();
        	// NAME sorts ascending and ORDER_DATE descending; any other sort keeps the direction
        	// from createEmptyRequest.
        	request.SortBy = Enumerations.SearchLockerSortByEnum.getEnum(this.mFilterSettings.loadSortByValue()).getValue();
        	if (request.SortBy == Enumerations.SearchLockerSortByEnum.NAME.getValue())
        		request.SortDirection = Enumerations.SortDirectionEnum.ASCENDING.getValue();
            else if (request.SortBy == Enumerations.SearchLockerSortByEnum.ORDER_DATE.getValue())
                request.SortDirection = Enumerations.SortDirectionEnum.DESCENDING.getValue();
        	
        	request.LockerSource = ((LockerFilterSettings)mFilterSettings).loadLockerSourceFilterValue();
        	// Expired items are left out of the request.
        	request.IncludeExpired = false;

            request.PageSize = mPageSize;
            request.PageNumber = mCurrentPage;
            // Captured so the response can tell whether mCurrentPage moved while the request was
            // in flight.
            final int requestPage = mCurrentPage;
            
            PresenterJsonClientDelegate<SearchLocker.Response> delegate = new PresenterJsonClientDelegate<SearchLocker.Response>(this._view) {
                @Override
                protected void handleNetworkConnectionError(
                        WebServiceException ex) {
                    // The generic network error handling runs only when no rows are shown yet, so
                    // an existing list stays on screen.
                    LockerListPresenter.this._view.hideProgressBarAtBottom();

                    if (!isLockerDataLoaded()) {
                        super.handleNetworkConnectionError(ex);
                    }

                    // Decrement the currentPage back one.
                    LockerListPresenter.this.mCurrentPage = LockerListPresenter.this.mCurrentPage == 1 || LockerListPresenter.this.mCurrentPage == 0 ? 1 : LockerListPresenter.this.mCurrentPage - 1;
                }

                private boolean isLockerDataLoaded() {
                    return LockerListPresenter.this.mLockerData != null && !LockerListPresenter.this.mLockerData.isEmpty();
                }

                @Override
                public void OnCompleteInBackground(SearchLocker.Response response){
                    // Runs before handleSuccessfulResponse, so the downloads map is normally ready
                    // when rows are built. A failure is only logged, and rows then get empty
                    // download records.
                    super.OnCompleteInBackground(response);
                    try {
                        loadDownloads();
                    } catch (Exception e) {
                        logLoudError("OnCompleteInBackground in LockerListPresenter:", e);
                    }
                }
                @Override
                public void handleSuccessfulResponse(SearchLocker.Response response) {
                    CDLog.getLogger().log(Level.FINEST,"made a call in succesfull response");
                    // A refresh has asked for page 1 again since this page was requested.
                    if (requestPage != LockerListPresenter.this.mCurrentPage) {
                        if (requestPage > 1) {
                            LockerListPresenter.this._view.hideProgressBarAtBottom();
                        }
                        return;
                    }
                    if (response.LockerItems != null && !response.LockerItems.isEmpty()) {
                        // More pages exist while PageCount differs from the current page;
                        // PageCount 4 on page 2 gives true, on page 4 false.
                        boolean additionalResultsAvailable = response.PageCount.intValue() != LockerListPresenter.this.mCurrentPage;

                        if (LockerListPresenter.this.mCurrentPage > 1) {
                            LockerListPresenter.this._view.hideProgressBarAtBottom();
                        } else {
                            LockerListPresenter.this._view.showProcessing(false);
                        }

                        List<LockerData> lockerData = LockerData.loadLockerData(response.LockerItems, mDownloads);

                        // Display initial result, otherwise append to the existing ones
                        if (LockerListPresenter.this.mCurrentPage == 1) {
                            mLockerData = lockerData;
                            LockerListPresenter.this._view
                                    .showInitialResults(lockerData, additionalResultsAvailable);
                        } else {
                            // Relies on page 1 having already set mLockerData.
                            mLockerData.addAll(lockerData);
                            LockerListPresenter.this._view
                                    .showAdditionalResults(lockerData, additionalResultsAvailable);
                        }

                        // mDownloads may have been loaded during the background step, so the
                        // receiver can now be registered.
                        registerDownloadStatusReceiver();
  
                    } else {
                        // Initial call did not return any results
                        if (LockerListPresenter.this.mCurrentPage == 1) {
                            LockerListPresenter.this._view.showNoResults();
                        } else {
                            LockerListPresenter.this._view.hideProgressBarAtBottom();
                            // An empty later page is stepped back so the next load asks for the
                            // same page again.
                            LockerListPresenter.this.mCurrentPage = LockerListPresenter.this.mCurrentPage - 1;
                        }

                        LockerListPresenter.this._view.showProcessing(false);
                    }

                    // Stamped on both non-empty and empty results so onResume does not refresh
                    // again for older settings.
                    LockerListPresenter.this.mLastRefreshDate = new Date(System.currentTimeMillis());
                    LockerListPresenter.this.mErrorShown = false;
                }

            };
                        
        	
            CDWebServiceClient cdWSClient = CDWebServiceClient.getInstance(_view.getContext());
        	cdWSClient.SearchLocker(request, delegate);
        }
        catch (Exception ex) {
            // Any failure while building or sending the request is logged, the progress indicator
            // is cleared and a generic error shown; the inner catch keeps a view failure from
            // escaping loadResults.
            try {
                CDLog.getLogger().log(Level.SEVERE, "Failed to retrieve entitlements. Error: ", ex);

                if (this.mCurrentPage > 1) {
                    this._view.hideProgressBarAtBottom();
                } else {
                    this._view.showProcessing(false);
                }

                this._view.showUnknownError();
            }
            catch (Exception ex2)
            {
                CDLog.getLogger().log(Level.WARNING, "Unable to clean up display after retireve entitlements error.", ex2);
            }
        }
    }

    /**
     * Without a downloads map no broadcast could match a product, so the receiver is registered
     * only after the map exists.
     */
    private void registerDownloadStatusReceiver() {

        if (mDownloads != null) {
            registerDownloadStatusReceiver(this);
        }
    }

    @Override
    protected void initializeSettings() {
        // Must be LockerFilterSettings, since clearFilterList, loadResults and filtersAreApplied
        // cast mFilterSettings to it.
        mFilterSettings = new LockerFilterSettings(_view.getContext());
        mListSettings = new ProductListSettings(_view.getContext());
    }

    @Override
    protected boolean filtersAreApplied() {
    	return ((LockerFilterSettings)mFilterSettings).filtersAreApplied();
    }

    @Override
    protected void updateResults() {
        _view.updateResults();
    }

    /**
     * Reloads downloads asynchronously and re-links the shown rows. The map is built in the
     * background; the callback swaps it in and re-links rows only when the old or new map is
     * non-empty, so two empty maps leave rows untouched. The receiver ends up registered exactly
     * when the new map is non-empty, because the second check decides last. The view is then
     * redrawn.
     */
    private void refreshDownloads() {

        if (mLockerData != null) {
            RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(_view.getContext());
            ProductStoreClient psClient = new ProductStoreClient(_view.getContext());
            psClient.RetrieveDownloadsAsync(request,
                    new PresenterProductStoreClientDelegate<DownloadedInfo>(
                            _view) {

                        private HashMap<Integer, DownloadedInfo> mRetrievedDownloads;

                        @Override
                        public void OnCompleteInBackground(
                                PersistAccessResponse<DownloadedInfo> response) {
                            mRetrievedDownloads = DownloadedInfo
                                    .createDownloadsMap(response.itemList);
                        }

                        @Override
                        protected void handleSuccessfulResponse(
                                PersistAccessResponse<DownloadedInfo> response) {
                            boolean downloadsExisted = (mDownloads != null && mDownloads.size() != 0);
                            mDownloads = mRetrievedDownloads;
                            if ((mDownloads != null && mDownloads.size() != 0) || downloadsExisted) {
                                LockerData.refreshLockerData(mLockerData, mDownloads);
                                registerDownloadStatusReceiver();
                            } else {
                                unregisterDownloadStatusReceiver();
                            }

                            mLastRefreshDate = new Date(System.currentTimeMillis());
                            if (mDownloads != null && mDownloads.size() != 0) {
                                registerDownloadStatusReceiver();
                            } else {
                                unregisterDownloadStatusReceiver();
                            }
                            updateResults();
                        }
                    });
        }

    }

    /**
     * Blocking call, run from the search delegate's background step. It loads only while
     * mDownloads is null, so a failure leaves it null and the next page's background step tries
     * again.
     */
    private void loadDownloads() {
        if (mDownloads == null) {
            try {
                RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(_view.getContext());
                ProductStoreClient psClient = new ProductStoreClient(_view.getContext());
                PersistAccessResponse<DownloadedInfo> response = psClient.RetrieveDownloads(request);
                mDownloads = DownloadedInfo
                        .createDownloadsMap(response.itemList);
            } catch (Exception ex) {
                CDLog.getLogger().log(Level.SEVERE, "failed to retrieve downloads!", ex);
            }

        }
    }

    /**
     * The broadcast status is an ordinal of CDDLStatus. A record is changed and the view redrawn
     * only when the product is in the map and the status differs, so repeated progress broadcasts
     * with the same status cause no redraw.
     */
    private void updateResults(DownloadStatusBroadcastMessage downStatusMsg) {
        if (mDownloads!= null && mDownloads.containsKey(downStatusMsg.getDownloadedProductId())) {
            DownloadedInfo downInfo = mDownloads.get(downStatusMsg.getDownloadedProductId());
            if (downInfo.DownloadStatus.ordinal() != downStatusMsg.getDownloadstatus()) {
                downInfo.DownloadStatus = Enums.CDDLStatus.values()[downStatusMsg.getDownloadstatus()];
                _view.updateResults();
            }
        }
    }

    @Override
    public void onServiceRequestSuccess() {
        CDLog.getLogger().log(Level.FINE,"onServiceRequestSuccess : going to make DB call to retrieve");
        // Successful data sync triggers updateUI from the parent presenter.
        updateUI();
    }

    @Override
    public void onServiceRequestFailure() {
        // A failed sync is only logged; nothing changes on screen.
        CDLog.getLogger().log(Level.FINE,"onServiceRequestFailure : going to show dialog with option to Retry");
    }

    @Override
    public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage downInfo) {
        //set the UI state
        updateResults(downInfo);
    }

    @Override
    public void OnDownloadStarted(DownloadStatusBroadcastMessage downInfo) {
        //set the UI state
        updateResults(downInfo);
    }

    @Override
    public void OnDownloadProgress(DownloadStatusBroadcastMessage downInfo) {
        //set the UI state
        updateResults(downInfo);
    }

    @Override
    public void OnDownloadPaused(DownloadStatusBroadcastMessage downInfo) {
        //set the UI state
        updateResults(downInfo);
    }

    @Override
    public void OnDownloadCompleted(DownloadStatusBroadcastMessage downInfo) {
        //set the UI state
        updateResults(downInfo);
    }

    @Override
    public void OnDownloadErrored(DownloadStatusBroadcastMessage downInfo) {
        //set the UI state
        updateResults(downInfo);
    }

    @Override
    public void OnDownloadDeleted(DownloadStatusBroadcastMessage downInfo) {
        //set the UI state
        updateResults(downInfo);
    }

    @Override
    public void OnDownloadSuspended(DownloadStatusBroadcastMessage downInfo) {
        //set the UI state
        updateResults(downInfo);
    }

    /**
     * Interrupt completion needs no change to the list.
     */
    @Override
    public void OnDownloaderInterruptCompleted(
            DownloadStatusBroadcastMessage mesg) {
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() { return ENUM_VIEW; }

    @Override
    public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
        return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
    }

    @Override
    public Bundle getTrackingArgs() {
        // No code here assigns mTrackingArgs, so this returns null.
        return mTrackingArgs;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

}
