/*
 * Describes the playlist metadata call. The request holds an id and/or an external reference and
 * turns them into a path-style URL and a request key. The JSON answer is parsed into a Response
 * that holds the playlist id and its items.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.PlaylistItem;

public class RetrievePlaylistMetadata {

	private static String serviceName;

	static
	{
		serviceName = "Playlist";
	}

	public static Request createEmptyRequest()
	{
		return (new RetrievePlaylistMetadata()).new Request();
	}

	public class Response extends MetadataResponseBase {

		public Integer Id;
		public List<PlaylistItem> Items;
		
		public Response()
		{
			ServiceName = serviceName;
		}
	}

	public class Request extends MetadataRequestBase {

		public String ExternalReference;
		public String ExternalReferenceType;
		public Integer Id;

		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new RetrievePlaylistMetadata.Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}

		@Override
		public String getRequestKey() {

			// The key prefers Id and falls back to ExternalReference only when Id is null.
			// ExternalReferenceType never takes part in it.
			if (Id != null)
				return this.RequestName +"_" + Id.toString();
			else
				return this.RequestName +"_" + ExternalReference.toString();
		}

		@Override
		public String GetRequestUrl()
		{
			// Segments are added in a fixed order, and null or empty values are skipped. For
			// example, ExternalReference "abc" and Id 7 give the base URL followed by
			// "/ExternalReference/abc/Id/7/".
			String apiMessage = getBaseUrl();

			// metadata service parameters
			if (ExternalReference != null && !ExternalReference.isEmpty())
				apiMessage += "/ExternalReference/" + ExternalReference;

			if (ExternalReferenceType != null && !ExternalReferenceType.isEmpty())
				apiMessage += "/ExternalReferenceType/" + ExternalReferenceType;

			if (Id != null)
				apiMessage += "/Id/" + Id;

			return apiMessage + "/";
		}
	}
}
