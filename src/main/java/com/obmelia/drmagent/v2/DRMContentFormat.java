package com.obmelia.drmagent.v2;

/**
 * Container and streaming formats of DRM content. The ordinal crosses into native code
 * (nativeSetContent, nativeVerifyDownloadFeature), so the order must not change.
 */
public enum DRMContentFormat {
    OMA20_DCF, WINDOWS_MEDIA, PLAYREADY_ASF, PLAYREADY_ENVELOPE, HTTP_LIVE_STREAMING, SMOOTH_STREAMING, PIFF, CFF, MP4, MPEG_DASH
}
