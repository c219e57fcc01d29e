/*
 * Shows the user's downloaded items in a grid and keeps each visible row's progress text current.
 * DownloadsPresenter, created once the activity exists, drives the screen through the view
 * callbacks here: it supplies the list, asks for refreshes or single-item progress updates, and
 * registers its status receiver through this fragment's context. onCreateView must run before
 * onActivityCreated builds the presenter, and showList must run before updateSingleDownload,
 * because the progress lookup reads the adapter and grid that showList creates. Pause, resume and
 * activity results are forwarded to the presenter.
 */
package app.tordavia.shared.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.adapters.DownloadsAdapter;
import app.tordavia.shared.interfaces.IDialogInterface;
import app.tordavia.shared.presenters.DownloadsPresenter;
import app.tordavia.shared.presenters.ProductDetailsBasePresenter;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;
import sdk.tordavia.common.utilities.DownloadHelper;

public class DownloadsFragment extends BaseFragment implements DownloadsPresenter.IDownloadsView, IDialogInterface {
    private String LOG_TAG = DownloadsFragment.class.getSimpleName();
    private DownloadsAdapter _adapter;
    public GridView _grid;
    private RelativeLayout _downloadsemptylistLayout;
    private ImageLoader imageLoader;
    private DownloadsPresenter _presenter;
    private View mMainContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated against the container without attaching, so its layout params
        // apply; the empty-list panel and main content are cached for showNoResults and
        // getMainContent.
        rootView = inflater.inflate(R.layout.fragment_my_downloads_grid, container, false);
        _downloadsemptylistLayout=(RelativeLayout)rootView.findViewById(R.id.downloademptylistlLayout);
        mMainContent = rootView.findViewById(R.id.mainContent);
        imageLoader=ImageLoader.getInstance();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The presenter is created here rather than in onCreateView so the action bar and host
        // activity already exist when presenter.onCreate runs.
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        _presenter = new DownloadsPresenter(this);
        _presenter.onCreate(savedInstanceState);
    }

    public ActionBar getActionBar() {
        // Casts the host, so this fragment only works inside an ActionBarActivity.
        return ((ActionBarActivity)getActivity()).getSupportActionBar();
    }

    @Override
    protected View getMainContent()
    {
        return mMainContent;
    }

    @Override
    public void showProcessing(ProductDetailsBasePresenter.ProcessingStep processingStep, boolean show)
    {
        // The processing step is ignored; every step shares one progress dialog.
        if (show) {
            showProgressDialog(getActivity(), null, "", false, null, true);
        }
        else {
            dismissDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        _presenter.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        _presenter.onResume();
    }

    @Override
    public void showList(List<DownloadedInfo> downloads) {
        // Each call builds a fresh adapter over the given list, replacing any earlier one.
        _grid =(GridView)rootView.findViewById(R.id.downloads_gridview);
        _adapter = new DownloadsAdapter(getActivity(),this,downloads);

        // Image loading keeps running during a slow drag but is paused during a fling, so fast
        // scrolling does not queue thumbnail work for rows that scroll straight past.
        boolean pauseOnScroll = false; // or true
        boolean pauseOnFling = true; // or false
        final com.nostra13.universalimageloader.core.listener.PauseOnScrollListener listener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
        _grid.setOnScrollListener(listener);

        _grid.setAdapter(_adapter);
    }

    @Override
    public void updateList() {
        // Does nothing until showList has created an adapter.
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSingleDownload(DownloadedInfo downloadInfo) {
        View viewToUpdate = getViewToUpdate(downloadInfo);
        if (viewToUpdate != null) {
            TextView downloadProgressPercent = (TextView)viewToUpdate.findViewById(R.id.downloadProgressPercent);
            if (downloadProgressPercent != null) {
                // The percentage comes from downloaded and total bytes; DownloadHelper formats it
                // for display.
                double pct = DownloadHelper.getDownloadPercentage(downloadInfo.FileSizeDownloadedBytes, downloadInfo.FileSizeTotalBytes);
                downloadProgressPercent.setText(DownloadHelper.formatDownloadProgressForDisplay(pct));
            }
        }
    }

    /**
     * Updates the matching adapter item in place and returns its on-screen row, or null when that
     * row is scrolled out of view; needs showList to have run first.
     */
    public View getViewToUpdate(DownloadedInfo downloadInfo) {
        View retVal = null;

        // update the data
        int pos = 0;
        for (pos = 0; pos < _adapter.getCount(); pos++) {
            DownloadedInfo info = _adapter.getItem(pos);
            // Items are matched by dbId, not by object identity, because the incoming info is a
            // separate object from the adapter's item.
            if (info.dbId == downloadInfo.dbId) {
                // Copying the new byte count and playback seconds into the adapter item means a
                // row rebound later by scrolling shows current values too.
                info.FileSizeDownloadedBytes = downloadInfo.FileSizeDownloadedBytes;
                info.PlaybackSecondsAvailable = downloadInfo.PlaybackSecondsAvailable;

                break;
            }
        }

        // find the view we need to update
        int start = _grid.getFirstVisiblePosition();
        int end = _grid.getLastVisiblePosition();

        // see if the position is currently visible in the grid
        if (pos >= start && pos <= end) {
            // Grid children are indexed from the first visible row, so with first visible 10 and
            // the item at position 12 the child is getChildAt(2).
            retVal = _grid.getChildAt(pos - start);
        }

        return retVal;
    }

    @Override
    public void showProductDetailPage(Integer productId)
    {
        CDApplication.showProductDetailsActivity(getActivity(), productId, getTrackingScreen());
    }

    @Override
    public void showNoResults() {
        _downloadsemptylistLayout.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void showDownloadFreeSpaceDialog(String message) {
        // The OK listener is empty, so the dialog only informs the user.
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        ((CDApplication) getActivity().getApplication()).showConfirmationDialog(
                getContext(),
                getContext().getString(R.string.download_confirmation_title_no_space),
                message,
                getContext().getString(R.string.ok),
                positiveButtonListener,
                false,
                null,
                null);
    }

    @Override
    public void registerDownloadStatusReceiver(DownloadStatusBroadcastReceiver receiver, IntentFilter filter) {
        // Registered on the fragment's context; the presenter must pair it with
        // unregisterDownloadStatusReceiver, since unregistering a receiver that is not registered
        // throws.
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterDownloadStatusReceiver(DownloadStatusBroadcastReceiver receiver) {
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _presenter.onActivityResult(requestCode, resultCode, data);
    }
}
