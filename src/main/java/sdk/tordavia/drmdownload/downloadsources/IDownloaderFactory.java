package sdk.tordavia.drmdownload.downloadsources;

import android.content.Context;

import com.cd.sdk.lib.interfaces.downloads.IDownloader;

import sdk.tordavia.common.models.DownloaderRequest;

/**
 * Picks a downloader implementation from the content URL; the queue uses SdkDownloaderFactory
 * through this interface.
 */
public interface IDownloaderFactory {

    /**
     * Returns the appropriate downloader based on the url
     * 
     * @param url
     *            Content Url
     * @param request
     *            Download request holding the download information
     * @param context
     * @return the downloader for the content
     */
    public IDownloader MakeDownloader(String url, DownloaderRequest request, Context context);
}
