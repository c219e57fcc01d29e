package sdk.tordavia.webservice.models;

/**
 * A preview of a product.
 */
public class PreviewThumbnail
{}
