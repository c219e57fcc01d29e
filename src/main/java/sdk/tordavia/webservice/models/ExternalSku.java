package sdk.tordavia.webservice.models;

/**
 * An external SKU of a shopping cart item.
 */
public class ExternalSku
{}
