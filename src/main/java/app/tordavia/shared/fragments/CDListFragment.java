package app.tordavia.shared.fragments;

import android.app.ListFragment;

import app.tordavia.shared.service.IDownloadServiceDelegate;

import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;

/**
 * General list fragment for managing some boilerplate stuff, such as the download event callbacks.
 *
 * @note If this class implements the onPause / onResume callbacks, please
 * be sure to call into the super class method.
 */
public class CDListFragment extends ListFragment implements IDownloadServiceDelegate {

    /**
     * Explicit no-argument constructor, which the platform uses when it recreates fragments.
     */
    public CDListFragment() {
        super();
    }

    //region IDownloadServiceDelegate methods

    @Override
    public void onDownloadedInfoFound(DownloadStatusBroadcastMessage downInfo) {
    }

    /**
     * Every callback here is an empty default, so subclasses override only the download events
     * they handle and lose nothing by skipping the super call.
     */
    @Override
    public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage downInfo) {
    }

    @Override
    public void OnDownloadStarted(DownloadStatusBroadcastMessage downInfo) {
    }

    @Override
    public void OnDownloadProgress(DownloadStatusBroadcastMessage downInfo) {
    }

    @Override
    public void OnDownloadPaused(DownloadStatusBroadcastMessage downInfo) {
    }

    @Override
    public void OnDownloadCompleted(DownloadStatusBroadcastMessage downInfo) {
    }

    @Override
    public void OnDownloadErrored(DownloadStatusBroadcastMessage downInfo) {
    }

    @Override
    public void OnDownloadDeleted(DownloadStatusBroadcastMessage downInfo) {
    }

    @Override
    public void OnDownloadSuspended(DownloadStatusBroadcastMessage downInfo) {
    }

    /**
     * Status-only callbacks that carry no message; they also do nothing by default.
     */
    @Override
    public void onRetrievingContentUrl() {
    }

    @Override
    public void onAcquiringLicense() {
    }

    //endregion IDownloadServiceDelegate methods
}
