package sdk.tordavia.common;

/**
 * The SDK's exception under its common-package name; message, original exception and type come
 * from {@link com.cd.sdk.lib.models.exceptions.TordaViaException}.
 */
public class TordaViaException extends com.cd.sdk.lib.models.exceptions.TordaViaException
{
    private static final long serialVersionUID = 1L;

    public TordaViaException()
    {
    }

    public TordaViaException(Exception originalException)
    {
        super(originalException);
    }

    public TordaViaException(String message)
    {
        super(message);
    }
}
