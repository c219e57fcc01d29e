/*
 * Defines the metadata-service request for the resource "PeopleForBrowse" and a response with no
 * fields beyond its base.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * The people to browse (metadata service, resource "PeopleForBrowse").
 */
public class RetrievePeopleForBrowseMetadata {
	private static String serviceName = "PeopleForBrowse";

	/**
	 * Adds no segments, so its URL is the inherited base URL, for example
	 * "PeopleForBrowse/SystemId/5" when the optional segments are empty.
	 */
	public class Request extends MetadataRequestBase {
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

	public class Response extends MetadataResponseBase {
		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrievePeopleForBrowseMetadata().new Request();
	}
}
