/*
 * Defines the product context call. The request holds include flags and product identifiers, and
 * the response holds one product context, a list of product contexts and a list of redemption-code
 * strings. No URL or key override is given, so both come from CoreRequestBase.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ProductContext;

public class RetrieveProductContext {

	private static String serviceName;

	static
	{
		serviceName = "RetrieveProductContext";
	}

	public static Request createEmptyRequest()
	{
		return (new RetrieveProductContext()).new Request();
	}

	public class Response extends CoreResponseBase {

		public List<String> InvalidRedemptionCodes;
		public ProductContext ProductContext;
		public List<ProductContext> ProductContexts;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	public class Request extends CoreRequestBase {

		/**
		 * These public fields are filled either by direct assignment or by RetrieveMergedProduct's
		 * setters; ProductIds is not among the fields those setters write.
		 */
		public List<Integer> EpisodicChildProducts;
		/**
		 * Each boolean flag stays false until it is set.
		 */
		public boolean IncludeEntitlementContext;
		public boolean IncludeMediaContext;
		public boolean IncludeOrderablePricingPlans;
		public boolean IncludePreferences;
		public boolean IncludeQualifiedRelatedProducts;
		public boolean IncludeViewingContext;
		public String ProductExternalReference;
		public String ProductExternalReferenceType;
		public Integer ProductId;
		public List<Integer> ProductIds;
		public String ProductPricingPlanExternalReference;
		public String ProductPricingPlanExternalReferenceType;
		public List<String> RedemptionCodes;

		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}
		
	}
}
