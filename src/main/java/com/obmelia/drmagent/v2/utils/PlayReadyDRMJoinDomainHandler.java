package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementRequest.InstallEntitlementRequestType;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalRequest;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalResponse;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.HttpMethod;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.DEFENSE;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.d;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.e;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.v;
import static com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.retrieveContentForURL;

/**
 * <p>This class provides a standard way of joining a PlayReady domain. You
 * should subclass this and override relevant methods to provide additional configuration (see the JavaDoc for each
 * method for information about what it does and when it is called).</p>
 */
public class PlayReadyDRMJoinDomainHandler {

	public static final String SOAP_ACTION_JOIN_DOMAIN_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain";
	public static final String SOAP_ACTION_LEAVE_DOMAIN_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain";
	
	public static final String SOAP_ACTION_HEADER_NAME = "SOAPAction";
	public static final String CONTENT_TYPE_SOAP_HEADER_NAME = "Content-type";
	public static final String CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY = "text/xml";

	/**
	 * Debugging tag
	 */
	public static String TAG = PlayReadyDRMJoinDomainHandler.class.getSimpleName();

	/**
	 * Flag to indicate when joining the domain has been cancelled
	 */
	protected boolean mPendingActivationCancelled = false;

	/**
	 * The {@link DRMAgent} to use internally for installing the domain
	 */
	protected DRMAgent mDRMAgent;

	/**
	 * Constructor uses the {@link DRMAgent} instance from the {@link DRMAgentFactory}.
	 */
	public PlayReadyDRMJoinDomainHandler() {
		// Uses the factory's shared agent. The check follows the call because the agent is not a
		// constructor parameter here.
		mDRMAgent = DRMAgentFactory.getInstance();
		DEFENSE("drmAgent", mDRMAgent);
	}


	/**
	 * Joins on the calling thread and does not throw: every Exception, including one from a hook
	 * or the agent, goes to error(). There is no URL override and no header hook; the two SOAP
	 * headers are fixed.
	 */
	public void joinDomain(URL joinURL, String challenge) {
        URL joinDomainURL = rewriteURL(HTTPConnectionHelper.RequestType.PLAYREADY_JOIN_DOMAIN, joinURL);
        d(TAG, "Domain Controller URL: " + joinDomainURL);
        d(TAG, "Join Domain Challenge: " + challenge);

        try {
        	ContentRetrievalResponse headers = new ContentRetrievalResponse();
        	ContentRetrievalRequest request = new ContentRetrievalRequest(HttpMethod.POST, joinDomainURL, 0);

        	request.returnInputStream = false;

        	Map<String, List<String>> requestHeaders = new HashMap<String, List<String>>();
        	requestHeaders.put(CONTENT_TYPE_SOAP_HEADER_NAME, Arrays.asList(CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY));
        	requestHeaders.put(SOAP_ACTION_HEADER_NAME, Arrays.asList(SOAP_ACTION_JOIN_DOMAIN_HEADER_VALUE));
        	
        	request.headers = requestHeaders;
        	// Encoded with the platform default charset. A null challenge throws and is reported
        	// through error().
        	request.postData = challenge.getBytes();

        	// Cancellation is checked before sending and after the response. A cancel during the
        	// request does not abort it, but the response is then dropped.
        	if (isCancelled()) {
        		d(TAG, "Request cancelled, bailing out");
        		cancelled();
        	} else {
        		v(TAG, "Initiating joinDomain acquisition request");

        		System.currentTimeMillis();

        		retrieveContentForURL(request, headers);

        		System.currentTimeMillis();

        		if (isCancelled()) {
        			d(TAG, "Join Domain cancelled on user request, not evaluating response");
        			cancelled();
        		} else {
        			// The hook sees the raw bytes before the agent installs them.
        			processResponse(headers.data);

        			// The result of installEntitlement is not examined. joinDomainInstalled
        			// follows whenever this returns without throwing.
        			mDRMAgent.installEntitlement(new InstallEntitlementRequest(InstallEntitlementRequestType.PR_JOIN_DOMAIN_RESPONSE, new ByteArrayInputStream(headers.data)));

        			joinDomainInstalled();
        		}
        	}
        } catch (Exception e) {
        	e(TAG, e.getMessage(), e);
        	error(e.getMessage(), e);
        }
	}

	/**
	 * Allows the URL to be rewritten for this particular request.
	 * 
	 * @param requestType The request type
	 * @param url The original URL to be rewritten
	 * @return If an HTTP connection helper is set on {@link DRMUtilities}, the URL rewritten by it, otherwise the
	 * original URL unchanged
	 */
	protected URL rewriteURL(HTTPConnectionHelper.RequestType requestType, URL url) {
		// Read from the static field on each call, so a helper set later applies to later joins.
		return DRMUtilities.mHTTPConnectionHelper != null 
				? DRMUtilities.mHTTPConnectionHelper.rewriteURL(requestType, url)
						: url;
	}

	/**
	 * Returns whether joining the domain has been cancelled
	 * 
	 * @return Whether joining the domain has been cancelled
	 */
	protected boolean isCancelled() {
		return mPendingActivationCancelled;
	}

	/**
	 * Marks joining the domain as cancelled.
	 *
	 * @see PlayReadyDRMJoinDomainHandler#cancelled()
	 */
	protected void cancel() {
		// Nothing shown resets the flag, so after cancel() this handler skips every later join.
		mPendingActivationCancelled = true;
	}

	/**
	 * Called when joining the domain has been cancelled. Implementation only logs a message.
	 * 
	 * @see PlayReadyDRMJoinDomainHandler#cancel()
	 */
	protected void cancelled() {
		v(TAG, "Join Domain cancelled");
	}

	/**
	 * Custom callback for inspecting the join domain response.
	 *
	 * @param response Response bytes returned from the domain controller
	 */
	protected void processResponse(byte[] response) {
	}

	/**
	 * Called when the domain has been installed. Implementation does nothing except log a message; override this
	 * method to handle this event. If an error occurred this method will not be called.
	 */
	protected void joinDomainInstalled() {
		v(TAG, "Domain successfully installed");
	}

	/**
	 * Called when a join domain error occurs.
	 * 
	 * The implementation simply logs the exception but you can override this to present this to the end user
	 * in a user-friendly fashion.
	 * 
	 * @param message The error message
	 * @param exception The exception that occurred, or null if not applicable.
	 */
	protected void error(String message, Exception exception) {
		if (exception != null) {
			e(TAG, "Error occurred during join domain: " + exception.getMessage(), exception);
		} else {
			e(TAG, "Error occurred during join domain");
		}
	}
}
