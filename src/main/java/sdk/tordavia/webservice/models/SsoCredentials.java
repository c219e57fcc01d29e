package sdk.tordavia.webservice.models;

/**
 * Single sign-on credentials for opening a session.
 */
public class SsoCredentials
{}
