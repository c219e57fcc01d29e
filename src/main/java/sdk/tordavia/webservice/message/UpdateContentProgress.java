/*
 * Describes the UpdateContentProgress call. Request reports how far playback has got, identified
 * by channel, product, pricing plan and external references, with the progress in seconds and
 * completion flags. Response adds no fields beyond its base and only records the service name.
 * createEmptyRequest supplies the UpdateContentProgress instance the inner Request needs.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Identifier;

public class UpdateContentProgress 
{
    public class Request extends CoreRequestBase
    {
        public Identifier ChannelId;
        
        public String PricingPlanExternalReference;
        
        public String PricingPlanExternalReferenceType;
        
        public Integer PricingPlanId;
        
        public String ProductExternalReference;
        
        public String ProductExternalReferenceType;
        
        public Integer ProductId;
        
        public String ProductPricingPlanExternalReference;
        
        public String ProductPricingPlanExternalReferenceType;
        
        public Integer ProgressSeconds;
        
        /**
         * StreamingComplete and ViewingComplete are primitive booleans, so they default to false
         * unless set, while the Integer and String fields default to null.
         */
        public boolean StreamingComplete;
        
        public String ViewContentReference;
        
        public boolean ViewingComplete;
        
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
    
    private static String serviceName = "UpdateContentProgress";
    
    public static Request createEmptyRequest()
    {
    	return new UpdateContentProgress().new Request();
    }
}
