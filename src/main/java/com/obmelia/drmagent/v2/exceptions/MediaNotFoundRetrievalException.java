/*
 * Raised when a media URL gets HTTP 404, with the URL only in the message.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The server does not have the media (HTTP 404).
 */
public class MediaNotFoundRetrievalException extends MediaRetrievalException {

    public MediaNotFoundRetrievalException(URL url) {
        // Passes no body, so getContent returns null.
        super(url, HttpURLConnection.HTTP_NOT_FOUND, "Not found: " + url, DRMError.IO_HTTP_ERROR_NOT_FOUND);
    }
}
