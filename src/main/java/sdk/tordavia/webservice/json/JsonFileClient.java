/*
 * Fetches a JSON document with an HTTP GET and sends no body. The full URL is taken straight from
 * the request name. All caching hooks are disabled, so each call goes to the network.
 */
package sdk.tordavia.webservice.json;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;

public class JsonFileClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase> extends JsonClient<R, S>
{
    public JsonFileClient( R request, Context context )
    {
        super( request, context );
    }

    @Override
    public S getCachedResponse( R request )
    {
        return null;
    }

    @Override
    protected boolean useCache( R request )
    {
        return false;
    }

    @Override
    public String getCachingKey( R request )
    {
        return null;
    }
    
    public void storeResponse( R request, Object response )
    {
        
    }
    
    public boolean refreshCachedResponse( R request )
    {
        return false;
    }

    @Override
    public String getServiceUrl( R request )
    {
        // The request name must therefore be a complete URL, since no domain or path is added.
        return request.RequestName;
    }

    @Override
    protected void getHeaders( String serviceUrl, R request )
    {
        // The HttpGet has to be created here, because getContent logs its URI and execute sends
        // it.
        mHttpGet = new HttpGet( serviceUrl );
        
        mHttpGet.setHeader( "Content-type", "application/json" );
        
        // Only the content type is sent, without the session and subscriber headers that
        // CoreClient adds.
        mHeaderString += "\nContent-type : application/json";
    }

    @Override
    protected void getContent( R request ) throws UnsupportedEncodingException
    {
        //do nothing, no Entity for an HttpGet

        String sendLog = "Sending Metadata request to " + mHttpGet.getURI().toString() + " : \n" + mHeaderString;
        
        SdkLog.getLogger().log( Level.FINE, sendLog );
    }

    @Override
    protected HttpResponse execute() throws ClientProtocolException, IOException
    {
        // Uses the same shared client as CoreClient, so the same timeouts apply.
        HttpClient client = getHttpClient();
        return client.execute( mHttpGet );
    }

}
