/*
 * Downloads revocation data with a single HTTP GET to a fixed URL built once in a static
 * initializer. The request goes through HttpDataRetriever, which fills a response object whose
 * data bytes are returned. Failures are logged. A DRMAgentException is rethrown unchanged, and
 * anything else is wrapped as IO_HTTP_ERROR.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalRequest;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalResponse;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.HttpMethod;

import java.net.URL;

public class RevocationDataRetriever {
	
	public static String TAG = "RevocationDataRetriever";
	
	public static URL sURL;
	
	static {
		try {
			// If construction fails, the error is only logged and sURL remains null.
			sURL = new URL("http://go.microsoft.com/fwlink/?LinkId=110086");
		} catch (Exception ex) {
			DRMUtilities.e(TAG, "Error while constructing revocation URL: " + ex.getMessage(), ex);
		}
	}

	public static byte[] retrieveRevocationData() {
		try {
			ContentRetrievalRequest contentRetrievalRequest = new ContentRetrievalRequest(
					"RevocationData",
					HttpMethod.GET,
					sURL,
					0,
					false);
			ContentRetrievalResponse contentRetrievalResponse = new ContentRetrievalResponse();
			// The call fills the passed response object instead of returning one.
			HttpDataRetriever.retrieveContentForURL(
					contentRetrievalRequest,
					contentRetrievalResponse);
			return contentRetrievalResponse.data;
		} catch (DRMAgentException drme) {
			DRMUtilities.e(TAG, "Error occurred while retrieving revocation data: " + drme.getMessage(), drme);
			throw drme;
		} catch (Exception ex) { // this is to account for IOExceptions and such
			DRMUtilities.e(TAG, "Error occurred while retrieving revocation data: " + ex.getMessage(), ex);
			// At this point, we must propagate this as a DRMAgentException
			// indicating an IO error
			throw new DRMAgentException("Error occurred while retrieving revocation data: " + ex.getMessage(), 
					DRMError.IO_HTTP_ERROR,
					ex);
		}
	}
}
