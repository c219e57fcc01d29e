package sdk.tordavia.webservice.models;

/**
 * A product in the subscriber's queue, with its context.
 */
public class QueuedProduct
{
	public ProductThumbnail Product;
	public ProductContext ProductContext;
}
