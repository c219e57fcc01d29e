/*
 * Carries out background requests delivered as intents, choosing the work from an action enum
 * stored under "__GENERIC_ACTION". The save download progress action writes playback progress onto
 * a locally stored downloaded item. The save stream progress action reports streaming progress to
 * the web service. The update download info action records a first play date on a downloaded item
 * and may pull its license expiry earlier. Downloaded records are fetched by database id through a
 * ProductStoreClient and written back through the client built in the constructor. Intent values
 * for streaming and first play date are copied into fields before the helper that reads them runs,
 * and every failure is logged rather than rethrown.
 */
package app.tordavia.shared.controller;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.service.GenericIntentService;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.db.message.RetrieveDownloadedInfoByIdRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.UpdateContentProgress;
import sdk.tordavia.webservice.models.Identifier;
import sdk.tordavia.webservice.util.WebServiceException;

public class GenericIntentServiceController {

    private static final String LOG_TAG = GenericIntentServiceController.class
            .getSimpleName();

    // Stores the view e.g. The activity the service is correlated to
    private IView _view;
    // Reference to the client to use.
    private ProductStoreClient _psClient;

    /**
     * Holds the first play date from the last update download info intent handled. When it is
     * null, the license update falls back to the current time.
     */
    private Date mFirstPlayDate;
    /**
     * Sent as ViewContentReference in streaming updates. It is taken from each save stream
     * progress intent and is null when that extra is absent.
     */
    private String mReferenceID;
    private Integer mProductID;
    private Identifier mChannelId;
    private Integer mPricingPlanID;
    boolean mIsStreaming;

    /**
     * The view's context must be usable at construction, because the product store client used for
     * saving records is built from it here.
     */
    public GenericIntentServiceController(IView view) {
        _view = view;
        _psClient = new ProductStoreClient(_view.getContext());
    }

    public void onCreate() {

    }

    public void onDestroy() {
        CDLog.getLogger().log(Level.INFO, "Shutting Down GenericIntentService...");
    }

