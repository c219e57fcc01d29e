/*
 * An exception for DRM download failures that adds a CDDRMDownloadExceptionType to the message and
 * cause held by TordaViaException.
 */
package com.cd.sdk.lib.models.exceptions;

import com.cd.sdk.lib.models.enums.Enums;

public class DRMDownloadException extends TordaViaException
{
    /**
     * Serialization version UID.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Exception type.
     */
    public Enums.CDDRMDownloadExceptionType exceptionType;

    public DRMDownloadException(Exception originalException)
    {
        super(originalException);
    }

    public DRMDownloadException(String message, Enums.CDDRMDownloadExceptionType exceptionType)
    {
        super(message);
        this.exceptionType = exceptionType;
    }

    public DRMDownloadException(String message, Enums.CDDRMDownloadExceptionType exceptionType, Exception ex)
    {
        // super(ex) takes its message from the cause, and the next line replaces it with the given
        // text.
        super(ex);
        this.message = message;
        this.exceptionType = exceptionType;
    }
}
