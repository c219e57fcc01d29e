package sdk.tordavia.webservice.models;

import java.util.List;

import sdk.tordavia.webservice.models.DeliveryCapabilityAction.ACTION_CODE_TYPE;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * The type Pricing plan.
 */
public class PricingPlan extends PricingPlanThumbnail {

    /**
     * The Pricing plan ids.
     */
// region Members
    public List<Integer> PricingPlanIds;
    /**
     * The Product id.
     */
    public Integer ProductId;
    /**
     * The JSON Page collection formatted list of ExternalReference objects linked to the PricingPlan
     */
    public List<ExternalReference> ExternalReferences;
    /**
     * The JSON Page collection formatted list of Additional Properties linked to the PricingPlan
     */
    public List<AdditionalProperty> AdditionalProperties;
    /**
     * The DeliveryCapabilityActions returned in the metadata call.
     */
    public List<DeliveryCapabilityAction> DeliveryCapabilityActions;
    /**
     * The Pricing plans that this pricing plan is allowed to change to.
     */
    public List<Integer> ChangePricingPlanIds;
    /**
     * The subscription policy returned in the metadata call.
     */
    public SubscriptionPolicy SubscriptionPolicy;
    /**
     * The is giftable.
     */
    public boolean Giftable;
    /**
     * Indicates that there are no physical items to ship.
     */
    public boolean ShipsFree;
    /**
     * The Text of Message to be displayed in regards to rental product if applicable.
     */
    public String RentalPolicyMessage;
    /**
     * The Text of Message To describe Terms and Conditions of the product if applicable.
     */
    public String TermsAndConditions;
    /**
     * The Text to display Additional Information Text of the product if applicable.
     */
    public String AdditionalInformationText;
    /**
     * Url with additional information on the product.
     */
    public String AdditionalInformationURL;
    /**
     * The is standalone.
     */
// endregion
    // region Field Definitions
    public boolean Standalone;
    /**
     * The Is User only enabled reference.
     */
    public boolean UserOnly;
    /**
     * The Default.
     */
    public boolean Default;
    /**
     * The requires coupon.
     */
    public boolean RequiresCoupon;
    /**
     * Number of days after which file expires and is unavailable.
     */
    public Integer LicenseExpirationDays;
    /**
     * Number of days after the first play after which file expires and is unavailable.
     */
    public Integer LicenseFirstPlayExpirationDays;
    /**
     * The Streaming action.
     */
    private DeliveryCapabilityAction mStreamingAction;
    /**
     * The Download action.
     */
    private DeliveryCapabilityAction mDownloadAction;
    /**
     * The Phone stream hd dc.
     */
    private DeliveryCapability mPhoneStreamHDDC;
    /**
     * The Phone stream sd dc.
     */
    private DeliveryCapability mPhoneStreamSDDC;
    /**
     * The Tablet stream hd dc.
     */
    private DeliveryCapability mTabletStreamHDDC;
    /**
     * The Tablet stream sd dc.
     */
    private DeliveryCapability mTabletStreamSDDC;
    /**
     * The Phone download hd dc.
     */
    private DeliveryCapability mPhoneDownloadHDDC;
    /**
     * The Phone download sd dc.
     */
    private DeliveryCapability mPhoneDownloadSDDC;
    /**
     * The Tablet download hd dc.
     */
    private DeliveryCapability mTabletDownloadHDDC;
    /**
     * The Tablet download sd dc.
     */
    private DeliveryCapability mTabletDownloadSDDC;
    /**
     * The Chromecast dc.
     */
    private DeliveryCapability mChromecastDC;

    /**
     * Gets tablet download sd dc.
     *
     * @return the tablet download sd dc
     */
// Tablet download dc's
    // region Tablet Download
    public DeliveryCapability getTabletDownloadSDDC() {
        // Lazy cache: a capability that is found is kept, but a miss is not, so each later call
        // scans the actions again while it stays null.
        if (mTabletDownloadSDDC == null) {
            mTabletDownloadSDDC = this.getDeliveryCapability(ACTION_CODE_TYPE.DOWNLOAD,
                    Enumerations.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_DOWNLOAD.getValue());
        }

        return mTabletDownloadSDDC;
    }

    /**
     * Gets chromecast dc.
     *
     * @return the chromecast dc
     */
// Chromecast dc
    // region Chromecast Provisioning
    public DeliveryCapability getChromecastDC() {
        // Chromecast prefers the HD streaming capability and falls back to SD. Whichever is found
        // first is cached, so a cached SD result is returned even if an HD one is added
        // afterwards.
        if (mChromecastDC == null) {
            mChromecastDC = this.getDeliveryCapability(ACTION_CODE_TYPE.STREAM,
                    Enumerations.DeliveryCapabilityType.CHROMECAST_HD_VIDEO.getValue());
        }

        if (mChromecastDC == null) {
            mChromecastDC = this.getDeliveryCapability(ACTION_CODE_TYPE.STREAM,
                    Enumerations.DeliveryCapabilityType.CHROMECAST_SD_VIDEO.getValue());
        }

        return mChromecastDC;
    }

