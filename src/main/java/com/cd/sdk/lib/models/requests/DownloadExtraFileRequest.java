package com.cd.sdk.lib.models.requests;

import android.content.Context;

/**
 * Asks for a side file (such as a caption file) to be downloaded to savePath. The token comes back
 * in the response so the caller can tell its downloads apart.
 */
public class DownloadExtraFileRequest extends DRMDownloadRequestBase {
    public Context context;
    public String fileURL;
    public String savePath;
    public String token;
    public boolean checkFileSize;

    public DownloadExtraFileRequest(Context context) {
        this.context = context;
    }
}
