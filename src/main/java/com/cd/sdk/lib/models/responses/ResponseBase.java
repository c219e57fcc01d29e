package com.cd.sdk.lib.models.responses;

import com.cd.sdk.lib.models.exceptions.TordaViaException;

/**
 * Base of every SDK response: holds the exception of a failed call, null when the call succeeded.
 */
public class ResponseBase
{
    private transient TordaViaException exception;

    public TordaViaException getException()
    {
        return exception;
    }

    public void setException(TordaViaException exception)
    {
        this.exception = exception;
    }
}
