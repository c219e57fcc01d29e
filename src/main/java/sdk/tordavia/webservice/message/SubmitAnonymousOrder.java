/*
 * Defines the SubmitAnonymousOrder core call as a bare Request and a Response, both named by the
 * shared serviceName. The JSON parser turns the reply text into that Response.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * Submits an order without a subscriber.
 */
public class SubmitAnonymousOrder {
	private static String serviceName = "SubmitAnonymousOrder";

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
	 * Request is non-static, so a fresh outer instance is created only to construct it.
	 */
	public static Request createEmptyRequest() {
		return new SubmitAnonymousOrder().new Request();
	}
}
