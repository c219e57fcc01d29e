package com.cd.sdk.lib.interfaces.drm;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

/**
 * Told when an asynchronous DRM agent initialization has finished, or why it failed.
 */
public interface ICDDRMAgentInitDelegate {
    /**
     * @param task the task that ran the initialization
     */
    public void callOnceInited(Object task);

    public void errorOnInitialization(DRMDownloadException exception);
}
