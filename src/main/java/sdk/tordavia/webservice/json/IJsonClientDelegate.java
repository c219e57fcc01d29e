package sdk.tordavia.webservice.json;

import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Receives the outcome of one web service call.
 */
public interface IJsonClientDelegate<T>
{
	void OnRequestCompleted(T response);

	void OnRequestSuccessful(T response);

	void OnRequestError(WebServiceException ex);
}
