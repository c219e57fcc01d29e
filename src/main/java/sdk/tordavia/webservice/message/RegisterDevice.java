/*
 * Defines the RegisterDevice core service message. The Request carries a login or external
 * credentials, a rendezvous code, the physical device, a nickname and a CreateSession flag. The
 * parsed Response returns the device, the remaining device associations, external data and session
 * details.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ExternalReference;
import sdk.tordavia.webservice.models.PhysicalDevice;
import sdk.tordavia.webservice.models.SessionSummary;

public class RegisterDevice {
	private static String serviceName = "RegisterDevice";

	public class Request extends CoreRequestBase {

		public String Login;
		public String Password;
		public String ExternalLogin;
		public String ExternalPassword;
		public String RendezvousCode;
		public PhysicalDevice PhysicalDevice;
		public ExternalReference ExternalReferences;
		public String Nickname;
		/**
		 * Defaults to false, as Java zero-initialises boolean fields.
		 */
		public boolean CreateSession;

		public Request() {
			super(serviceName);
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

		public PhysicalDevice PhysicalDevice;
		/**
		 * This is a boxed Integer, so its default is null rather than zero.
		 */
		public Integer RemainingDeviceAssociations;
		public String ExternalData;
		public SessionSummary SessionSummary;
		public String SessionId;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RegisterDevice().new Request();
	}
}
