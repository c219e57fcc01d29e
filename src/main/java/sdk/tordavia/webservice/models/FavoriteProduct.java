package sdk.tordavia.webservice.models;

/**
 * A product in the subscriber's favourites.
 */
public class FavoriteProduct
{
	public ProductThumbnail Product;
}
