package sdk.tordavia.webservice.models;

/**
 * A discretionary discount.
 */
public class DiscountThumbnail
{}
