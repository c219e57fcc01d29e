package sdk.tordavia.webservice.message;

/**
 * Base of the responses of the metadata service.
 */
public class MetadataResponseBase extends WebServicesResponseBase
{
}
