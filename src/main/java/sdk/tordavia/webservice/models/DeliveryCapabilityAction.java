/*
 * Describes one delivery action of a pricing plan (its code, its access and license limits, and
 * the delivery capabilities under it) and picks the capability that fits a device type. The HD and
 * SD getters map a phone or tablet device type to a capability type code and search
 * DeliveryCapabilities for it. The combined streaming and download getters prefer HD and fall back
 * to SD. Each getter caches a non-null result in its own field, and the content item id getters
 * read from the combined results.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

/**
 * POJO containing the Delivery Capability Action information used to delivery a title.
 */
public class DeliveryCapabilityAction {
    /**
     * Gets or sets max access count.
     */
    public Integer MaxAccessCount;

    /**
     * Gets or sets max hours post initial access.
     */
    public Integer MaxHoursPostInitialAccess;

    /**
     * Gets or sets max hours post purchase.
     */
    public Integer MaxHoursPostPurchase;

    /**
     * Gets or sets max simultaneous license count.
     */
    public Integer MaxLicenseCount;

    /**
     * Gets or sets code.
     */
    public Integer Code;

    /**
     * Must be non-null before any capability getter runs, since the search iterates over it.
     */
    public List<DeliveryCapability> DeliveryCapabilities;

    private DeliveryCapability mStreamingHDDC;
    private DeliveryCapability mStreamingSDDC;
    private DeliveryCapability mStreamingDC;

    private DeliveryCapability mDownloadHDDC;
    private DeliveryCapability mDownloadSDDC;
    private DeliveryCapability mDownloadDC;

    // the last capability with a matching code wins
    private DeliveryCapability getDeliveryCapability(int code) {
        DeliveryCapability deliveryCapability = null;

        for (DeliveryCapability d : DeliveryCapabilities) {
            // Code is an Integer. The null check keeps the unboxing in the comparison with the int
            // code from throwing.
            if (d.Code != null && d.Code == code) {
                deliveryCapability = d;
            }
        }
        return deliveryCapability;
    }

    public DeliveryCapability getStreamingHDDC(int deviceType) {
        // Once a non-null result is cached, it is returned whatever deviceType is passed later, so
        // the first successful lookup fixes the answer for this object. A null result is not
        // cached and is searched again on the next call.
        if (mStreamingHDDC == null) {
            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                mStreamingHDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_STREAMING.getValue());
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                mStreamingHDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_STREAMING.getValue());
            } else {
                // Device types other than phone and tablet have no capability type here.
                mStreamingHDDC = null;
            }
        }

        return mStreamingHDDC;
    }

    public DeliveryCapability getStreamingSDDC(int deviceType) {

        if (mStreamingSDDC == null) {
            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                mStreamingSDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_STREAMING.getValue());
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                mStreamingSDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_STREAMING.getValue());
            } else {
                mStreamingSDDC = null;
            }
        }

        return mStreamingSDDC;
    }

    public DeliveryCapability getStreamingDC(int deviceType) {
        if (mStreamingDC == null) {
            // HD is tried first, so when both HD and SD streaming capabilities exist, the HD one
            // is chosen.
            mStreamingDC = getStreamingHDDC(deviceType);

            if (mStreamingDC == null) {
                mStreamingDC = getStreamingSDDC(deviceType);
            }
        }

        return mStreamingDC;
    }

    /**
     * Same caching and device mapping as getStreamingHDDC, applied to the download capability
     * types.
     */
    public DeliveryCapability getDownloadHDDC(int deviceType) {
        if (mDownloadHDDC == null) {
            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                mDownloadHDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue());
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                mDownloadHDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue());
            } else {
                mDownloadHDDC = null;
            }
        }
        return mDownloadHDDC;
    }

    public DeliveryCapability getDownloadSDDC(int deviceType) {
        if (mDownloadSDDC == null) {
            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                mDownloadSDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_DOWNLOAD.getValue());
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                mDownloadSDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_DOWNLOAD.getValue());
            } else {
                mDownloadSDDC = null;
            }
        }
        return mDownloadSDDC;
    }

    public DeliveryCapability getDownloadDC(int deviceType) {
        if (mDownloadDC == null) {
            // Falls back to SD only when no HD download capability exists for the device.
            mDownloadDC = getDownloadHDDC(deviceType);

            if (mDownloadDC == null) {
                mDownloadDC = getDownloadSDDC(deviceType);
            }
        }

        return mDownloadDC;
    }

    public int getStreamingActionContentItemId(int deviceType) {
        // Requires a streaming capability for the device and a non-null ContentItemId. Otherwise
        // the field access or the unboxing to int throws NullPointerException.
        DeliveryCapability deliveryCapability = getStreamingDC(deviceType);
        return deliveryCapability.ContentItemId;
    }

    public int getDownloadActionContentItemId(int deviceType) {
        // Same preconditions as the streaming variant, applied to the download capability.
        DeliveryCapability deliveryCapability = getDownloadDC(deviceType);
        return deliveryCapability.ContentItemId;
    }

    public enum ACTION_CODE_TYPE {
        /**
         * ALL has no code, so getValue() returns null. Passing it where an int is expected, as
         * Episode does with STREAM and DOWNLOAD, would throw on unboxing.
         */
        STREAM(20), DOWNLOAD(1), ALL(null);
        private final Integer value;

        private ACTION_CODE_TYPE(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }
    }
}
