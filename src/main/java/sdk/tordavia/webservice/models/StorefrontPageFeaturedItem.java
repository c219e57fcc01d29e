package sdk.tordavia.webservice.models;

/**
 * A featured product of a storefront page.
 */
public class StorefrontPageFeaturedItem
{
	public String Description;
	public Integer ProductId;
}
