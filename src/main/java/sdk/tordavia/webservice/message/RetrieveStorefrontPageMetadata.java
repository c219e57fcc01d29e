/*
 * Defines the storefront page metadata call. The request is keyed and addressed by page id, and
 * the response carries the page, page thumbnails, and lists of channel brands, channels and
 * products. The merged storefront page request writes its id into this request.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ChannelBrands;
import sdk.tordavia.webservice.models.Channels;
import sdk.tordavia.webservice.models.Products;
import sdk.tordavia.webservice.models.StorefrontPage;
import sdk.tordavia.webservice.models.StorefrontPageThumbnail;

public class RetrieveStorefrontPageMetadata {

	private static String serviceName;

	static
	{
		serviceName = "StorefrontPage";
	}

	public static Request createEmptyRequest()
	{
		return (new RetrieveStorefrontPageMetadata()).new Request();
	}

	public class Response extends MetadataResponseBase {

		public List<ChannelBrands> ChannelBrands;
		public List<Channels> Channels;
		public StorefrontPage Page;
		public List<StorefrontPageThumbnail> Pages;
		public List<Products> Products;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	public class Request extends MetadataRequestBase {

		public Integer Id;

		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new RetrieveStorefrontPageMetadata.Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}

		@Override
		public String getRequestKey() {

			// The key is the request name, an underscore and the page id. For example, Id 12 gives
			// RequestName followed by "_12".
			return this.RequestName +"_" + Id.toString();
		}

		@Override
		public String GetRequestUrl() {

			// Without an Id the URL is the base URL alone. With Id 12 it ends in "/Id/12", with no
			// trailing slash.
			String apiMessage = getBaseUrl();

			if (Id != null)
				apiMessage += "/Id/" + Id;

			return apiMessage;
		}
	}
}
