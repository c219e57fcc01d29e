/*
 * Describes a request that fetches a storefront branding JSON file from a given URL, and a
 * Response holding the list of branding items read from it. Request extends JsonFileRequestBase
 * and takes the URL at construction, which createEmptyRequest passes through.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.StorefrontBrandingItem;

public class StorefrontPageBrandingFile
{
    public class Request extends JsonFileRequestBase
    {     
        public String Url;

        public String Key;

        public Request(String url)
        {
            super(url);
            Url = url;
            // Turns off the inherited handleSessionExpired flag for this request.
            handleSessionExpired = false;
        }
        
        @Override
        public Response getEmptyResponse() {
            return new Response();
        }
        
        public WebServicesResponseBase parseResponse(String json)
		{
			// create a json parser based on the response type
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);

			//have the json parser parse response into object
			return parser.fromJSONResponse(json);
		}
    }

    /**
     * Extends WebServicesResponseBase directly and sets no ServiceName, so that field stays null
     * unless parsing fills it.
     */
    public class Response extends WebServicesResponseBase
    {        
        public List<StorefrontBrandingItem> Brandings;
    }

    public static Request createEmptyRequest(String url)
    {
    	return new StorefrontPageBrandingFile().new Request(url);
    }
}
