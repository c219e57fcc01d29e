/*
 * Raised when a media request gets HTTP 401, with the URL only in the message.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The server asked for authentication (HTTP 401).
 */
public class MediaAuthenticationRequiredRetrievalException extends MediaRetrievalException {

    public MediaAuthenticationRequiredRetrievalException(URL url) {
        // Goes through the public constructor, which passes a null body, so getContent returns
        // null.
        super(url, HttpURLConnection.HTTP_UNAUTHORIZED, "Authentication required: " + url, DRMError.IO_HTTP_ERROR_AUTHENTICATION_REQUIRED);
    }
}
