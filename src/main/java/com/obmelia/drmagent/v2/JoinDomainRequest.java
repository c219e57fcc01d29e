/*
 * Bundles a join-domain request: the license-acquisition response bytes, an optional
 * PlayReadyDRMJoinDomainHandler, and optional custom data set after construction. Both
 * constructors store their arguments directly, without checks or copies. Value equality and
 * hashing are defined over all three fields.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.utils.PlayReadyDRMJoinDomainHandler;

import java.util.Arrays;

/**
 * Encapsulates a request to join a domain.
 */
public class JoinDomainRequest
{
    // ***********************************************************************
    // *** VARIABLES *********************************************************
    // ***********************************************************************

    private byte[] mAcquireLicenseResponse;
    private String mCustomData;
    private PlayReadyDRMJoinDomainHandler mPlayReadyDRMJoinDomainHandler;
    
    // ***********************************************************************
    // *** FACTORIES ********************************************************
    // ***********************************************************************

    public JoinDomainRequest(byte[] acquireLicenseResponse){
        // The array is kept by reference. Later changes the caller makes to it are visible through
        // getAcquireLicenseResponse and change the results of equals and hashCode.
        mAcquireLicenseResponse = acquireLicenseResponse;
    }

    public JoinDomainRequest(byte[] acquireLicenseResponse, PlayReadyDRMJoinDomainHandler playReadyDRMJoinDomainHandler){
        mAcquireLicenseResponse = acquireLicenseResponse;
        mPlayReadyDRMJoinDomainHandler = playReadyDRMJoinDomainHandler;
    }

    // ***********************************************************************
    // *** GETTERS/SETTERS ***************************************************
    // ***********************************************************************

    public PlayReadyDRMJoinDomainHandler getDrmJoinDomainHandler() {
        return mPlayReadyDRMJoinDomainHandler;
    }

    public byte[] getAcquireLicenseResponse() {
        return mAcquireLicenseResponse;
    }

    public String getCustomData() {
        return mCustomData;
    }

    public void setCustomData(String customData) {
        mCustomData = customData;
    }

    /**
     * Compares two objects and returns true if they contain same variables
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if ((obj instanceof JoinDomainRequest) == false) return false;

        JoinDomainRequest o = (JoinDomainRequest) obj;        
        // Arrays.equals compares contents element by element and treats two null arrays as equal.
        // Two requests built from separate but identical byte arrays therefore match. The handler
        // is compared through its own equals.
        if (!Arrays.equals(mAcquireLicenseResponse, o.mAcquireLicenseResponse)) return false;
        if (mCustomData != null ? !mCustomData.equals(o.mCustomData) : o.mCustomData != null) return false;
        if (mPlayReadyDRMJoinDomainHandler != null ? !mPlayReadyDRMJoinDomainHandler.equals(o.mPlayReadyDRMJoinDomainHandler) : o.mPlayReadyDRMJoinDomainHandler != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the array contents, matching the Arrays.equals check in equals.
        // The field order here differs from equals, but both methods use the same three fields.
        int result = 0;
        result = 31 * result + (mCustomData != null ? mCustomData.hashCode() : 0);
        result = 31 * result + (mAcquireLicenseResponse != null ? Arrays.hashCode(mAcquireLicenseResponse) : 0);
        result = 31 * result + (mPlayReadyDRMJoinDomainHandler != null ? mPlayReadyDRMJoinDomainHandler.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Concatenating the array prints its type and identity hash, not the bytes.
        return "JoinDomainRequest{" +
                "mAcquireLicenseResponse=" + mAcquireLicenseResponse +
                ", mCustomData='" + mCustomData + '\'' +
                ", mPlayReadyDRMJoinDomainHandler=" + mPlayReadyDRMJoinDomainHandler +
                '}';
    }
}
