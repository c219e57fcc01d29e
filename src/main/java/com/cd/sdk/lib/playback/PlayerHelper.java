/*
 * Picks the delivery capability id for streaming or downloading from a pricing plan, by device
 * type, and replaces HD with SD when HD is not allowed. An instance also holds a PlayMediaRequest
 * built from a launch Intent.
 */
package com.cd.sdk.lib.playback;

import android.content.Intent;

import com.cd.sdk.lib.models.requests.PlayMediaRequest;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.DeliveryCapability;
import sdk.tordavia.webservice.models.PricingPlan;
import sdk.tordavia.webservice.util.Enumerations;

public class PlayerHelper {
    private static final String TAG = CDLog.makeLogTag(PlayerHelper.class);
    public int playbackResultCode;
    public String productReferenceId;
    public String closedCaptionUrl;

    public PlayMediaRequest mPlayMediaRequest = null;
    
    public PlayerHelper(Intent intent)
    {
    	mPlayMediaRequest = PlayMediaRequest.createRequest(intent);
    }

    /**
     * Returns null when no capability matches. Otherwise the matched code passes through the HD
     * check.
     */
    public static Integer getDCWithAllowHdConfig(boolean isDownload, PricingPlan pricingPlan, int deviceType, boolean isAllowHd) {
        DeliveryCapability dc = getDC(isDownload, pricingPlan, deviceType);
        if (dc != null) {
            return getProperDCId(deviceType, pricingPlan, dc.Code, isDownload, isAllowHd);
        }

        return null;
    }

    /**
     * Returns null for a null plan or for a device type that is neither an Android phone nor an
     * Android tablet. Otherwise the plan's own can-stream or can-download HD flag picks its HD or
     * SD capability.
     */
    public static DeliveryCapability getDC(boolean isDownload, PricingPlan pricingPlan, int deviceType) {
        DeliveryCapability dc = null;

        if (isDownload) {
            if (pricingPlan != null && deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue().intValue()) {
                dc = pricingPlan != null && pricingPlan.canDownloadHDOnPhone() ?
                        pricingPlan.getPhoneDownloadHDDC() : pricingPlan.getPhoneDownloadSDDC();
            } else if (pricingPlan != null && deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue()) {
                dc = pricingPlan != null && pricingPlan.canDownloadHDOnTablet() ?
                        pricingPlan.getTabletDownloadHDDC() : pricingPlan.getTabletDownloadSDDC();
            }
        } else {
            if (pricingPlan != null && deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue().intValue()) {
                dc = pricingPlan.canStreamHDOnPhone() ? pricingPlan.getPhoneStreamHDDC() : pricingPlan.getPhoneStreamSDDC();
            } else if (pricingPlan != null && deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue()) {
                dc = pricingPlan.canStreamHDOnTablet() ? pricingPlan.getTabletStreamHDDC() : pricingPlan.getTabletStreamSDDC();
            }
        }

        return dc;
    }

    /**
     * Here any device that is not a tablet is treated as a phone. For example, with HD not
     * allowed, a phone stream with HD code 5 and currentDcId 5 returns the phone stream SD code,
     * while a currentDcId of 7 is returned unchanged. When HD is not allowed, pricingPlan must not
     * be null.
     */
    public static Integer getProperDCId(int deviceType, PricingPlan pricingPlan, Integer currentDcId, boolean isDownload, boolean isAllowHd)
    {
        // if HD allowance is OFF and current DC Code is HD
        // set the SD DC Id
        if(!isAllowHd)
        {
            boolean isTablet = deviceType==Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue();
            if(isDownload)
            {
                DeliveryCapability dc = isTablet? pricingPlan.getTabletDownloadHDDC() : pricingPlan.getPhoneDownloadHDDC();
                // Both sides are compared as Integer values. A missing HD capability or a null
                // current id leaves the id unchanged.
                if(dc != null && currentDcId != null && dc.Code.equals(currentDcId))
                    currentDcId = isTablet? pricingPlan.getTabletDownloadSDDC().Code : pricingPlan.getPhoneDownloadSDDC().Code;
            }
            else
            {
                DeliveryCapability dc = isTablet? pricingPlan.getTabletStreamHDDC() : pricingPlan.getPhoneStreamHDDC();
                if(dc != null && currentDcId != null && dc.Code.equals(currentDcId))
                    currentDcId = isTablet? pricingPlan.getTabletStreamSDDC().Code : pricingPlan.getPhoneStreamSDDC().Code;
            }
        }

        return currentDcId;
    }
}
