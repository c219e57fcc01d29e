/*
 * Defines the metadata-service request for the resource "Person" and its response holding one
 * PersonMetadata; RetrieveMergedPerson uses it as its metadata half.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.PersonMetadata;

/**
 * The metadata of one person (metadata service, resource "Person").
 */
public class RetrievePersonMetadata {
	private static String serviceName = "Person";

	/**
	 * Adds no segments of its own, so its URL is the base URL, for example "Person/SystemId/5".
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
		/**
		 * Named Person though its type is PersonMetadata.
		 */
		public PersonMetadata Person;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrievePersonMetadata().new Request();
	}
}
