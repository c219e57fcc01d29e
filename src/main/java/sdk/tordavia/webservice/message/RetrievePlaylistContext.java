/*
 * Defines the core call "RetrievePlaylistContext", whose response lists the ids of products that
 * do not qualify; RetrieveMergedPlaylist uses it as its core half.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * The playlist products that do not qualify for the subscriber.
 */
public class RetrievePlaylistContext {
	private static String serviceName = "RetrievePlaylistContext";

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
		/**
		 * Integer ids, null on a Response made by getEmptyResponse.
		 */
		public List<Integer> NonQualifiedProductIds;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		// Request is inner, so a throwaway outer instance is built to create it.
		return new RetrievePlaylistContext().new Request();
	}
}
