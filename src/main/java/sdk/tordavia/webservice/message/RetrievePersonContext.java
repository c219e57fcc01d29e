/*
 * Defines the core call "RetrievePersonContext", whose response holds one PersonContext model;
 * RetrieveMergedPerson uses it as its core half.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.PersonContext;

/**
 * The subscriber's context for a person.
 */
public class RetrievePersonContext {
	private static String serviceName = "RetrievePersonContext";

	public class Request extends CoreRequestBase {
		public Request() {
			// The request declares no fields of its own.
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
		/**
		 * RetrieveMergedPerson passes the whole Response, not just this field, to MergedPerson.
		 */
		public PersonContext PersonContext;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrievePersonContext().new Request();
	}
}
