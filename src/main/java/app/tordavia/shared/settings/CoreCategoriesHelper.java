/*
 * Loads the merged category list from the web service and hands it to every registered callback,
 * queuing callers that arrive while a request runs. A static AtomicInteger moves between not
 * requested, in progress, completed and failed. Success stores the filtered categories in memory
 * and as JSON in settings, while failure stores the exception. Both outcomes flush the queued
 * callbacks, and a failed load is retried by the next onCategoriesLoaded call.
 */
package app.tordavia.shared.settings;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.RetrieveMergedCategories;
import sdk.tordavia.webservice.models.Category;
import sdk.tordavia.webservice.util.WebServiceException;

public class CoreCategoriesHelper {

    private static final String SHARED_PREF_CATEGORIES_CACHE = "__PROD_CATEGORY_CACHE";
    public static String LOG_TAG = CDLog.makeLogTag(CoreCategoriesHelper.class);

    private static final int NOT_REQUESTED = 0;
    private static final int REQUEST_IN_PROGRESS = 1;
    private static final int REQUEST_COMPLETED = 2;
    private static final int REQUEST_FAILED = 3;
    private static AtomicInteger state = new AtomicInteger(NOT_REQUESTED);

    private Context mContext;
    private SettingsHelper mSettingsHelper;
    private static CoreCategoriesHelper mInstance;
    private List<Category> mCoreCategories;
    /**
     * Set on failure and cleared on success. Whenever it is non-null, executeCallbacks reports
     * this error instead of categories.
     */
    private WebServiceException mLoadCategoriesException = null;

    /**
     * Callbacks waiting for the next result. The constructor and each flush replace it with a new
     * empty list.
     */
    private static volatile List<CoreCategoriesCallback> mPendingCallbacks;

    /**
     * Callback - used when categories have been loaded / an error occurs
     */
    public interface CoreCategoriesCallback {
        void onCoreCategoriesLoadedSuccess(List<Category> coreCategories);
        void onCoreCategoriesLoadedError(WebServiceException ex);
    }

    private CoreCategoriesHelper(Context context) {
        mContext = context;
        mSettingsHelper = new SettingsHelper(mContext);
        mPendingCallbacks = new ArrayList<>();
    }

    public static CoreCategoriesHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CoreCategoriesHelper(context);
        }
        return mInstance;
    }

    public void onCategoriesLoaded(CoreCategoriesCallback callback) {

        // Registered before any load starts, so a result the load delivers, even before this
        // method returns, still reaches this callback.
        addCallback(callback);

        // Each check is a compare-and-set to in progress, so only the caller that wins the swap
        // starts a request. While a request runs, both checks fail and the callback just waits in
        // the queue.
        if (requestHasNotBeenPerformed() || requestWasErroneous()) {
            loadProductCategories();
        }

        // Covers callers arriving after a success: nothing is reloaded, and the queue is flushed
        // with the stored categories. The compare-and-set to the same value serves as an atomic
        // read.
        if (requestHasCompleted()) {
            executeCallbacks();
        }
    }

    public void clearProductCategoriesCache() {
        // Fixed key, not built with the AbstractSettings prefixes. A completed helper goes back to
        // not requested, so the next onCategoriesLoaded loads the categories again.
        mSettingsHelper.delete(SHARED_PREF_CATEGORIES_CACHE);
        mCoreCategories = null;
        state.compareAndSet(REQUEST_COMPLETED, NOT_REQUESTED);
    }

    private void cacheProductCategories(List<Category> coreCategories) {
        mSettingsHelper.save(SHARED_PREF_CATEGORIES_CACHE, new Gson().toJson(coreCategories));
        mCoreCategories = coreCategories;
    }

    private synchronized void addCallback(CoreCategoriesCallback callback) {
        mPendingCallbacks.add(callback);
    }

    private synchronized void executeCallbacks() {

        // If an exception is stored, every queued callback gets that error and none of them get
        // categories.
        for (CoreCategoriesCallback callback : mPendingCallbacks) {

            if (mLoadCategoriesException != null) {
                callback.onCoreCategoriesLoadedError(mLoadCategoriesException);
            } else {
                callback.onCoreCategoriesLoadedSuccess(mCoreCategories);
            }
        }

        // A fresh list is assigned rather than cleared, so callbacks added after this point wait
        // for the next flush.
        mPendingCallbacks = new ArrayList<>();
    }

    private void loadProductCategories() {

        try {

            CDWebServiceClient client = CDWebServiceClient.getInstance(mContext);
            RetrieveMergedCategories.Request request = RetrieveMergedCategories.createEmptyRequest();

            JsonClientDelegate<RetrieveMergedCategories.Response> delegate = new JsonClientDelegate<RetrieveMergedCategories.Response>(mContext) {

                @Override
                public void OnRequestSuccessful(RetrieveMergedCategories.Response response) {

                    cacheProductCategories(response.MergedCategory.getFilteredCategories());

                    CDLog.getLogger().log(Level.FINE, "Successfully received MergedCategories from Core.");
                    // Without this, an error left from an earlier failed attempt would be reported
                    // instead of the new categories.
                    resetLoadCategoriesException();
                    state.set(REQUEST_COMPLETED);
                    executeCallbacks();
                }

                @Override
                public void OnRequestError(WebServiceException ex) {
                    super.OnRequestError(ex);
                    logError(ex);
                    mLoadCategoriesException = ex;
                    state.set(REQUEST_FAILED);
                    executeCallbacks();
                }
            };

            client.RetrieveMergedCategories(request, delegate);

        } catch (Exception ex) {
            logError(ex);
            mLoadCategoriesException = new WebServiceException(ex.toString());
            state.set(REQUEST_FAILED);
            executeCallbacks();
        }
    }

    private void resetLoadCategoriesException() {
        mLoadCategoriesException = null;
    }

    private boolean requestWasErroneous() {
        return state.compareAndSet(REQUEST_FAILED, REQUEST_IN_PROGRESS);
    }

    private boolean requestHasNotBeenPerformed() {
        return state.compareAndSet(NOT_REQUESTED, REQUEST_IN_PROGRESS);
    }

    private boolean requestHasCompleted() {
        return state.compareAndSet(REQUEST_COMPLETED, REQUEST_COMPLETED);
    }

    private void logError(Exception ex) {
        CDLog.getLogger().log(Level.SEVERE, "Failed MergedCategories. Error occurred: ", ex);
    }

    public boolean isCoreCategoriesHelperInitialized() {
        return state.intValue() == REQUEST_COMPLETED;
    }

    public boolean isCoreCategoriesHelperInProgress() {
        return state.intValue() == REQUEST_IN_PROGRESS;
    }
}
