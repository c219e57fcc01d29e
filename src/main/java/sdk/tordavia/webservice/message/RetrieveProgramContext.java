/*
 * Defines the core call "RetrieveProgramContext": the request names a channel and program ids, and
 * the response lists one ProgramContext per entry returned.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ProgramContext;

/**
 * The subscriber's contexts for programs of a channel.
 */
public class RetrieveProgramContext {
	private static String serviceName = "RetrieveProgramContext";

	public class Request extends CoreRequestBase {
		/**
		 * Left null by the merged program request, which sets only Ids.
		 */
		public String ChannelId;
		/**
		 * Null until set; RetrieveMergedProgram.setProgramId replaces it with a one-element list.
		 */
		public List<String> Ids;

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
		/**
		 * Null on a Response made by getEmptyResponse.
		 */
		public List<ProgramContext> ProgramContexts;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveProgramContext().new Request();
	}
}