    /**
     * Gets streaming delivery capability action.
     *
     * @return the streaming delivery capability action
     */
// Getters and helper methods
    // region Delivery Capabilities
    public DeliveryCapabilityAction getStreamingDeliveryCapabilityAction() {
        // The action is cached only once found. A null result is retried on the next call.
        if (mStreamingAction == null) {
            mStreamingAction = this.getDeliveryCapabilityAction(ACTION_CODE_TYPE.STREAM);
        }
        return mStreamingAction;
    }

    /**
     * Gets download delivery capability action.
     *
     * @return the download delivery capability action
     */
    public DeliveryCapabilityAction getDownloadDeliveryCapabilityAction() {
        if (mDownloadAction == null) {
            mDownloadAction = this.getDeliveryCapabilityAction(ACTION_CODE_TYPE.DOWNLOAD);
        }
        return mDownloadAction;
    }

    /**
     * Gets all delivery capability action.
     *
     * @return the all delivery capability action
     */
    public DeliveryCapabilityAction getAllDeliveryCapabilityAction() {
        // Returns the first action whose Code is null, meaning an action not tied to any
        // ACTION_CODE_TYPE. Returns null when the list is null or empty, or when every action has
        // a code.
        if (DeliveryCapabilityActions == null || DeliveryCapabilityActions.isEmpty()) {
            // Error, how does this item not have any delivery capabilities?
            return null;
        }

        for (DeliveryCapabilityAction dca : DeliveryCapabilityActions) {
            if (dca.Code == null) {
                return dca;
            }
        }

        return null;
    }
// endregion

    // region Capability Checks
    public boolean canStreamOnPhone() {
        // Either quality is enough. The SD lookup runs only when no HD capability exists.
        return this.canStreamHDOnPhone() || this.canStreamSDOnPhone();
    }

    /**
     * Gets phone stream hd dc.
     *
     * @return the phone stream hd dc
     */
// Phone stream dc's
    public DeliveryCapability getPhoneStreamHDDC() {
        if (mPhoneStreamHDDC == null) {
            mPhoneStreamHDDC = this.getDeliveryCapability(ACTION_CODE_TYPE.STREAM,
                    Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_STREAMING.getValue());
        }

        return mPhoneStreamHDDC;
    }

    /**
     * Can stream hd on phone boolean.
     *
     * @return the boolean
     */
    public boolean canStreamHDOnPhone() {
        // True only when the STREAM action holds a capability of the phone HD type.
        return (this.getPhoneStreamHDDC() != null);
    }

    /**
     * Gets phone stream sd dc.
     *
     * @return the phone stream sd dc
     */
    public DeliveryCapability getPhoneStreamSDDC() {
        if (mPhoneStreamSDDC == null) {
            mPhoneStreamSDDC = this.getDeliveryCapability(ACTION_CODE_TYPE.STREAM,
                    Enumerations.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_STREAMING.getValue());
        }

        return mPhoneStreamSDDC;
    }

    /**
     * Can stream sd on phone boolean.
     *
     * @return the boolean
     */
    public boolean canStreamSDOnPhone() {
        return (this.getPhoneStreamSDDC() != null);
    }

    /**
     * Can stream on tablet boolean.
     *
     * @return the boolean
     */
// Tablet stream dc's
    public boolean canStreamOnTablet() {
        return this.canStreamHDOnTablet() || this.canStreamSDOnTablet();
    }

    /**
     * Gets tablet stream hd dc.
     *
     * @return the tablet stream hd dc
     */
    public DeliveryCapability getTabletStreamHDDC() {
        if (mTabletStreamHDDC == null) {
            mTabletStreamHDDC = this.getDeliveryCapability(ACTION_CODE_TYPE.STREAM,
                    Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_STREAMING.getValue());
        }

        return mTabletStreamHDDC;
    }

    /**
     * Can stream hd on tablet boolean.
     *
     * @return the boolean
     */
    public boolean canStreamHDOnTablet() {
        return (this.getTabletStreamHDDC() != null);
    }

    /**
     * Gets tablet stream sd dc.
     *
     * @return the tablet stream sd dc
     */
    public DeliveryCapability getTabletStreamSDDC() {
        if (mTabletStreamSDDC == null) {
            mTabletStreamSDDC = this.getDeliveryCapability(ACTION_CODE_TYPE.STREAM,
                    Enumerations.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_STREAMING.getValue());
        }

        return mTabletStreamSDDC;
    }

    /**
     * Can stream sd on tablet boolean.
     *
     * @return the boolean
     */
    public boolean canStreamSDOnTablet() {
        return (this.getTabletStreamSDDC() != null);
    }

    /**
     * Can download on phone boolean.
     *
     * @return the boolean
     */
// Phone download dc's
    public boolean canDownloadOnPhone() {
        return this.canDownloadHDOnPhone() || this.canDownloadSDOnPhone();
    }

    /**
     * Gets phone download hddc.
     *
     * @return the phone download hddc
     */
    public DeliveryCapability getPhoneDownloadHDDC() {
        if (mPhoneDownloadHDDC == null) {
            mPhoneDownloadHDDC = this.getDeliveryCapability(ACTION_CODE_TYPE.DOWNLOAD,
                    Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue());
        }

        return mPhoneDownloadHDDC;
    }

