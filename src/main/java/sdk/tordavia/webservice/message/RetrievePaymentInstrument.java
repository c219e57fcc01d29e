/*
 * Defines the core call "RetrievePaymentInstrument": the request names an instrument by Id and the
 * response holds one PaymentInstrument model.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.PaymentInstrument;

/**
 * Retrieves one payment instrument of the wallet.
 */
public class RetrievePaymentInstrument {
	private static String serviceName = "RetrievePaymentInstrument";

	public class Request extends CoreRequestBase {
		/**
		 * Boxed Integer, so it is null until the caller sets it.
		 */
		public Integer Id;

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
		/**
		 * Null on a Response made by getEmptyResponse.
		 */
		public PaymentInstrument PaymentInstrument;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		// Request is inner, so a throwaway outer instance is built first.
		return new RetrievePaymentInstrument().new Request();
	}
}
