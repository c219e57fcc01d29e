package sdk.tordavia.webservice.models;

/**
 * One field value of an external type instance.
 */
public class ExternalTypeInstanceField
{
	public Integer ExternalTypeFieldCode;
	public String FieldValue;
}
