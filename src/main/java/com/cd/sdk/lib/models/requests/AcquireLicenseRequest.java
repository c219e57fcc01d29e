/*
 * Builds the PlayReady license acquisition address from the services domain, and carries the auth
 * token and content URL as plain public fields.
 */
package com.cd.sdk.lib.models.requests;

/**
 * Used to acquire a playback license.
 */
@SuppressWarnings("unused")
public class AcquireLicenseRequest extends RequestBase {

    /**
     * The {@link ContentAuthorizationResponse}
     */
    public String authToken;

    /**
     * The {@link ContentAuthorizationResponse}
     */
    public String contentURL;

    public String ServicesDomain;

    public String getlicenseAcquisitionURL() {
        String licenseAcquisitionURL = null;

        if (ServicesDomain != null && !ServicesDomain.isEmpty()){
            String start = ServicesDomain.startsWith("https://") ? ServicesDomain : "https://services." + ServicesDomain;
            licenseAcquisitionURL = start + "/current/PlayReadyRightsManager.asmx";
        }

        return licenseAcquisitionURL;

    }

}
