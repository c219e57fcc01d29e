/*
 * Plain data holder describing a property: its ids, name, type, required and subscriber-visible
 * flags, and option strings.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class InstanceProperty {

	public Integer Id;

	public Integer ReferenceCode;

	public String Name;

	public String Description;

	public Integer Type;

	public boolean Required;

	public boolean SubscriberVisible;

	public List<String> Options;

}
