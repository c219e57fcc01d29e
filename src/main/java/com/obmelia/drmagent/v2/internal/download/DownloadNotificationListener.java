/*
 * Callbacks that report a download per URL and media type: its start with totals, each finished
 * segment, completion, a stop with an error code, or a DRMError.
 */
package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

public interface DownloadNotificationListener {
    void started(URL url, int totalBytesToDownload, int mediaType, int numberOfSegments);
    void complete(URL url, int mediaType, int bytesDownloaded);
    void error(DRMError drmError);
    void segmentDownloaded(URL url, int segment, int bytesDownloaded, int mediaType, int segmentSize);
    void stopped(URL url, int error, int mediaType, int bytesDownloaded);
}
