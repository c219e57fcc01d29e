package sdk.tordavia.webservice.models;

/**
 * POJO containing reference to external entity.
 */
public class ExternalReference {

	/**
	 * Gets or sets external unique identifier.
	 */
	public String ExternalId;

	/**
	 * Gets or sets unique identifier.
	 */
	public Integer Id;

	/**
	 * Gets or sets instance data.
	 */
	public String Value;

}
