package com.obmelia.drmagent.v2;

/**
 * Life cycle states of a DRMContent instance.
 */
public enum DRMContentState {
    INITIALIZED, OPEN, DOWNLOADING, OPEN_AND_DOWNLOADING, CLOSING, CLOSED, RELEASING, RELEASED
}
