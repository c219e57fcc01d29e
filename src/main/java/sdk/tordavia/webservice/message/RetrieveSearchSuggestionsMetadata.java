/*
 * Defines the search suggestions call. The request's product flag and search string become URL
 * path segments, and the key is built from the search string alone. The JSON answer becomes a
 * Response holding suggestion strings, a corrected search string and product thumbnails.
 */
package sdk.tordavia.webservice.message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ProductThumbnail;

public class RetrieveSearchSuggestionsMetadata {

	private static String serviceName;

	static
	{
		serviceName = "SearchSuggestions";
	}

	public static Request createEmptyRequest()
	{
		return (new RetrieveSearchSuggestionsMetadata()).new Request();
	}

	public class Response extends MetadataResponseBase {

		public String CorrectedSearchString;
		public List<ProductThumbnail> Products;
		public List<String> SearchSuggestions;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	public class Request extends MetadataRequestBase {

		public boolean IncludeProducts;
		public String SearchString;

		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new RetrieveSearchSuggestionsMetadata.Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}

		@Override
		public String getRequestKey() {

			// IncludeProducts is not part of the key, so two requests for the same string with
			// different flags produce the same key.
			return this.RequestName +"_" + SearchString;
		}

		@Override
		public String GetRequestUrl() {

			String apiMessage = getBaseUrl();
			// IncludeProducts is always written, as "true" or "false", even when no search string
			// is set.
			apiMessage += "/IncludeProducts/" + IncludeProducts;

			if (SearchString != null && !SearchString.isEmpty())
				apiMessage += "/SearchString/" + encodePathSegment(SearchString);

			return apiMessage + "/";
		}

		private String encodePathSegment(String value) {
			try {
				// URLEncoder uses form encoding, which turns spaces into "+"; replacing those with
				// "%20" fits a path segment, so "red car" becomes "red%20car". A literal "+" in
				// the input is already encoded as "%2B", so the replace leaves it alone.
				return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch exists only to satisfy
				// the checked exception.
				throw new IllegalStateException(e);
			}
		}
	}
}
