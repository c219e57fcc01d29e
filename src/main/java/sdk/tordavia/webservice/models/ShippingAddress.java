package sdk.tordavia.webservice.models;

/**
 * The shipping address of an order.
 */
public class ShippingAddress
{}
