/*
 * Carries one entitlement payload to install, tagged with an InstallEntitlementRequestType, as an
 * InputStream plus optional custom data. Each constructor passes both of its arguments through
 * DRMUtilities.DEFENSE and then stores the type. Byte-array and string payloads are wrapped in a
 * ByteArrayInputStream, so a consumer reads every payload through getInputStream whichever
 * constructor built the request. equals, hashCode and toString cover the type, the stream, the
 * custom data and the DRMContentType field.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Encapsulates a request to install an Entitlement.
 */
public class InstallEntitlementRequest
{
    // ***********************************************************************
    // *** STATIC CONSTANTS **************************************************
    // ***********************************************************************

    // ENUMS

    public enum InstallEntitlementRequestType
    {
        // @formatter:off
        OMA_RIGHTS(),
        OMA_BINARY_RIGHTS(),
        OMA_TRIGGER(),
        OMA_BINARY_TRIGGER(),
        OMA_RIGHTS_PDU(),
        WM_LICENSE_RESPONSE(),
        PR_INITIATOR(),
        PR_LICENSE_RESPONSE(),
        PR_JOIN_DOMAIN_RESPONSE(),
        PR_REVOCATION_DATA();
        // @formatter:on
    }

    // ***********************************************************************
    // *** STATIC METHODS ***************************************************
    // ***********************************************************************

    // PRIVATE

    private static InstallEntitlementRequestType convertToDRMEntitlementType(DRMContentType drmContentType) {
        // Maps only the four PlayReady content types below to a request type. Every other
        // DRMContentType falls to the default branch and throws DRMAgentException with the
        // constant's name appended to "Unsupported entitlement type: ".
        InstallEntitlementRequestType installEntitlementRequestType;
        switch (drmContentType) {
            case DRM_MIMETYPE_PR_INITIATOR_XML_STRING:
                installEntitlementRequestType = InstallEntitlementRequestType.PR_INITIATOR;
                break;
            case DRM_MIMETYPE_PR_JOIN_DOMAIN_STRING:
                installEntitlementRequestType = InstallEntitlementRequestType.PR_JOIN_DOMAIN_RESPONSE;
                break;
            case DRM_MIMETYPE_PR_LICENSE_STRING:
                installEntitlementRequestType = InstallEntitlementRequestType.PR_LICENSE_RESPONSE;
                break;
            case DRM_MIMETYPE_PR_REVOCATION_DATA:
                installEntitlementRequestType = InstallEntitlementRequestType.PR_REVOCATION_DATA;
                break;
            default:
                throw new DRMAgentException("Unsupported entitlement type: " + drmContentType.name());
        }
        return installEntitlementRequestType;
    }

    // ***********************************************************************
    // *** VARIABLES *********************************************************
    // ***********************************************************************

    private String mCustomData;
    private DRMContentType mDRMContentType;
    private InstallEntitlementRequestType mInstallEntitlementRequestType;
    /**
     * All three constructors store the payload here, and the same stream object is held by
     * reference. Reading it through getInputStream therefore advances it for every later caller as
     * well.
     */
    private InputStream mInputStream;

    // ***********************************************************************
    // *** FACTORIES ********************************************************
    // ***********************************************************************

    public InstallEntitlementRequest(InstallEntitlementRequestType installEntitlementRequestType, InputStream inputStream) {

        // Both arguments go through DEFENSE before any field is assigned, so the checks see the
        // raw values the caller passed.
        DRMUtilities.DEFENSE("installEntitlementRequestType", installEntitlementRequestType);
        DRMUtilities.DEFENSE("inputStream", inputStream);

        mInstallEntitlementRequestType = installEntitlementRequestType;
        mInputStream = inputStream;
    }

    public InstallEntitlementRequest(InstallEntitlementRequestType installEntitlementRequestType, byte[] bytes) {
        DRMUtilities.DEFENSE("installEntitlementRequestType", installEntitlementRequestType);
        DRMUtilities.DEFENSE("bytes", bytes);

        mInstallEntitlementRequestType = installEntitlementRequestType;
        // The array is wrapped, not copied. Changes the caller makes to bytes before the stream is
        // read show up in what the stream yields.
        mInputStream = new ByteArrayInputStream(bytes);
    }

    public InstallEntitlementRequest(InstallEntitlementRequestType installEntitlementRequestType, String str) {
        DRMUtilities.DEFENSE("installEntitlementRequestType", installEntitlementRequestType);
        DRMUtilities.DEFENSE("str", str);

        mInstallEntitlementRequestType = installEntitlementRequestType;
        // getBytes() with no argument encodes with the platform default charset, so for non-ASCII
        // text the bytes read back depend on that charset.
        mInputStream = new ByteArrayInputStream(str.getBytes());
    }

    // ***********************************************************************
    // *** GETTERS/SETTERS ***************************************************
    // ***********************************************************************

    public String getCustomData() {
        return mCustomData;
    }

    /**
     * Custom data is optional and set after construction. It does not go through DEFENSE, so null
     * is accepted, and equals and hashCode handle it.
     */
    public void setCustomData(String customData) {
        mCustomData = customData;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public InstallEntitlementRequestType getDRMEntitlementType() {
        return mInstallEntitlementRequestType;
    }

    /**
     * Compares two objects and returns true if they contain same variables
     */
    @Override
    public boolean equals(Object obj) {
        // Compares the fields one by one, null-safe. The stream is compared with its own equals,
        // which for ByteArrayInputStream is identity, so two requests built from identical bytes
        // are unequal unless they share one stream.
        if (this == obj) return true;
        if ((obj instanceof InstallEntitlementRequest) == false) return false;

        InstallEntitlementRequest o = (InstallEntitlementRequest) obj;

        if (mCustomData != null ? !mCustomData.equals(o.mCustomData) : o.mCustomData != null) return false;
        if (mDRMContentType != o.mDRMContentType) return false;
        if (mInstallEntitlementRequestType != o.mInstallEntitlementRequestType) return false;
        if (mInputStream != null ? !mInputStream.equals(o.mInputStream) : o.mInputStream != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the order type, content type, stream, custom data, using multiplier
        // 31, and a null field adds 0. A request with every field null hashes to 0. It uses the
        // same fields as equals, so equal requests get equal hashes.
        int result = 0;

        result = 31 * result + (mInstallEntitlementRequestType != null ? mInstallEntitlementRequestType.hashCode() : 0);
        result = 31 * result + (mDRMContentType != null ? mDRMContentType.hashCode() : 0);
        result = 31 * result + (mInputStream != null ? mInputStream.hashCode() : 0);
        result = 31 * result + (mCustomData != null ? mCustomData.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        // The stream is printed with its default toString, which shows its class and identity hash
        // rather than the payload.
        return "InstallEntitlementRequest{" +
                "mCustomData='" + mCustomData + '\'' +
                ", mDRMEntitlementType=" + mInstallEntitlementRequestType +
                ", mDRMContentType=" + mDRMContentType +
                ", mInputStream=" + mInputStream +
                '}';
    }
}
