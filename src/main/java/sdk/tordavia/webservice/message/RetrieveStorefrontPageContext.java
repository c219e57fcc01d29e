/*
 * Defines the storefront page context call. The request takes a page id and a flag for returning
 * available pages, and the response lists qualified storefront page ids and non-qualified product
 * ids. The URL and key come from CoreRequestBase, and RetrieveMergedStorefrontPage fills this
 * request through its setters.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

public class RetrieveStorefrontPageContext {

	private static String serviceName;

	static
	{
		serviceName = "RetrieveStorefrontPageContext";
	}

	public static Request createEmptyRequest()
	{
		return (new RetrieveStorefrontPageContext()).new Request();
	}

	public class Response extends CoreResponseBase {

		public Integer Id;
		public List<Integer> NonQualifiedProductIds;
		public List<Integer> QualifiedStorefrontPageIds;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	public class Request extends CoreRequestBase {

		public Integer Id;
		/**
		 * Stays false until it is set.
		 */
		public boolean ReturnAvailablePages;

		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new RetrieveStorefrontPageContext.Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}
	}
}
