/*
 * Forwards product store results to an IView. Successes reach the handleSuccessfulResponse hook,
 * which is empty until a subclass overrides it. Errors are logged and shown as the view's
 * unknown-error screen after the progress indicator is hidden. Both callbacks check for a null
 * view and catch exceptions, so a missing view only produces a log line.
 */
package app.tordavia.shared.presenters;

import app.tordavia.shared.interfaces.IView;

import com.cd.sdk.lib.models.BaseModel;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreException;
import sdk.tordavia.productstore.delegates.ProductStoreClientDelegate;

public class PresenterProductStoreClientDelegate<M extends BaseModel> extends ProductStoreClientDelegate<M> {
    private static String LOG_TAG = PresenterProductStoreClientDelegate.class.getSimpleName();

    private IView _view;

    public PresenterProductStoreClientDelegate(IView view) {
        _view = view;
    }

    /**
     * super is not called, so nothing runs at this level when the request completes in the
     * background.
     */
    @Override
    public void OnCompleteInBackground(PersistAccessResponse<M> result) {

    }

    @Override
    public void OnRequestSuccessful(PersistAccessResponse<M> result) {
        try {
            // super runs before the view check, so the parent's handling takes place even when the
            // view is null.
            super.OnRequestSuccessful(result);
            if (_view != null)
                handleSuccessfulResponse(result);
            else
                CDLog.getLogger().log(Level.WARNING, "OnRequestSuccessful occured, but the View is no longer available.");
        } catch (Exception ex) {
            CDLog.getLogger().log(Level.SEVERE, "Error occurred handling successful response: ", ex);
        }
    }

    protected void handleSuccessfulResponse(PersistAccessResponse<M> response) {

    }

    @Override
    public void OnRequestError(ProductStoreException exception) {
        try {
            CDLog.getLogger().log(Level.SEVERE, "Product store error occurred: ", exception);
            if (_view != null)
                handleUnknownError(exception);
            else
                CDLog.getLogger().log(Level.WARNING, "OnRequestError occured, but the View is no longer available.");
        } catch (Exception ex) {
            CDLog.getLogger().log(Level.SEVERE, "Error occurred handling error response: ", ex);
        }
    }

    protected void handleUnknownError(ProductStoreException exception) {
        _view.showProcessing(false);
        _view.showUnknownError();
    }
}
