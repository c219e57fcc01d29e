/*
 * A named account with a country and its list of policies.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class UvAccount
{
    public String AccountId;
    public String Country;
    public String DisplayName;
    public List<UvPolicy> Policies;
}
