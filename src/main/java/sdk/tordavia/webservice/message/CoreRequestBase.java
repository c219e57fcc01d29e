package sdk.tordavia.webservice.message;

/**
 * Base of the requests POSTed to the subscriber (core) service; the RequestName is the service name.
 */
public class CoreRequestBase extends WebServicesRequestBase
{
	public CoreRequestBase(String serviceName)
	{
		super(serviceName);
	}
}
