package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementRequest.InstallEntitlementRequestType;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalRequest;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalResponse;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.DEFENSE;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.d;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.e;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.v;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.w;
import static com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.retrieveContentForURL;

/**
 * <p><b>NOTE</b>: unless you want to handle PlayReady license responses yourself, you should
 * typically use {@link PlayReadyDRMLicenseAcquisitionHandler} to perform license acquisition. If you are planning to
 * implement support for other DRM schemes, then use this class as your starting point instead.</p>
 * 
 * <p>This abstract class provides a standard way of performing rights acquisition for both WMDRM and PlayReady. You
 * should subclass this and override relevant methods to provide additional configuration (see the JavaDoc for each
 * method for information about what it does and when it is called).</p>
 * 
 * @see DRMContent
 */
public abstract class AbstractDRMLicenseAcquisitionHandler implements DRMLicenseAcquisitionHandler {

	/**
	 * Debugging tag
	 */
	public static String TAG = AbstractDRMLicenseAcquisitionHandler.class.getSimpleName();

	/**
	 * Flag to indicate when license acquisition has been cancelled
	 */
	protected boolean mPendingActivationCancelled = false;

	/**
	 * The {@link DRMAgent} to use internally for installing licenses
	 */
	protected DRMAgent mDRMAgent;

	/**
	 * Reference to the DRM Scheme this handler is associated with
	 */
	protected DRMScheme mDRMScheme;

	/**
	 * Reference to the current DRM Content 
	 */
	protected DRMContent mDRMContent;

	/**
	 * When set through setRightsIssuerURL, this replaces the laURL passed to acquireLicense on
	 * every later request. Null falls back to laURL.
	 */
	protected URL mRiURL;

	/**
	 * Constructor takes the {@link DRMAgent} to use for license acquisition
	 * and the {@link DRMScheme} this handler applies to.
	 * 
	 * @param drmAgent The {@link DRMAgent} to use for license acquisition
	 * @param drmScheme The {@link DRMScheme} this handler applies to.
	 */
	public AbstractDRMLicenseAcquisitionHandler(DRMAgent drmAgent, DRMScheme drmScheme) {
		DEFENSE("drmAgent", drmAgent);
		DEFENSE("drmScheme", drmScheme);
		mDRMAgent = drmAgent;
		mDRMScheme = drmScheme;
	}

	@Override
	public final DRMScheme getRequiredDRMScheme() {
		return mDRMScheme;
	}
	
	/**
	 * Called when the license has been acquired from the network and is being installed/saved on the agent.
	 */
	protected void installingLicense() {
	}
	
