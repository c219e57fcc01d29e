package sdk.tordavia.webservice.models;

/**
 * A postal address of an order.
 */
public class Address
{}
