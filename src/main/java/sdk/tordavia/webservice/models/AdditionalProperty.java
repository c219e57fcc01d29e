/*
 * Plain data holder for one keyed property that carries either a single value or a list of values.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class AdditionalProperty {

    public String Key;

    public int Id;

    public String Name;

    public String ExternalReference;

    public String Value;

    public List<String> Values;
}
