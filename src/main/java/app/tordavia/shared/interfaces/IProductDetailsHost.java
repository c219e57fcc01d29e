/*
 * Host of product details, which receives download info updates and refresh requests, supplies the
 * metadata view, tracks the selected episode and registers or unregisters download status
 * listeners.
 */
package app.tordavia.shared.interfaces;

import app.tordavia.shared.presenters.ProductDetailsHostPresenter;

import com.cd.sdk.lib.models.download.DownloadedInfo;

public interface IProductDetailsHost {
    void onDownloadInfoUpdated(DownloadedInfo downloadedInfo);

    IProductDetailsMetadata getProductDetailsMetaData();

    void onRefreshNeeded();

    void registerDownloadListener(ProductDetailsHostPresenter.IDownloadStatusListener progressBarOverride);

    void unregisterDownloadListener(ProductDetailsHostPresenter.IDownloadStatusListener progressBarOverride);

    void setEpisodeSelected(Integer episodeId);
}
