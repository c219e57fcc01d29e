package sdk.tordavia.webservice.message;

import java.util.HashMap;
import java.util.Map;

import sdk.tordavia.webservice.util.WebServiceException;

/**
 * The results of a stacked request, under the keys of its sub-requests: responses and faults.
 */
public class StackedResponseBase extends WebServicesResponseBase
{
	public Map<String, WebServicesResponseBase> bundledResponses = new HashMap<String, WebServicesResponseBase>();
	public Map<String, WebServiceException> bundledFaults = new HashMap<String, WebServiceException>();
}
