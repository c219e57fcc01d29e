package com.obmelia.drmagent.v2.internal;

/**
 * Holder that nativeGetLiveTvMetadata fills in with the live TV meta data of a content item.
 */
public class DRMLiveTVMetadata {
}
