package sdk.tordavia.webservice.models;

/**
 * A time window of a household member's privileges.
 */
public class HouseholdMemberPrivilegesDayAndTime
{}
