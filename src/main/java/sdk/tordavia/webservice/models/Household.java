package sdk.tordavia.webservice.models;

import java.util.List;

/**
 * POJO containing Household information.
 */
public class Household {

	/**
	 * Gets or sets read only boolean reflecting if even eligible for automatic sharing.
	 */
	public boolean AutomaticallyShareEntitlements;

	/**
	 * Gets or sets read only boolean reflecting if even eligible for automatic unsharing.
	 */
	public boolean AutomaticallyUnshareEntitlements;

	/**
	 * Gets or sets unique identifier of member that is head of household.
	 */
	public Integer HeadOfHouseholdSubscriberId;

	/**
	 * Gets or sets unique identifier.
	 */
	public Integer Id;

	/**
	 * Gets or sets boolean reflecting if the household is locked and no new members can be added if true.
	 */
	public boolean Locked;

	/**
	 * Gets read only list of household members.
	 */
	public List<HouseholdMember> Members;

	/**
	 * Gets or sets name of household.
	 */
	public String Name;

	/**
	 * Gets or sets integer representing the status of the household.
	 */
	public Integer Status;

	/**
	 * Gets or sets string representing name of status of the household.
	 */
	public String StatusName;

}
