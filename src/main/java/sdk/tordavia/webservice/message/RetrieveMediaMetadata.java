/*
 * Defines the metadata-service request for one media item of the resource "Media", selected by Id,
 * and its response holding the Media model.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Media;

/**
 * The metadata of one media item (metadata service, resource "Media").
 */
public class RetrieveMediaMetadata {
	private static String serviceName = "Media";

	public class Request extends MetadataRequestBase {
		/**
		 * Boxed so it can be null, in which case no "/Id/" segment is added.
		 */
		public Integer Id;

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
			// Keys requests by item, for example "Media_42"; an unset Id gives "Media_null".
			return RequestName + "_" + Id;
		}

		@Override
		public String GetRequestUrl() {
			String url = getBaseUrl();
			// Example: SystemId 5, DeviceType "tv" and Id 42 give
			// "Media/SystemId/5/DeviceType/tv/Id/42".
			if (Id != null)
				url += "/Id/" + Id;
			return url;
		}
	}

	public class Response extends MetadataResponseBase {
		public Media Media;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveMediaMetadata().new Request();
	}
}
