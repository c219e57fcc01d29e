/*
 * Holds the limits and dates on a purchased product's access and licenses, and says whether they
 * make it a rental.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;

public class PurchasedProductPolicy
{
	public Integer AccessCount;
	public Integer AccessRequestsRemaining;
	public Integer ActionCode;
	public boolean Available;
	public Date ExpirationDate;
	public Date FirstAccessDate;
	public Date LastAccessDate;
	public Integer LicenseCount;
	public Integer LicenseRequestsRemaining;
	public Integer maxHoursPostInitialAccess;
	
	/**
	 * True as soon as any one of the three limit fields is non-null, so a remaining count of zero
	 * still marks a rental.
	 */
	public boolean isRentalPolicy()
	{
		return this.AccessRequestsRemaining != null 
				|| this.LicenseRequestsRemaining != null 
				|| this.ExpirationDate != null;
	}
}
