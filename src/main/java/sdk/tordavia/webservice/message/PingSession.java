/*
 * Defines the PingSession core service message, whose Request carries no fields beyond its base
 * class and whose Response only records the service name.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

public class PingSession {
	private static String serviceName = "PingSession";

	public class Request extends CoreRequestBase {
		public Request() {
			super(serviceName);
			// Clears the inherited handleSessionExpired flag for ping requests; it is set after
			// the base constructor runs, so the base value is overridden.
			handleSessionExpired = false;
		}

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText) {
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<>(Response.class);

			return parser.fromJSONResponse(responseText);
		}
	}

	public class Response extends CoreResponseBase {
		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new PingSession().new Request();
	}

}
