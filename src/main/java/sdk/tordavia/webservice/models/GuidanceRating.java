package sdk.tordavia.webservice.models;

/**
 * A guidance rating, as filtered on by the subscriber.
 */
public class GuidanceRating
{
	public Integer CategoryCode;
	public String Description;
	public String Name;
	public Integer Value;
}
