/*
 * Defines the favorite products search. The request is paged and holds include flags, a
 * product-name search string and redemption codes. The response holds the matching favorites plus
 * page and record counts. Sort order is stored as integer codes behind enum-typed accessors.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.FavoriteProduct;
import sdk.tordavia.webservice.util.Enumerations;

public class SearchFavoriteProducts {

	private static String serviceName;

	static
	{
		serviceName = "SearchFavoriteProducts";
	}

	public static Request createEmptyRequest()
	{
		return (new SearchFavoriteProducts()).new Request();
	}

	public class Response extends CoreResponseBase {

		public List<FavoriteProduct> FavoriteProducts;
		public Integer PageCount;
		public Integer RecordCount;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	public class Request extends CoreRequestBase {

		public boolean IncludeEntitlementContext;
		public boolean IncludeOrderablePricingPlans;
		public boolean IncludeQualifiedRelatedProducts;
		public boolean IncludeViewingContext;
		public Integer PageNumber;
		public Integer PageSize;
		public String ProductNameSearchString;
		public List<String> RedemptionCodes;
		/**
		 * These hold the enums' integer values. getSortBy and getSortDirection turn them back into
		 * constants through getEnum.
		 */
		private Integer sortByValue;
		private Integer sortDirectionValue;

		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new SearchFavoriteProducts.Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}

		public Enumerations.SearchFavoriteProductsSortByEnum getSortBy() {

			return Enumerations.SearchFavoriteProductsSortByEnum.getEnum(this.sortByValue);
		}

		public void setSortBy(Enumerations.SearchFavoriteProductsSortByEnum value) {

			// Only the integer from getValue is stored, so a null argument throws
			// NullPointerException.
			this.sortByValue = value.getValue();
		}

		public Enumerations.SortDirectionEnum getSortDirection() {

			// Rebuilds the constant from the stored integer code, not from the enum object that
			// was passed in.
			return Enumerations.SortDirectionEnum.getEnum(this.sortDirectionValue);
		}

		public void setSortDirection(Enumerations.SortDirectionEnum value) {

			this.sortDirectionValue = value.getValue();
		}
	}
}
