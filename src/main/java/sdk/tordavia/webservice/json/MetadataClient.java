/*
 * Sends metadata requests as HTTP GETs to a metadata host derived from the request's services
 * domain, with the request's CD-* values as headers, and keeps responses in an in-memory cache.
 * getHeaders creates the HttpGet in the mHttpGet field, and getContent and execute both read that
 * field, so getHeaders must run before them. Caching is switched on and refreshed by flags on each
 * request, and the full service URL is the cache key.
 */
package sdk.tordavia.webservice.json;

import android.content.Context;

import cd.sdk.interfaces.ICache;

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
import sdk.tordavia.webservice.util.MemoryCache;

public class MetadataClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase> extends JsonClient
{
	@Override
	public String getServiceUrl(final WebServicesRequestBase request)
	{
		String url;
		
		url = "https://metadata." + request.ServicesDomain.replace("https://services.", "").replace("https://services2.", "")
				+ "/";

		// For example, a request URL of "a/b" becomes "a/b/" and "a/b/" stays as it is. An empty
		// URL gives -1 on both sides of the comparison, so no slash is added.
		String u = request.GetRequestUrl();
		// Append a trailing slash unless the request url already ends with one
		url = url + (u.lastIndexOf('/') != u.length() - 1 ? u + '/' : u);

		return url;
	}
	
	@Override
	protected void getHeaders(String url, final WebServicesRequestBase request)
	{
		// A new HttpGet replaces the previous one on each call.
		mHttpGet = new HttpGet(url);
		mHttpGet.setHeader("CD-SystemId", request.SystemId);
		mHttpGet.setHeader("CD-DistributionChannel", request.DistributionChannel);
		mHttpGet.setHeader("CD-DeviceType", request.DeviceType);
		mHttpGet.setHeader("CD-Language", request.Language);
		// The header is left out when SubscriberId is null, but the debug string below still
		// records it, showing "null".
		if (request.SubscriberId != null)
			mHttpGet.setHeader("CD-SubscriberId", request.SubscriberId.toString());
		mHttpGet.setHeader("Content-type", "application/json");

		// Build a string of all the headers in order to print them out for
		// debugging.
		mHeaderString += "\nCD-SystemId : " + request.SystemId;
		mHeaderString += "\nCD-DistributionChannel : " + request.DistributionChannel;
		mHeaderString += "\nCD-DeviceType : " + request.DeviceType;
		mHeaderString += "\nCD-Language : " + request.Language;
		mHeaderString += "\nCD-SubscriberId : " + request.SubscriberId;
		mHeaderString += "\nContent-type : application/json";
	}
	
	@Override
	protected void getContent(WebServicesRequestBase request) throws UnsupportedEncodingException
	{
		//Print out headers if debugging
		String s = "Sending Metadata request to " + mHttpGet.getURI().toString() + " : \n" + mHeaderString;
		// getContent adds no request body; for a GET it only logs the target URL and headers at
		// FINE level.
		SdkLog.getLogger().log(Level.FINE,s);
	}
	
	@Override
	protected HttpResponse execute() throws ClientProtocolException,IOException
	{
		HttpClient client = getHttpClient();
		return client.execute(mHttpGet);
	}
	
	public MetadataClient(WebServicesRequestBase request, Context context)
	{
		super(request, context);
	}

	/**
	 * Created lazily by getCache, so each client instance has its own memory cache unless a
	 * subclass assigns one.
	 */
	protected ICache mRequestCache = null;
	
	@Override
	@SuppressWarnings({ "unchecked" })
	public S getCachedResponse(WebServicesRequestBase request)
	{		
		String key = getCachingKey(request);
		// Passes null as the default, so a cache miss returns null.
		return (S) getCache().getObject(key, null);
	}
	
	private ICache getCache()
	{
		if(mRequestCache == null)
		{
			mRequestCache = new MemoryCache();
		}
		
		return mRequestCache;
	}
	
	@Override
	protected boolean useCache(WebServicesRequestBase request)
	{
		return request.cacheResponse;
	}
	
	@Override
	public String getCachingKey(WebServicesRequestBase request)
	{
		// Because the key is only the URL, requests that differ only in their headers, such as
		// language or subscriber, share a cache entry.
		return getServiceUrl(request);
	}
	
	@Override
	public void storeResponse(WebServicesRequestBase request, Object response)
	{
		getCache().storeObject(getCachingKey(request), response);
	}

	@Override
	public boolean refreshCachedResponse(WebServicesRequestBase request)
	{
		return request.refreshCachedResponse;
	}
}
