/*
 * Describes the SearchWishlistProducts call. Request names a wishlist and carries paging,
 * redemption codes, several include flags and sort settings, and Response returns that page of
 * wishlist products with page and record counts. Here SortBy and SortDirection are public Integer
 * fields, so a caller can set the raw number directly or use the enum accessors, and both routes
 * read and write the same field. createEmptyRequest supplies the SearchWishlistProducts instance
 * the inner Request needs.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.WishlistProduct;
import sdk.tordavia.webservice.util.Enumerations;

public class SearchWishlistProducts 
{
    public class Request extends CoreRequestBase
    {       
        public boolean IncludeEntitlementContext;
        
        public boolean IncludeOrderablePricingPlans;
        
        public boolean IncludePreferences;
        
        public boolean IncludeQualifiedRelatedProducts;
        
        public boolean IncludeRemoved;
        
        public boolean IncludeViewingContext;
        
        public Integer PageNumber;
        
        public Integer PageSize;
        
        public List<String> RedemptionCodes;
        
        public Integer SortBy;
        
        public Integer SortDirection;
        
        public Integer WishlistId;
        
        /**
         * The explicit false matches the default a primitive boolean already gets; the other
         * Include flags start false the same way.
         */
        public boolean IncludePurchased = false;
        
        public Request()
        {
            super(serviceName);
        }

        @Override
        public Response getEmptyResponse() {
            return new Response();
        }
        
        public WebServicesResponseBase parseResponse(String json) {
			// create a json parser based on the response type
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);

			//have the json parser parse response into object
			return parser.fromJSONResponse(json);
		}

		public Enumerations.SearchWishlistProductsSortByEnum getSortBy() {
			// Reads the public field, so a raw number assigned directly is turned into an enum
			// constant here too.
			return Enumerations.SearchWishlistProductsSortByEnum.getEnum(SortBy);
		}
		
		public void setSortBy(Enumerations.SearchWishlistProductsSortByEnum value)
  		{
			// Overwrites any raw value set on SortBy; a null argument throws before the write.
			SortBy = value.getValue();
  		}
		
		public Enumerations.SortDirectionEnum getSortDirection() {
			return Enumerations.SortDirectionEnum.getEnum(this.SortDirection);
		}
		
		public void setSortDirection(Enumerations.SortDirectionEnum sdValue)
		{
			SortDirection = sdValue.getValue();
		}
    }

    public class Response extends CoreResponseBase
    { 
        public Integer PageCount;
        
        public Integer RecordCount;
        
        public List<WishlistProduct> WishlistProducts;
        
        public Response()
        {
        	ServiceName = serviceName;
        }
    }
    
    private static String serviceName = "SearchWishlistProducts";
    
    public static Request createEmptyRequest()
    {
    	return new SearchWishlistProducts().new Request();
    }
}
