/*
 * Gift redemption record that belongs to an order, including its notifications. Its status is held
 * as a private Integer code and exposed only as an Enumerations.OrderStatusEnum through getStatus
 * and setStatus, which leave StatusName unchanged.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class OrderGiftRedemption {

    public Date Modified;
    public Date Notified;
    public Date Revoked;
    public Integer RevokeReason;
    public String RevokeReasonName;
    public String SenderName;
    public String SenderEmail;
    public String RecipientName;
    public String RecipientEmail;
    public String SenderMessage;
    public List<OrderGiftNotification> Notifications;
    public String RedemptionOrderNumber;
    public Integer RedemptionOrderId;
    private Integer OrderStatus;
    public String StatusName;
    public String RedemptionCode;

    public Enumerations.OrderStatusEnum getStatus() {
        return Enumerations.OrderStatusEnum.getEnum(OrderStatus);
    }

    /**
     * Passing null throws NullPointerException, since getValue is called on it.
     */
    public void setStatus(Enumerations.OrderStatusEnum value) {
        this.OrderStatus = value.getValue();
    }
}
