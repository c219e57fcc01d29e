/*
 * Describes the UpdateWishlist call. Request sends one Wishlist object and Response returns a
 * Wishlist field of the same type. Both inner classes pass the shared serviceName to their bases,
 * and createEmptyRequest supplies the UpdateWishlist instance they need.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Wishlist;

public class UpdateWishlist 
{
    public class Request extends CoreRequestBase
    {        
        /**
         * Named like its type; where a simple name could mean either, Java resolves it to this
         * field.
         */
        public Wishlist Wishlist;
        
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
        
        public Wishlist Wishlist;
        
        public Response()
        {
        	ServiceName = serviceName;
        }
    }
    
    private static String serviceName = "UpdateWishlist";
    
    public static Request createEmptyRequest()
    {
    	return new UpdateWishlist().new Request();
    }
}
