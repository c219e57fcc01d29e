/*
 * Pairs a storefront page metadata request with a storefront page context request, and merges
 * their answers into one MergedStorefrontPage. The constructor creates both sub-requests. setId
 * writes the page id into both of them, setReturnAvailablePages writes only into the context
 * request, and each setter keeps a private copy for its getter.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.MergedStorefrontPage;

public class RetrieveMergedStorefrontPage {

	private static String serviceName;

	static
	{
		serviceName = "StorefrontPageMerged";
	}

	public static Request createEmptyRequest()
	{
		// A new outer instance is created because Request is a non-static inner class and needs an
		// enclosing object.
		return (new RetrieveMergedStorefrontPage()).new Request();
	}

	public class Response extends MergedResponseBase<RetrieveStorefrontPageMetadata.Response, RetrieveStorefrontPageContext.Response> {

		public Response()
		{
			ServiceName = serviceName;
			this.shouldMerge = true;
		}
		
		public MergedStorefrontPage MergedStorefrontPage;

		@Override
		public void mergeResponses()
		{
			// Built from the two sub-responses held in the base fields at call time; each call
			// replaces the previous result.
			this.MergedStorefrontPage = new MergedStorefrontPage(this.metaResponse, this.coreResponse);
		}
	}

	public class Request extends MergedRequestBase<RetrieveStorefrontPageMetadata.Request, RetrieveStorefrontPageMetadata.Response, RetrieveStorefrontPageContext.Request, RetrieveStorefrontPageContext.Response> {

		private Integer storefrontPageId;
		private boolean returnAvailablePages;

		public Request()
		{
			super(serviceName);

			// Creates the individual request

			this.metaRequest = RetrieveStorefrontPageMetadata.createEmptyRequest();
			// Both sub-requests are created first, because both setters write into them.
			this.coreRequest = RetrieveStorefrontPageContext.createEmptyRequest();

			// get types
			this.metaRequestClazz = RetrieveStorefrontPageMetadata.Request.class;
			// Together with metaRequestClazz, these follow the order of MergedRequestBase's type
			// arguments: meta request, meta response, core request, core response.
			this.metaResponseClazz = RetrieveStorefrontPageMetadata.Response.class;
			this.coreRequestClazz = RetrieveStorefrontPageContext.Request.class;
			this.coreResponseClazz = RetrieveStorefrontPageContext.Response.class;
		}

		@Override
		public Response getEmptyResponse() {
			return new RetrieveMergedStorefrontPage.Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}
		
		public void setId(Integer value)
		{
			// One id drives both calls: setId(5) sets metaRequest.Id and coreRequest.Id to 5, and
			// getId() returns 5.
			this.metaRequest.Id = value;
			this.coreRequest.Id = value;
			this.storefrontPageId = value;
		}
		
		public Integer getId()
		{
			return this.storefrontPageId;
		}
		
		public void setReturnAvailablePages(boolean value)
		{
			this.coreRequest.ReturnAvailablePages = value;
			this.returnAvailablePages = value;
		}
		
		public boolean getReturnAvailablePages()
		{
			return this.returnAvailablePages;
		}
	}
}
