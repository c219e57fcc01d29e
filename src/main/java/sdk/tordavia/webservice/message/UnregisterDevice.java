/*
 * Defines the UnregisterDevice core call as a Request without own fields and a Response named by
 * the same serviceName. The Request parses the reply text into that Response.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * Unregisters the device (sent without its AuthenticationKey); a fault-free response clears the stored base data.
 */
public class UnregisterDevice {
	private static String serviceName = "UnregisterDevice";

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
	 * Request is non-static, so it can only be made on an outer instance, built here only for
	 * that.
	 */
	public static Request createEmptyRequest() {
		return new UnregisterDevice().new Request();
	}
}
