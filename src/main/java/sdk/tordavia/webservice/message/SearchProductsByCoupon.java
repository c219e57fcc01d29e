/*
 * Defines the SearchProductsByCoupon core call. The Request carries a redemption code and an
 * optional numeric sort direction, set from the enum through setSortBy. The reply is parsed into a
 * Response holding the Coupon and its product thumbnails.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * Searches the products a coupon (redemption code) applies to.
 */
public class SearchProductsByCoupon {
	private static String serviceName = "SearchProductsByCoupon";

	public class Request extends CoreRequestBase {
		public String RedemptionCode;
		/**
		 * Holds the enum's numeric value rather than the enum itself; it stays null, and so unset,
		 * until assigned.
		 */
		public Integer SortDirection;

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

		public void setSortBy(Enumerations.SortDirectionEnum value) {
			// A null argument throws NullPointerException here, because getValue is called on it.
			SortDirection = value.getValue();
		}
	}

	public class Response extends CoreResponseBase {
		public Coupon Coupon;
		public List<ProductThumbnail> Products;

		public Response() {
			ServiceName = serviceName;
		}
	}

	/**
	 * The coupon found for the redemption code.
	 */
	public static class Coupon {
		public String Description;
	}

	public static Request createEmptyRequest() {
		return new SearchProductsByCoupon().new Request();
	}
}
