/*
 * Defines the metadata request for discretionary discounts and a Response holding discount
 * thumbnails. The Request builds its URL by hand from the service name and SystemId, then adds
 * optional filter segments. Its request key combines RequestName with ChargeTypeMask and Currency.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.DiscountThumbnail;

public class RetrieveDiscretionaryDiscountsMetadata {
	private static String serviceName = "DiscretionaryDiscounts";

	public class Request extends MetadataRequestBase {

		public Request() {
			super(serviceName);
		}

		public Integer BrandableCurrency;
		public Integer ChargeTypeMask;
		public String Currency;

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText) {
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<>(Response.class);

			return parser.fromJSONResponse(responseText);
		}

		@Override
		public String getRequestKey() {
			// String concatenation turns null into the text null. ChargeTypeMask 3 with Currency
			// "USD" gives RequestName + "_3USD", and with both unset it gives RequestName +
			// "_nullnull".
			return RequestName + "_" + String.valueOf(ChargeTypeMask) + Currency;
		}

		@Override
		public String GetRequestUrl() {
			// Starts from serviceName rather than getBaseUrl. Each later segment is added in the
			// order shown, only when its value is non-null, and string values only when also
			// non-empty.
			String _r = serviceName + "/SystemId/" + SystemId;

			if (Language != null && !Language.isEmpty()) {
				_r = _r + "/Language/" + Language;
			}
			if (DeviceType != null && !DeviceType.isEmpty()) {
				_r = _r + "/DeviceType/" + DeviceType;
			}

			if (DistributionChannel != null && !DistributionChannel.isEmpty()) {
				_r = _r + "/DistributionChannel/" + DistributionChannel;
			}

			if (BrandableCurrency != null) {
				_r = _r + "/BrandableCurrency/" + BrandableCurrency;
			}

			if (ChargeTypeMask != null) {
				_r = _r + "/ChargeTypeMask/" + ChargeTypeMask;
			}

			if (Currency != null && !Currency.isEmpty()) {
				_r = _r + "/Currency/" + Currency;
			}

			return _r;
		}

	}

	public class Response extends MetadataResponseBase {
		public List<DiscountThumbnail> Discounts;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveDiscretionaryDiscountsMetadata().new Request();
	}

}
