package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * Ends the session; a fault-free response clears the stored base data. Like Login, built on WebServicesRequestBase.
 */
public class Logout {
	private static String serviceName = "Logout";

	public class Request extends WebServicesRequestBase {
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

	public class Response extends WebServicesResponseBase {
		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new Logout().new Request();
	}
}
