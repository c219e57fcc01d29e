/*
 * Base class for DRM download callbacks that forwards results to hooks subclasses can override,
 * but only while a view reference is present. A success first runs the parent class's handling and
 * then handleSuccessfulResponse. An error is logged and then passed to handleUnknownError.
 * Exceptions thrown by either hook are caught and logged, never rethrown, and both hooks do
 * nothing by default.
 */
package app.tordavia.shared.presenters;

import app.tordavia.shared.interfaces.IView;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;

public abstract class PresenterDRMDownloadClientDelegate <M extends DRMDownloadResponseBase> extends DRMDownloadClientDelegate<M> {
    private static String LOG_TAG = PresenterDRMDownloadClientDelegate.class.getSimpleName();

    private IView _view;

    public PresenterDRMDownloadClientDelegate(IView view)
    {
        this._view = view;
    }

    @Override
    public void OnRequestSuccessful(M response)
    {
        try
        {
            // The parent handling runs before the view check, so it happens even when no view is
            // available.
            super.OnRequestSuccessful(response);

            if (_view != null)
            {
                handleSuccessfulResponse(response);
            }
            else
            {
                CDLog.getLogger().log(Level.WARNING, "OnRequestSuccessful occured, but the View is no longer available.");
            }
        }

        catch (Exception e)
        {
            CDLog.getLogger().log(Level.SEVERE, "Error occurred handling successful response: ", e);
        }
    }

    protected void handleSuccessfulResponse(M response) {}

    @Override
    public void OnRequestError(DRMDownloadException error)
    {
        try
        {
            // The error is logged before the view check, so it is recorded whether or not the hook
            // runs.
            CDLog.getLogger().log(Level.SEVERE, "Product store error occurred: ", error);

            if (_view != null)
            {
                handleUnknownError(error);
            }
            else
            {
                CDLog.getLogger().log(Level.WARNING, "OnRequestError occured, but the View is no longer available.");
            }
        }
        catch (Exception e)
        {
            CDLog.getLogger().log(Level.SEVERE, "Error occurred handling error response: ", e);
        }
    }

    protected void handleUnknownError(DRMDownloadException error) {}
}
