package sdk.tordavia.webservice.models;

/**
 * A product related to a person.
 */
public class PersonRelatedProductThumbnail
{
	public Integer Id;
}
