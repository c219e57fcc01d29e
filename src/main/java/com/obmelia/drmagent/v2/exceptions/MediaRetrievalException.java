package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * Media could not be retrieved. Holds the HTTP status code (0 when none was received) and the
 * body the server answered with, if any.
 */
public class MediaRetrievalException extends MediaException {

    private final int mHttpStatusCode;

    private final byte[] mContent;

    public MediaRetrievalException(URL url, int httpStatusCode, String detailMessage, DRMError drmError) {
        this(url, httpStatusCode, detailMessage, drmError, null);
    }

    protected MediaRetrievalException(URL url, int httpStatusCode, String detailMessage, DRMError drmError, byte[] content) {
        super(detailMessage, url, drmError);
        mHttpStatusCode = httpStatusCode;
        mContent = content;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    /**
     * @return the response body, or null if there was none
     */
    public byte[] getContent() {
        return mContent;
    }
}
