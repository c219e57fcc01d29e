package sdk.tordavia.webservice.models;

/**
 * The guidance rating of a product.
 */
public class GuidanceRatingThumbnail
{
	public Integer CategoryCode;
	public String CategoryName;
	public Integer Code;
	public String ExternalCode;
	public String Name;
}
