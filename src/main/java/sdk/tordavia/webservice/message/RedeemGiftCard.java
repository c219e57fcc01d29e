/*
 * Defines the request/response pair for the core call "RedeemGiftCard"; the request carries the
 * card's account number and PIN, and the response adds no fields.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * Redeems a gift card into the wallet.
 */
public class RedeemGiftCard {
	private static String serviceName = "RedeemGiftCard";

	public class Request extends CoreRequestBase {
		/**
		 * Both are public fields the caller fills before sending; they stay null otherwise.
		 */
		public String AccountNumber;
		public String Pin;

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
		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RedeemGiftCard().new Request();
	}
}
