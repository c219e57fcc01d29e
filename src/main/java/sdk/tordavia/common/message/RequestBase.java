package sdk.tordavia.common.message;

/**
 * Base of the SDK's web-service and store requests, under the common-package name.
 */
public class RequestBase extends com.cd.sdk.lib.models.requests.RequestBase
{
}
