/*
 * Describes the UpdateQueuedProducts call. Request lists product ids to enqueue and dequeue
 * together with ordering values, and Response adds nothing to its base except setting the service
 * name. createEmptyRequest creates an UpdateQueuedProducts only so the inner Request has an
 * enclosing instance.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

public class UpdateQueuedProducts 
{    
    public class Request extends CoreRequestBase
    {
        public Integer EnqueueOrderingCode;
        
        public List<Integer> ProductsToDequeue;
        
        public List<Integer> ProductsToEnqueue;
        
        public Integer QueueOrdering;
        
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
    }

    public class Response extends CoreResponseBase
    {        
        public Response()
        {
        	ServiceName = serviceName;
        }
    }
    
    /**
     * Shared by Request and Response so both carry the same service name.
     */
    private static String serviceName = "UpdateQueuedProducts";
    
    public static Request createEmptyRequest()
    {
    	return new UpdateQueuedProducts().new Request();
    }
}
