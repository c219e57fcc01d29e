package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * The server answered with a content type that is not valid for the request; the body is kept.
 */
public class MediaUnexpectedContentTypeRetrievalException extends MediaRetrievalException {

    public MediaUnexpectedContentTypeRetrievalException(URL url, String contentType, byte[] content) {
        super(url, 200, "Unexpected content type " + contentType + ": " + url, DRMError.UNEXPECTED_CONTENT_ERROR, content);
    }
}
