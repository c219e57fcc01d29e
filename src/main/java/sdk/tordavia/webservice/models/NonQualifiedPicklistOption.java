/*
 * Pairs an Integer key with a list of Integer values.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class NonQualifiedPicklistOption {
    public Integer Key;
    public List<Integer> Value;
}
