/*
 * Runs one JSON web-service call, either synchronously through sendRequest or on a pool thread
 * through sendRequestAsync and its AsyncTask. Both paths go through handleFaults, which calls
 * performRequest and, when the server reports a lost session, recreates the session and retries
 * once. performRequest drives the subclass steps in a fixed order (URL, headers, content,
 * execute), then reads and parses the body. It maps HTTP and parsing failures to
 * WebServiceException types. A single HttpClient with a thread-safe connection pool is shared by
 * all instances.
 */
package sdk.tordavia.webservice.json;

import android.content.Context;
import android.os.AsyncTask;

import com.cd.sdk.lib.models.exceptions.TordaViaException;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.CreateSession;
import sdk.tordavia.webservice.message.Login;
import sdk.tordavia.webservice.message.Logout;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Fault.ErrorTypeEnum;
import sdk.tordavia.webservice.util.Fault.SubCodeTypeEnum;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Abstract class intended to represent a single JSON Web Service Request
 */

public abstract class JsonClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase>
{
    protected static final String SERVICE_ENDPOINT = "/v5.5/SubscriberServiceJson.svc";
    protected static final String LOG_TAG = CDLog.makeLogTag( JsonClient.class.getSimpleName() );
    /**
     * Built on the first getHttpClient call and then reused by every JsonClient. The timeouts
     * are read only at that moment, so later timeout changes do not reach it.
     */
    private static HttpClient sharedHttpClient = null;

    /**
     * Carries one asynchronous send: the work runs on a pool thread, while errors reach the
     * delegate through progress updates and success through onPostExecute, both on the main
     * thread.
     */
    final class SendRequestTask extends AsyncTask<Object, WebServiceException, S>
    {
        private final JsonClient owner = JsonClient.this;

        @Override
        protected final S doInBackground( Object... taskParams )
        {
            return executeRequest();
        }

        /**
         * AsyncTask calls this only when the task was not cancelled, so after a failure, which
         * cancels the task, the delegate gets OnRequestError but not OnRequestCompleted.
         */
        @Override
        protected final void onPostExecute( S result )
        {
            SdkLog.getLogger().log( Level.FINE, "JSON Request " + owner.request.RequestName + "completed..." );

            if( delegate != null )
                delegate.OnRequestCompleted( result );
        }

        @Override
        protected final void onProgressUpdate( WebServiceException... errors )
        {
            // Only the first error is forwarded; executeRequest publishes exactly one per failure.
            if( delegate != null )
                delegate.OnRequestError( errors[0] );
        }

        @SuppressWarnings( "unchecked" )
        private S executeRequest()
        {
            WebServicesResponseBase response = null;

            // The pool thread is named after the request so the running call shows in thread
            // dumps; the thread keeps this name after the task ends.
            Thread.currentThread().setName( owner.request.RequestName );

            try
            {
                SdkLog.getLogger().log( Level.FINE, "SendRequestTask Sending Json Request: " + owner.request.RequestName );

                response = handleFaults( request );
            }
            catch( WebServiceException ex )
            {
                // publishProgress must come before cancel, because AsyncTask discards progress
                // from a task already marked cancelled.
                publishProgress( ex );
                cancel( false );
            }
            catch( Exception ex )
            {
                // Any other failure is wrapped so the delegate always receives a
                // WebServiceException, with the cause kept in originalException.
                WebServiceException wse = new WebServiceException( ex.getLocalizedMessage() );
                wse.originalException = ex;
                publishProgress( wse );
                cancel( false );
            }

            // whatever is returned here will be passed as a parameter to onPostExecute()
            return (S) response;
        }
    }

    /**
     * Set by the subclass's getHeaders and read by its getContent and execute.
     */
    protected HttpPost mHttpPost;
    protected HttpGet mHttpGet;

    /**
     * Sent by both send methods; handleFaults may overwrite its SessionId and AuthenticationKey
     * after recreating a session, so later sends reuse those values.
     */
    private R request;
    private Context context;
    protected JsonClientRequestParser<R> mParser;
    /**
     * Set only by sendRequestAsync. handleFaults reads it on the worker thread, and the task
     * callbacks read it on the main thread.
     */
    private JsonClientDelegate<S> delegate;
    /**
     * A readable copy of the headers, used only for logging; subclasses append to it in
     * getHeaders.
     */
    protected String mHeaderString;

