/*
 * Defines the product metadata call. The request holds several optional identifiers. GetRequestUrl
 * turns each non-empty one into a "/Name/value" path segment, getRequestKey builds a key from the
 * same identifiers, and parseResponse reads the JSON answer into a Response carrying one
 * ProductMetadata.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ProductMetadata;

public class RetrieveProductMetadata {

	private static String serviceName;

	static
	{
		serviceName = "Product";
	}

	public static Request createEmptyRequest()
	{
		return (new RetrieveProductMetadata()).new Request();
	}

	public class Response extends MetadataResponseBase {

		public ProductMetadata Product;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	public class Request extends MetadataRequestBase {

		public String ExternalId;
		public Integer Id;
		public String ProductExternalReference;
		public String ProductExternalReferenceType;
		public String ProductPricingPlanExternalReference;
		public String ProductPricingPlanExternalReferenceType;

		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new RetrieveProductMetadata.Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}

		@Override
		public String getRequestKey() {

			// The key uses Id alone when Id is set, otherwise the other identifiers. Requests with
			// an Id that differ only in reference fields get the same key.
			if (Id != null)
				return this.RequestName +"_" + Id.toString();
			// With Id null, every identifier is joined as text, and Java writes an unset one as
			// "null". For example, ExternalId "E" with the rest unset gives RequestName followed
			// by "_E_null_null_null_null".
			return this.RequestName + "_" + ExternalId + "_" + ProductExternalReference + "_" + ProductExternalReferenceType
					+ "_" + ProductPricingPlanExternalReference + "_" + ProductPricingPlanExternalReferenceType;
		}

		@Override
		public String GetRequestUrl()
		{
			// The order is fixed: ExternalId, Id, the two product references, then the two
			// pricing-plan references. For example, Id 42 and ProductExternalReference "X" give
			// the base URL plus "/Id/42/ProductExternalReference/X", with no trailing slash.
			String apiMessage = getBaseUrl();
			
			// metadata service parameters
			if (ExternalId != null && !ExternalId.isEmpty())
				apiMessage += "/ExternalId/" + ExternalId;
			
			if (Id != null)
				apiMessage += "/Id/" + Id;
			
			if (ProductExternalReference != null && !ProductExternalReference.isEmpty())
				apiMessage += "/ProductExternalReference/" + ProductExternalReference;
			
			if (ProductExternalReferenceType != null && !ProductExternalReferenceType.isEmpty())
				apiMessage += "/ProductExternalReferenceType/" + ProductExternalReferenceType;
			
			if (ProductPricingPlanExternalReference != null && !ProductPricingPlanExternalReference.isEmpty())
				apiMessage += "/ProductPricingPlanExternalReference/" + ProductPricingPlanExternalReference;

			if (ProductPricingPlanExternalReferenceType != null && !ProductPricingPlanExternalReferenceType.isEmpty())
				apiMessage += "/ProductPricingPlanExternalReferenceType/" + ProductPricingPlanExternalReferenceType;

			return apiMessage;
		}
		
    }
}
