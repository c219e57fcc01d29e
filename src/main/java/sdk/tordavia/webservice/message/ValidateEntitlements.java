/*
 * Defines the ValidateEntitlements core call. A Request lists product and pricing-plan
 * entitlements plus a delivery capability id, and can be filled in directly or through
 * RequestBuilder. The reply is parsed into a Response that splits the entitlements into valid and
 * invalid lists.
 */
package sdk.tordavia.webservice.message;

import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Entitlement;

/**
 * Checks the given entitlements for a delivery capability; the valid ones come back with their
 * license request tokens when RetrieveLicenseToken is set.
 */
public class ValidateEntitlements {
	private static String serviceName = "ValidateEntitlements";

	public class Request extends CoreRequestBase {
		public Integer DeliveryCapabilityId;
		public List<Entitlement> Entitlements;
		/**
		 * Primitive boolean, so it is false on a new Request. The builder can only switch it on,
		 * never back off.
		 */
		public boolean RetrieveLicenseToken;

		public Request() {
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseText);
		}
	}

	/**
	 * Builds a Request step by step.
	 */
	public class RequestBuilder {
		/**
		 * One Request is created when the builder is made and is shared by every later call. Build
		 * hands out this same object, so builder calls made after Build still change the Request
		 * already returned.
		 */
		private final Request request = new Request();

		public RequestBuilder SetRetrieveLicenseToken() {
			request.RetrieveLicenseToken = true;
			return this;
		}

		public RequestBuilder AddEntitlement(Integer productId, Integer pricingPlanId) {
			Entitlement entitlement = new Entitlement();
			entitlement.ProductId = productId;
			entitlement.PricingPlanId = pricingPlanId;
			// The list is created lazily on the first added entitlement. Additions keep their
			// order, and duplicate pairs are not checked, so adding (5, 2) twice sends two
			// identical entries.
			if (request.Entitlements == null)
				request.Entitlements = new ArrayList<Entitlement>();
			request.Entitlements.add(entitlement);
			return this;
		}

		public RequestBuilder addDeliveryCapabilityId(int deliveryCapabilityId) {
			// The int is autoboxed into the Integer field, and each call replaces the previous
			// value.
			request.DeliveryCapabilityId = deliveryCapabilityId;
			return this;
		}

		public Request Build() {
			return request;
		}
	}

	public class Response extends CoreResponseBase {
		public List<Entitlement> InvalidEntitlements;
		public List<Entitlement> ValidEntitlements;

		public Response() {
			ServiceName = serviceName;
		}
	}

	/**
	 * The non-static Request is built on a throwaway outer instance.
	 */
	public static Request createEmptyRequest() {
		return new ValidateEntitlements().new Request();
	}
}
