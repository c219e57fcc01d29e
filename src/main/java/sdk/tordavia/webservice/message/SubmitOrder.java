/*
 * Defines the SubmitOrder core call. The Request carries the shopping cart, the ids of the payment
 * instruments to charge and any redemption codes. The reply text is parsed into a Response holding
 * the resulting Order.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Order;
import sdk.tordavia.webservice.models.ShoppingCart;

/**
 * Submits the shopping cart as an order.
 */
public class SubmitOrder {
	private static String serviceName = "SubmitOrder";

	public class Request extends CoreRequestBase {
		/**
		 * Ids of wallet payment instruments to use. Like the other reference fields it stays null
		 * until assigned.
		 */
		public List<Integer> PaymentInstrumentIds;
		public List<String> RedemptionCodes;
		public ShoppingCart ShoppingCart;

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

	public class Response extends CoreResponseBase {
		public Order Order;

		public Response() {
			ServiceName = serviceName;
		}
	}

	/**
	 * Request is an inner class, so a throwaway outer instance is created to construct it.
	 */
	public static Request createEmptyRequest() {
		return new SubmitOrder().new Request();
	}
}
