/*
 * Defines the request/response pair for the core call "CreateInteraction"; the request carries one
 * Interaction model and the response adds nothing to its base.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Interaction;

/**
 * Records an interaction of the subscriber (for example a finished download).
 */
public class CreateInteraction {
	private static String serviceName = "CreateInteraction";

	public class Request extends CoreRequestBase {
		/**
		 * Null until the caller assigns it.
		 */
		public Interaction Interaction;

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

	public static Request createEmptyRequest() {
		// Request is an inner, non-static class, so a throwaway outer instance is needed to
		// construct it.
		return new CreateInteraction().new Request();
	}
}
