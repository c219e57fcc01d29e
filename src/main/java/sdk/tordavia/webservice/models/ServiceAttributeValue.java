package sdk.tordavia.webservice.models;

/**
 * A service attribute value of an order item.
 */
public class ServiceAttributeValue
{}
