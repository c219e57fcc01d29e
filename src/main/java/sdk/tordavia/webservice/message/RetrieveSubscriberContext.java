/*
 * Defines the RetrieveSubscriberContext core call. Its Request takes no extra fields and parses
 * the reply text into a Response carrying a list of guidance rating category codes, with both
 * sides tagged by the shared serviceName.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * The subscriber's context (guidance rating categories).
 */
public class RetrieveSubscriberContext {
	private static String serviceName = "RetrieveSubscriberContext";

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
		public List<Integer> GuidanceRatingsCategories;

		public Response() {
			ServiceName = serviceName;
		}
	}

	/**
	 * Request is non-static, so it is built on a fresh outer instance created only for this
	 * purpose.
	 */
	public static Request createEmptyRequest() {
		return new RetrieveSubscriberContext().new Request();
	}
}