    /**
     * Can download hd on phone boolean.
     *
     * @return the boolean
     */
    public boolean canDownloadHDOnPhone() {
        return (this.getPhoneDownloadHDDC() != null);
    }

    /**
     * Gets phone download sddc.
     *
     * @return the phone download sddc
     */
    public DeliveryCapability getPhoneDownloadSDDC() {
        if (mPhoneDownloadSDDC == null) {
            mPhoneDownloadSDDC = this.getDeliveryCapability(ACTION_CODE_TYPE.DOWNLOAD,
                    Enumerations.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_DOWNLOAD.getValue());
        }

        return mPhoneDownloadSDDC;
    }

    /**
     * Gets phone highest download dc.
     *
     * @return the phone highest download dc
     */
    public DeliveryCapability getPhoneHighestDownloadDC() {
        // Picks HD when present, otherwise SD. The result is null when neither download capability
        // exists, so callers must check it.
        return this.canDownloadHDOnPhone() ? this.getPhoneDownloadHDDC() : this.getPhoneDownloadSDDC();
    }

    /**
     * Gets tablet highest download dc.
     *
     * @return the tablet highest download dc
     */
    public DeliveryCapability getTabletHighestDownloadDC() {
        // Same rule as the phone case: HD first, then SD, and null when neither exists.
        return this.canDownloadHDOnTablet() ? this.getTabletDownloadHDDC() : this.getTabletDownloadSDDC();
    }

    /**
     * Can download sd on phone boolean.
     *
     * @return the boolean
     */
    public boolean canDownloadSDOnPhone() {
        return (this.getPhoneDownloadSDDC() != null);
    }

    /**
     * Can download on tablet boolean.
     *
     * @return the boolean
     */
// Tablet download dc's
    public boolean canDownloadOnTablet() {
        return this.canDownloadHDOnTablet() || this.canDownloadSDOnTablet();
    }

    /**
     * Can download hd on tablet boolean.
     *
     * @return the boolean
     */
    public boolean canDownloadHDOnTablet() {
        return (this.getTabletDownloadHDDC() != null);
    }

    /**
     * Gets tablet download hddc.
     *
     * @return the tablet download hddc
     */
    public DeliveryCapability getTabletDownloadHDDC() {
        if (mTabletDownloadHDDC == null) {
            mTabletDownloadHDDC = this.getDeliveryCapability(ACTION_CODE_TYPE.DOWNLOAD,
                    Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue());
        }

        return mTabletDownloadHDDC;
    }

    /**
     * Can download sd on tablet boolean.
     *
     * @return the boolean
     */
    public boolean canDownloadSDOnTablet() {
        return (this.getTabletDownloadSDDC() != null);
    }

    /**
     * Gets delivery capability action.
     *
     * @param type the action code type
     * @return the delivery capability action
     */
// endregion

    // region Helper methods
    private DeliveryCapabilityAction getDeliveryCapabilityAction(ACTION_CODE_TYPE type) {
        // Returns the first action whose Code equals the type's value. Null entries and null codes
        // are skipped, and null is returned when nothing matches.
        if (DeliveryCapabilityActions == null || DeliveryCapabilityActions.isEmpty()) {
            // Error, how does this item not have any delivery capabilities?
            return null;
        }

        for (DeliveryCapabilityAction dca : DeliveryCapabilityActions) {
            if (dca != null && dca.Code != null && dca.Code.equals(type.getValue())) {
                return dca;
            }
        }

        return null;
    }

    /**
     * Gets delivery capability.
     *
     * @param actionType        the action type
     * @param deliveryCapability the delivery capability
     * @return the delivery capability
     */
    private DeliveryCapability getDeliveryCapability(ACTION_CODE_TYPE actionType,
                                                       Integer deliveryCapability) {
        // Only the first action matching actionType is searched. A capability with the same code
        // under a later action of that type is never returned.
        DeliveryCapabilityAction currentAction = this.getDeliveryCapabilityAction(actionType);
        if (currentAction != null) {
            for (DeliveryCapability dc : currentAction.DeliveryCapabilities) {
                if (dc.Code.equals(deliveryCapability)) {
                    return dc;
                }
            }
        }

        return null;
    }

    /**
     * Determine if pricing plan is a rental, i.e. any action has an access or license limit.
     *
     * @return True if pricing plan is a rental, False otherwise.
     */
    public boolean isRentalPricingPlan() {
        // A plan counts as a rental if any action sets any of the four limits. Only null is
        // tested, so a limit of 0 still makes it a rental. A null or empty list means not a
        // rental.
        if (this.DeliveryCapabilityActions == null
                || this.DeliveryCapabilityActions.isEmpty()) {
            return false;
        } else {
            for (DeliveryCapabilityAction dca : this.DeliveryCapabilityActions) {
                if (dca.MaxAccessCount != null || dca.MaxHoursPostInitialAccess != null
                        || dca.MaxHoursPostPurchase != null || dca.MaxLicenseCount != null) {
                    return true;
                }
            }
        }

        return false;
    }
    // endregion
}
