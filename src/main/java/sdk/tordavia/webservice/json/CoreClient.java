/*
 * Fills in JsonClient's request steps for JSON POST calls, in a fixed order. getServiceUrl builds
 * the endpoint from the request's domain and name. getHeaders creates the HttpPost and copies
 * header values from the request. getContent serializes the request into the body, and execute
 * sends it through the shared client. getHeaders must run first, because getContent and execute
 * both use the mHttpPost it creates.
 */
package sdk.tordavia.webservice.json;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;

public class CoreClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase> extends JsonClient<R, S>
{
    public CoreClient( R request, Context context )
    {
        super( request, context );
    }

    /**
     * Returning false makes performRequest skip both the cache lookup and storeResponse, so every
     * call goes to the network.
     */
    @Override
    protected boolean useCache( R request )
    {
        return false;
    }

    @Override
    public S getCachedResponse( R request )
    {
        return null;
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
        String Uri = request.ServicesDomain;

        if( !request.ServicesDomain.toLowerCase().startsWith( "https" ) )
        {
            //if the servicesDomain does not start with https, default it to https://services.
            Uri = "https://services." + request.ServicesDomain;
        }

        if( !Uri.endsWith( "/" ) )
        {
            //add the missing slash before appending the rest of the path
            Uri += "/";
        }

        // The request name becomes the last path segment, so a leading slash in it would produce a
        // double slash.
        Uri += "Subscriber/" + request.RequestName;

        return Uri;
    }

    @Override
    protected void getHeaders( String serviceUrl, R request )
    {
        // Each call builds a new HttpPost, so headers from an earlier send are not carried over;
        // the base class reads this field later in getContent and execute.
        mHttpPost = new HttpPost( serviceUrl );

        //add the required message headers
        mHttpPost.setHeader( "CD-SystemId", request.SystemId );
        mHttpPost.setHeader( "CD-DistributionChannel", request.DistributionChannel );
        mHttpPost.setHeader( "CD-DeviceType", request.DeviceType );
        mHttpPost.setHeader( "CD-Language", request.Language );
        mHttpPost.setHeader( "CD-SubscriberExternalReference", request.SubscriberExternalReference );
        mHttpPost.setHeader( "CD-SubscriberExternalReferenceType", request.SubscriberExternalReferenceType );
        mHttpPost.setHeader( "CD-SessionId", request.SessionId );

        // SubscriberId is optional, so its header is left out when it is null, while the log text
        // below still prints it as null.
        if( request.SubscriberId != null )
            mHttpPost.setHeader( "CD-SubscriberId", request.SubscriberId.toString() );
        
        mHttpPost.setHeader( "Content-type", "application/json" );
        
        // mHeaderString only feeds the log line built in getContent, and it is appended to rather
        // than reset on each call.
        mHeaderString += "\nCD-SystemId : " + request.SystemId;
        mHeaderString += "\nCD-DistributionChannel : " + request.DistributionChannel;
        mHeaderString += "\nCD-DeviceType : " + request.DeviceType;
        mHeaderString += "\nCD-Language : " + request.Language;
        
        mHeaderString += "\nCD-SessionId : " + request.SessionId;
        mHeaderString += "\nCD-SubscriberId : " + request.SubscriberId;
        mHeaderString += "\nContent-type : application/json";
    }

    @Override
    protected void getContent( R request ) throws UnsupportedEncodingException
    {
        //convert the request to a JSON string
        String jsonRequest = mParser.toJSONRequest( request );

        //add the JSON request string to the HTTP Post data
        StringEntity entity = new StringEntity( jsonRequest, "UTF-8" );
        // StringEntity built with only a charset defaults to text/plain, so the JSON content type
        // is set on the entity as well.
        entity.setContentType( new BasicHeader( HTTP.CONTENT_TYPE, "application/json" ) );
        mHttpPost.setEntity( entity );

        String sendLog = "Sending request to " + mHttpPost.getURI().toString() + ":" + mHeaderString + "\n" + jsonRequest;
        
        SdkLog.getLogger().log( Level.FINE, sendLog );
    }

    @Override
    protected HttpResponse execute() throws ClientProtocolException, IOException
    {
        // Uses the client from getHttpClient, so its connection pool and timeouts are the ones
        // fixed when it was first built.
        HttpClient client = getHttpClient();
        return client.execute( mHttpPost );
    }

}
