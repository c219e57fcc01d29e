package com.obmelia.drmagent.v2;

/**
 * How much of a content item is held in the download cache.
 */
public enum DRMCacheState {
    NONE, PARTIAL, COMPLETE
}
