/*
 * Base SDK exception whose state lives in public fields. Subclasses and callers may overwrite
 * these fields after construction. getMessage returns the message field rather than Throwable's
 * own message, so setMessage changes what is reported.
 */
package com.cd.sdk.lib.models.exceptions;

/**
 * Custom exception for all Content Direct SDK components. Wraps an optional original exception
 * together with a message and an exception type.
 */
public class TordaViaException extends Exception
{
    /**
     * Serialization version UID.
     */
    private static final long serialVersionUID = 1L;

    public String message;
    /**
     * Held as a raw Enum so any enum value fits, while these constructors store CDExceptionTypes
     * values.
     */
    public Enum exceptionType;
    public Exception originalException;

    public enum CDExceptionTypes
    {
        BadRedemptionRequest, Playback, Misc
    };


    /**
     * Leaves the message, type and cause all null.
     */
    public TordaViaException()
    {
    }

    /**
     * The cause is not passed to Throwable, so getCause stays null and the wrapped exception is
     * reachable only through originalException. A null cause gives an empty message.
     */
    public TordaViaException(Exception originalException)
    {
        this.originalException = originalException;
        this.message = originalException != null ? originalException.getLocalizedMessage() : "";
        this.exceptionType = CDExceptionTypes.Misc;
    }

    public TordaViaException(String message, CDExceptionTypes exceptionType)
    {
        this.originalException = null;
        this.message = message;
        this.exceptionType = exceptionType;
    }

    public TordaViaException(String message)
    {
        this.message = message;
        this.originalException = null;
        this.exceptionType = CDExceptionTypes.Misc;
    }

    /**
     * Returns the public field, so it reflects any later setMessage call or direct assignment.
     */
    @Override
    public String getMessage()
    {
        return message;
    }

    public Exception getOriginalException()
    {
        return originalException;
    }

    public void setOriginalException(Exception originalException)
    {
        this.originalException = originalException;
    }

    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
