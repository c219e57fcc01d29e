package com.cd.sdk.lib.models.responses;

import com.cd.sdk.lib.models.download.DownloadedInfo;

/**
 * Response corresponding to the call to DeleteDownloadedProduct service call.  Success/Fail status of the service call
 * can be found in the Exception value, if it exists, the service call failed.
 *
 */
public class DeleteDownloadedProductResponse extends DRMDownloadResponseBase{
    /*
    Identifier for the DownloadedInfo entry being removed from storage.
    Corresponds to the DB _ID associated with the entry.
     */
    public int DownloadInfoDbId;

    /*
    Full DownloadedInfo object that has been removed from storage.
     */
    public DownloadedInfo DownloadInfo;

    /*
    Whether the downloaded file was successfully removed from local storage.
    True if the file has been removed, false if it has not been (failed, or not supplied)
     */
    public boolean FileRemoved;

    /*
    Whether the downloading product was removed from the download queue as a result of this operation.
    True if the product was in the download queue and has been removed / false otherwise.
     */
    public boolean RemovedFromQueue;
}
