/*
 * Carries the downloaded item to delete, plus flags for starting the next download and running
 * silently.
 */
package com.cd.sdk.lib.models.requests;

import com.cd.sdk.lib.models.download.DownloadedInfo;

public class DeleteDownloadedProductRequest extends DRMDownloadRequestBase {
    public DownloadedInfo DownloadInfo;
    public boolean StartNextDownload;
    public boolean IsSilent;
}
