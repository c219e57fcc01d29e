/*
 * Describes the SearchQueuedProducts call. Request selects which extra contexts to include, the
 * paging, the redemption codes and a sort field and direction. Response returns the queued
 * products with paging counts, the queue ordering and a last-updated time. Both message types are
 * inner classes, so createEmptyRequest creates a SearchQueuedProducts just to own the Request.
 * Sort field and direction are kept as private raw Integers and exchanged only through enum-typed
 * accessors, which convert with getValue and getEnum.
 */
package sdk.tordavia.webservice.message;

import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.QueuedProduct;
import sdk.tordavia.webservice.util.Enumerations;

public class SearchQueuedProducts 
{
    public class Request extends CoreRequestBase
    {
        /**
         * Each Include flag is a primitive boolean, so a request built by createEmptyRequest
         * leaves them all false until set.
         */
        public boolean IncludeEntitlementContext;
        
        public boolean IncludeOrderablePricingPlans;
        
        public boolean IncludePreferences;
        
        public boolean IncludeQualifiedRelatedProducts;
        
        public boolean IncludeViewingContext;
        
        public Integer PageNumber;
        
        public Integer PageSize;
        
        public List<String> RedemptionCodes;
        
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
  		public Enumerations.SearchQueuedProductSortByEnum getSortBy() {
  			return Enumerations.SearchQueuedProductSortByEnum.getEnum(this.sortByValue);
  		}
  		
  		public void setSortBy(Enumerations.SearchQueuedProductSortByEnum value)
  		{
  			// Requires a non-null value, because getValue is called on it directly.
  			this.sortByValue = value.getValue();
  		}
  		
  		public Enumerations.SortDirectionEnum getSortDirection() {
  			return Enumerations.SortDirectionEnum.getEnum(this.sortDirectionValue);
  		}
  		
  		public void setSortDirection(Enumerations.SortDirectionEnum sdValue) { 
  			// Same rule as setSortBy: a null direction throws before sortDirectionValue changes.
  			this.sortDirectionValue = sdValue.getValue();
  		}
  		
  		//endregion
    }

    public class Response extends CoreResponseBase
    { 
    	
        public Date LastUpdated;
        
        public Integer PageCount;
        
        public Integer QueueOrdering;
        
        public List<QueuedProduct> QueuedProducts;
        
        public Integer RecordCount;
        
        public Response()
        {
        	ServiceName = serviceName;
        }
    }
    
    private static String serviceName = "SearchQueuedProducts";
    
    public static Request createEmptyRequest()
    {
    	return new SearchQueuedProducts().new Request();
    }
}
