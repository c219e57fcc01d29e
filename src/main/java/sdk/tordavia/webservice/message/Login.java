package sdk.tordavia.webservice.message;

import sdk.tordavia.common.models.SubscriberLoginSummary;
import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * Request definition for Login.
 */

public class Login
{
	/** The service name. */
	private static String serviceName = "Login";

	/**
	 * The request definition.
	 */
	public class Request extends WebServicesRequestBase
	{
		/** The login name. */
		public String Login;
		/** The password. */
		public String Password;

		/**
		 * Instantiates a new request.
		 */
		public Request()
		{
			// Unlike the core requests in this package, this one builds on WebServicesRequestBase,
			// and its Response on WebServicesResponseBase.
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse()
		{
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText)
		{
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<>(Response.class);

			return parser.fromJSONResponse(responseText);
		}
	}

	/**
	 * The response definition.
	 */

	public class Response extends WebServicesResponseBase
	{
		/** The session id. */
		public String SessionId;

		/** The session country. */
		public String SessionCountry;

		/** The session authentication type. */
		public String SessionAuthenticationType;

		/**
		 * False unless set; toString prints it last.
		 */
		public boolean IsUltraVioletLinked;

		/** The subscriber login summary. */
		public SubscriberLoginSummary SubscriberLoginSummary;

		/**
		 * Instantiates a new response.
		 */

		public Response()
		{
			ServiceName = serviceName;
		}

		/**
		 * To string.
		 *
		 * @return the string
		 */
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			// Starts with the base class text, then adds one "Name: value" line per field.
			sb.append(super.toString());
			sb.append("SessionId: " + SessionId + "\n");
			sb.append("SessionCountry: " + SessionCountry + "\n");
			sb.append("SessionAuthenticationType: " + SessionAuthenticationType + "\n");

			// A null summary prints a placeholder line instead of throwing; otherwise the
			// summary's own text is inserted as it stands.
			if (SubscriberLoginSummary != null)
				sb.append(SubscriberLoginSummary.toString());
			else
				sb.append("SubscriberLoginSummary: null\n");
			sb.append("IsUltraVioletLinked: " + IsUltraVioletLinked + "\n");

			return sb.toString();

		}
	}

	/**
	 * Creates the empty request.
	 *
	 * @return the request
	 */
	public static Request createEmptyRequest()
	{
		// The outer Login instance exists only to construct the inner Request.
		return new Login().new Request();
	}
}
