/*
 * Base request type for the web service messages, carrying device, system, language, session and
 * subscriber fields plus transient settings for caching, domains and session-expiry handling. Its
 * constructor records the request name that getRequestKey returns. Its getEmptyResponse and
 * parseResponse produce a plain WebServicesResponseBase, which subclasses can replace with their
 * own Response type.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.common.message.RequestBase;
import sdk.tordavia.webservice.json.JsonClientResponseParser;

public class WebServicesRequestBase extends RequestBase 
{
	public String DeviceId;

	public String DeviceType;

	public String SystemId;

	public String Language;

	public String AuthenticationKey;

	public String DistributionChannel;

	public String SessionId;

	public Integer SubscriberId;

	public String SubscriberExternalReference;

	public String SubscriberExternalReferenceType;
	
	/**
	 * The transient fields are left out of Java serialization and, by Gson's default, out of JSON
	 * output.
	 */
	public transient boolean cacheResponse;
    public transient boolean refreshCachedResponse;
    public transient String ServicesDomain;
    public transient String mantleDomain;
    public transient boolean handleSessionExpired = true;
    
    public transient String RequestName;
	
	public WebServicesRequestBase( String requestName )
	{
		this.RequestName = requestName; 
	}
	
	public String getRequestKey()
    {
		return RequestName;
    }
	
	public  WebServicesResponseBase getEmptyResponse()
    {
		return new WebServicesResponseBase();
    }
	
	public WebServicesResponseBase parseResponse(String json)
	{
		// create a json parser based on the response type
		JsonClientResponseParser<WebServicesResponseBase> parser = new JsonClientResponseParser<WebServicesResponseBase>(WebServicesResponseBase.class);

		//have the json parser parse response into object
		return parser.fromJSONResponse(json);
	}
	
	public String GetRequestUrl()
    {
        return "";
    }
}
