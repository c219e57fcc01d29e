/*
 * Default callback handler for JsonClient. On completion it sends faulted responses to
 * OnRequestError; otherwise it updates the shared session holder by response type and then calls
 * OnRequestSuccessful. The three hook methods are empty and are meant to be overridden.
 */
package sdk.tordavia.webservice.json;

import android.content.Context;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.CreateSession;
import sdk.tordavia.webservice.message.Login;
import sdk.tordavia.webservice.message.Logout;
import sdk.tordavia.webservice.message.RegisterDevice;
import sdk.tordavia.webservice.message.UnregisterDevice;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.WebServiceException;

public class JsonClientDelegate <T extends WebServicesResponseBase> implements IJsonClientDelegate<T>
{
    private Context context;

    public JsonClientDelegate(Context context)
    {
        this.context = context;
    }

    /**
     * Replaces the context used to look up the shared session holder in later callbacks.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    public void OnRequestCompleted( T response )
    {
        // A response can carry a server fault even on the completion path; its exception goes to
        // OnRequestError and the session holder is left unchanged.
        if( response.Fault_2 != null )
        {
            OnRequestError( response.getException() );
        }
        else
        {
            if (CDWebServiceClient.useCDClientBaseRequest)
            {
                if (response instanceof CreateSession.Response)
                {
                    CDClientBaseRequest.getInstance(context).update( (CreateSession.Response)response );
                }
                else if (response instanceof Login.Response)
                {
                    CDClientBaseRequest.getInstance(context).update((Login.Response) response);
                }
                else if (response instanceof Logout.Response || response instanceof UnregisterDevice.Response)
                {
                    CDClientBaseRequest.getInstance(context).close(response);
                }
                else if (response instanceof RegisterDevice.Response)
                {
                    CDClientBaseRequest.getInstance(context).update((RegisterDevice.Response) response);
                }
                else
                {
                    CDClientBaseRequest.getInstance(context).update(response);
                }
            }

            try
            {
                // An IllegalStateException thrown by a subclass's success handler is logged and
                // dropped, so it does not escape the main-thread callback.
                OnRequestSuccessful( response );
            }
            catch (IllegalStateException e)
            {
                SdkLog.getLogger().log( Level.WARNING, "Illegal State Exception - OnRequestCompleted failed: " + e.getMessage() + " : "  + e.toString());
            }
        }
    }

    @Override
    public void OnRequestSuccessful( T response )
    {

    }

    @Override
    public void OnRequestError( WebServiceException ex )
    {

    }

    /**
     * JsonClient.handleFaults calls this on the worker thread before OnRequestCompleted, so work
     * here must not touch the UI.
     */
    public void OnCompleteInBackground( T response )
    {

    }
}
