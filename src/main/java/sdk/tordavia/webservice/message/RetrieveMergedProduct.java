/*
 * Combines a product metadata request and a product context request into one merged request, and
 * joins their two answers into a single MergedProduct. The Request constructor builds both
 * sub-requests first. Each setter then copies its value into whichever sub-request carries that
 * field, and keeps its own copy for the getter. The Response builds MergedProduct in
 * mergeResponses from the two sub-responses held in its base fields. Both inner classes read the
 * static serviceName, which the static initializer sets before any instance exists.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.MergedProduct;

public class RetrieveMergedProduct {

	private static String serviceName;

	static
	{
		serviceName = "ProductMerged";
	}

	public static Request createEmptyRequest()
	{
		// Request is a non-static inner class, so it needs an enclosing RetrieveMergedProduct; a
		// new outer instance is created only to supply it.
		return (new RetrieveMergedProduct()).new Request();
	}

	public class Response extends MergedResponseBase<RetrieveProductMetadata.Response, RetrieveProductContext.Response> {

		public MergedProduct MergedProduct;

		public Response()
		{
			ServiceName = serviceName;
			this.shouldMerge = true;
		}

		@Override
		public void mergeResponses()
		{
			// Reads metaResponse and coreResponse from the base as they stand when called, so the
			// result reflects whatever the two sub-responses hold at that moment; each call
			// replaces the previous MergedProduct.
			this.MergedProduct = new MergedProduct(this.metaResponse, this.coreResponse);
		}
	}

	public class Request extends MergedRequestBase<RetrieveProductMetadata.Request, RetrieveProductMetadata.Response, RetrieveProductContext.Request, RetrieveProductContext.Response> {

		/**
		 * Private copies of each value passed to a setter. The getters return these, not the
		 * sub-request fields, so a sub-request field changed directly is not seen by the getters.
		 */
		private List<Integer> episodicChildProducts;
		private String externalId;
		private boolean includeEntitlementContext;
		private boolean includeMediaContext;
		private boolean includeOrderablePricingPlans;
		private boolean includePreferences;
		private boolean includeQualifiedRelatedProducts;
		private boolean includeViewingContext;
		private String productExternalReference;
		private String productExternalReferenceType;
		private Integer productId;
		private String productPricingPlanExternalReference;
		private String productPricingPlanExternalReferenceType;
		private List<String> redemptionCodes;
		
		public Request()
		{
			super(serviceName);
			
			// Creates the individual request
			this.metaRequest = RetrieveProductMetadata.createEmptyRequest();
			// Both sub-requests must exist before any setter runs, because every setter writes into
			// one or both of them.
			this.coreRequest = RetrieveProductContext.createEmptyRequest();

			// get types
			this.metaRequestClazz = RetrieveProductMetadata.Request.class;
			// Together with metaRequestClazz, these class objects follow the order of
			// MergedRequestBase's type arguments: meta request, meta response, core request, core
			// response.
			this.metaResponseClazz = RetrieveProductMetadata.Response.class;
			this.coreRequestClazz = RetrieveProductContext.Request.class;
			this.coreResponseClazz = RetrieveProductContext.Response.class;
		}

		@Override
		public Response getEmptyResponse() {
			return new RetrieveMergedProduct.Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}

		public void setEpisodicChildProducts(List<Integer> value)
		{
			// Only the context sub-request carries episodic child products. The same list object
			// is stored in both places, so later changes to it are seen through both.
			this.coreRequest.EpisodicChildProducts = value;
			this.episodicChildProducts = value;
		}

		public List<Integer> getEpisodicChildProducts()
		{
			return this.episodicChildProducts;
		}

		public void setExternalId(String value)
		{
			// The external id goes only to the metadata sub-request; the context request has no
			// such field.
			this.metaRequest.ExternalId = value;
			this.externalId = value;
		}

		public String getExternalId()
		{
			return this.externalId;
		}

		public void setIncludeEntitlementContext(boolean value)
		{
			// All six include flags are written only to the context sub-request, never to the
			// metadata one.
			this.coreRequest.IncludeEntitlementContext = value;
			this.includeEntitlementContext = value;
		}

		public boolean getIncludeEntitlementContext()
		{
			return this.includeEntitlementContext;
		}

		public void setIncludeMediaContext(boolean value)
		{
			this.coreRequest.IncludeMediaContext = value;
			this.includeMediaContext = value;
		}

		public boolean getIncludeMediaContext()
		{
			return this.includeMediaContext;
		}

		public void setIncludeOrderablePricingPlans(boolean value)
		{
			this.coreRequest.IncludeOrderablePricingPlans = value;
			this.includeOrderablePricingPlans = value;
		}

		public boolean getIncludeOrderablePricingPlans()
		{
			return this.includeOrderablePricingPlans;
		}

		public void setIncludePreferences(boolean value)
		{
			this.coreRequest.IncludePreferences = value;
			this.includePreferences = value;
		}

		public boolean getIncludePreferences()
		{
			return this.includePreferences;
		}

		public void setIncludeQualifiedRelatedProducts(boolean value)
		{
			this.coreRequest.IncludeQualifiedRelatedProducts = value;
			this.includeQualifiedRelatedProducts = value;
		}

		public boolean getIncludeQualifiedRelatedProducts()
		{
			return this.includeQualifiedRelatedProducts;
		}

		public void setIncludeViewingContext(boolean value)
		{
			this.coreRequest.IncludeViewingContext = value;
			this.includeViewingContext = value;
		}
		
		public boolean getIncludeViewingContext()
		{
			return this.includeViewingContext;
		}
		
		public void setProductExternalReference(String value)
		{
			// Product references are written to both sub-requests, so the metadata call and the
			// context call name the same product.
			this.metaRequest.ProductExternalReference = value;
			this.coreRequest.ProductExternalReference = value;
			this.productExternalReference = value;
		}
		
		public String getProductExternalReference()
		{
			return this.productExternalReference;
		}
		
		public void setProductExternalReferenceType(String value)
		{
			this.metaRequest.ProductExternalReferenceType = value;
			this.coreRequest.ProductExternalReferenceType = value;
			this.productExternalReferenceType = value;
		}
		
		public String getProductExternalReferenceType()
		{
			return this.productExternalReferenceType;
		}

		public void setProductId(Integer value)
		{
			// One id lands under two names. For example, setProductId(42) sets metaRequest.Id and
			// coreRequest.ProductId to 42, and getProductId() returns 42. Passing null clears all
			// three.
			this.metaRequest.Id = value;
			this.coreRequest.ProductId = value;
			this.productId = value;
		}

		public Integer getProductId()
		{
			return this.productId;
		}

		public void setProductPricingPlanExternalReference(String value)
		{
			this.metaRequest.ProductPricingPlanExternalReference = value;
			this.coreRequest.ProductPricingPlanExternalReference = value;
			this.productPricingPlanExternalReference = value;
		}
		
		public String getProductPricingPlanExternalReference()
		{
			return this.productPricingPlanExternalReference;
		}
		
		public void setProductPricingPlanExternalReferenceType(String value)
		{
			this.metaRequest.ProductPricingPlanExternalReferenceType = value;
			this.coreRequest.ProductPricingPlanExternalReferenceType = value;
			this.productPricingPlanExternalReferenceType = value;
		}
		
		public String getProductPricingPlanExternalReferenceType()
		{
			return this.productPricingPlanExternalReferenceType;
		}
		
		public void setRedemptionCodes(List<String> value)
		{
			// Redemption codes go only to the context sub-request. None of these setters writes
			// the context request's ProductIds list.
			this.coreRequest.RedemptionCodes = value;
			this.redemptionCodes = value;
		}
		
		public List<String> getRedemptionCodes()
		{
			return this.redemptionCodes;
		}
	}
}
