package sdk.tordavia.webservice.message;

import java.util.HashMap;
import java.util.Map;

/**
 * A batch of requests, each under its own key, that the client sends in parallel.
 */
public class StackedRequestBase extends WebServicesRequestBase
{
	public Map<String, WebServicesRequestBase> bundledRequests = new HashMap<String, WebServicesRequestBase>();

	public StackedRequestBase()
	{
		super("Stacked");
	}

	@Override
	public StackedResponseBase getEmptyResponse()
	{
		return new StackedResponseBase();
	}
}
