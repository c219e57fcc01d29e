/*
 * Fills a license request from a content URL, an auth token and the services domain given at
 * construction, and passes it to the shared CDDrmAgent singleton. The async method returns at once
 * and reports through the delegate. The sync method blocks while the agent initializes if needed,
 * and throws DRMDownloadException for any result but success.
 */
package com.cd.sdk.lib.obmelia.drm;

import android.content.Context;

import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;

import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;
import sdk.tordavia.common.interfaces.ILicenseAcquirer;

/**
 * Implementation of the ILicenseAcquirer interface backed by CDDrmAgent.
 */
public class LicenseAcquirer implements ILicenseAcquirer {

    private Context context;
    private String servicesDomain;

    public LicenseAcquirer(Context context, String servicesDomain) {
        this.context = context;
        this.servicesDomain = servicesDomain;
    }

    @Override
    public void acquireLicense(String contentURL, String authToken, DRMDownloadClientDelegate<AcquireLicenseResponse> delegate) {
        // The application context must implement ICDDrmAgentInitDependencyContainer or this cast
        // throws ClassCastException; getInstance reads the container only when it first creates
        // the singleton.
        CDDrmAgent drmAgent = CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) context.getApplicationContext());

        AcquireLicenseRequest licenseRequest = new AcquireLicenseRequest();
        licenseRequest.contentURL = contentURL;
        licenseRequest.authToken = authToken;
        // When content info is not parsed, this domain alone yields the license URL in the
        // PlayReady initiator.
        licenseRequest.ServicesDomain = servicesDomain;
        drmAgent.acquireLicenseAsync(licenseRequest, delegate);
    }

    @Override
    public AcquireLicenseResponse acquireLicenseSync(String contentURL, String authToken) throws DRMDownloadException {
        CDDrmAgent drmAgent = CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) context.getApplicationContext());

        AcquireLicenseRequest licenseRequest = new AcquireLicenseRequest();
        licenseRequest.contentURL = contentURL;
        licenseRequest.authToken = authToken;
        licenseRequest.ServicesDomain = servicesDomain;
        // This may initialize the agent and always waits for the license, so call it off the main
        // thread.
        return drmAgent.acquireLicense(licenseRequest);
    }

}
