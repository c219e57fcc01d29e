/*
 * Specialises the generic acquisition flow for PlayReady: it supplies the SOAP headers for the
 * license POST, turns an HTTP 500 reply into a logged SOAP fault, and sends the license
 * acknowledgement when the agent asks for one. When the fault's status code is 0x8004c605, it asks
 * the agent to join a domain and, if that succeeds, starts acquireLicense again with a fresh
 * challenge. That retry reads mDRMContent, which the base acquireLicense stores before it sends
 * any request, so it only works inside an acquisition started there. The acknowledgement runs
 * either on the caller's thread or on a new thread, depending on a flag.
 */
package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.JoinDomainRequest;
import com.obmelia.drmagent.v2.PlayReadySoapError;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalRequest;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalResponse;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.HttpMethod;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.d;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.e;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.v;
import static com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.retrieveContentForURL;

/**
 * <p>This class is used to perform license acquisition with PlayReady. You
 * should subclass this and override relevant methods to provide additional configuration (see the JavaDoc for each
 * method for information about what it does and when it is called).</p>
 * 
 * @see AbstractDRMLicenseAcquisitionHandler
 */
public class PlayReadyDRMLicenseAcquisitionHandler extends AbstractDRMLicenseAcquisitionHandler {

	/**
	 * Sent as the SOAPAction of the acquisition request; the acknowledgement value below is used
	 * only for the follow-up acknowledgement POST.
	 */
	public static final String SOAP_ACTION_LICENSE_ACQUISITION_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense";
	public static final String SOAP_ACTION_LICENSE_ACKNOWLEDGEMENT_HEADER_VALUE = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense";

	public static final String SOAP_ACTION_HEADER_NAME = "SOAPAction";
	public static final String CONTENT_TYPE_SOAP_HEADER_NAME = "Content-type";
	public static final String CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY = "text/xml";

	/**
	 * False by default, so the acknowledgement runs inside acquireLicense and finishes before
	 * licenseInstalled is called.
	 */
	private boolean acknowledgeLicenseAsynchronously = false;
	
	/**
	 * .ctor that simply initializes the super with the PlayReady scheme.
	 */
    public PlayReadyDRMLicenseAcquisitionHandler() {
        // The base constructor rejects a null agent through DEFENSE, so a missing factory instance
        // fails here.
        super(DRMAgentFactory.getInstance(), DRMScheme.PLAYREADY);
    }

    /**
     * Returns the appropriate SOAP headers for PlayReady scheme acquisition.
     * 
	 * @return the appropriate SOAP headers for PlayReady scheme acquisition
	 */
    @Override
    protected Map<String, List<String>> retrieveDRMSpecificHeaders() {
		// The base class copies this map and then adds the addHeaders entries over it, so a
		// subclass header with the same key replaces these. Keys are compared exactly, so
		// "Content-Type" would be a separate key from "Content-type".
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
    	headers.put(SOAP_ACTION_HEADER_NAME, Arrays.asList(SOAP_ACTION_LICENSE_ACQUISITION_HEADER_VALUE));
    	headers.put(CONTENT_TYPE_SOAP_HEADER_NAME, Arrays.asList(CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY));
		return headers;
    }
    
    /**
     * If the LA Response requests an acknowledgement this setting allows to perform the acknowledgement asynchronously.
     * 
     * @return false by default.
     */
    public boolean isAcknowledgeLicenseAsynchronously() {
		return acknowledgeLicenseAsynchronously;
	}

    /**
     * If the LA Response requests an acknowledgement this setting allows to perform the acknowledgement asynchronously.
     * @param acknowledgeLicenseAsynchronously
     */
	public void setAcknowledgeLicenseAsynchronously(boolean acknowledgeLicenseAsynchronously) {
		this.acknowledgeLicenseAsynchronously = acknowledgeLicenseAsynchronously;
	}
    
    /**
     * Logs the fields of the given {@link PlayReadySoapError}.
     * 
     * @param error
     */
    protected void processError(PlayReadySoapError error) {
    	// A null error logs nothing.
    	if (error != null) {
    		String faultCode = error.getFaultCode();
    		String faultString = error.getFaultString();
    		String faultActor = error.getFaultActor();
    		String statusCode = error.getStatusCode();
    		String serviceId = error.getServiceId();
    		String customData = error.getCustomData();
    		String redirectUrl = error.getRedirectUrl();
    		
    		e(TAG, "Received PlayReady Soap Error: ");
    		e(TAG, "    FaultCode: " + faultCode);
    		e(TAG, "    FaultString: " + faultString);
    		e(TAG, "    FaultActor: " + faultActor);
    		e(TAG, "    StatusCode: " + statusCode);
    		e(TAG, "    ServiceId: " + serviceId);
    		e(TAG, "    CustomData: " + customData);
    		e(TAG, "    RedirectUrl: " + redirectUrl);
    	}
    }
    
