package sdk.tordavia.webservice.models;

/**
 * Key/value pair of an Integer key and one product thumbnail.
 */
public class Products
{
	public Integer Key;
	public ProductThumbnail Value;
}
