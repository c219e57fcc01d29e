package com.obmelia.drmagent.v2;

/**
 * Permissions whose constraints can be queried. The native index is ordinal() + 1.
 */
public enum DRMPermission {
    PLAY
}
