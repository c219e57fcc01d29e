package sdk.tordavia.common.message;

/**
 * Base of the SDK's web-service and store responses, under the common-package name; the exception
 * of a failed call is kept by {@link com.cd.sdk.lib.models.responses.ResponseBase}.
 */
public class ResponseBase extends com.cd.sdk.lib.models.responses.ResponseBase
{
}
