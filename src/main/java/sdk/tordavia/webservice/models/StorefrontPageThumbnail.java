package sdk.tordavia.webservice.models;

/**
 * Base of StorefrontPage: the fields a page list carries.
 */
public class StorefrontPageThumbnail
{
	public Integer Id;
	public String Name;
	public String ExternalReference;
	public String HtmlTarget;
}
