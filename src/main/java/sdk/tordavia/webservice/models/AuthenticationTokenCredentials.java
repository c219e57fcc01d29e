/*
 * Data holder carrying a single token string in a public field.
 */
package sdk.tordavia.webservice.models;

public class AuthenticationTokenCredentials
{
    public String Token;
}
