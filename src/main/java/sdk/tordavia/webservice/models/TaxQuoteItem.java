package sdk.tordavia.webservice.models;

/**
 * One tax line of a quote.
 */
public class TaxQuoteItem
{
	public Float Amount;
	public String Name;
}
