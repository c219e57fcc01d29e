/*
 * Logs each adaptive bitrate switch that the DRM content reports, at FINE level, marked "up" when
 * the new value is larger and "down" otherwise, including when the values are equal.
 */
package com.cd.sdk.lib.daandexoplayer;

import com.obmelia.drmagent.v2.AbstractDRMContentListener;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class BitrateSwitchListener extends AbstractDRMContentListener {

    BitrateSwitchListener(PlaybackInitTask task) {
    }

    @Override
    public final void bitrateSwitch(final int abi, final int nbi) {
        SdkLog.getLogger().log(Level.FINE, String.format("Bitrate switch detected: %d -> %d (%s)", new Object[]{Integer.valueOf(abi), Integer.valueOf(nbi), nbi > abi ? "up" : "down"}));
    }
}
