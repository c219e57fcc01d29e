package com.cd.sdk.lib.interfaces.security;

/**
 * Tells whether the device is rooted.
 */
public interface IDeviceRootChecker {
    public boolean isDeviceRooted();
}
