/*
 * Lists the purge targets, from everything down to cached media or pooled instances.
 */
package com.obmelia.drmagent.v2;

/**
 * What DRMAgent.cleanup removes.
 */
public enum DRMPurgeOption {
    ALL, LICENSES, EXPIRED_LICENSES, CACHED_MEDIA, POOLED_OBJECT_INSTANCES
}
