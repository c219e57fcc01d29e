package sdk.tordavia.drmdownload.downloadsources;

import android.content.Context;

import com.sollaza.sdk.lib.isdownload.ISManifestDownloader;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;

import sdk.tordavia.common.base.DownloaderBase;
import sdk.tordavia.common.models.DownloaderRequest;

/**
 * Stateless factory that the queue uses both to start downloads and to delete downloaded files.
 */
public class SdkDownloaderFactory implements IDownloaderFactory {

    public static IDownloaderFactory _downloaderFactory = null;

    private SdkDownloaderFactory() {
    }

    /**
     * _downloaderFactory is public, so any factory assigned to it directly is returned here
     * instead of a new one.
     */
    public static IDownloaderFactory getInstance() {

        // Lazy loaded singleton
        if (_downloaderFactory == null) {
            _downloaderFactory = new SdkDownloaderFactory();
        }
        return _downloaderFactory;
    }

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
    @Override
    public DownloaderBase MakeDownloader(String url, DownloaderRequest request, Context context) {

        // Manifest urls get a manifest downloader, everything else a byte range download

        DownloaderBase downloader;
        if (DownloadHelper.isManifest(url)) {
            // The application context must implement ICDDrmAgentInitDependencyContainer, otherwise
            // this cast throws ClassCastException.
            ICDDrmAgentInitDependencyContainer drmInitDependencyContainer = (ICDDrmAgentInitDependencyContainer) context.getApplicationContext();
            downloader = new ISManifestDownloader(request, drmInitDependencyContainer);
        } else {
            // Every URL that is not a manifest, including null, gets a ByteRangeDownloader.
            downloader = new ByteRangeDownloader(request);
        }
        return downloader;
    }
}
