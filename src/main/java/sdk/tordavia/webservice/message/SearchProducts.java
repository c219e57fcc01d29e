/*
 * Describes the SearchProducts call as a pair of nested message types. Request holds the search
 * filters and paging values a caller fills in, and Response holds the page of product thumbnails,
 * the counts and the search suggestions that come back. Both are inner classes, so each needs an
 * enclosing SearchProducts instance: createEmptyRequest builds a throwaway one, and
 * getEmptyResponse reuses the Request's own enclosing instance. Both pass the shared serviceName
 * to their base types.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ProductThumbnail;

public class SearchProducts 
{
	public class Request extends CoreRequestBase
    {
        public List<Integer> Categories;

        /**
         * Primitive boolean, so an untouched request carries false rather than null.
         */
        public boolean CategoriesAsFacets;
        
        public List<Integer> Facets;
        
        public List<Integer> GuidanceRatings;
        
        public Float MinimumPeerRating;
        
        public Integer PageNumber;
        
        public Integer PageSize;
        
        public List<Integer> People; 
        
        public String ProductName;
        
        public String SearchString;
        
        public Integer SortBy;
        
        public Integer SortDirection;
        
        public String StartsWith;
        
        public Request()
        {
            super(serviceName);
        }

        @Override
        public Response getEmptyResponse() {
        	return new Response();
        }

		@Override
		public WebServicesResponseBase parseResponse(String json) {
			// create a json parser based on the response type
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);

			//have the json parser parse response into object
			return parser.fromJSONResponse(json);
		}
    }

    public class Response extends CoreResponseBase
    {         
        public Integer PageCount;
        
        public List<ProductThumbnail> Products;
        
        public Integer RecordCount;
        
        public List<String> SearchSuggestions;
        
        public Response()
        {
        	ServiceName = serviceName;
        }
    }
    
    /**
     * Static, so it is set when SearchProducts is initialized, before createEmptyRequest or either
     * constructor can read it.
     */
    private static String serviceName = "SearchProducts";
    
    public static Request createEmptyRequest()
    {
    	return new SearchProducts().new Request();
    }
}
