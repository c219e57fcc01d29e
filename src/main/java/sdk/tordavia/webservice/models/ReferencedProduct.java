package sdk.tordavia.webservice.models;

/**
 * Key/value pair of an Integer key and one referenced product thumbnail.
 */
public class ReferencedProduct
{
	public Integer Key;
	public ProductThumbnail Value;
}
