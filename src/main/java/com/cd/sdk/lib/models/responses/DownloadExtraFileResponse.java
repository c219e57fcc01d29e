package com.cd.sdk.lib.models.responses;

/**
 * Result of a {@link com.cd.sdk.lib.models.requests.DownloadExtraFileRequest}: where the file was
 * saved and the request's token.
 */
public class DownloadExtraFileResponse extends DRMDownloadResponseBase {
    public String savePath;
    public String token;
}
