/*
 * Defines the request/response pair for the core call "LinkNewUvUser", with no fields beyond the
 * bases.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * Links a new UltraViolet user.
 */
public class LinkNewUvUser {
	private static String serviceName = "LinkNewUvUser";

	public class Request extends CoreRequestBase {
		public Request() {
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			// An empty Response already stamped with this message's ServiceName.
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
		// Entry point for callers; Request cannot be built without an enclosing LinkNewUvUser
		// instance.
		return new LinkNewUvUser().new Request();
	}
}
