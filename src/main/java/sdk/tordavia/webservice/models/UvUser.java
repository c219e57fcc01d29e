/*
 * A user id and name with that user's policies.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class UvUser
{
    public List<UvPolicy> Policies;
    public String UserId;
    public String Username;
}
