/*
 * Lets a screen tell the action bar whether refresh and sorting apply, and carries them out.
 */
package app.tordavia.shared.interfaces;

import sdk.tordavia.db.message.EntitlementRequestHelper;

public interface IActionBarOptions
{
	boolean canRefresh();
	boolean canSort();
	boolean hidePurchaseSort();
	void refreshData();
	void sortData(EntitlementRequestHelper.EntitlementSortType sortType);
}
