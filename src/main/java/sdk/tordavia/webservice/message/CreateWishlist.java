package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Wishlist;

/**
 * Request definition for CreateWishlist.
 */
public class CreateWishlist
{
	private static String serviceName = "CreateWishlist";

	/**
	 * The post request definition.
	 */
	public class Request extends CoreRequestBase
	{

		/**
		 * The same Wishlist model type is sent here and returned in the Response.
		 */
		public Wishlist Wishlist;

		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse()
		{
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText)
		{
			return new JsonClientResponseParser<>(Response.class).fromJSONResponse(responseText);
		}

	}

	/**
	 * The response definition.
	 */

	public class Response extends CoreResponseBase
	{
		public Wishlist Wishlist;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	/**
	 * Builds an empty request for wish list.
	 * 
	 * @return This create wish list request.
	 */
	public static Request createEmptyRequest()
	{
		// Request is an inner class, so a CreateWishlist instance is needed only to build it.
		return new CreateWishlist().new Request();
	}
}
