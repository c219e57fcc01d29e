package sdk.tordavia.webservice.models;

/**
 * The status of an order item.
 */
public class Status
{}
