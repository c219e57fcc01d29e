/*
 * Plain data holder for an instance of an external type code, with its id and a list of fields.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class ExternalTypeInstance {

	public long Id;
	public int ExternalTypeCode;

	public List<ExternalTypeInstanceField> Fields;

}
