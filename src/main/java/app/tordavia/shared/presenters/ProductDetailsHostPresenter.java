/*
 * Drives a product details screen from either an internal product id or an external reference id,
 * plus optional episodic contexts passed as JSON, all read from intent extras or saved state.
 * onCreate registers with GlobalEventManager under a random id and, when the network is up, loads
 * data: a stacked web call (currency codes plus merged product) for a product id, or a metadata
 * call for an external reference. Results, local download records and optional branding feed
 * updateUI, which shows either an episodic list or a single product. onCreate builds the event
 * list that onResume and onDestroy reuse. A download status receiver lives between onResume and
 * onPause and fans its events out to registered listeners.
 */
package app.tordavia.shared.presenters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.GlobalEventManager;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.controller.OrderFlowController;
import app.tordavia.shared.interfaces.IView;

import com.cd.sdk.lib.models.Constants;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.db.message.RetrieveDownloadedInfoByProductRequest;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.productstore.ProductStoreException;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.RetrieveMergedProduct;
import sdk.tordavia.webservice.message.RetrieveProductContext;
import sdk.tordavia.webservice.message.RetrieveProductMetadata;
import sdk.tordavia.webservice.message.StackedRequestBase;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.message.StorefrontPageBrandingFile;
import sdk.tordavia.webservice.models.AdditionalProperty;
import sdk.tordavia.webservice.models.DeliveryCapabilityAction;
import sdk.tordavia.webservice.models.MergedProduct;
import sdk.tordavia.webservice.models.PricingPlan;
import sdk.tordavia.webservice.models.ProductContext;
import sdk.tordavia.webservice.models.PurchasedProductPolicy;
import sdk.tordavia.webservice.models.StorefrontPageBranding;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.OrderingCurrencyHelper;
import sdk.tordavia.webservice.util.WebServiceException;

