/*
 * Sort orders for entitlement listings: by name either way, or newest purchase first.
 */
package sdk.tordavia.db.message;

/**
 * Options of entitlement listings.
 */
public class EntitlementRequestHelper {

	public enum EntitlementSortType {
		SortByNameAscending, SortByNameDescending, SortByPurchaseDateDescending
	}
}
