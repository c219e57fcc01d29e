/*
 * Wraps PersistAccessDownloadedInfoDao so that DownloadedInfo records can be persisted, updated,
 * retrieved and deleted. Each operation can run directly on the calling thread or through a
 * PersistAccessTask subclass. Every operation builds a fresh DAO from the Context held since
 * construction, so no DAO state carries over between calls. The inner task classes are non-static,
 * so callers must create them through an instance, as in access.new PersistTask(delegate), and
 * they read the same context field. Each task's processRequest makes the same DAO call as its
 * synchronous counterpart. Responses are passed back unchecked, so the caller decides what a null
 * response or a carried exception means.
 */
package sdk.tordavia.productstore;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.db.dao.PersistAccessDownloadedInfoDao;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.delegates.ProductStoreClientDelegate;

class DownloadedInfoAccess {

    @SuppressWarnings("unused")
    private String className = DownloadedInfoAccess.class.getSimpleName();

    /**
     * Shared by every method and by every inner task; each new DAO is built from it.
     */
    private Context context;

    public DownloadedInfoAccess(Context context) {
        this.context = context;
    }

    // persist data handling - synchronous call.
    public final PersistAccessResponse<DownloadedInfo> persistDownloadedInfo(
                          PersistAccessRequest<DownloadedInfo> request) {
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo persist request...");
        // A new DAO is made per call and nothing is cached, so repeated calls repeat the
        // construction.
        PersistAccessDownloadedInfoDao downloadsDao = new PersistAccessDownloadedInfoDao(context);
        return downloadsDao.persistData(request);
    }

    // update data handling - synchronous call.
    public final PersistAccessResponse<DownloadedInfo> updateDownloadedInfo(
                                            PersistAccessRequest<DownloadedInfo> request) {
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo updaterequest...");
        PersistAccessDownloadedInfoDao downloadsDao = new PersistAccessDownloadedInfoDao(context);
        return downloadsDao.updatePersistData(request);
    }

    // retrieve data handling - asynchronous call.
    public final void retrieveDownloadedInfoAsync(PersistAccessRequest<DownloadedInfo> request,
                                      ProductStoreClientDelegate<DownloadedInfo> delegate) {
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo retrieve request...");
        // RetrieveTask is private, so this method is the only way code outside the class can start
        // an asynchronous retrieval; the delegate is handed to the PersistAccessTask base.
        RetrieveTask rtask = new RetrieveTask(delegate);
        rtask.execute(request);
    }

    // retrieve data handling - synchronous call.
    public final PersistAccessResponse<DownloadedInfo> retrieveDownloadedInfo2(
                            PersistAccessRequest<DownloadedInfo> request) {
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo retrieve request...");
        PersistAccessDownloadedInfoDao persistDao = new PersistAccessDownloadedInfoDao(context);
        // Any PersistAccessRequest subtype can arrive here: ProductStoreClient sends its
        // all-downloads, by-id, active, by-product and entitlement requests through this one call.
        return persistDao.retrieveDownloadedInfo(request);
    }

    // delete data handling - synchronous call.
    public final PersistAccessResponse<DownloadedInfo> deleteDownloadedInfo(
                            PersistAccessRequest<DownloadedInfo> request) {
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo delete request...");
        PersistAccessDownloadedInfoDao persistDao = new PersistAccessDownloadedInfoDao(context);
        return persistDao.deletePersistData(request);
    }

    /**
     * Package-visible so ProductStoreClient can create it with an enclosing instance;
     * processRequest overrides the PersistAccessTask hook and repeats the DAO call made by
     * persistDownloadedInfo.
     */
    final class PersistTask extends PersistAccessTask<DownloadedInfo> {
        public PersistTask(ProductStoreClientDelegate<DownloadedInfo> delegate) {
            super(delegate);
        }
        @Override
        public final PersistAccessResponse<DownloadedInfo> processRequest(
                                PersistAccessRequest<DownloadedInfo> request) {
            PersistAccessDownloadedInfoDao downloadsDao = new PersistAccessDownloadedInfoDao(context);
            return downloadsDao.persistData(request);
        }
    }

    /**
     * Private, so it is reachable only through retrieveDownloadedInfoAsync.
     */
    private final class RetrieveTask extends PersistAccessTask<DownloadedInfo> {
        public RetrieveTask(ProductStoreClientDelegate<DownloadedInfo> delegate) {
            super(delegate);
        }

        @Override
        public final PersistAccessResponse<DownloadedInfo> processRequest(
                                    PersistAccessRequest<DownloadedInfo> request) {
            PersistAccessDownloadedInfoDao persistDao = new PersistAccessDownloadedInfoDao(context);
            return persistDao.retrieveDownloadedInfo(request);
        }
    }

    /**
     * Created by ProductStoreClient.RemoveDownloadedInfoAsync; it runs the same DAO delete as
     * deleteDownloadedInfo.
     */
    final class DeleteTask  extends PersistAccessTask<DownloadedInfo> {

        public DeleteTask(ProductStoreClientDelegate<DownloadedInfo> delegate) {
            super(delegate);
        }

        @Override
        public final PersistAccessResponse<DownloadedInfo> processRequest(
                                        PersistAccessRequest<DownloadedInfo> request) {
            PersistAccessDownloadedInfoDao downloadsDao = new PersistAccessDownloadedInfoDao(context);
            return downloadsDao.deletePersistData(request);
        }
    }

    /**
     * Created by ProductStoreClient.UpdateDownloadedInfoAsync; it mirrors updateDownloadedInfo.
     */
    final class UpdateTask extends PersistAccessTask<DownloadedInfo> {

        public UpdateTask(ProductStoreClientDelegate<DownloadedInfo> delegate) {
            super(delegate);
        }

        @Override
        public final PersistAccessResponse<DownloadedInfo> processRequest(
                                            PersistAccessRequest<DownloadedInfo> request) {
            PersistAccessDownloadedInfoDao downloadsDao = new PersistAccessDownloadedInfoDao(context);
            return downloadsDao.updatePersistData(request);
        }
    }
}
