package sdk.tordavia.webservice.models;

/**
 * An authorization held in an external system.
 */
public class ExternalAuthorization
{}
