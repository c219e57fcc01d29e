package sdk.tordavia.webservice.models;

/**
 * A returned item of an order quote.
 */
public class OrderReturnItem
{}
