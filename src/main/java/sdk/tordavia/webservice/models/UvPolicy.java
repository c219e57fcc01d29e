/*
 * A policy class and requester applied to a list of resource strings.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class UvPolicy
{
    public String PolicyClass;
    public String RequestingEntity;
    public List<String> Resources;
}
