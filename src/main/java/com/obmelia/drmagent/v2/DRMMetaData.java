package com.obmelia.drmagent.v2;

/**
 * Meta data items of DRM content. The ordinal is the index handed to nativeGetMetaData, so the
 * order must not change.
 */
public enum DRMMetaData {
    CONTENT_ID, CONTENT_TYPE, RI_URL_SILENT, WEB_INITIATOR_URL_SILENT
}
