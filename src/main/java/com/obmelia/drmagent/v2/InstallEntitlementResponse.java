package com.obmelia.drmagent.v2;

/**
 * Outcome of installing an entitlement: how the installation ended and the data that comes with
 * it (for example the license acknowledgement to send).
 */
public class InstallEntitlementResponse
{
    /**
     * The names must match the response type names the native layer writes.
     */
    public enum InstallEntitlementResponseType
    {
        SUCCESS,
        LICENSE_ACKNOWLEDGEMENT_REQUESTED,
        JOIN_DOMAIN_REQUIRED
    }

    private byte[] mInstallEntitlementResponseBuffer;

    private InstallEntitlementResponseType mInstallEntitlementResponseType;

    public InstallEntitlementResponse()
    {
    }

    public byte[] getInstallEntitlementResponseBuffer()
    {
        return mInstallEntitlementResponseBuffer;
    }

    public void setInstallEntitlementResponseBuffer(byte[] installEntitlementResponseBuffer)
    {
        mInstallEntitlementResponseBuffer = installEntitlementResponseBuffer;
    }

    public InstallEntitlementResponseType getInstallEntitlementResponseType()
    {
        return mInstallEntitlementResponseType;
    }

    public void setInstallEntitlementResponseType(InstallEntitlementResponseType installEntitlementResponseType)
    {
        mInstallEntitlementResponseType = installEntitlementResponseType;
    }
}
