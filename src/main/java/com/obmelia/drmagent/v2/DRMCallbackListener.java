package com.obmelia.drmagent.v2;

import java.net.URI;

/**
 * Receives agent-wide events: media descriptors as they arrive, content activation, errors and
 * silently initiated entitlement acquisitions.
 */
public interface DRMCallbackListener {

    /**
     * @return a replacement for the received media descriptor, or null to keep it as it is
     */
    String mediaDescriptorReceived(String content, URI contentURI);

    void contentActivated(URI contentURI);

    void errorReceived(DRMError error, URI contentURI);

    void silentEntitlementAcquisitionInitiated(AcquireLicenseRequest request);
}
