/*
 * Holds a license request until the DRM agent has finished initializing. It then either starts the
 * agent's asynchronous license acquisition or passes the init failure to the client delegate, so
 * the client hears back in both cases.
 */
package com.cd.sdk.lib.obmelia.drm;

import com.cd.sdk.lib.interfaces.drm.ICDDRMAgentInitDelegate;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;

import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;

final class AcquireLicenseInitDelegate implements ICDDRMAgentInitDelegate
{
    private CDDrmAgent agent;
    private AcquireLicenseRequest request;
    private DRMDownloadClientDelegate clientDelegate;

    AcquireLicenseInitDelegate(CDDrmAgent drmAgent, AcquireLicenseRequest requestLicenseRequest, DRMDownloadClientDelegate downloadClientDelegate) {
        agent = drmAgent;
        request = requestLicenseRequest;
        clientDelegate = downloadClientDelegate;
    }

    @Override
    public final void callOnceInited(Object task) {
        // The task argument is unused; the request and delegate captured at construction drive the
        // call.
        agent.acquireLicenseAsync(request, clientDelegate);
    }

    @Override
    public final void errorOnInitialization(DRMDownloadException exception) {
        clientDelegate.OnRequestError(exception);
    }
}
