package com.obmelia.drmagent.v2.internal;

/**
 * Filled in by nativeInstallDrmData: the response data of the installation and the name of its
 * InstallEntitlementResponse.InstallEntitlementResponseType.
 */
public class NativeInstallLicenseResponseHolder {

    public byte[] responseData;

    public String responseType;
}
