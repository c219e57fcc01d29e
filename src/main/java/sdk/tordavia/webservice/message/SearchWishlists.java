/*
 * Describes the SearchWishlists call. Request carries a search string, paging, an include-removed
 * flag and sort settings, and Response returns a page of wishlists with page and record counts.
 * The inner Request and Response need a SearchWishlists instance, which createEmptyRequest
 * creates. Sort field and direction are stored as private raw Integers and reached only through
 * the enum accessors.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Wishlist;
import sdk.tordavia.webservice.util.Enumerations;

public class SearchWishlists 
{
    public class Request extends CoreRequestBase
    {         
        public boolean IncludeRemoved;
        
        public Integer PageNumber;
        
        public Integer PageSize;
        
        public String SearchString;
        
        //enumeration value
        private Integer sortByValue;
        
      //enumeration value
 		private Integer sortDirectionValue;
        
        public Request()
        {
            super(serviceName);
        }

        public Response getEmptyResponse()
        {
        	return new Response();
        }
        
        public WebServicesResponseBase parseResponse(String json)
		{
			// create a json parser based on the response type
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);

			//have the json parser parse response into object
			return parser.fromJSONResponse(json);
		}
        
     // region enumerators
  		public Enumerations.SearchWishlistSortByEnum getSortBy() {
  			// Rebuilds the enum from the stored number on every call rather than keeping the
  			// constant.
  			return Enumerations.SearchWishlistSortByEnum.getEnum(this.sortByValue);
  		}
  		
  		public void setSortBy(Enumerations.SearchWishlistSortByEnum value)
  		{
  			// getValue is called on the argument directly, so the value must not be null.
  			this.sortByValue = value.getValue();
  		}
  		
  		public Enumerations.SortDirectionEnum getSortDirection() {
  			return Enumerations.SortDirectionEnum.getEnum(this.sortDirectionValue);
  		}
  		
  		public void setSortDirection(Enumerations.SortDirectionEnum sdValue) { 
  			this.sortDirectionValue = sdValue.getValue();
  		}
  		
  		//endregion
    }

    public class Response extends CoreResponseBase
    {  
        public Integer PageCount;
        
        public Integer RecordCount;
        
        public List<Wishlist> Wishlists;
        
        public Response()
        {
        	ServiceName = serviceName;
        }
    }
    
    /**
     * Static, so it is assigned when the class initializes, before any Request or Response
     * constructor reads it.
     */
    private static String serviceName = "SearchWishlists";
    
    public static Request createEmptyRequest()
    {
    	return new SearchWishlists().new Request();
    }
}
