/*
 * Defines the metadata-service request for the resource "Channel" and its response, a list of
 * channel thumbnails.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ChannelThumbnail;

/**
 * The channels (metadata service, resource "Channel").
 */
public class RetrieveChannelMetadata {
	/**
	 * A resource name rather than a service name, since Request extends MetadataRequestBase.
	 */
	private static String serviceName = "Channel";

	/**
	 * Adds no URL segments, so the inherited GetRequestUrl returns the base URL; for example,
	 * SystemId 5 and Language "en" give "Channel/SystemId/5/Language/en".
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
		public List<ChannelThumbnail> Channels;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveChannelMetadata().new Request();
	}
}