public class ProductDetailsHostPresenter extends BasePresenter<ProductDetailsHostPresenter.IProductDetailsHostView>
        implements DownloadStatusBroadcastReceiver.IListener {

    /**
     * Used as the entitled pricing plan id of the synthetic context built for products loaded by
     * external reference.
     */
    private static final Integer EXTERNAL_PRICING_PLAN = 1;
    /**
     * Also serves as the prefix of the intent and saved-state keys below.
     */
    public static String LOG_TAG = ProductDetailsHostPresenter.class.getSimpleName();

    /**
     * Keys are the simple class name plus a suffix, e.g. "ProductDetailsHostPresenter_ProdId"; the
     * external id key has no underscore and becomes "ProductDetailsHostPresentermExternalRefId".
     */
    public static String INTENT_ARG_PRODUCT_ID          = LOG_TAG + "_ProdId";
    public static String INTENT_ARG_EXTERN_REF_ID       = LOG_TAG + "mExternalRefId";
    public static String INTENT_ARG_SEASON              = LOG_TAG + "_SeasonProduct";
    public static final String INTENT_ARG_EPISODIC_CONTEXT  = LOG_TAG + "_EpisodicContext";

    /******************  download listener interface   **********************/
    public interface IDownloadStatusListener {
        /**
         * One value per download receiver callback that processDownloadStatusUpdate forwards;
         * OnDownloaderInterruptCompleted has no matching value.
         */
        public enum DownloadStatus {
            QUEUED,
            STARTED,
            PROGRESS_UPDATE,
            PAUSED,
            COMPLETED,
            ERRORED,
            DELETED,
            SUSPENDED
        }

        /**
         * Called once per registered listener for every forwarded broadcast, with the status
         * chosen by the receiver callback that fired.
         */
        public void onStatusUpdate(DownloadStatus status,
                                   DownloadStatusBroadcastMessage downInfo);
    }

    /* ********** public view interface ********************* */
    public interface IProductDetailsHostView extends IView {
        /**
         * updateUI calls this with isSeason false, for products that are not episodic bundles;
         * fullExternal is true only after an external reference load.
         */
        void showProductDetails(boolean isSeason, MergedProduct product, DownloadedInfo downInfo,
                                boolean fullExternal, OrderFlowController ofc);

        void showOfflineInteraction(boolean show);

        void addBranding(String bgColor, String bgUrl);
        void hideBranding();

        /**
         * Used to size the product image on tablets, at 9/32 of this width.
         */
        double getDisplayWidth();
        boolean isTablet();

        void displaySeasonLayout();
        void setProductImageHeight(int height_receiver_bg);

        /**
         * The filter passed in matches the downloader service's status update action; the
         * presenter keeps at most one receiver registered at a time.
         */
        void registerDownloadStatusReceiver(DownloadStatusBroadcastReceiver receiver,
                                            IntentFilter intentFilter);
        void unregisterDownloadStatusReceiver(DownloadStatusBroadcastReceiver receiver);

        void pauseCurrentDownloads();

        /**
         * updateUI always passes start 0, and usePagerStyle true except on devices reporting the
         * tablet type.
         */
        void showEpisodicList(int start, MergedProduct progressiveEpisodicProduct,
                              HashMap<Integer, DownloadedInfo> mDownloads, boolean usePagerStyle,
                              OrderFlowController ofc);

        void showSuccessDialog(Context context, String string, String msg);
        void showVideoPlaybackError(String error);
    }


    /* *******  member variables  *********** */
    private MergedProduct mMergedProduct;
    private String mExternRefID;
    private Integer mProductId;
    /**
     * Listeners fed by processDownloadStatusUpdate; entries may be null and are skipped there.
     */
    private List<IDownloadStatusListener> mDownloadListeners = new ArrayList<IDownloadStatusListener>();
    /**
     * Set to true only when the merged product is built from an external reference; it is never
     * reset to false in this class.
     */
    private boolean mFullExtenal;
    /**
     * Download record for a single, non-episodic product; null when none was found or the store
     * lookup failed.
     */
    private DownloadedInfo mDownloadInfo;
    private StorefrontPageBranding mBranding;
    /**
     * Events this screen listens for, built in onCreate and passed to GlobalEventManager under
     * mProductDetailsUniqueId.
     */
    ArrayList<Enums.ActionEvent> mEvents;
    /**
     * Set from the verify order result; -1 when the result intent has no "episodeNumber" extra.
     */
    public int mEpisodeNumber;
    private Date mLastRefreshDate;
    /**
     * Downloads keyed by Integer, filled only for episodic bundles; stays null if no records were
     * found.
     */
    private HashMap<Integer, DownloadedInfo> mDownloads;
    private DownloadStatusBroadcastReceiver mDownloadStatusReceiver;
    /**
     * Contexts handed over by the caller, used to supply a missing entitlement context for an
     * episode; starts empty rather than null.
     */
    private List<ProductContext> mEpisodicContextList = new ArrayList<ProductContext>();
    /**
     * Random key identifying this presenter instance to GlobalEventManager; the same value must be
     * used to add, check and remove listeners.
     */
    private long mProductDetailsUniqueId;
    /**
     * Value of the "navigateFrom" extra, forwarded to product details tracking.
     */
    private String mIntentOriginator;
    protected AlertDialog mSuccessDialog;
    protected OrderingCurrencyHelper mCurrencyHelper;

    /* ********  public methods ******************* */

    public ProductDetailsHostPresenter(Bundle intentExtras, IProductDetailsHostView view){
        super(view);
        if (intentExtras != null && intentExtras.containsKey(INTENT_ARG_PRODUCT_ID))
            mProductId = intentExtras.getInt(INTENT_ARG_PRODUCT_ID);
        if (intentExtras != null && intentExtras.containsKey(INTENT_ARG_EXTERN_REF_ID))
            mExternRefID = intentExtras.getString(INTENT_ARG_EXTERN_REF_ID);
        if (intentExtras != null && intentExtras.containsKey(INTENT_ARG_EPISODIC_CONTEXT)){
            // The extra holds a JSON array of ProductContext; Gson maps it to an array, which is
            // copied into a mutable ArrayList.
            ProductContext[] temp= new Gson().fromJson(intentExtras.getString(INTENT_ARG_EPISODIC_CONTEXT), ProductContext[].class);
            mEpisodicContextList = new ArrayList<>(Arrays.asList(temp));
        }
        if (intentExtras != null && intentExtras.containsKey("navigateFrom")){
            mIntentOriginator = intentExtras.getString("navigateFrom");
        }
        // A fresh id per construction, so two screens for the same product keep separate event
        // registrations.
        mProductDetailsUniqueId = getUniqueID();
    }

    /**
     * Returns the low 64 bits of a random UUID; uniqueness is probabilistic and not checked
     * against other registered ids.
     */
    private long getUniqueID() {
        final UUID uuid = UUID.randomUUID();
        return uuid.getLeastSignificantBits();
    }

    /**
     * The stored record is handed to the download receiver only when registerReceiver next creates
     * one.
     */
    public void onDownloadInfoUpdated(DownloadedInfo downInfo) {
        mDownloadInfo = downInfo;
    }

    /**
     * Saved state, when present, replaces the ids read from the intent: a missing product id key
     * becomes null and a missing external id becomes null. onResume also calls this with null,
     * which keeps the current ids, rebuilds the event list and reloads.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        if (savedInstance != null){
            mProductId      = savedInstance.containsKey(INTENT_ARG_PRODUCT_ID)
                    ? Integer.valueOf(savedInstance.getInt(INTENT_ARG_PRODUCT_ID)) : null;
            mExternRefID    = savedInstance.getString(INTENT_ARG_EXTERN_REF_ID);
            if (savedInstance.getString(INTENT_ARG_EPISODIC_CONTEXT) != null){
                ProductContext[] temp= new Gson().fromJson(savedInstance.getString(INTENT_ARG_EPISODIC_CONTEXT), ProductContext[].class);
                mEpisodicContextList = new ArrayList<>(Arrays.asList(temp));
            }
        }

        // Only logs; loading still runs and loadData then shows the unknown error.
        if ( mProductId == null && mExternRefID == null) {
            CDLog.getLogger().log(Level.SEVERE, "Invalid arguments: product or external Id is required");
        }
        if (mExternRefID != null){
            CDLog.getLogger().log(Level.FINE, "Loading uv product :"+mExternRefID);
        }

        // The event list must be filled before addListeners registers it; recreating it here also
        // drops any list from an earlier run.
        mLastRefreshDate = null;
        mEvents = new ArrayList<>();
        addActionEvents();
        addListeners();
        refreshProductDetails();
    }

    private void addListeners() {
        GlobalEventManager.getInstance().addListener(mEvents, mProductDetailsUniqueId);
    }

    /**
     * Registers interest in five events; any of them raised while the screen is away triggers a
     * reload in onResume.
     */
    private void addActionEvents() {
        mEvents.add(Enums.ActionEvent.DEVICE_REGISTERED);
        mEvents.add(Enums.ActionEvent.PRODUCT_PURCHASED);
        mEvents.add(Enums.ActionEvent.RENTAL_PLAYBACK_STARTED);
        mEvents.add(Enums.ActionEvent.DOWNLOAD_DELETED_PRODUCT_DETAILS);
        mEvents.add(Enums.ActionEvent.UPDATE_CONTENT_PROGRESS);
    }

    /**
     * The external id is saved when set; the product id comes from the loaded product for internal
     * products, otherwise from mProductId. The episodic contexts are saved as JSON so onCreate can
     * restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstance) {
        if (mExternRefID != null) {
            saveInstance.putString(INTENT_ARG_EXTERN_REF_ID, mExternRefID);
        }

        if (mMergedProduct != null && mExternRefID == null) {
            saveInstance.putInt(INTENT_ARG_PRODUCT_ID, mMergedProduct.getProductMetadata().Id);
        } else if (mProductId != null) {
            saveInstance.putInt(INTENT_ARG_PRODUCT_ID, mProductId);
        }
        if (mEpisodicContextList != null)
            saveInstance.putString(INTENT_ARG_EPISODIC_CONTEXT, new Gson().toJson(mEpisodicContextList));
    }

    /**
     * Unregistering here pairs with registerReceiver in onResume, so broadcasts are only handled
     * while the screen is in front.
     */
    @Override
    public void onPause() {
        mLastRefreshDate = new Date(System.currentTimeMillis());
        unregisterReceiver();
    }

    /**
     * When a listened event was raised since the last check, the whole load is repeated via
     * onCreate(null) before the receiver is registered again.
     */
    @Override
    public void onResume() {
        if (eventsRaised()){
            onCreate(null);
        }
        registerReceiver();
    }

    /**
     * Clearing the field lets registerReceiver create a new receiver on the next resume.
     */
    private void unregisterReceiver() {
        if (mDownloadStatusReceiver != null) {
            _view.unregisterDownloadStatusReceiver(mDownloadStatusReceiver);
            mDownloadStatusReceiver = null;
        }
    }

    /**
     * The null check prevents registering a second receiver when onResume runs twice, e.g. through
     * onActivityResult.
     */
    private void registerReceiver() {
        if (mDownloadStatusReceiver == null) {
            mDownloadStatusReceiver = new DownloadStatusBroadcastReceiver(
                    _view.getContext(), this, mDownloadInfo);
            _view.registerDownloadStatusReceiver(
                    mDownloadStatusReceiver, new IntentFilter(
                            "intent.tordavia.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE"));
        }
    }

    private boolean eventsRaised() {
        return GlobalEventManager.getInstance().checkIfAnyEventsRaised(mEvents, mProductDetailsUniqueId);
    }

    /**
     * Without a network only the offline view is shown and nothing is loaded; with one, the
     * processing indicator stays on until updateUI or an error handler turns it off.
     */
    private void refreshProductDetails() {
        final boolean connected = DataConnectionManager.isNetworkAvailable(CDApplication.getCDApplication());
        if (connected) {
            _view.showProcessing(true);
            loadData();
            mLastRefreshDate = new Date(System.currentTimeMillis());
        } else {
            _view.showOfflineInteraction(true);
        }
    }

    /**
     * Acts only on RESULT_OK with a result intent; a verified order shows a success dialog naming
     * the product. Any such result then runs onResume, which reloads if a listened event such as
     * PRODUCT_PURCHASED was raised.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (requestCode == Constants.VERIFY_ORDER_RESULT_CODE) {
                mEpisodeNumber = intent.getIntExtra("episodeNumber", -1);
                _view.showSuccessDialog(_view.getContext(),
                        _view.getContext().getString(R.string.verify_order_success_dialog_title),
                        _view.getContext().getString(R.string.verify_order_success_dialog_msg, intent.getStringExtra("productName")));
            }

            onResume();
        }
    }

    /* ************** private methods *************************** */


    private void loadExternalProduct() {
        CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
        RetrieveProductMetadata.Request request = RetrieveProductMetadata.createEmptyRequest();

        request.ExternalId = mExternRefID;
        PresenterJsonClientDelegate<RetrieveProductMetadata.Response> delegate = new PresenterJsonClientDelegate<RetrieveProductMetadata.Response>(_view){
            @Override
            protected void handleSuccessfulResponse(RetrieveProductMetadata.Response response) {
                super.handleSuccessfulResponse(response);
                mMergedProduct = createMergedProductFromExternRef(response);
                updateUI();
            }

            @Override
            protected void handleUnknownError(WebServiceException error) {
                super.handleUnknownError(error);
                _view.showProcessing(false);
            }
        };
        client.RetrieveProductMetadata(request, delegate);
    }

    /**
     * Pairs the metadata with a hand-built context that carries only the external reference and
     * the placeholder plan id. As a side effect it marks the screen as fully external.
     */
    private MergedProduct createMergedProductFromExternRef(RetrieveProductMetadata.Response metadataResponse) {
        ProductContext externalContext = new ProductContext();

        externalContext.ExternalSubscriberProductReference = mExternRefID;
        mFullExtenal = true;

        // placeholder pricing plan id for external products
        externalContext.EntitledPricingPlanId = EXTERNAL_PRICING_PLAN;

        // external products carry no product id
        metadataResponse.Product.Id = null;

        // Response is an inner class of RetrieveProductContext, so an enclosing instance is
        // created just to construct it.
        RetrieveProductContext.Response contextResponse =  (new RetrieveProductContext()).new Response();
        contextResponse.ProductContext = externalContext;

        MergedProduct mergedProduct = new MergedProduct(metadataResponse, contextResponse);


        return mergedProduct;
    }

    /**
     * A product id takes precedence over an external reference when both are set.
     */
    private void loadData() {
        if (mProductId != null) {
            loadMergedProductData();
        } else if (mExternRefID != null) {
            loadExternalProduct();
        } else {
            _view.showUnknownError();
        }
    }

    /**
     * Each receiver callback maps to exactly one DownloadStatus and forwards the message unchanged
     * to the listeners.
     */
    @Override
    public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage downInfo) {
        processDownloadStatusUpdate(IDownloadStatusListener.DownloadStatus.QUEUED, downInfo);
    }

    @Override
    public void OnDownloadStarted(DownloadStatusBroadcastMessage downInfo) {
        processDownloadStatusUpdate(IDownloadStatusListener.DownloadStatus.STARTED, downInfo);
    }

    @Override
    public void OnDownloadProgress(DownloadStatusBroadcastMessage downInfo) {
        processDownloadStatusUpdate(IDownloadStatusListener.DownloadStatus.PROGRESS_UPDATE, downInfo);
    }

    @Override
    public void OnDownloadPaused(DownloadStatusBroadcastMessage downInfo) {
        processDownloadStatusUpdate(IDownloadStatusListener.DownloadStatus.PAUSED, downInfo);
    }

    @Override
    public void OnDownloadCompleted(DownloadStatusBroadcastMessage downInfo) {
        processDownloadStatusUpdate(IDownloadStatusListener.DownloadStatus.COMPLETED, downInfo);
    }

    @Override
    public void OnDownloadErrored(DownloadStatusBroadcastMessage downInfo) {
        processDownloadStatusUpdate(IDownloadStatusListener.DownloadStatus.ERRORED, downInfo);
    }

    @Override
    public void OnDownloadDeleted(DownloadStatusBroadcastMessage downInfo) {
        processDownloadStatusUpdate(IDownloadStatusListener.DownloadStatus.DELETED, downInfo);
    }

    @Override
    public void OnDownloadSuspended(DownloadStatusBroadcastMessage downInfo) {
        processDownloadStatusUpdate(IDownloadStatusListener.DownloadStatus.SUSPENDED, downInfo);
    }

    /**
     * Interrupt completion is deliberately not forwarded to listeners.
     */
    @Override
    public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage mesg) {
    }

    /**
     * Queries the local product store synchronously and returns the first record for mProductId,
     * or null when there is none or the store throws (the exception is logged here, not rethrown).
     */
    private DownloadedInfo retrieveDownloadInfoForProduct() {
        RetrieveDownloadedInfoByProductRequest request =
                new RetrieveDownloadedInfoByProductRequest(_view.getContext());
        request.ProductId = mProductId;
        DownloadedInfo downloadInfo = null;

        ProductStoreClient psClient = new ProductStoreClient(_view.getContext());
        try {
            PersistAccessResponse<DownloadedInfo> psResponse = psClient.RetrieveDownloadByProduct(
                    request);
            if (psResponse.itemList != null && !psResponse.itemList.isEmpty()) {
                CDLog.getLogger().log(Level.FINE, "Found the downloaded info record for product: "
                        + mProductId);
                downloadInfo = psResponse.itemList.get(0);
            } else {
                CDLog.getLogger().log(Level.FINE, "No downloaded info record found for product: "
                        + mProductId);
            }
        } catch (ProductStoreException e) {
            CDLog.getLogger().log(Level.SEVERE, "Problem finding the download due to: ", e);
        }
        return downloadInfo;
    }

    /**
     * Builds a two-part stacked request and handles both parts in one delegate; the keys used in
     * bundledRequests are the same ones used to read responses and faults below.
     */
    private void loadMergedProductData() {
        RetrieveMergedProduct.Request retrieveMergedProduct = RetrieveMergedProduct
                .createEmptyRequest();

        retrieveMergedProduct.setProductId(mProductId);
        retrieveMergedProduct.setIncludeMediaContext(false);
        retrieveMergedProduct.setIncludeEntitlementContext(true);
        retrieveMergedProduct.setIncludeViewingContext(false);
        retrieveMergedProduct.setIncludeOrderablePricingPlans(true);
        retrieveMergedProduct.setIncludeQualifiedRelatedProducts(false);

        // Preferences are requested only when the application reports a non-zero rating type.
        if (CDApplication.getCDApplication().getInstance().getRatingType() != 0)
            retrieveMergedProduct.setIncludePreferences(true);
        else
            retrieveMergedProduct.setIncludePreferences(false);


        // Currency codes are served from the response cache when available, since
        // refreshCachedResponse is false.
        RetrieveCodesMetadata.Request currencyRequest = RetrieveCodesMetadata.createEmptyRequest();
        currencyRequest.Type = 36;
        currencyRequest.cacheResponse = true;
        currencyRequest.refreshCachedResponse = false;

        StackedRequestBase stackedRequest = new StackedRequestBase();
        stackedRequest.bundledRequests.put("currency_codes", currencyRequest);
        stackedRequest.bundledRequests.put("retrieve_merged_product", retrieveMergedProduct);

        PresenterStackedJsonClientDelegate delegate = new PresenterStackedJsonClientDelegate(_view) {
            @Override
            public void handleCompleteInBackground(StackedResponseBase stackedResponse){
                RetrieveMergedProduct.Response prodResponse = (RetrieveMergedProduct.Response)
                        stackedResponse.bundledResponses.get("retrieve_merged_product");

                if (prodResponse != null && prodResponse.MergedProduct != null) {
                    try {
                        loadBranding(prodResponse.MergedProduct);

                        if (!prodResponse.MergedProduct.isEpisodicBundle()){
                            mDownloadInfo = retrieveDownloadInfoForProduct();
                        } else {
                            retrieveAllDownloads();
                        }
                    } catch (ProductStoreException e) {
                        CDLog.getLogger().log(Level.SEVERE,
                                "Failed to retrieve download info for product " + mProductId, e);
                    }
                }
            }

            // A currency helper is always created, getting codes only when that part succeeded;
            // the product, if present, passes through handleMissingContextEpisode before the UI is
            // updated.
            @Override
            public void handleRequestSuccess(StackedResponseBase stackedResponse)
            {
                RetrieveCodesMetadata.Response currencyResponse = (RetrieveCodesMetadata.Response)
                            stackedResponse.bundledResponses.get("currency_codes");

                mCurrencyHelper = new OrderingCurrencyHelper(_view.getContext());
                if (currencyResponse != null)
                    mCurrencyHelper.setCurrencies(currencyResponse.Codes);

                RetrieveMergedProduct.Response productResponse = (RetrieveMergedProduct.Response)
                        stackedResponse.bundledResponses.get("retrieve_merged_product");

                if (productResponse != null){
                    if (mEpisodicContextList != null)
                        mMergedProduct = handleMissingContextEpisode(productResponse);
                    else
                        mMergedProduct = productResponse.MergedProduct;
                    updateUI();
                }
            }

            // Only a fault in the merged-product part is surfaced; a currency fault alone is
            // ignored and the product still loads.
            @Override
            public void handlePartialSuccess(StackedResponseBase stackedResponse)
            {
                if (stackedResponse.bundledFaults.get("retrieve_merged_product") != null)
                    handleRequestError(stackedResponse.bundledFaults.get("retrieve_merged_product"));
            }

            // As with partial success, only the merged-product failure is reported to the user.
            @Override
            public void handleTotalFailure(Map<String, WebServiceException> stackedResponse)
            {
                if (stackedResponse.get("retrieve_merged_product") != null)
                    handleRequestError(stackedResponse.get("retrieve_merged_product"));
            }

            // Clears the stored user credentials and pauses running downloads; any exception is
            // logged instead of propagated.
            protected void handleTokenInvalidFault(WebServiceException error) {
                try {
                    CDLog.getLogger().log(Level.FINE, "Token expired for this session, restarting app in anonymous mode...");
                    _view.getApplicationSettings().getUserAuthInfo().clear();
                    _view.pauseCurrentDownloads();
                }
                catch (Exception e) {
                    logLoudError("handleTokenInvalidFault:", e);
                }
            }

            // TokenInvalid and DeviceNotFound error types take the token path regardless of
            // exception type; otherwise the exception type picks the message, with JSON and
            // missing-resource errors shown as technical difficulties.
            public void handleRequestError(WebServiceException error){
                try {
                    _view.showProcessing(false);
                    if (error.errorType != null && (error.errorType.equals(Fault.ErrorTypeEnum.TokenInvalid) || error.errorType.equals(Fault.ErrorTypeEnum.DeviceNotFound)))
                        handleTokenInvalidFault(error);
                    else
                        switch (error.exceptionType) {
                            case NetworkNotAvailableException:
                                CDLog.getLogger().log(Level.WARNING, "NetworkNotAvailableException", error);
                                _view.showNetworkConnectionError();
                                break;
                            case ResourceNotFound:
                            case JSONException:
                            case TechnicalDifficultiesException:
                                CDLog.getLogger().log(Level.WARNING, "ResourceNotFound or TechnicalDifficultiesException", error);
                                _view.showTechnicalDifficultiesError();
                                break;
                            case MaintenanceException:
                                CDLog.getLogger().log(Level.WARNING, "NetworkNotAvailableException", error);
                                _view.showMaintenanceError();
                                break;
                            default:
                                _view.showUnknownError();
                                break;
                        }
                }
                catch (Exception e) {
                    logLoudError("handleRequestError in ProductDetailsHostPresenter:", e);
                }
            }

            // Loads every download record, not just this product's, and keys them into mDownloads;
            // with no records the field keeps its previous value.
            private void retrieveAllDownloads() throws ProductStoreException {
                RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(_view.getContext());
                ProductStoreClient psClient = new ProductStoreClient(_view.getContext());
                PersistAccessResponse<DownloadedInfo> psResponse = psClient.RetrieveDownloads(request);

                if (psResponse.itemList != null && !psResponse.itemList.isEmpty()) {
                    CDLog.getLogger().log(Level.FINE, "Found the downloads loading seaon detail page: " +
                            psResponse.itemList.size());
                    mDownloads = DownloadedInfo.createDownloadsMap(psResponse.itemList);
                } else {
                    CDLog.getLogger().log(Level.FINE, "No download info records found for season product: "
                            + mProductId);
                }
            }


        };

        CDWebServiceClient client =CDWebServiceClient.getInstance(_view.getContext());
        client.RunStackedCalls(stackedRequest, delegate);


    }

    /**
     * Does nothing without a product or a branding file URL. The key is the first value of the
     * first additional property whose external reference is "branding_key"; without a key, or when
     * the synchronous fetch fails, mBranding keeps its previous value.
     */
    private void loadBranding(MergedProduct product) {
        String key = null, url = null;

        if (product == null || _view.getApplicationSettings().getBrandingFileUrl() == null)
            return;

        url = _view.getApplicationSettings().getBrandingFileUrl();

        //get the branding key
        if (product.getProductMetadata() != null && product.getProductMetadata().AdditionalProperties != null)
            for (AdditionalProperty property : product.getProductMetadata().AdditionalProperties)
                if (property.ExternalReference.equals("branding_key")) {
                    key = property.Values.get(0);
                    break;
                }

        if( key != null){
            try {
                StorefrontPageBrandingFile.Request request = StorefrontPageBrandingFile.createEmptyRequest(url);
                request.Key = key;

                mBranding = CDWebServiceClient.getInstance(_view.getContext()).RetrieveBrandingFile(request);
            }
            catch (WebServiceException e){
                CDLog.getLogger().log(Level.WARNING, "Error retrieving branding in ProductDetailsHostPresenter: ", e);
            }
        }
    }


    /**
     * Only acts when the loaded context has no entitled plan. It picks the caller's context whose
     * ProductId equals the product's Id and whose plan id matches one of the product's pricing
     * plans. Example: product Id 42, context {ProductId 42, plan 7}, plans [5, 7]: the context
     * becomes the product context with policies built from plan 7. Otherwise the product is
     * returned unchanged. The matched context object itself receives the new PurchasePolicies.
     */
    protected MergedProduct handleMissingContextEpisode(RetrieveMergedProduct.Response response){
        if (mEpisodicContextList != null && response.MergedProduct.getProductContext().EntitledPricingPlanId == null){
            for (ProductContext epContext : mEpisodicContextList) {
                if (((RetrieveProductMetadata.Response) response.MergedProduct.metadataResponse).Product.Id.equals(epContext.ProductId)) {
                    Integer entitledPricingPlanId = epContext.EntitledPricingPlanId;
                    if (entitledPricingPlanId != null &&
                            ((RetrieveProductMetadata.Response) response.metaResponse).Product.PricingPlans != null &&
                            !((RetrieveProductMetadata.Response) response.metaResponse).Product.PricingPlans.isEmpty()) {
                        for (PricingPlan epMeta : ((RetrieveProductMetadata.Response) response.metaResponse).Product.PricingPlans) {
                            if (entitledPricingPlanId.equals(epMeta.Id)) {
                                ((RetrieveProductContext.Response) response.MergedProduct.contextResponse).ProductContext = epContext;
                                ((RetrieveProductContext.Response) response.MergedProduct.contextResponse).ProductContext.PurchasePolicies = createListPurchasePolicies(epMeta);
                                return response.MergedProduct;
                            }
                        }
                    }
                }
            }
        }
        return response.MergedProduct;
    }

    /**
     * Builds one policy per delivery capability action, available when that action lists at least
     * one capability. Example: actions A (two capabilities) and B (none) give [A available, B
     * unavailable]. Returns null for a null plan or one with no actions.
     */
    private List<PurchasedProductPolicy> createListPurchasePolicies(PricingPlan epMeta) {
        ArrayList<PurchasedProductPolicy> list = null;
        if (epMeta != null && !epMeta.DeliveryCapabilityActions.isEmpty()) {
            list = new ArrayList<>();
            for (DeliveryCapabilityAction dca : epMeta.DeliveryCapabilityActions) {
                PurchasedProductPolicy pc = new PurchasedProductPolicy();
                pc.ActionCode = dca.Code;
                pc.Available = dca.DeliveryCapabilities != null && !dca.DeliveryCapabilities.isEmpty();
                list.add(pc);
            }
        }
        return list;
    }

    /**
     * Needs mMergedProduct set, since tracking and the episodic check dereference it, and a view
     * context that is an Activity when ordering is enabled.
     */
    private void updateUI() {
        final double displayWidth = _view.getDisplayWidth();
        final boolean seasonDisplay = mMergedProduct != null &&
                mMergedProduct.getProductMetadata().StructureType == Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue();
        int height = 0;

        if (_view.isTablet() && seasonDisplay)
            _view.displaySeasonLayout();

        // The test reduces to the device type being the tablet value; e.g. a 1280-wide display
        // gives 1280*9/32 = 360.
        if (_view.getApplicationSettings().getDeviceType() != Enumerations.DeviceType.ANDROID_PHONE.getValue().intValue() &&
                _view.getApplicationSettings().getDeviceType() == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue() ){
            height = (int) (((displayWidth*9)/32)); // half the display width at a 16:9 aspect ratio
            _view.setProductImageHeight(height);
        }

        // Clears the offline view left by an earlier refresh without network.
        _view.showOfflineInteraction(false);
        if (mBranding == null)
            _view.hideBranding();
        else
            _view.addBranding(mBranding.ButtonBackgroundColor, mBranding.PageLogoUrl);

        // Stays null, and is passed on as null, when the application disallows browse and search.
        OrderFlowController orderController = null;
        final boolean orderingEnabled = CDApplication.getCDApplication().getInstance().getAllowBrowseSearch();
        if (orderingEnabled) {
            orderController = new OrderFlowController((Activity)_view.getContext(), mCurrencyHelper);
        }

        // Uses the metadata response directly, so it reports the name and structure type of the
        // loaded product.
        TrackingUtil.trackProductDetailsNavigate(_view.getContext(),
                mMergedProduct.metadataResponse.Product.Name,
                mMergedProduct.metadataResponse.Product.StructureType,
                mIntentOriginator);

        // Episodic bundles get the list with download map; everything else gets the single product
        // view with its download record.
        if (mMergedProduct.isEpisodicBundle()) {
            if (_view.getApplicationSettings().getDeviceType() == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue())  //tablet
                _view.showEpisodicList(0, mMergedProduct, mDownloads, false, orderController);
            else
                _view.showEpisodicList(0, mMergedProduct, mDownloads, true, orderController);
        }else
            _view.showProductDetails(false, mMergedProduct, mDownloadInfo, mFullExtenal, orderController);

        _view.showProcessing(false);
    }

    /**
     * Removes the event registration made in onCreate, using the same event list and unique id.
     */
    @Override
    public void onDestroy() {
        removeListeners();
    }

    private void removeListeners() {
        GlobalEventManager.getInstance().removeListener(mEvents, mProductDetailsUniqueId);
    }

    /**
     * The new id is used only by the next load, e.g. after a listened event triggers
     * onCreate(null).
     */
    public void setProductId(Integer productId) {
        mProductId = productId;
    }

    public void addDownloadListener(IDownloadStatusListener listener) {
        mDownloadListeners.add(listener);
    }

    public void removeDownloadListener(IDownloadStatusListener listener) {
        mDownloadListeners.remove(listener);
    }

    /**
     * Fans one status out to every non-null listener in registration order. The list is iterated
     * directly, so a listener must not add or remove listeners from inside onStatusUpdate, or the
     * ArrayList iterator throws ConcurrentModificationException.
     */
    public void processDownloadStatusUpdate(IDownloadStatusListener.DownloadStatus status,
                                            DownloadStatusBroadcastMessage downInfo) {
        for (IDownloadStatusListener listener : mDownloadListeners) {
            if (listener != null) {
                listener.onStatusUpdate(status, downInfo);
            }
        }
    }

}