    public void onHandleIntent(Intent intent) {
        int mDownloadedInfoId;
        // Check argument bundle for real action.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("__GENERIC_ACTION")) {
                GenericIntentService.GenericServiceAction action = (GenericIntentService.GenericServiceAction) extras.getSerializable("__GENERIC_ACTION");
                // Read for every action and defaulting to 0 when missing; only the two save
                // progress branches use it.
                int playerProgress = intent.getIntExtra(GenericIntentService.UPDATE_PLAYER_PROGRESS_EXTRA_PLAYER_TIME, 0);
                Gson gson = new GsonBuilder().create();
                switch (action) {
                    case SAVE_DOWNLOAD_PROGRESS:
                        CDLog.getLogger().log(Level.INFO, "Beginning save download progress...");
                        // A download can be identified two ways. A full DownloadedInfo serialized
                        // as JSON is saved directly without a store lookup. Otherwise a database
                        // id is looked up first, and a missing id extra becomes 0.
                        String info = extras.getString("__GENERIC_DOWNLOAD_INFO_FULL");
                        if (info != null) {
                            DownloadedInfo dlInfo = gson.fromJson(info, DownloadedInfo.class);
                            updateDownloadedInfoProgress(dlInfo, playerProgress);
                        } else {
                            int dwnlInfoDbId = intent.getIntExtra("__GENERIC_DOWNLOAD_INFO_DB_ID", 0);
                            getDownloadedInfoAndUpdateProgress(dwnlInfoDbId, playerProgress);
                        }
                        break;
                    case SAVE_STREAM_PROGRESS:
                        CDLog.getLogger().log(Level.INFO, "Beginning save streaming progress...");
                        boolean viewComplete = intent.getBooleanExtra(GenericIntentService.UPDATE_PLAYER_PROGRESS_STREAMING_VIEWING_COMPLETE, false);
                        // getInt falls back to 0 for a missing product or plan id, while
                        // getParcelable and getString give null. These fields must be set before
                        // updateStreamingPlayerProgress runs, since it reads mReferenceID from the
                        // field.
                        mProductID = extras.getInt("app.tordavia.shared.service.GenericIntentService.INTENT_ARG_PRODUCT_ID", 0);
                        mChannelId = (Identifier) extras.getParcelable("app.tordavia.shared.service.GenericIntentService.INTENT_ARG_CHANNEL_ID");
                        mPricingPlanID = extras.getInt("app.tordavia.shared.service.GenericIntentService.INTENT_ARG_PRICING_PLAN_ID", 0);
                        mReferenceID = extras.getString("app.tordavia.shared.service.GenericIntentService.INTENT_ARG_REFERENCE_ID");
                        updateStreamingPlayerProgress(mProductID, mChannelId, mPricingPlanID, playerProgress, viewComplete);
                        break;
                    case UPDATE_DOWNLOAD_INFO:
                        CDLog.getLogger().log(Level.INFO, "Beginning save first play date progress...");
                        mDownloadedInfoId = intent.getIntExtra("__GENERIC_DOWNLOAD_INFO_DB_ID", 0);
                        // A present extra must be a Date because of the cast; a missing one leaves
                        // mFirstPlayDate null, and the current time is used instead.
                        mFirstPlayDate = (Date) intent.getSerializableExtra(GenericIntentService.UPDATE_DOWNLOAD_INFO_FIRSTPLAYDATE);
                        getDownloadedInfoAndUpdateFirstPlayDateById(mDownloadedInfoId);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Fetches the record for one database id and, when the store returns at least one item, saves
     * the first item with the new progress. A null or empty response does nothing. Exceptions from
     * the lookup are logged as SEVERE, while updateDownloadedInfo logs its own.
     */
    private void getDownloadedInfoAndUpdateProgress(int downId, int playerProgress) {
        try {
            CDLog.getLogger().log(Level.FINE, "Retrieving download info for: " + downId);
            PersistAccessResponse<DownloadedInfo> response = null;

            RetrieveDownloadedInfoByIdRequest request = new RetrieveDownloadedInfoByIdRequest(_view.getContext());
            request.DbIds = new ArrayList<Integer>(1);
            request.DbIds.add(downId);

            ProductStoreClient _psClient = new ProductStoreClient(_view.getContext());
            response = _psClient.RetrieveDownloadById(request);

            if (response != null && response.itemList != null
                    && !response.itemList.isEmpty()) {
                DownloadedInfo downInfo = response.itemList.get(0);
                updateDownloadedInfoProgress(downInfo, playerProgress);
            }
        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, "retrieveDownloadedInfo: Exception: ", e);
        }
    }

    /**
     * Mutates the passed object in place before persisting it, so the caller's instance also
     * carries the new progress.
     */
    private void updateDownloadedInfoProgress(DownloadedInfo downInfo, int playerProgress) {
        downInfo.PlaybackProgress = playerProgress;
        CDLog.getLogger().log(Level.FINE, "Updating download info for: " + downInfo.dbId + " progress: " + playerProgress);
        updateDownloadedInfo(downInfo);
    }

    /**
     * Uses the same lookup as the progress path, but hands the first returned record to the first
     * play date and license update.
     */
    private void getDownloadedInfoAndUpdateFirstPlayDateById(int downId) {
        try {
            PersistAccessResponse<DownloadedInfo> response = null;

            RetrieveDownloadedInfoByIdRequest request = new RetrieveDownloadedInfoByIdRequest(_view.getContext());
            request.DbIds = new ArrayList<Integer>(1);
            request.DbIds.add(downId);

            ProductStoreClient _psClient = new ProductStoreClient(_view.getContext());
            response = _psClient.RetrieveDownloadById(request);

            if (response != null && response.itemList != null
                    && !response.itemList.isEmpty()) {
                DownloadedInfo downInfo = response.itemList.get(0);
                updateDownloadedInfoLicenseExpirationInfo(downInfo);
            }
        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, "retrieveDownloadedInfo: Exception: ", e);
        }
    }

