package sdk.tordavia.webservice.models;

import java.util.Date;

/**
 * a Container for Purchase Reward
 * Associated with a Pricing Plan..
 */
public class PurchaseReward {

    /**
     * Gets the RewardRequiresPurchase
     */
// Region Members
    public boolean RewardRequiresPurchase;
    /**
     * Gets the GrantCouponId
     */
    public Integer GrantCouponId;
    /**
     * Gets the LoyaltyPointAmout
     */
    public Integer LoyaltyPointAmout;
    /**
     * The unique Id for this reward.
     */
    public Integer Id;
    /**
     * The indicator as to whether this product specific.
     */
    public boolean ProductSpecific;
    /**
     * An internal identifier for the type of reward. The description should not be shown to the user.
     */
    public Integer OrderTypeCode;
    /**
     * An internal identifier for the reward. The description should not be shown to the user.
     */
    public String Name;
    /**
     * Gets the time reward expires (null if never expires).
     */
    public Date OfferingEndDate;
}
