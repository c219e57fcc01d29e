package sdk.tordavia.webservice.models;

/**
 * POJO containing DC information.
 */
public class DeliveryCapability {

	/**
	 * Boxed, so it can be null and must be checked before unboxing.
	 */
	public Integer Code;
	/**
	 * Gets or sets content item id.
	 */
	public Integer ContentItemId;

	/**
	 * Gets or sets external reference.
	 */
	public String ExternalReference;

	/**
	 * Gets or sets name.
	 */
	public String Name;
	/**
	 * Gets or sets display tag.
	 */
	public String DisplayTag;
}
