package com.obmelia.drmagent.v2;

/**
 * DRM protection schemes. The ordinal crosses into native code (nativeSetContent,
 * nativeGenerateLicenseChallenge), so the order must not change.
 */
public enum DRMScheme {
    CLEARTEXT, OMA_V20, WMDRM, PLAYREADY
}
