/*
 * Defines the SubmitAnonymousGiftOrder core call as a Request with no own fields and a matching
 * Response. Both carry the shared serviceName, and the reply text is parsed into that Response.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * Submits a gift order without a subscriber.
 */
public class SubmitAnonymousGiftOrder {
	private static String serviceName = "SubmitAnonymousGiftOrder";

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
	 * The inner Request can only be created on an outer instance, so one is built here just for
	 * that.
	 */
	public static Request createEmptyRequest() {
		return new SubmitAnonymousGiftOrder().new Request();
	}
}
