/*
 * Binds the ActivateExternalContent service name to a request and response pair. parseResponse
 * reads JSON text into a Response.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * Activates content bought in an external system.
 */
public class ActivateExternalContent {
	private static String serviceName = "ActivateExternalContent";

	public class Request extends CoreRequestBase {
		public Request() {
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseText);
		}
	}

	public class Response extends CoreResponseBase {
		public Response() {
			ServiceName = serviceName;
		}
	}

	/**
	 * Request is an inner class, so an outer instance is created only to build it.
	 */
	public static Request createEmptyRequest() {
		return new ActivateExternalContent().new Request();
	}
}
