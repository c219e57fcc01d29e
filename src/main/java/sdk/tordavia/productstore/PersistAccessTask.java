/*
 * Subclasses supply only processRequest. doInBackground and onPostExecute are final, which keeps
 * the callback order fixed for every store task.
 */
package sdk.tordavia.productstore;

import android.os.AsyncTask;

import com.cd.sdk.lib.models.BaseModel;

import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.delegates.ProductStoreClientDelegate;

/**
 * Runs one store request off the main thread. The delegate gets OnCompleteInBackground on the
 * worker thread, then OnRequestCompleted on the main thread.
 */
abstract class PersistAccessTask<T extends BaseModel>
        extends AsyncTask<PersistAccessRequest<T>, Void, PersistAccessResponse<T>> {

    private final ProductStoreClientDelegate<T> delegate;

    PersistAccessTask(ProductStoreClientDelegate<T> delegate) {
        this.delegate = delegate;
    }

    public abstract PersistAccessResponse<T> processRequest(PersistAccessRequest<T> request);

    @Override
    protected final PersistAccessResponse<T> doInBackground(PersistAccessRequest<T>... requests) {
        // Only the first request passed to execute is processed. Calling execute with no request
        // throws here.
        PersistAccessResponse<T> response = processRequest(requests[0]);
        // A null delegate is allowed; the task still runs and returns its response.
        if (delegate != null) {
            // This runs on the worker thread, so the delegate may block here but must not touch
            // views.
            delegate.OnCompleteInBackground(response);
        }
        return response;
    }

    @Override
    protected final void onPostExecute(PersistAccessResponse<T> response) {
        if (delegate != null) {
            delegate.OnRequestCompleted(response);
        }
    }
}
