/*
 * Two stateless URL and bitrate helpers for download sources. isManifest accepts only http or
 * https URLs whose path ends in "/manifest", in any case, and getMaxBitRate picks the HD or SD
 * bitrate that matches a delivery capability.
 */
package sdk.tordavia.drmdownload.downloadsources;

import com.cd.sdk.lib.models.enums.Enums;

import java.net.URI;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

public class DownloadHelper {
    public static Boolean isManifest(String url) {
        Boolean isManifest = false;
        if (url != null && url.length() > 0) {
            if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                // The path is checked only when the plain url doesn't end with "/manifest"
                try {
                    if (!url.contains("?") && url.toLowerCase().endsWith("/manifest") || URI.create(url).getPath().toLowerCase().endsWith("/manifest")) {
                        isManifest = true;
                    }
                } catch (IllegalArgumentException e) {
                    isManifest = false;
                }
            }
        }
        return isManifest;
    }

    /**
     * A null or unmatched capability, or a matching tier whose rate is null, returns maxBitRate
     * unchanged; for example, an HD capability with hdbitRate null and maxBitRate 3000 returns
     * 3000.
     */
    public static Integer getMaxBitRate(Integer deliveryCapability, Integer sdbitRate, Integer hdbitRate, Integer maxBitRate) {
        if (deliveryCapability != null && 
            (deliveryCapability.equals(Enums.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue()) || 
             deliveryCapability.equals(Enums.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue()))) {
            if (hdbitRate != null) {
                maxBitRate = hdbitRate;
            }
        } else if (deliveryCapability != null && 
                  (deliveryCapability.equals(Enums.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_DOWNLOAD.getValue()) ||
                   deliveryCapability.equals(Enums.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_DOWNLOAD.getValue()))) {
            if (sdbitRate != null) {
                maxBitRate = sdbitRate;
            }
        }

        SdkLog.getLogger().log(Level.SEVERE, maxBitRate + "");
        return maxBitRate;
    }
}
