package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

/**
 * POJO containing Household member privileges.
 */
public class HouseholdMemberPrivileges {
	/**
	 * Gets or sets boolean representing whether a household member's privileges are used over full household privileges.
	 */
	public boolean EnforceAccessPrivileges;

	/**
	 * Gets or sets boolean representing whether a member is only allowed to use the payment instruments listed under the Member's PaymentInstrumentPrivileges collection.
	 */
	public boolean EnforcePaymentPrivileges;

	/**
	 * Gets or sets boolean representing whether a household member's usage settings are applied.
	 */
	public boolean EnforceUsagePrivileges;

	/**
	 * Gets boolean representing whether an Household member has the ability to manage member privileges.
	 */
	public boolean MemberManagementEnabled;

	/**
	 * Gets payment instrument based privileges for a household member.
	 */
	public List<Integer> PaymentInstrumentPrivileges;

	/**
	 * Gets day and time based privileges for a household member.
	 */
	public List<HouseholdMemberPrivilegesDayAndTime> DayAndTimePrivileges;

	/**
	 * Gets household member's rating based access limit.
	 */
	public List<Integer> RatingPrivileges;

	/**
	 * Gets or sets household member's spending limit.
	 */
	public Float SpendingLimitAmount;

	/**
	 * Gets or sets period in days for a household member's spending limit.
	 */
	public Integer SpendingLimitPeriodDays;

	/**
	 * Gets or sets household member's spending balance.
	 */
	public Float SpendingBalance;

	/**
	 * Gets or sets household member's spending balance accumulation rate.
	 */
	public Float SpendingBalanceAccumulates;

	/**
	 * Gets or sets date and time for a household member's next spending accumulation.
	 */
	public Date NextSpendingDeposit;

	/**
	 * Gets or sets boolean representing whether a household member can create payment instruments.
	 */
	public boolean CreatePaymentInstrumentEnabled = false;

	/**
	 * Gets or sets time zone for a household member's day and time based access rules.
	 */
	public Integer Timezone;
}
