package com.obmelia.drmagent.v2;

/**
 * Whether content may be output while an HDMI display is connected. The ordinal is handed to
 * nativeSetHdmiControl and is the index stored in the "HDMI_SETTING" preference.
 */
public enum HDMIControl {
    ENABLED, DISABLED
}
