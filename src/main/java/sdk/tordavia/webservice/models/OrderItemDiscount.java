package sdk.tordavia.webservice.models;

/**
 * A discount applied to an order item.
 */
public class OrderItemDiscount
{}
