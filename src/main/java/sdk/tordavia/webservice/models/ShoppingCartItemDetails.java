package sdk.tordavia.webservice.models;

/**
 * Details of a shopping cart item.
 */
public class ShoppingCartItemDetails
{}
