/*
 * Holds credit card fields, with Type kept as a raw Integer. The getter and setter convert that
 * Integer to and from CreditCardTypeEnum.
 */
package sdk.tordavia.webservice.models;

import sdk.tordavia.webservice.util.Enumerations;

/**
 * A credit card payment instrument.
 */
public class CreditCard
{
	public String AccountNumber;
	public String ExpirationMonth;
	public String ExpirationYear;
	public String NameOnCard;
	public Integer Type;

	public Enumerations.CreditCardTypeEnum getType()
	{
		return Enumerations.CreditCardTypeEnum.getEnum(Type);
	}

	public void setType(Enumerations.CreditCardTypeEnum value)
	{
		// Passing null throws NullPointerException here, because getValue is called on it.
		this.Type = value.getValue();
	}
}
