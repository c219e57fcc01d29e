package com.cd.sdk.lib.models.requests;

/**
 * Asks the download manager to pause the download with the given database id.
 */
public class PauseDownloadRequest extends DRMDownloadRequestBase {
    public Integer DownloadedInfoDbId;
}
