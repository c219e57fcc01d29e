/*
 * Describes the UpdateFavoriteProducts call. Request lists favorites to add or update as full
 * FavoriteProduct objects and favorites to remove as Integer ids, and Response holds nothing
 * beyond its base besides the service name. The inner classes need an UpdateFavoriteProducts
 * instance, which createEmptyRequest supplies.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.FavoriteProduct;

public class UpdateFavoriteProducts 
{

    public class Request extends CoreRequestBase
    {
        public List<FavoriteProduct> FavoriteProductsToAddOrUpdate;
        
        public List<Integer> FavoriteProductsToRemove;
        
        public Request()
        {
            super(serviceName);
        }
        
        /**
         * Creates the Response against this Request's enclosing instance, as inner classes
         * require.
         */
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
    }

    public class Response extends CoreResponseBase
    {        
        public Response()
        {
        	ServiceName = serviceName;
        }
    }
    
    private static String serviceName = "UpdateFavoriteProducts";
    
    public static Request createEmptyRequest()
    {
    	return new UpdateFavoriteProducts().new Request();
    }
}
