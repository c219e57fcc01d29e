package com.obmelia.drmagent.v2;

/**
 * Kinds of PKI credentials installed into the native layer. The ordinal crosses into native code
 * (nativeLoadPkiCredentials), so the order must not change.
 */
public enum PKIType {
    WMDRMPD_TEMPLATE_CERTIFICATE, WMDRMPD_PRIVATE_KEY, PLAYREADY_MODEL_CERTIFICATE, PLAYREADY_MODEL_PRIVATE_KEY
}
