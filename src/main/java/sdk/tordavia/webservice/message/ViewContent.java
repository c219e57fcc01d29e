/*
 * Describes the ViewContent call. Request identifies what to play by channel, product, media,
 * preview, pricing plan and external references, together with a delivery capability, an
 * output-protection flag, a content type and a reference to close. Response returns the content
 * URL, license token, clip timing, media details, program context, available media and updated
 * policies. The service name is held in the protected static SERVICE_NAME. Both Request and
 * Response store some enumerations as raw Integers and expose enum-typed getType and setType
 * methods that convert with getEnum and getValue.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Identifier;
import sdk.tordavia.webservice.models.MediaThumbnail;
import sdk.tordavia.webservice.models.ProgramAiring;
import sdk.tordavia.webservice.models.ProgramContext;
import sdk.tordavia.webservice.models.ProgramThumbnail;
import sdk.tordavia.webservice.models.PurchasedProductPolicy;
import sdk.tordavia.webservice.util.Enumerations;

public class ViewContent 
{
	/**
	 * Declared protected, so subclasses and code in this package can read it; both the Request and
	 * Response constructors pass it to their bases.
	 */
	protected static String SERVICE_NAME = "ViewContent"; 
		
    public class Request extends CoreRequestBase
    {
        public Identifier ChannelId;
        
        public Integer DeliveryCapability;
        
        public String ExternalReference;
        
        public Integer MediaId;
        
        public Integer PreviewId;
        
        public String PricingPlanExternalReference;
        
        public String PricingPlanExternalReferenceType;
        
        public Integer PricingPlanId;
        
        public String ProductExternalReference;
        
        public String ProductExternalReferenceType;
        
        /**
         * Primitive int, unlike the other id fields, so an unset request carries 0 instead of
         * null.
         */
        public int ProductId;
        
        public String ProductPricingPlanExternalReference;
        
        public String ProductPricingPlanExternalReferenceType;

        public Boolean SupportsOutputProtection;
        
        public String ViewContentReferenceToClose;
        
        public Integer ViewContentType;
        
        //region enumerators
        public Enumerations.ViewContentTypeEnum getType() {
 			// getType and setType read and write the public ViewContentType field, so setting
 			// either the raw number or the enum changes what the other shows.
 			return Enumerations.ViewContentTypeEnum.getEnum(this.ViewContentType);
 		}

 		public void setType(Enumerations.ViewContentTypeEnum sdValue) { 
 			this.ViewContentType = sdValue.getValue();
 		}
 		//end region
        
        public Request()
        {
            super(SERVICE_NAME);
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
        public Integer AssociatedDeliveryCapability;
        
        public List<MediaThumbnail> AvailableMedia;
        
        public Integer ClipDurationFrames;
        
        public Integer ClipDurationSeconds;
        
        public Integer ClipStartFrames;
        
        public Integer ClipStartSeconds;
        
        public String ContentUrl;
        
        public boolean DowngradedDueToOutputProtection;
        
        public String LicenseRequestToken;
        
        public Integer MediaId;
        
        public String MediaName;
        
        public Integer MediaType;
        
        public ProgramContext Program;
        
        public ProgramAiring ProgramAiring;
        
        public ProgramThumbnail ProgramThumbnail;
        
        public Integer ProgressSeconds;
        
        public List<PurchasedProductPolicy> UpdatedPolicies;
        
        public String ViewContentReference;
        
        /**
         * Private, and reached only through getSubtype and the MediaSubtypeEnum overload of
         * setType.
         */
        private Integer subtype;
        
        public Response()
        {
        	ServiceName = SERVICE_NAME;
        }

        //region enumerators
 		public Enumerations.MediaSubtypeEnum getSubtype() {
 			return Enumerations.MediaSubtypeEnum.getEnum(this.subtype);
 		}

 		/**
 		 * This overload is chosen when the argument is a MediaSubtypeEnum, and it writes subtype,
 		 * not MediaType.
 		 */
 		public void setType(Enumerations.MediaSubtypeEnum sdValue) { 
 			this.subtype = sdValue.getValue();
 		}
 		
        public Enumerations.MediaTypeEnum getType() {
 			return Enumerations.MediaTypeEnum.getEnum(this.MediaType);
 		}

 		/**
 		 * Chosen for a MediaTypeEnum argument; it writes the public MediaType field, which getType
 		 * reads back.
 		 */
 		public void setType(Enumerations.MediaTypeEnum sdValue) { 
 			this.MediaType = sdValue.getValue();
 		}
 		//end region
    }
    
    public static Request createEmptyRequest()
    {
    	return new ViewContent().new Request();
    }
}
