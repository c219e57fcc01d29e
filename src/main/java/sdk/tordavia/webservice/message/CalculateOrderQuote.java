/*
 * Defines the request and response message pair for the CalculateOrderQuote core service. A caller
 * gets a Request from createEmptyRequest and fills its cart, shipping, payment and redemption
 * fields. The Request then turns reply text into a Response through a JSON parser bound to
 * Response.class. Both inner classes read the shared static serviceName, so the request and its
 * response carry the same service name.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.PaymentInstrument;
import sdk.tordavia.webservice.models.Quote;
import sdk.tordavia.webservice.models.ShippingAddress;
import sdk.tordavia.webservice.models.ShippingMethod;
import sdk.tordavia.webservice.models.ShoppingCart;
import sdk.tordavia.webservice.models.SubscriptionPreviewQuote;

public class CalculateOrderQuote {
	private static String serviceName = "CalculateOrderQuote";

	public class Request extends CoreRequestBase {

		public Request() {
			super(serviceName);
		}

		public List<Integer> PaymentInstrumentIds;
		public List<PaymentInstrument> PaymentInstruments;
		/**
		 * The calculation flags default on, so a caller must clear CalculateShipping or
		 * CalculateTaxes to turn them off, while Gift and the other flags set to false below stay
		 * off unless set.
		 */
		public boolean CalculateShipping = true;
		public boolean CalculateTaxes = true;
		public boolean UseDefaults = true;
		public String ShipToName;
		public ShoppingCart ShoppingCart;
		/**
		 * Boxed Integer and Float fields stay null until set, unlike the primitive booleans, which
		 * always hold a value.
		 */
		public Integer ShippingMethodId;
		public String ShippingCountry;
		public Integer ShippingAddressId;
		public List<String> RedemptionCodes;
		public Float ValidationAmount;
		public boolean Gift = false;
		public boolean IncludeShippingMethods = false;
		public boolean RecordPaymentInformation = true;
		public ShippingAddress ShippingAddress;
		public boolean ReturnSubscriptionPreviews = false;

		public String CaptchaResponse;
		public String CaptchaChallenge;

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText) {
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<>(Response.class);

			return parser.fromJSONResponse(responseText);
		}

	}

	public class Response extends CoreResponseBase {
		public Quote Quote;
		public List<ShippingMethod> ShippingMethods;
		public List<PaymentInstrument> PaymentInstruments;
		public List<SubscriptionPreviewQuote> SubscriptionQuotes;
		public List<String> InvalidRedemptionCodes;
		public ShippingAddress ShippingAddress;
		public boolean AmountValid;
		public String ContextId;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		// Request is a non-static inner class, so an enclosing CalculateOrderQuote instance has to
		// exist before a Request can be built.
		return new CalculateOrderQuote().new Request();
	}

}
