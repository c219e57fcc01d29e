/*
 * Plain data holder for one recorded interaction: its type, creation time, context ids, free-text
 * context data and a list of properties.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

public class Interaction {

	public Integer Id;

	public int Type;

	public Date Created;

	public Integer ContextId;

	public Integer SubcontextId;

	public String Description;

	public Integer ModelContextId;

	public String ContextData;

	public List<InteractionProperty> Properties;

}
