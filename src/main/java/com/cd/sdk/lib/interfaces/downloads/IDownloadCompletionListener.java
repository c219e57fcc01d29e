package com.cd.sdk.lib.interfaces.downloads;

import com.cd.sdk.lib.models.download.DownloadedInfo;

/**
 * Told when a download has completed.
 */
public interface IDownloadCompletionListener {
    void onDownloadCompleted(DownloadedInfo contentInfo);
}
