/*
 * Defines the metadata request for the Guide resource and a Response carrying channel airings, a
 * context id, a maintenance-mode flag and an end time. The Request appends optional GuideId,
 * ChannelId and StartTime segments to the inherited base URL.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ChannelAiring;

public class RetrieveGuideMetadata
{
	private static String serviceName = "Guide";

	public class Request extends MetadataRequestBase
	{
		public String GuideId;
		public Integer ChannelId;
		public String StartTime;

		public Request()
		{
			super(serviceName);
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

		@Override
		public String getRequestKey()
		{
			// The key is RequestName alone, so it does not change with GuideId, ChannelId or
			// StartTime.
			return RequestName;
		}

		@Override
		public String GetRequestUrl()
		{
			String _r = getBaseUrl();
			// GuideId is appended whenever it is non-null, even if empty, whereas StartTime is
			// skipped when empty. For example, GuideId "g1" and ChannelId 5 give base +
			// "/GuideId/g1/ChannelId/5".
			if (GuideId != null)
			{
				_r = _r + "/GuideId/" + GuideId;
			}

			if (ChannelId != null)
			{
				_r = _r + "/ChannelId/" + ChannelId;
			}

			if (StartTime != null && !StartTime.isEmpty())
			{
				_r = _r + "/StartTime/" + StartTime;
			}

			return _r;
		}
	}
	public class Response extends MetadataResponseBase
	{

		public List<ChannelAiring> ChannelAirings;

		public String ContextId;

		public Boolean MaintenanceMode;

		/** The end time. */
		public String EndTime;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest()
	{
		return new RetrieveGuideMetadata().new Request();
	}
}