	/**
	 * Runs one license request on the calling thread: build the POST, send it, install the
	 * response, then report through the hooks. Every Exception ends in error() instead of reaching
	 * the caller, including ones thrown by subclass hooks.
	 */
	@Override
	public void acquireLicense(DRMContent drmContent, final URL laURL, String challenge) {
		HTTPConnectionHelper.RequestType requestType;
		// Null content is treated as a PlayReady request. Any scheme other than PLAYREADY is sent
		// as WMDRM.
		if (drmContent == null) {
			requestType = HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION;
		} else if (drmContent.getDRMScheme() == DRMScheme.PLAYREADY) {
			requestType = HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION;
		} else {
			requestType = HTTPConnectionHelper.RequestType.WMDRM_LICENSE_ACQUISITION;
		}
        // The rights issuer URL takes precedence over laURL, and whichever is chosen is rewritten
        // first. The logs and the acknowledgement therefore see the rewritten URL.
        URL rightsAcquisitionURL = rewriteURL(requestType, mRiURL != null ? mRiURL : laURL);
        d(TAG, "Rights Acquisition URL: " + rightsAcquisitionURL);
        d(TAG, "Challenge: " + challenge);

        // Stored before the request so that overrides, such as a retry after a domain join, can
        // reach the content. It stays set even if the request fails.
        setDRMContent(drmContent);

        try {
        	ContentRetrievalResponse headers = new ContentRetrievalResponse();
        	ContentRetrievalRequest request = new ContentRetrievalRequest(HttpMethod.POST, rightsAcquisitionURL, 0);

        	request.returnInputStream = false;
        	// The challenge is encoded with the platform default charset. A null challenge throws
        	// here and is reported through error().
        	request.postData = challenge.getBytes();

        	Map<String, List<String>> requestHeaders = new HashMap<String, List<String>>();
        	addHeaders(rightsAcquisitionURL, requestType, requestHeaders);

        	// add the DRM specific headers from the subclass
        	Map<String, List<String>> drmHeaders = new HashMap<String, List<String>>(retrieveDRMSpecificHeaders());
        	
        	// Putting requestHeaders last lets addHeaders replace DRM-specific headers. Keys match
        	// exactly, so "Content-Type" would not replace "Content-type"; both would stay in the
        	// map.
        	drmHeaders.putAll(requestHeaders);
        	
        	request.headers = drmHeaders;

        	// Cancellation is checked before sending and again after the response arrives. A
        	// cancel during the request does not stop it, but the response is then neither
        	// processed nor installed.
        	if (isCancelled()) {
        		d(TAG, "Request cancelled, bailing out");
        		cancelled();
        	} else {
        		v(TAG, "Initiating license acquisition request");

        		long start = System.currentTimeMillis();

        		try {
        			retrieveContentForURL(request, headers);

        			if (isCancelled()) {
        				d(TAG, "Acquisition cancelled on user request, not evaluating response");
        				cancelled();
        			} else {
        				// The order is installingLicense, then the byte hook, then installation,
        				// so overrides see the raw response before the agent consumes it.
        				installingLicense();
        				processResponse(headers.data);

                    	InstallEntitlementResponse response = mDRMAgent.installEntitlement(new InstallEntitlementRequest(InstallEntitlementRequestType.PR_LICENSE_RESPONSE, new ByteArrayInputStream(headers.data)));
                    	
                    	d(TAG, "Install entitlement response: " + response.getInstallEntitlementResponseType());
                    	
                    	// Only SUCCESS and an acknowledgement request count as installed. Other
                    	// response types skip licenseInstalled but still reach requestComplete.
                    	switch (response.getInstallEntitlementResponseType()) {
                    	case LICENSE_ACKNOWLEDGEMENT_REQUESTED:
                    		String ackMessage = new String(response.getInstallEntitlementResponseBuffer());
                    		v(TAG, "License acknowledgement: " + ackMessage);
                    		// The acknowledgement is handled before licenseInstalled. If a
                    		// subclass sends it asynchronously, licenseInstalled may run before it
                    		// finishes.
                    		licenseAcknowledgementRequested(rightsAcquisitionURL, ackMessage);
                    		licenseInstalled();
                    		break;
                    	case SUCCESS:
                    		licenseInstalled();
                    		break;
                    	default:
                    		break;
                    	}
                    	
                    	long end = System.currentTimeMillis();
                    	long totalTime = end - start;
                    	// Status is always reported as 200 here. Reaching this line only means
                    	// retrieval returned without an exception, whatever the install result.
                    	requestComplete(totalTime, 200);
        			}
        		} catch (MediaRetrievalException e) {
        			w(TAG, "Error while retrieving license: " + e.getMessage(), e);

        			// Subclasses decide what a failed HTTP status means. An exception they throw
        			// here is caught by the outer handler and passed to error().
        			processResponse(rightsAcquisitionURL, e);
        		} catch (IOException e) {
        			error(e.getMessage(), e);
        		}
        	}
        } catch (Exception e) {
        	// Reached by anything thrown while building the request, in subclass hooks or during
        	// installation, so no Exception escapes acquireLicense.
        	e(TAG, "Error occurred: " + e.getMessage(), e);
        	error(e.getMessage(), e);
        }
	}

