/*
 * Defines the core call "RetrieveCategoryContext", whose response lists the ids of categories that
 * do not qualify; RetrieveMergedCategories uses it as its core half.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * The categories that do not qualify for the subscriber.
 */
public class RetrieveCategoryContext {
	private static String serviceName = "RetrieveCategoryContext";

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
		 * Integer ids parsed from the response body; null on a Response made by getEmptyResponse.
		 */
		public List<Integer> NonQualifiedCategoryIds;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveCategoryContext().new Request();
	}
}