    /**
     * Acts only when the record has no first play date yet, so the first recorded play is kept and
     * later calls neither change nor save anything. For example, with FirstPlayDate 10:00 and
     * LicensePostInitialPlaybackHours 48, the cutoff falls two days later at 10:00. If the debug
     * minutes setting is on, the same 48 gives 10:48 instead.
     */
    private void updateDownloadedInfoLicenseExpirationInfo(
            DownloadedInfo downInfo) {
        if (downInfo.FirstPlayDate == null) {
            downInfo.FirstPlayDate = mFirstPlayDate != null ? mFirstPlayDate : new Date();

            if (downInfo.LicensePostInitialPlaybackHours != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(downInfo.FirstPlayDate);

                //Add the minutes if we are debugging otherwise add the hours
                if (_view.getApplicationSettings().isUsingMinutesForDebug())
                    cal.add(Calendar.MINUTE, downInfo.LicensePostInitialPlaybackHours);
                else
                    cal.add(Calendar.HOUR_OF_DAY, downInfo.LicensePostInitialPlaybackHours);

                // This step only ever shortens the license. An expiration later than the cutoff is
                // moved to the cutoff, while an earlier one is kept.
                if (downInfo.LicenseExpirationDate.after(cal.getTime()))
                    downInfo.LicenseExpirationDate = cal.getTime();

            }

            CDLog.getLogger().log(Level.FINE, "Updating license expiration infor for DownloadInfoId: " + downInfo.dbId + " FirstPlayDate: " + downInfo.FirstPlayDate.toString() + " Expiration Date: " + downInfo.LicenseExpirationDate);
            updateDownloadedInfo(downInfo);
        }
    }

    /**
     * Wraps the record in a persist request and saves it through the field client. Exceptions are
     * logged here, so callers get no signal when the save fails.
     */
    private void updateDownloadedInfo(DownloadedInfo downInfo) {
        try {
            // Create the request
            PersistAccessRequest<DownloadedInfo> request = new PersistAccessRequest<DownloadedInfo>(
                    DownloadedInfo.class);
            request.item = downInfo;
            _psClient.UpdateDownloadedInfo(request);

        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, "updateDownloadedInfo: Exception: ", e);
        }
    }

    /**
     * Builds a content progress request and sends it synchronously on the calling thread.
     */
    private void updateStreamingPlayerProgress(Integer productID, Identifier channelId, Integer pricingPlanID, int playerProgress,
                                               boolean viewComplete) {
        try {
            UpdateContentProgress.Request request = UpdateContentProgress.createEmptyRequest();

            // A valid channel id takes precedence, and only ChannelId is sent. Otherwise the
            // product and pricing plan ids are sent, which may be 0 from the intent defaults.
            if (channelId != null && channelId.isValidIdentifier()) {
                request.ChannelId = channelId;
            } else {
                request.ProductId = productID;
                request.PricingPlanId = pricingPlanID;
            }

            // StreamingComplete is set on every request from this path, while ViewingComplete
            // follows the intent flag.
            request.StreamingComplete = true;
            request.ViewingComplete = viewComplete;
            request.ProgressSeconds = playerProgress;
            request.ViewContentReference = mReferenceID;

            // Web service errors are logged as WARNING here. Any other exception, including one
            // raised while building the request, reaches the outer catch and is logged as SEVERE.
            try {
                CDWebServiceClient.getInstance(_view.getContext()).UpdateContentProgressSync(request);
                CDLog.getLogger().log(Level.FINE,
                        "Updated subscriber content progress for product: "
                                + productID + " plan: " + pricingPlanID
                                + " progress: " + playerProgress + " contentRef: "
                                + mReferenceID);
            } catch (WebServiceException e) {
                CDLog.getLogger().log(Level.WARNING, "Unable to update the stream progress...", e);
            }
        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE,
                    "Failed to update subscriber content progress for "
                            + "product: " + productID + " plan: "
                            + pricingPlanID, e);
        }
    }

}
