/*
 * Defines the CreateSession core service message. The Request can carry one or more credential
 * objects or a login and password. The Response holds the session id, authentication token and
 * key, country and session summary. createEmptyRequest builds the Request, and its parseResponse
 * turns reply text into a Response through a JSON parser bound to Response.class.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.AuthenticationTokenCredentials;
import sdk.tordavia.webservice.models.DeviceCredentials;
import sdk.tordavia.webservice.models.OAuthCredentials;
import sdk.tordavia.webservice.models.SessionSummary;
import sdk.tordavia.webservice.models.SsoCredentials;
import sdk.tordavia.webservice.models.XboxCredentials;

public class CreateSession {
	private static String serviceName = "CreateSession";

	public class Request extends CoreRequestBase {

		public OAuthCredentials OAuthCredentials;
		public SsoCredentials SsoCredentials;
		public XboxCredentials XboxCredentials;
		public DeviceCredentials DeviceCredentials;
		public AuthenticationTokenCredentials AuthenticationTokenCredentials;
		public String Login;
		public String Password;
		/**
		 * Both flags default to false, as Java zero-initialises boolean fields.
		 */
		public boolean JoinExistingSession;
		public boolean FaultIfSubscriberNotFound;

		@Deprecated
		public boolean IsAnon = false;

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
		public String SessionId;
		public String DeviceNickname;
		public String AuthenticationToken;
		public String AuthenticationKey;
		public Integer AuthenticationType;
		public String Country;
		public List<Integer> GuidanceRatingsCategories;
		public SessionSummary SessionSummary;
		public boolean SubscriberCreated;
		public String ContextId;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		// An enclosing CreateSession instance is needed because Request is an inner class.
		return new CreateSession().new Request();
	}
}
