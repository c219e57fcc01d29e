/*
 * Pairs a RetrievePlaylistMetadata request with a RetrievePlaylistContext request under the name
 * "PlaylistMerged"; the Response stores both answers, and mergeResponses passes them to
 * MergedPlaylist to build one combined result.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.MergedPlaylist;

/**
 * A playlist with only the items that qualify for the subscriber.
 */
public class RetrieveMergedPlaylist {
	private static String serviceName = "PlaylistMerged";

	public class Request extends MergedRequestBase<RetrievePlaylistMetadata.Request, RetrievePlaylistMetadata.Response, RetrievePlaylistContext.Request, RetrievePlaylistContext.Response> {
		public Request() {
			super(serviceName);
			// Each half is built by its own factory, so both start empty.
			this.metaRequest = RetrievePlaylistMetadata.createEmptyRequest();
			this.coreRequest = RetrievePlaylistContext.createEmptyRequest();
			// The Class objects mirror the type arguments, which erasure removes at run time.
			this.metaRequestClazz = RetrievePlaylistMetadata.Request.class;
			this.metaResponseClazz = RetrievePlaylistMetadata.Response.class;
			this.coreRequestClazz = RetrievePlaylistContext.Request.class;
			this.coreResponseClazz = RetrievePlaylistContext.Response.class;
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

	public class Response extends MergedResponseBase<RetrievePlaylistMetadata.Response, RetrievePlaylistContext.Response> {
		public MergedPlaylist MergedPlaylist;

		public Response() {
			ServiceName = serviceName;
			// Marks this response for merging; the base default is false.
			this.shouldMerge = true;
		}

		@Override
		public void mergeResponses() {
			// Replaces any earlier MergedPlaylist on each call.
			this.MergedPlaylist = new MergedPlaylist(this.metaResponse, this.coreResponse);
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveMergedPlaylist().new Request();
	}
}