    @Override
    public void processResponse(URL laURL, MediaRetrievalException exception) {
    	// Only 500 carries a SOAP fault here; any other status is rethrown and reaches the outer
    	// catch in acquireLicense, which calls error().
    	if (exception.getHttpStatusCode() != 500) {
    		e(TAG, "Not handling error code " + exception.getHttpStatusCode() + " - simply re-throwing exception: " + exception.getMessage(), exception);
    		throw exception;
    	}
    	
    	// The body is decoded with the platform default charset before it is parsed as a SOAP
    	// fault.
    	String licenseResponse = new String(exception.getContent());
    	PlayReadySoapError error = new PlayReadySoapError(licenseResponse);
    	processError(error);
    	
    	// An exact, case-sensitive string match, so the fault's status code must appear in exactly
    	// this form to trigger a domain join.
    	if (error.getStatusCode() != null && error.getStatusCode().equals("0x8004c605")) {
			d(TAG, "License response contains 0x8004c605 (DRM_DOMAIN_REQUIRED)");
    		
			// laURL is the URL that was already rewritten; acquireLicense ignores it when a rights
			// issuer URL is set and otherwise rewrites it once more before retrying.
			if (joinDomainRequired(exception.getContent(), null)) {
				String challenge = mDRMContent.retrieveChallenge(mDRMContent.getDRMScheme());
				acquireLicense(mDRMContent, laURL, challenge);
			}
    	}
    }
    
    @Override
    protected void licenseAcknowledgementRequested(final URL laURL, final String ackMessage) {
        Runnable run = new Runnable() {
			@Override
			public void run() {
		        // A separate request type lets an installed helper send the acknowledgement to a
		        // URL other than the one used for acquisition.
		        URL rightsAcquisitionURL = rewriteURL(HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACKNOWLEDGEMENT, laURL);
		        d(TAG, "License Acknowledgement URL: " + rightsAcquisitionURL);
		        d(TAG, "License Acknowledgement Message: " + ackMessage);

                try {
                	ContentRetrievalResponse headers = new ContentRetrievalResponse();
                	ContentRetrievalRequest request = new ContentRetrievalRequest(HttpMethod.POST, rightsAcquisitionURL, 0);

                	request.returnInputStream = false;

                	Map<String, List<String>> requestHeaders = new HashMap<String, List<String>>();
                	requestHeaders.put(SOAP_ACTION_HEADER_NAME, Arrays.asList(SOAP_ACTION_LICENSE_ACKNOWLEDGEMENT_HEADER_VALUE));
                	requestHeaders.put(CONTENT_TYPE_SOAP_HEADER_NAME, Arrays.asList(CONTENT_TYPE_SOAP_HEADER_VALUE_PLAYREADY));

                	request.headers = requestHeaders;
                	request.postData = ackMessage.getBytes();

                	if (isCancelled()) {
                		d(TAG, "Request cancelled, bailing out");
                	} else {
                		v(TAG, "Initiating license acknowledgement request");

                		System.currentTimeMillis();

                		// The reply body is never examined; the acknowledgement counts as done
                		// whenever this call returns without throwing.
                		retrieveContentForURL(request, headers);
                			
                		System.currentTimeMillis();
                			
                		if (isCancelled()) {
                			d(TAG, "Acknowledgement request cancelled on user request, not evaluating response");
                			cancelled();
                		} else {
                			licenseAcknowledged();
                		}
                	}
                } catch (Exception e) {
                	e(TAG, e.getMessage(), e);
                	error(e.getMessage(), e);
                }
			}
        };
        // In async mode, acquireLicense returns and licenseInstalled fires before the
        // acknowledgement ends, and licenseAcknowledged or error then runs on the new thread.
        if (acknowledgeLicenseAsynchronously) {
	        Thread thread = new Thread(run);
	        thread.start();
        } else {
        	run.run();
        }
    }
    
    // hook for custom logic
    protected boolean joinDomainRequired(byte[] licenseServerResponse, String customData) {
		// processResponse always passes null customData; subclasses can call this with their own
		// value.
		d(TAG, "Hit Join Domain required with customData = " + customData);
    	boolean joinDomainRequired = false;
    	try {
    		JoinDomainRequest request = new JoinDomainRequest(licenseServerResponse);
    		request.setCustomData(customData);
    		// The agent's return value decides whether processResponse retries the acquisition.
    		joinDomainRequired = mDRMAgent.joinDomain(request);
    	} catch (Exception e) {
    		e(TAG, e.getMessage(), e);
    		error(e.getMessage(), e);
    	}

		// Any exception from building or joining is reported through error(), and false is
		// returned, so no retry follows.
		return joinDomainRequired;
    }
}
