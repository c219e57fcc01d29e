package sdk.tordavia.webservice.models;

import sdk.tordavia.webservice.util.Enumerations;

/**
 * A payment instrument of the subscriber's wallet; one of CreditCard, ExternalBill and GiftCard is
 * set, as Type says.
 */
public class PaymentInstrument
{
	public Integer Id;
	public Integer Type;
	public boolean Default;
	public CreditCard CreditCard;
	public ExternalBill ExternalBill;
	public GiftCard GiftCard;

	public Enumerations.PaymentInstrumentTypeEnum getType()
	{
		return Enumerations.PaymentInstrumentTypeEnum.getEnum(Type);
	}

	public void setType(Enumerations.PaymentInstrumentTypeEnum value)
	{
		this.Type = value.getValue();
	}
}
