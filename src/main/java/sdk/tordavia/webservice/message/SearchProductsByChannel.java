/*
 * Describes the SearchProductsByChannel call. Request carries a channel identifier, paging values,
 * a segmentation context and a sort choice, and Response carries the matching products with their
 * pricing plans, counts and a context id. Request and Response are inner classes tied to a
 * SearchProductsByChannel instance, which createEmptyRequest supplies. The sort choice is stored
 * as a raw Integer and is reached only through the typed getSortBy and setSortBy.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Identifier;
import sdk.tordavia.webservice.models.ProductPricingPlans;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.util.Enumerations;

public class SearchProductsByChannel 
{
    public class Request extends CoreRequestBase
    {
        public Identifier ChannelId;
        
        public Integer PageNumber;
        
        public Integer PageSize;
        
        public String SegmentationContext;

        //enumeration value
 		private Integer sortByValue;
 		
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
 		
 		//region enumerators
 		
 		public Enumerations.SearchProductsSortByEnum getSortBy() {
 			// Converts the stored raw value back into an enum constant on each call, and the
 			// getEnum lookup decides what an unset field maps to.
 			return Enumerations.SearchProductsSortByEnum.getEnum(this.sortByValue);
 		}

 		public void setSortBy(Enumerations.SearchProductsSortByEnum sdValue) { 
 			// Stores only the constant's numeric value; passing null throws a NullPointerException
 			// here before anything is stored.
 			this.sortByValue = sdValue.getValue();
 		}
 		
 		//endregion
    }

 	public class Response extends CoreResponseBase
    {  
 		public String ContextId;
 		
        public Integer PageCount;
        
        public List<ProductPricingPlans> PricingPlans;
        
        public List<ProductThumbnail> Products;
        
        public Integer RecordCount; 
        
        public Response()
        {
        	ServiceName = serviceName;
        }
    }
 	
    private static String serviceName = "SearchProductsByChannel";
    
    public static Request createEmptyRequest()
    {
    	return new SearchProductsByChannel().new Request();
    }
}
