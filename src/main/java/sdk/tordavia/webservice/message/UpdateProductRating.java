/*
 * Defines the UpdateProductRating core call. The Request names a product and the rating to give
 * it, and the reply is parsed into a Response tagged with the same serviceName.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;

/**
 * Sets the subscriber's rating of a product.
 */
public class UpdateProductRating {
	private static String serviceName = "UpdateProductRating";

	public class Request extends CoreRequestBase {
		/**
		 * Boxed Integer, so ProductId and Rating both stay null until they are assigned.
		 */
		public Integer ProductId;
		public Integer Rating;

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

	/**
	 * Request is an inner class, so a throwaway outer instance is created to construct it.
	 */
	public static Request createEmptyRequest() {
		return new UpdateProductRating().new Request();
	}
}
