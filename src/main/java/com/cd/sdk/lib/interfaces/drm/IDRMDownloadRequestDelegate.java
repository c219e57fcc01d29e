package com.cd.sdk.lib.interfaces.drm;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;

/**
 * Receives the outcome of a DRM download request (licence acquisition, downloads).
 */
public interface IDRMDownloadRequestDelegate<M extends DRMDownloadResponseBase> {
    public void OnRequestSuccessful(M response);

    public void OnRequestError(DRMDownloadException error);

    public void OnRequestError(Object obj, DRMDownloadException error);
}
