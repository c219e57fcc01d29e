package com.cd.sdk.lib.models.responses;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

/**
 * Extension of the ResponseBase class, so that we can hold the exception allowing for failed service calls to be returned.
 *
 */
public class DRMDownloadResponseBase extends ResponseBase {

    /**
     * Name of the service that was called.
     */
    protected String ServiceName;
    /**
     * Exception object returned from the failed service call.  Null if the service call succeeded.
     */
    private DRMDownloadException _exception;

    /**
     * Get the exception object from the service call.  Null if the service call succeeded.
     *
     * @return DRMDownloadException object returned from the failed service call.
     */
    @Override
    public DRMDownloadException getException() {
        return _exception;
    }

    /**
     * Set the exception object.
     *
     * @param ex The DRMDownloadException that failed.
     */
    public void setException(DRMDownloadException ex) {
        // Passing null marks the call as succeeded, since getException returning null is the
        // success signal.
        _exception = ex;
    }

    /**
     * Unset fields print as "null", so a successful call shows "exception: null".
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        String attrString = "ServiceName: " + ServiceName + "\n";
        buffer.append(attrString);
        attrString = "exception: " + _exception + "\n";
        buffer.append(attrString);

        return buffer.toString();
    }
}
