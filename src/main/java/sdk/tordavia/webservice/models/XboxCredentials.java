package sdk.tordavia.webservice.models;

/**
 * Xbox credentials for opening a session.
 */
public class XboxCredentials
{}
