/*
 * Public entry point for storing and querying DownloadedInfo records, offering each operation both
 * as a blocking call that returns the response and as an Async call that reports through a
 * ProductStoreClientDelegate. Every call builds a new DownloadedInfoAccess from the Context given
 * at construction and goes through it. Blocking calls run the access method and pass its result
 * through checkResponse, which turns a missing response or a carried exception into a thrown
 * ProductStoreException. Async persist, update and delete create and execute the matching inner
 * task of DownloadedInfoAccess, while Async retrievals go through retrieveDownloadedInfoAsync.
 * Apart from the context, the class keeps no state between calls.
 */
package sdk.tordavia.productstore;

import android.content.Context;

import com.cd.sdk.lib.models.BaseModel;
import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.CommonUtils;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.db.message.RetrieveActiveDownloadedInfoRequest;
import sdk.tordavia.db.message.RetrieveDownloadedInfoByIdRequest;
import sdk.tordavia.db.message.RetrieveDownloadedInfoByProductRequest;
import sdk.tordavia.db.message.RetrieveDownloadedInfoForValidateEntitlement;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.db.ormclient.ORMSqliteHelper;
import sdk.tordavia.productstore.delegates.ProductStoreClientDelegate;

public class ProductStoreClient {

    /**
     * These are static, non-final copies of the CommonUtils version values, taken once when the
     * class loads; because they are assignable, a change made by any caller is seen by all.
     */
    public static int sdkVersionInt = CommonUtils.SDK_VERSION_INT;
    public static String sdkVersion = CommonUtils.SDK_VERSION;

    private Context context;

    public ProductStoreClient(Context context) {
        this.context = context;
    }

    // Common response processing for all synchronous methods
    private static <T extends BaseModel> PersistAccessResponse<T> checkResponse(PersistAccessResponse<T> response)
                                        throws ProductStoreException {
        // This follows the same rule as ProductStoreClientDelegate.OnRequestCompleted, but throws
        // instead of routing: a null response throws a new ProductStoreException, a carried
        // exception is rethrown as is, and only a response without an exception is returned.
        if (response == null) {
            throw new ProductStoreException("No response was set on delegate!!",
                ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
        } else if (response.getException() != null) {
            // The stored exception must be a ProductStoreException for this cast to succeed.
            throw (ProductStoreException)response.getException();
        }
        return response;
    }

    public void CreateDownloadedInfo(final PersistAccessRequest<DownloadedInfo> request,
                                     final ProductStoreClientDelegate<DownloadedInfo> delegate) {

    }
    public void PersistDownloadedInfoAsync(final PersistAccessRequest<DownloadedInfo> request,
                                           final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        // The inner PersistTask needs an enclosing DownloadedInfoAccess for its context, hence the
        // qualified new below; this method returns nothing, so the outcome is left to the task and
        // the delegate.
        DownloadedInfoAccess persistda = new DownloadedInfoAccess(context);
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo persist request...");
        // run the request asynchronously
        persistda.new PersistTask(delegate).execute(request);
    }

    public PersistAccessResponse<DownloadedInfo> PersistDownloadedInfo(
                final PersistAccessRequest<DownloadedInfo> request) throws ProductStoreException {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        // When the DAO returns a response whose getException() is set, that exception is thrown
        // from here instead of the response being returned.
        return checkResponse(persist.persistDownloadedInfo(request));
    }

    public void RetrieveDownloadsAsync(RetrieveDownloadsRequest request,
                                       final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        // All asynchronous retrieval methods share this path; only the request subclass differs
        // between them.
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        persist.retrieveDownloadedInfoAsync(request, delegate);
    }

    public PersistAccessResponse<DownloadedInfo> RetrieveDownloads(
                       final RetrieveDownloadsRequest request) throws ProductStoreException {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        // retrieveDownloadedInfo2 is the blocking retrieval, and every synchronous Retrieve method
        // in this class calls it with its own request type.
        return checkResponse(persist.retrieveDownloadedInfo2(request));
    }

    public void RetrieveDownloadByIdAsync(RetrieveDownloadedInfoByIdRequest request,
                                          final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        persist.retrieveDownloadedInfoAsync(request, delegate);
    }

    public PersistAccessResponse<DownloadedInfo> RetrieveDownloadById(
                final RetrieveDownloadedInfoByIdRequest request) throws ProductStoreException {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        return checkResponse(persist.retrieveDownloadedInfo2(request));
    }

    public void RetrieveActiveDownloadsAsync(RetrieveActiveDownloadedInfoRequest request,
                                             final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        persist.retrieveDownloadedInfoAsync(request, delegate);
    }

    public PersistAccessResponse<DownloadedInfo> RetrieveActiveDownloads(
                        final RetrieveActiveDownloadedInfoRequest request) throws ProductStoreException {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        return checkResponse(persist.retrieveDownloadedInfo2(request));
    }

    public void RetrieveDownloadByProductAsync(RetrieveDownloadedInfoByProductRequest request,
                                               final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        persist.retrieveDownloadedInfoAsync(request, delegate);
    }

    public PersistAccessResponse<DownloadedInfo> RetrieveDownloadByProduct(
                        final RetrieveDownloadedInfoByProductRequest request) throws ProductStoreException {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        return checkResponse(persist.retrieveDownloadedInfo2(request));
    }

    public void RetrieveDownloadsForValidateEntitlementAsync(RetrieveDownloadedInfoForValidateEntitlement request,
                                               final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        persist.retrieveDownloadedInfoAsync(request, delegate);
    }

    public PersistAccessResponse<DownloadedInfo> RetrieveDownloadsForValidateEntitlement(
                        final RetrieveDownloadedInfoForValidateEntitlement request) throws ProductStoreException {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        return checkResponse(persist.retrieveDownloadedInfo2(request));
    }

    public void UpdateDownloadedInfoAsync(final PersistAccessRequest<DownloadedInfo> request,
                                          final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        // Same pattern as PersistDownloadedInfoAsync, but UpdateTask runs the DAO's
        // updatePersistData instead of persistData.
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo persist request...");
        // run the request asynchronously
        persist.new UpdateTask(delegate).execute(request);
    }

    public PersistAccessResponse<DownloadedInfo> UpdateDownloadedInfo(
                   final PersistAccessRequest<DownloadedInfo> request) throws ProductStoreException {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        return checkResponse(persist.updateDownloadedInfo(request));
    }

    public void RemoveDownloadedInfoAsync(PersistAccessRequest<DownloadedInfo> request,
                                          ProductStoreClientDelegate<DownloadedInfo> delegate) {

        // DeleteTask runs the DAO's deletePersistData with the given request on behalf of the
        // delegate.
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo delete request...");
        // run the request asynchronously
        persist.new DeleteTask(delegate).execute(request);
    }

    public PersistAccessResponse<DownloadedInfo> RemoveDownloadedInfo(
                            PersistAccessRequest<DownloadedInfo> request) throws ProductStoreException {
        DownloadedInfoAccess persist = new DownloadedInfoAccess(context);
        // A delete whose DAO response carries an exception surfaces here as that exception, thrown
        // as a ProductStoreException.
        return checkResponse(persist.deleteDownloadedInfo(request));
    }

    /**
     * Delete database method
     * @param context
     * @return  boolean representing success of deletion of database
     */
    public boolean deleteDatabase(Context context) {
        // Uses the context passed as the argument, not the one given at construction, to get the
        // ORMSqliteHelper instance; the result is whatever that helper's deleteDatabase reports.
        return ORMSqliteHelper.getORMSqliteHelperInstance(context).deleteDatabase();
    }
}
