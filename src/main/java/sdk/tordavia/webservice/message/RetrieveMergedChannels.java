/*
 * Defines a merged request that pairs a channel metadata request with a RetrieveChannelContext
 * core request. The Request constructor creates both sub-requests and records their class tokens,
 * and setIds keeps the channel ids in step with the core request. The Response marks itself for
 * merging and, in mergeResponses, builds one MergedChannels object from the inherited metaResponse
 * and coreResponse.
 */
package sdk.tordavia.webservice.message;

import java.util.Map;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.MergedChannels;

public class RetrieveMergedChannels
{
	private static String serviceName = "ChannelMerged";
	
	public class Request extends MergedRequestBase<RetrieveChannelMetadata.Request,RetrieveChannelMetadata.Response,RetrieveChannelContext.Request,RetrieveChannelContext.Response>
	{
		public Map<String, String> Ids;
		
		public Request()
		{
			super(serviceName);			
			metaRequest = RetrieveChannelMetadata.createEmptyRequest();
			coreRequest = RetrieveChannelContext.createEmptyRequest();
			metaRequestClazz = RetrieveChannelMetadata.Request.class;
			metaResponseClazz = RetrieveChannelMetadata.Response.class;
			coreRequestClazz = RetrieveChannelContext.Request.class;
			coreResponseClazz = RetrieveChannelContext.Response.class;			
		}

		@Override
		public Response getEmptyResponse()
		{
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText)
		{
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<>(Response.class);

			return parser.fromJSONResponse(responseText);
		}
		
		public void setIds(Map<String, String> store)
		{
			// Both fields receive the same map reference, so later changes to the map show in
			// both. Assigning Ids directly instead of calling setIds leaves the core request's Ids
			// unchanged.
			coreRequest.Ids = store;
			this.Ids = store;
		}
		
		public Map<String, String> getIds()
		{
			return this.Ids;
		}
		
	}
	
	public class Response extends MergedResponseBase<RetrieveChannelMetadata.Response,RetrieveChannelContext.Response>
	{
		public MergedChannels MergedChannels;

		public Response()
		{
			ServiceName = serviceName;
			shouldMerge = true;
		}
		
		@Override
		public void mergeResponses()
		{
			MergedChannels = new sdk.tordavia.webservice.models.MergedChannels(metaResponse,coreResponse);
		}
	}

	public static Request createEmptyRequest()
	{
		return new RetrieveMergedChannels().new Request();
	}
}
