package sdk.tordavia.webservice.models;

/**
 * A bill kept by an external system, used as a payment instrument.
 */
public class ExternalBill
{
	public String AccountNumber;
	public String AuthorizationChallenge;
	public String Currency;
	public String ExternalBillData;
	public String NameOnAccount;
	public String PhoneNumber;
	public Integer Type;
}
