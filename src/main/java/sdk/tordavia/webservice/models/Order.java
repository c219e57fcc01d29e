/*
 * Holds one order as public fields. Status and type are kept as private Integer codes and read or
 * written only through getters and setters that convert them with Enumerations. The setters do not
 * touch OrderStatusName or TypeName, so those strings can disagree with the codes after a change.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class Order {

    public Integer Id;
    public Date Ordered;
    public Date Canceled;
    public Date Completed;
    /**
     * Kept private so callers go through getStatus and setStatus and work with the enum rather
     * than the raw code.
     */
    private Integer OrderStatus;
    public String OrderStatusName;
    public String TrackingNumber;
    public Float TotalAmount;
    public String Currency;
    public String ExternalOrderNumber;
    public String SubmittedBy;
    public List<AdditionalProperty> AdditionalProperties;
    public Address ShippingAddress;
    public List<OrderItem> Items;
    private Integer Type;
    public String TypeName;
    public OrderGiftRedemption GiftRedemption;
    public float DiscountAmount;
    public String DiscountName;
    public List<OrderPaymentInstrument> PaymentInstruments;
    public Integer DeviceType;
    public String DeviceTypeName;
    public Integer Version;
    public Integer BrandableCurrency;
    public String BrandableCurrencyName;
    public Integer PhysicalDeviceId;
    public Integer ReturnAmount;
    public ShippingMethod ShippingMethod;
    public String DistributionChannel;
    public Integer OrderNumber;
    public String Country;
    public Date FulfillmentEnd;
    public Date FulfillmentStart;


    public Enumerations.OrderStatusEnum getStatus() {
        return Enumerations.OrderStatusEnum.getEnum(OrderStatus);
    }

    public void setStatus(Enumerations.OrderStatusEnum value) {
        // Passing null throws NullPointerException, since getValue is called on it.
        this.OrderStatus = value.getValue();
    }

    public Enumerations.OrderTypeEnum getType() {
        return Enumerations.OrderTypeEnum.getEnum(Type);
    }

    public void setType(Enumerations.OrderTypeEnum value) {
        this.Type = value.getValue();
    }
}
