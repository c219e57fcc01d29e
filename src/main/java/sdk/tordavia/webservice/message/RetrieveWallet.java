/*
 * Defines the RetrieveWallet core call. The Request can ask for account balances, and the reply is
 * parsed into a Response listing the wallet's payment instruments, with both sides carrying the
 * shared serviceName.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.PaymentInstrument;

/**
 * The payment instruments of the subscriber's wallet.
 */
public class RetrieveWallet {
	private static String serviceName = "RetrieveWallet";

	public class Request extends CoreRequestBase {
		/**
		 * Primitive boolean, so a new Request does not ask for balances until this is set to true.
		 */
		public boolean ReturnAccountBalances;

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
		public List<PaymentInstrument> PaymentInstruments;

		public Response() {
			ServiceName = serviceName;
		}
	}

	/**
	 * The non-static Request needs an enclosing instance, which is created here only for that.
	 */
	public static Request createEmptyRequest() {
		return new RetrieveWallet().new Request();
	}
}
