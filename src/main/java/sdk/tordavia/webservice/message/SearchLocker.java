/*
 * Defines the locker search. The request holds paging, filters by category, delivery capability,
 * content progress, source and modification date, search and starts-with strings, and raw integer
 * sort codes. The response holds locker items with page and record counts. The URL and key come
 * from CoreRequestBase.
 */
package sdk.tordavia.webservice.message;

import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.LockerItem;

public class SearchLocker {

	private static String serviceName;

	static
	{
		serviceName = "SearchLocker";
	}

	public static Request createEmptyRequest()
	{
		return (new SearchLocker()).new Request();
	}

	public class Response extends CoreResponseBase {

		public List<LockerItem> LockerItems;
		public Integer PageCount;
		public Integer RecordCount;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	public class Request extends CoreRequestBase {

		/**
		 * Boolean flags stay false, and the Integer, Date and String filters stay null, until they
		 * are set.
		 */
		public List<Integer> Categories;
		public boolean CategoriesAsFacets;
		public Integer ContentProgressFilter;
		public Integer DeliveryCapability;
		public Integer DeliveryCapabilityGroupCode;
		public boolean IncludeEntitlementContext;
		public boolean IncludeExpired;
		public boolean IncludeOrderablePricingPlans;
		public boolean IncludePreferences;
		public boolean IncludeViewingContent;
		public Integer LockerSource;
		public Date ModifiedSince;
		public Integer PageNumber;
		public Integer PageSize;
		public String SearchString;
		/**
		 * SortBy and SortDirection are plain integers here, with no enum accessors as in
		 * SearchFavoriteProducts.
		 */
		public Integer SortBy;
		public Integer SortDirection;
		public String StartsWith;

		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new SearchLocker.Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String toDeserialize) {

			return (new JsonClientResponseParser<Response>(Response.class)).fromJSONResponse(toDeserialize);
		}
	}
}
