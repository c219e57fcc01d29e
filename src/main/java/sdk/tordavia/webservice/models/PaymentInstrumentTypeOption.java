/*
 * Pairs a payment instrument type with its sub-type codes. The public Type field holds the raw
 * code, and getType and setType convert it to and from the enum.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class PaymentInstrumentTypeOption {
    public Integer Type;
    public List<Integer> SubTypes;


    public Enumerations.PaymentInstrumentTypeEnum getType() {
        return Enumerations.PaymentInstrumentTypeEnum.getEnum(Type);
    }

    public void setType(Enumerations.PaymentInstrumentTypeEnum value) {
        this.Type = value.getValue();
    }
}
