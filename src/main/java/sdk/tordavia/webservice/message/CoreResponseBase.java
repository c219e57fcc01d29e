package sdk.tordavia.webservice.message;

/**
 * Base of the responses of the subscriber (core) service.
 */
public class CoreResponseBase extends WebServicesResponseBase
{
}
