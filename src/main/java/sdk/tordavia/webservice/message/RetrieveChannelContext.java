/*
 * Defines the RetrieveChannelContext core service message. The Request carries two string maps,
 * Ids and SegmentationContext, and the Response parsed from the reply holds a list of channel
 * contexts and a context id.
 */
package sdk.tordavia.webservice.message;

import java.util.List;
import java.util.Map;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ChannelContext;

public class RetrieveChannelContext {
	private static String serviceName = "RetrieveChannelContext";

	public class Request extends CoreRequestBase {

		public Request() {
			super(serviceName);
		}

		/**
		 * Both maps are null until a caller assigns them; RetrieveMergedChannels.Request.setIds
		 * writes into Ids.
		 */
		public Map<String, String> Ids;
		public Map<String, String> SegmentationContext;

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText) {
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<>(Response.class);
			return parser.fromJSONResponse(responseText);
		}
	}

	public class Response extends CoreResponseBase {
		public List<ChannelContext> ChannelContexts;
		public String ContextId;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveChannelContext().new Request();
	}

}
