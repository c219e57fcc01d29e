/*
 * Defines the metadata-service request for the resource "Codes", optionally narrowed by a Type,
 * and its response, a list of codes.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Code;

/**
 * The codes of one code table (metadata service, resource "Codes").
 */
public class RetrieveCodesMetadata {
	private static String serviceName = "Codes";

	public class Request extends MetadataRequestBase {
		/**
		 * Boxed so it can be left null, which drops the "/Type/" segment.
		 */
		public Integer Type;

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

		@Override
		public String getRequestKey() {
			// Distinguishes requests by Type, for example "Codes_3"; a null Type gives
			// "Codes_null".
			return RequestName + "_" + Type;
		}

		@Override
		public String GetRequestUrl() {
			String url = getBaseUrl();
			// Example: SystemId 5, no other base segments and Type 3 give
			// "Codes/SystemId/5/Type/3".
			if (Type != null)
				url += "/Type/" + Type;
			return url;
		}
	}

	public class Response extends MetadataResponseBase {
		public List<Code> Codes;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveCodesMetadata().new Request();
	}
}
