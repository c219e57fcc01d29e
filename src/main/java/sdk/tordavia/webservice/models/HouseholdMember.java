package sdk.tordavia.webservice.models;

import java.util.List;

/**
 * POJO containing Household member information.
 */
public class HouseholdMember {
	/**
	 * Gets read only first name.
	 */
	public String FirstName;

	/**
	 * Gets read only last name.
	 */
	public String LastName;

	/**
	 * Gets privileges of the household member.
	 */
	public List<HouseholdMemberPrivileges> Privileges;

	/**
	 * Gets subscriber id of the household member.
	 */
	public Integer SubscriberId;
}
