package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * The server failed to handle the request (HTTP 5xx); the body it sent is kept.
 */
public class MediaServerSideRetrievalException extends MediaRetrievalException {

    public MediaServerSideRetrievalException(URL url, int httpStatusCode, byte[] content) {
        super(url, httpStatusCode, "Server side error " + httpStatusCode + ": " + url, DRMError.REMOTE_SERVER_ERROR, content);
    }
}
