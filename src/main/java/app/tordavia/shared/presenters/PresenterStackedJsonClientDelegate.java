/*
 * Adapts stacked web-service callbacks, whose results arrive per key, as partial success or as a
 * map of failures, to an IView. Each callback first lets the parent class run, then calls a
 * protected hook that is empty here and meant for subclasses. The hook runs in a try, so a
 * subclass exception is logged by logLoudError instead of being thrown back to the parent.
 * handleContextError turns a single error into a view reaction: AccessDenied clears the stored
 * auth info and starts LoaderActivity, and every other error hides the progress indicator and
 * shows the screen picked by its exceptionType.
 */
package app.tordavia.shared.presenters;

import android.content.Context;
import android.content.Intent;

import app.tordavia.shared.activities.LoaderActivity;
import app.tordavia.shared.interfaces.IView;

import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.json.StackedJsonClientDelegate;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

public class PresenterStackedJsonClientDelegate extends StackedJsonClientDelegate {
    private static String LOG_TAG = PresenterJsonClientDelegate.class.getSimpleName();
    /**
     * Null with the Context constructor; the view-facing handlers catch the exception this causes
     * and log it.
     */
    private IView _view;
    private String mViewName;

    public PresenterStackedJsonClientDelegate(IView view) {
        super(view.getContext());
        _view = view;
        mViewName = view.getClass().getSimpleName();
    }

    public PresenterStackedJsonClientDelegate(Context context) {
        super(context);
        _view = null;
    }

    /**
     * Empty hooks, one per stacked callback. Override these rather than the On... methods, so the
     * parent's handling and the exception logging stay in place.
     */
    protected void handleRequestSuccess(StackedResponseBase response) {}
    protected void handleSingleCallSuccess(StackedResponseBase response, String key) {}
    protected void handlePartialSuccess(StackedResponseBase response) {}
    protected void handleTotalFailure(Map<String, WebServiceException> failures) {}
    protected void handleCompleteInBackground(StackedResponseBase response) {}

    protected void handleTechnicalDifficulties(WebServiceException error){
        try{
            _view.showTechnicalDifficultiesError();
        } catch (Exception ex) {logLoudError("handleTechnicalDifficulties:", ex);}
    }

    protected void handleMaintenanceErrors(WebServiceException error){
        try{_view.showMaintenanceError();} catch (Exception ex) {logLoudError("handleMaintenanceErrors:", ex);}
    }

    protected void handleUnknownError(WebServiceException error){
        try{_view.showUnknownError();} catch (Exception ex) {logLoudError("handleUnknownError:", ex);}
    }

    protected void handleNetworkConnectionError(WebServiceException error){
        try{_view.showNetworkConnectionError();} catch (Exception ex) {logLoudError("handleNetworkConnectionError:", ex);}
    }

    /**
     * The auth info is cleared before LoaderActivity starts, so it is already gone when the new
     * screen begins. Unlike the single-call delegate, downloads are not paused and the application
     * is not restarted; only a new activity is started.
     */
    protected void handleAccessDeniedError(WebServiceException error) {

        try{
            // Error due to access denied. Restart in anonymous mode.
            _view.getApplicationSettings().getUserAuthInfo().clear();
            _view.getContext().startActivity(new Intent(_view.getContext(), LoaderActivity.class));

        } catch (Exception ex) {logLoudError("handleAccessDeniedError:", ex);}
    }

    /**
     * super.OnRequestError runs outside the try, so an exception from it reaches the caller; only
     * the view handling below is guarded. For example, an AccessDenied error goes to
     * handleAccessDeniedError without hiding the progress indicator. An error with exceptionType
     * ResourceNotFound hides it and shows the technical-difficulties screen, and a null
     * exceptionType throws in the switch and is logged.
     */
    public void handleContextError(WebServiceException error) {

        super.OnRequestError(error);
        try {

            if (error.errorType != null && error.errorType.equals(Fault.ErrorTypeEnum.AccessDenied)) {
                handleAccessDeniedError(error);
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
        } catch (Exception ex) { logLoudError("handleContextError:", ex); }
    }

    /**
     * In this and each override below, super runs first, so the parent has handled the response
     * before the subclass hook sees it.
     */
    @Override
    public void OnCompleteInBackground(StackedResponseBase response) {
        super.OnCompleteInBackground(response);
        try{ handleCompleteInBackground(response); } catch (Exception ex) {logLoudError("OnCompleteInBackground:", ex);    }
    }

    @Override
    public void OnRequestSuccessful(StackedResponseBase response) {
        super.OnRequestSuccessful(response);
        try{handleRequestSuccess(response);} catch (Exception ex) {logLoudError("OnRequestSuccessful:", ex);}
    }

    @Override
    public void OnSingleCallSuccess(StackedResponseBase response, String key) {
        super.OnSingleCallSuccess(response, key);
        try{handleSingleCallSuccess(response, key);}catch (Exception ex) {logLoudError("OnSingleCallSuccess:", ex);}
    }

    @Override
    public void OnPartialSuccess(StackedResponseBase response) {
        super.OnPartialSuccess(response);
        try{handlePartialSuccess(response);}catch (Exception ex) {logLoudError("OnPartialSuccess:", ex);}
    }

    @Override
    public void OnTotalFailure(Map<String, WebServiceException> failures) {
        super.OnTotalFailure(failures);
        try {handleTotalFailure(failures);}catch (Exception ex) {logLoudError("OnTotalFailure:", ex);}
    }

    /**
     * Same banner as the single-call delegate: SEVERE level, calling method and view class name,
     * with the exception attached for its stack trace.
     */
    protected void logLoudError(String functionLocation, Exception ex){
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
