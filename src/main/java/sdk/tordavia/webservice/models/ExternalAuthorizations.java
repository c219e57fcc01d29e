package sdk.tordavia.webservice.models;

/**
 * The external authorizations of a subscriber.
 */
public class ExternalAuthorizations
{}
