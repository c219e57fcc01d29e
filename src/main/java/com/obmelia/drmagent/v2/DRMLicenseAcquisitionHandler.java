package com.obmelia.drmagent.v2;

import java.net.URL;

/**
 * Performs the license acquisition for a challenge that the agent generated.
 */
public interface DRMLicenseAcquisitionHandler {

    /**
     * @return the DRM scheme whose licenses this handler acquires
     */
    DRMScheme getRequiredDRMScheme();

    /**
     * Acquire a license by sending the challenge to the license server.
     *
     * @param drmContent the content the license is for, may be null
     * @param laURL license acquisition URL
     * @param challenge the license challenge
     */
    void acquireLicense(DRMContent drmContent, URL laURL, String challenge);
}
