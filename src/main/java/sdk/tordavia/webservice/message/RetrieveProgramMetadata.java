/*
 * Describes the metadata-service call for one program. The Request puts its Id into both the cache
 * key and the URL, and parses the reply into a Response that holds the Program. Request and
 * Response share serviceName.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Program;

/**
 * The metadata of one program (metadata service, resource "Program").
 */
public class RetrieveProgramMetadata {
	private static String serviceName = "Program";

	public class Request extends MetadataRequestBase {
		public String Id;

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

		/**
		 * With RequestName R and Id 42 the key is R_42. A null Id is concatenated as the text
		 * null, giving R_null.
		 */
		@Override
		public String getRequestKey() {
			return RequestName + "_" + Id;
		}

		@Override
		public String GetRequestUrl() {
			String url = getBaseUrl();
			// A null Id leaves the base URL unchanged, while Id 7 appends /Id/7 to it.
			if (Id != null)
				url += "/Id/" + Id;
			return url;
		}
	}

	public class Response extends MetadataResponseBase {
		public Program Program;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveProgramMetadata().new Request();
	}
}
