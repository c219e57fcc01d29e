/*
 * Adapts single JSON web-service callbacks to an IView. A failure is sorted by its error type and
 * exception type into the view's matching error screen, and a fault carried inside an otherwise
 * successful response is sent down the same error path. Token-invalid and device-not-found errors
 * take a separate route: it pauses downloads, clears the stored user auth info, and restarts the
 * application once the downloader confirms the interrupt. Each call into the view runs inside a
 * try, so an exception from the view is logged by logLoudError instead of reaching the caller.
 */
package app.tordavia.shared.presenters;

import android.content.Context;
import android.content.IntentFilter;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.service.DownloaderService;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

public class PresenterJsonClientDelegate<T extends WebServicesResponseBase> extends JsonClientDelegate<T> {
    private static String LOG_TAG = PresenterJsonClientDelegate.class.getSimpleName();
    private IView _view;
    /**
     * Simple class name of the view, used only to label logLoudError messages; it stays null with
     * the Context constructor and then prints as "null".
     */
    private String mViewName;
    private DownloadStatusBroadcastReceiver mDownloadStatusReceiver;

    public PresenterJsonClientDelegate(IView view) {
        super(view.getContext());
        _view = view;
        mViewName = view.getClass().getSimpleName();
    }

    public PresenterJsonClientDelegate(Context context) {
        super(context);
        _view = null;
    }

    /**
     * Hook for subclasses. The base version only checks Fault_2: when the server put a fault into
     * a successful response, the response's exception goes to OnRequestError and is handled like a
     * failed call. An override that does not call super skips this check.
     */
    protected void handleSuccessfulResponse(T response) {
        if (response.Fault_2 != null)
            OnRequestError(response.getException());
    }

    protected void handleUnknownError(WebServiceException error) {
        try {
            _view.showUnknownError();
        } catch (Exception ex) {
            logLoudError("handleUnknownError:", ex);
        }
    }

    protected void handleTechnicalDifficulties(WebServiceException error) {
        try {
            _view.showTechnicalDifficultiesError();
        } catch (Exception ex) {
            logLoudError("handleTechnicalDifficulties:", ex);
        }
    }

    protected void handleMaintenanceErrors(WebServiceException error) {
        try {
            _view.showMaintenanceError();
        } catch (Exception ex) {
            logLoudError("handleMaintenanceErrors:", ex);
        }
    }

    protected void handleNetworkConnectionError(WebServiceException error) {
        try {
            _view.showNetworkConnectionError();
        } catch (Exception ex) {
            logLoudError("handleNetworkConnectionError:", ex);
        }
    }

    /**
     * Downloads are paused before the auth info is cleared. The restart is not done here; the
     * receiver does it later, once the downloader reports the interrupt as complete.
     */
    protected void handleTokenInvalidFault(WebServiceException error) {
        try {
            CDLog.getLogger().log(Level.FINE, "Token expired for this session, restarting app in anonymous mode...");
            pauseCurrentDownloads();
            _view.getApplicationSettings().getUserAuthInfo().clear();
        } catch (Exception ex) {
            logLoudError("handleTokenInvalidFault:", ex);
        }
    }

    private void pauseCurrentDownloads() {
        CDLog.getLogger().log(Level.FINE, "Suspending current downloads...");
        // The receiver is registered before the interrupt request is sent, so the completion
        // broadcast that triggers the restart cannot arrive while nothing is listening. A second
        // token fault reuses the existing receiver and only resends the request.
        if (mDownloadStatusReceiver == null) {
            mDownloadStatusReceiver = new DownloadStatusBroadcastReceiver(_view.getContext(), new DownloadStatusBroadcastReceiver.DownloadStatusDelegate() {
                @Override
                public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage mesg) {
                    // Unregister first so status broadcasts stop arriving, then restart the
                    // application from the view's context.
                    if (mDownloadStatusReceiver != null) {
                        _view.getContext().unregisterReceiver(mDownloadStatusReceiver);
                    }
                    CDApplication.getCDApplication().restartApplication(_view.getContext());
                }
            });
            _view.getContext().registerReceiver(mDownloadStatusReceiver, new IntentFilter("intent.tordavia.shared.service.DownloaderService.DOWNLOADER_STATUS_UPDATE"));
        }
        DownloaderService.sendInterruptRequest(_view.getContext(), false);
    }

    @Override
    public void OnRequestSuccessful(T response) {
        try {
            handleSuccessfulResponse(response);
        } catch (Exception ex) {
            logLoudError("OnRequestSuccessful:", ex);
        }
    }

    @Override
    public void OnCompleteInBackground(T response) {
        super.OnCompleteInBackground(response);
    }

    @Override
    public void OnRequestError(WebServiceException error) {
        // super runs first, so the base delegate sees every error. TokenInvalid and DeviceNotFound
        // skip showProcessing(false), since that path ends in an application restart. Every other
        // error hides the progress indicator and then picks a screen from exceptionType; for
        // example, a JSONException shares the technical-difficulties screen with ResourceNotFound.
        // A null exceptionType makes the switch throw, and the catch logs it without showing any
        // screen.
        try {
            super.OnRequestError(error);
            if (error.errorType != null && (error.errorType.equals(Fault.ErrorTypeEnum.TokenInvalid) || error.errorType.equals(Fault.ErrorTypeEnum.DeviceNotFound))) {
                handleTokenInvalidFault(error);
            } else {
                _view.showProcessing(false);
                switch (error.exceptionType) {
                    case NetworkNotAvailableException:
                        CDLog.getLogger().log(Level.WARNING, "NetworkNotAvailableException", error);
                        handleNetworkConnectionError(error);
                        break;
                    case MaintenanceException:
                        CDLog.getLogger().log(Level.WARNING, "NetworkNotAvailableException", error);
                        handleMaintenanceErrors(error);
                        break;
                    case JSONException:
                    case ResourceNotFound:
                    case TechnicalDifficultiesException:
                        CDLog.getLogger().log(Level.WARNING, "ResourceNotFound or TechnicalDifficultiesException", error);
                        handleTechnicalDifficulties(error);
                        break;
                    default:
                        handleUnknownError(error);
                        break;
                }
            }
        } catch (Exception ex) {
            logLoudError("OnRequestError:", ex);
        }
    }

    /**
     * Logs at SEVERE with a banner naming the calling method and the view's class, passing the
     * exception as the record's thrown value so its stack trace is kept.
     */
    protected void logLoudError(String functionLocation, Exception ex) {
        CDLog.getLogger().log(Level.SEVERE,
                "*********************************************************************************************************\n" +
                        "*********************************************************************************************************\n" +
                        "*********************************************************************************************************\n" +
                        "*********************************************************************************************************\n" +
                        "EXCEPTION OCCURRED IN " + functionLocation + " THE " + mViewName + " IS NOT VALID" +
                        "*********************************************************************************************************\n" +
                        "*********************************************************************************************************\n" +
                        "*********************************************************************************************************\n" +
                        "********************************************************************************************************",
                ex);
    }
}
