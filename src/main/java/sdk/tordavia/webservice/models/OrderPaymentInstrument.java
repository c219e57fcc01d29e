/*
 * Amount paid with one payment instrument on an order. The payment status is a private Integer
 * code exposed as an Enumerations.PaymentStatus.
 */
package sdk.tordavia.webservice.models;

import sdk.tordavia.webservice.util.Enumerations;

public class OrderPaymentInstrument {
    public Float Amount;
    public PaymentInstrument PaymentInstrument;
    private Integer PaymentStatus;
    public String PaymentStatusName;


    public Enumerations.PaymentStatus getStatus() {
        return Enumerations.PaymentStatus.getEnum(PaymentStatus);
    }

    /**
     * Updates only the code, not PaymentStatusName; null throws NullPointerException.
     */
    public void setStatus(Enumerations.PaymentStatus value) {
        this.PaymentStatus = value.getValue();
    }
}
