package sdk.tordavia.webservice.models;

/**
 * The shipping method of an order.
 */
public class ShippingMethod
{}
