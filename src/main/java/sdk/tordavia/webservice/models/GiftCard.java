package sdk.tordavia.webservice.models;

/**
 * A gift card payment instrument.
 */
public class GiftCard
{
	public Float Balance;
	public String Currency;
	public Integer Type;
}