    public JsonClient( R request, Context context )
    {
        this.mHeaderString = "";
        this.mParser = new JsonClientRequestParser<R>();
        this.request = request;
        this.context = context;
    }

    public void sendRequestAsync( JsonClientDelegate<S> delegate ) throws WebServiceException
    {
        SdkLog.getLogger().log( Level.FINE, "Sending JSON Request: " + request.RequestName );

        this.delegate = delegate;
        // doInBackground ignores the Object argument. The thread pool executor lets several
        // requests run at once instead of queueing on the serial executor.
        new SendRequestTask().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Object() );
    }

    public S sendRequest( Class<S> type ) throws WebServiceException {
        // Any fault left after handleFaults' session recovery is thrown here, so callers only
        // receive responses without a fault.
        S response = handleFaults( this.request );

        if (response.Fault_2 != null)
            throw response.getException();

        // When the shared session holder is enabled, a successful response updates it. Session
        // creation and login use typed overloads, logout closes the holder, and any other response
        // goes to the general update.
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
            else if (response instanceof Logout.Response) {
                CDClientBaseRequest.getInstance(context).close(response);
            }
            else
            {
                CDClientBaseRequest.getInstance(context).update(response);
            }
        }

        return response;
    }

    protected HttpClient getHttpClient() {
        HttpClient client = null;

        try {
            // The null check and the assignment happen under one class-wide lock, so two threads
            // calling at once cannot both build a client.
            synchronized (JsonClient.class) {
                if (sharedHttpClient == null) {
                    BasicHttpParams params = new BasicHttpParams();
                    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                    HttpConnectionParams.setConnectionTimeout( params, CDWebServiceClient.getInstance(context).getHttpTimeout() );
                    HttpConnectionParams.setSoTimeout( params, CDWebServiceClient.getInstance(context).getHttpSocketTimeout() );

                    SchemeRegistry registry = new SchemeRegistry();
                    // Registers both schemes so that either form of URL can be executed.
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                    registry.register(new Scheme("https", socketFactory, 443));

                    // A ThreadSafeClientConnManager handles requests on multiple threads.
                    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

                    sharedHttpClient = new DefaultHttpClient(ccm, params);

                }

                client = sharedHttpClient;
            }

        }
        catch( Exception e )
        {
            SdkLog.getLogger().log( Level.WARNING, "**** getHttpClient Exception ******: ", e );
            // If building the shared client fails, this call gets a fresh default client that is
            // not stored, so the next call tries to build the shared one again.
            client = new DefaultHttpClient();
        }

        return client;

    }

    @SuppressWarnings( "unchecked" )
    private S performRequest ( R request ) throws WebServiceException
    {
        S response = null;

        try
        {
            // The cache is used only when the subclass enables it, a cached response exists and no
            // refresh is requested; otherwise the request goes to the network.
            if (useCache(request) && getCachedResponse(request) != null && !refreshCachedResponse(request))
            {
                SdkLog.getLogger().log(Level.FINE, "Getting response from cache");
                response = getCachedResponse(request);
            }
            else
            {
                SdkLog.getLogger().log( Level.FINE, "Setting up call for ..." );

                SdkLog.getLogger().log( Level.FINE, request.RequestName );

                //setup request options appropriate for request type (POST, etc)
                //setup the POST Uri
                String serviceUrl = getServiceUrl( request );
                //add the required message headers
                getHeaders( serviceUrl, request );
                //add the JSON request string to the HTTP Post data
                getContent( request );

                //send the message and get the HTTPResponse
                HttpResponse httpResponse = execute();

                // For 503 and 404 the body is consumed before throwing, so the pooled connection
                // is released. Any other status, including other errors, falls through and its
                // body is parsed.
                if ( httpResponse.getStatusLine().getStatusCode() == 503 )
                {
                    releaseEntity( httpResponse );
            	    throw new WebServiceException("Server is currently busy.", WebServiceException.CDWebServiceExceptionType.TechnicalDifficultiesException);
                }
                else if( httpResponse.getStatusLine().getStatusCode() == 404 )
                {
                    SdkLog.getLogger().log( Level.WARNING, "HTTP Resource not found!!" );
                    releaseEntity( httpResponse );
                    throw new WebServiceException( "HTTP Resource not found.", WebServiceException.CDWebServiceExceptionType.ResourceNotFound );
                }
                else
                {
                    SdkLog.getLogger().log( Level.FINE, "HttpResponse returned..." );
                }

                //read response
                BufferedReader reader = new BufferedReader( new InputStreamReader( httpResponse.getEntity().getContent(), "UTF-8" ) );

                StringBuilder builder = new StringBuilder();
                // Each line is joined back with a newline, so a non-empty body always ends in one.
                // For example, a body of {} becomes {} plus a newline, which the startsWith check
                // below still matches.
                for( String line = null; ( line = reader.readLine() ) != null; )
                {
                    builder.append( line ).append( "\n" );
                }

                String jsonResponse = builder.toString();

                // Closing the reader closes the entity stream, which lets the connection return to
                // the pool.
                reader.close();

                SdkLog.getLogger().log( Level.FINE, "Response for "
                        + serviceUrl
                        + ":\n" + jsonResponse );

                //check for null, these errors get caught by the general exception handler below
                if( jsonResponse == null || jsonResponse.isEmpty() )
                {
                    // An empty body throws a plain Exception, which the last catch turns into a
                    // GeneralException.
                    throw new Exception( "jsonResponse is null!" );
                }
                else if (jsonResponse.startsWith("{}"))
                {
                    // A body that begins with an empty JSON object is not parsed; the request
                    // supplies its own empty response instead.
                    response = (S) request.getEmptyResponse();
                }
                else
                {
                    response = (S) request.parseResponse(jsonResponse);
                }

                if (useCache(request)) {
                    // storeResponse receives the raw JSON text, not the parsed object.
                    storeResponse( request, jsonResponse );
                }

            }

        }
        catch( IOException ex )
        {
            // Covers connection and read failures, including ClientProtocolException and
            // UnsupportedEncodingException, which are both IOException subclasses; all are
            // reported as no network.
            SdkLog.getLogger().log( Level.SEVERE, "IOException - Error making call: " + ex.getMessage() + " : "  + ex.toString(), ex );
            WebServiceException wse = new WebServiceException( "Network connection not available.", WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException );
            wse.originalException = ex;
            throw wse;
        }
        catch( WebServiceException webEx )
        {
            //just rethrow the WebService Exception
            throw webEx;
        }
        catch(JsonParseException jpe)
        {
            // Gson parsing failures are reported as JSONException, with the Gson exception kept as
            // the cause.
            WebServiceException wse = new WebServiceException( "GSON JSON parsing exception", WebServiceException.CDWebServiceExceptionType.JSONException );
            wse.originalException = jpe;
            SdkLog.getLogger().log( Level.SEVERE, "Error making call: ", jpe );
            throw wse;
        }
        catch( Exception ex )
        {
            WebServiceException wse = new WebServiceException( "Unknown error occured in network stack.", WebServiceException.CDWebServiceExceptionType.GeneralException );
            wse.originalException = ex;
            SdkLog.getLogger().log( Level.SEVERE, "Error making call: ", ex );
            throw wse;
        }

        return response;
    }
    
    /**
     * Runs the request, and when the fault shows the session is gone, creates a new session from
     * the stored login. It then copies the new SessionId and key into the original request and
     * repeats the request once. The retried response is returned as is, whether or not it still
     * carries a fault.
     */
    private S handleFaults( R request ) throws WebServiceException
    {
        S response = performRequest( request );

        if( response.Fault_2 != null )
        {
            //parse the error type and subcode type from the string into an instance of the enum
            response.Fault_2.ErrorType = ErrorTypeEnum.getErrorType( response.Fault_2.Code );
            response.Fault_2.SubcodeType = SubCodeTypeEnum.getErrorType( response.Fault_2.Subcode );

            SdkLog.getLogger().log( Level.INFO, "Beginning fault check for session handling...  Error Type: " + response.Fault_2.ErrorType.toString() );

            // Recovery runs only when the request allows it and the fault is SessionExpired,
            // SessionNotFound, or an InvalidRequest whose message, compared in lower case, says a
            // session is required.
            if( request.handleSessionExpired && ( response.Fault_2.ErrorType.equals( ErrorTypeEnum.SessionExpired ) || response.Fault_2.ErrorType.equals( ErrorTypeEnum.SessionNotFound ) || (response.Fault_2.ErrorType.equals( ErrorTypeEnum.InvalidRequest ) && response.Fault_2.Message.toLowerCase().contains("the requested api requires a session")) ) )
            {
                Integer authtype = CDClientBaseRequest.getInstance(context).getAuthenticationType();

                // An authentication type of 1 or lower skips recovery, and the faulted response is
                // returned.
                if (authtype > 1)
                {

                    SdkLog.getLogger().log( Level.INFO, "Attempting to recreate session..." );

                    //setup the session creation call
                    CreateSession.Request csRequest = CreateSession.createEmptyRequest();
                    csRequest.Login = CDClientBaseRequest.getInstance(context).getLogin();
                    
                    // The extra synchronous recreation step runs only for authenticated-device
                    // sessions or higher, and only when the original request names a device.
                    if ( (authtype >= Enumerations.SessionAuthenticationType.AUTHENTICATED_DEVICE.getValue() && request.DeviceId != null) )
                    {
                        CDClientBaseRequest.getInstance(context).syncRecreateSession( csRequest );
                    }
                    
                    // Turning this off on the session request stops a fault in it from starting
                    // another recovery if it passes through this method.
                    csRequest.handleSessionExpired = false;

                    SdkLog.getLogger().log( Level.FINE, "Recreating expired session of type " + authtype +"." );

                    CDClientBaseRequest.getInstance(context).clearSessionId();

                    CreateSession.Response csResponse = CDWebServiceClient.getInstance(context).CreateSessionSync( csRequest );

                    // If session creation faults, the original request is still retried with its
                    // old SessionId.
                    if ( csResponse.Fault_2 == null )
                    {
                        //set the new session on the original request, keeping its subscriberId
                        request.SessionId = csResponse.SessionId;

                        if( csResponse.AuthenticationKey != null && !csResponse.AuthenticationKey.isEmpty() )
                        {
                            request.AuthenticationKey = csResponse.AuthenticationKey;

                            try
                            {
                                UserDeviceAuthInfo.getInstance(context).setAuthenticationKey( csResponse.AuthenticationKey );
                                UserDeviceAuthInfo.getInstance(context).store();
                                
                                // Re-initialises the shared session holder from the updated
                                // request; a failure here is logged and does not stop the retry.
                                CDClientBaseRequest.getInstance(context).init(request);
                            }
                            catch( TordaViaException e )
                            {
                                SdkLog.getLogger().log( Level.SEVERE, "", e );
                            }
                        }
                    }

                    //re-execute the original request
                    response = performRequest( request );

                    // An AccessDenied fault on the retry clears the stored device authentication
                    // info, and any error while clearing is only logged.
                    if( response.Fault_2 != null && response.Fault_2.ErrorType != null && response.Fault_2.ErrorType.equals( ErrorTypeEnum.AccessDenied ) )
                    {
                        try
                        {
                            UserDeviceAuthInfo.getInstance(context).clear();
                        }
                        catch( TordaViaException e )
                        {
                            SdkLog.getLogger().log( Level.SEVERE, "", e );
                        }
                    }

                }
            }
        }

        // Runs on the thread that called handleFaults, which is the pool thread for async sends,
        // before any main-thread callback.
        if( delegate != null )
            delegate.OnCompleteInBackground( response );

        return response;
    }
    
    /**
     * Drains the body so the pooled connection can be reused; a failure is only logged, since the
     * caller throws its own exception next.
     */
    private static void releaseEntity( HttpResponse httpResponse )
    {
        try
        {
            if( httpResponse.getEntity() != null )
                httpResponse.getEntity().consumeContent();
        }
        catch( IOException e )
        {
            SdkLog.getLogger().log( Level.WARNING, "Could not consume response body", e );
        }
    }

    //abstract methods unique to different subtypes of JsonClient
    public abstract String getServiceUrl( R request );
    
    /**
     * Called after getServiceUrl; it must create the HttpPost or HttpGet that getContent and
     * execute then use.
     */
    protected abstract void getHeaders( String serviceUrl, R request );
    
    protected abstract void getContent( R request ) throws UnsupportedEncodingException;
    
    /**
     * Sends the method prepared by getHeaders and getContent and returns the raw response.
     */
    protected abstract HttpResponse execute() throws ClientProtocolException, IOException;

    /**
     * Cache contract as performRequest uses it: when useCache is true, a non-null
     * getCachedResponse is returned unless refreshCachedResponse asks for a fresh call, and each
     * network response is passed to storeResponse as JSON text.
     */
    public abstract S getCachedResponse( R request );

    protected abstract boolean useCache( R request );

    public abstract String getCachingKey( R request );

    public abstract void storeResponse( R request, Object response );

    public abstract boolean refreshCachedResponse( R request );

}
