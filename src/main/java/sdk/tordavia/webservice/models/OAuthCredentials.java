package sdk.tordavia.webservice.models;

/**
 * OAuth credentials for opening a session.
 */
public class OAuthCredentials
{}
