package com.obmelia.drmagent.v2;

/**
 * Log levels of the agent, from none to the most detailed. The ordinal is handed to the native
 * layer and compared in DRMUtilities, so the order must not change.
 */
public enum DRMLogLevel {
    NONE, WARNING, INFO, DETAIL
}
