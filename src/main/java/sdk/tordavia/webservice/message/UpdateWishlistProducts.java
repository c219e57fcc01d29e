/*
 * Describes the UpdateWishlistProducts call. Request names a wishlist and lists products to add or
 * update as full WishlistProduct objects and products to remove as Integer ids. Response returns a
 * list under the same WishlistProductsToAddOrUpdate name. createEmptyRequest supplies the
 * UpdateWishlistProducts instance the inner classes need.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.WishlistProduct;

public class UpdateWishlistProducts 
{
    public class Request extends CoreRequestBase
    {
        /**
         * Integer, so an unset wishlist id is null rather than 0.
         */
        public Integer WishlistId;
        
        public List<WishlistProduct> WishlistProductsToAddOrUpdate;
        
        public List<Integer> WishlistProductsToRemove;
        
        public Request()
        {
            super(serviceName);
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

    public class Response extends CoreResponseBase
    {
        public List<WishlistProduct> WishlistProductsToAddOrUpdate;
        
        public Response()
        {
        	ServiceName = serviceName;
        }
    }
    
    private static String serviceName = "UpdateWishlistProducts";
    
    public static Request createEmptyRequest()
    {
    	return new UpdateWishlistProducts().new Request();
    }
}