	/**
	 * Returns the set of DRM specific headers to add to the {@link ContentRetrievalRequest request}.
	 * Implementation in this abstract class returns an empty map.
	 * Headers added by {@link #addHeaders(URL, HTTPConnectionHelper.RequestType, Map)} are put after these and,
	 * therefore, override any headers of the same name returned by this method.
	 * 
	 * @return The set of headers the handler needs to add to the {@link ContentRetrievalRequest request}
	 */
	protected Map<String, List<String>> retrieveDRMSpecificHeaders() {
		return Collections.emptyMap();
	}

	/**
	 * A license acknowledgement has been requested by the RI
	 * 
	 * @param laURL The URL license acquisition occurred at
	 * @param ackMessage the ack message
	 */
	protected void licenseAcknowledgementRequested(URL laURL, String ackMessage) {
	}

	/**
	 * The license acknowledgement has successfully completed
	 */
	protected void licenseAcknowledged() {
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
		// The helper is read from the static field on every call, so a helper set later applies to
		// later requests.
		return DRMUtilities.mHTTPConnectionHelper != null 
				? DRMUtilities.mHTTPConnectionHelper.rewriteURL(requestType, url)
						: url;
	}

	/**
	 * Hook for adding headers to the license acquisition request. Does nothing by default.
	 * 
	 * @param url The link to set headers about
	 * @param requestType The request type
	 * @param headers The headers to set/overwrite
	 */
	protected void addHeaders(URL url, HTTPConnectionHelper.RequestType requestType, Map<String, List<String>> headers) {
	}

	/**
	 * Custom callback for inspecting the license response.
	 *
	 * @param response Response bytes returned from the license server
	 */
	protected void processResponse(byte[] response) {
	}

	/**
	 * Special allowance for MediaRetrievalException - allows caller to check HTTP status codes depending on the DRM
	 * scheme.
	 * 
	 * @param laURL The URL of the license server
	 * @param exception The exception which was generated
	 */
	public void processResponse(URL laURL, MediaRetrievalException exception) {
	}

	/**
	 * Returns whether license acquisition has been cancelled
	 * 
	 * @return Whether license acquisition has been cancelled
	 */
	protected boolean isCancelled() {
		return mPendingActivationCancelled;
	}

	/**
	 * Marks license acquisition as cancelled.
	 *
	 * @see AbstractDRMLicenseAcquisitionHandler#cancelled()
	 */
	protected void cancel() {
		// Nothing shown ever resets the flag, so after cancel() every later request on this
		// handler bails out.
		mPendingActivationCancelled = true;
	}

	/**
	 * Called when license acquisition has been cancelled. Implementation only logs a message.
	 * 
	 * @see AbstractDRMLicenseAcquisitionHandler#cancel()
	 */
	protected void cancelled() {
		v(TAG, "License acquisition cancelled");
	}

	/**
	 * Called when the license has been installed. Implementation does nothing except log a message; override this
	 * method to handle this event. If an error occurred this method will not be called.
	 */
	public void licenseInstalled() {
		v(TAG, "License successfully installed");
	}

	/**
	 * Called when a license acquisition error occurs.
	 * 
	 * The implementation simply logs the exception but you can override this to present this to the end user
	 * in a user-friendly fashion.
	 * 
	 * @param message The error message
	 * @param exception The exception that occurred, or null if not applicable.
	 */
	protected void error(String message, Exception exception) {
		if (exception != null) {
			e(TAG, "Error occurred during license acquisition: " + exception.getMessage(), exception);
		} else {
			e(TAG, "Error occurred during license acquisition");
		}
	}

	/**
	 * Called when the rights acquisition request has completed
	 * 
	 * @param totalTime The total time (in millis) taken
	 * @param statusCode  The HTTP status code/class, if relevant, 
	 */
	protected void requestComplete(long totalTime, int statusCode) {
		v(TAG, "License acquisition request completed with status " + statusCode + " (" + totalTime + "ms)");
	}

	/**
	 * Takes effect from the next acquireLicense call. Pass null to return to the URL supplied by
	 * the caller.
	 */
	public void setRightsIssuerURL(URL riURL) {
		mRiURL = riURL;
	}

	private void setDRMContent(DRMContent drmContent) {
		mDRMContent = drmContent;
	}
}
