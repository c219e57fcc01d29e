package com.cd.sdk.lib.models.requests;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;

/**
 * Asks the download manager to rebuild its queue from the stored downloads.
 */
public class RecreateDownloadQueueRequest extends DRMDownloadRequestBase {
    public Context context;
    public DownloadedInfo[] ItemsToQueue;

    public RecreateDownloadQueueRequest(Context context) {
        this.context = context;
    }
}
