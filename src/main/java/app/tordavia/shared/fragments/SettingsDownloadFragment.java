/*
 * Builds the download settings page in code: two checkboxes, for downloading over mobile data and
 * for external storage, and a delete-all button in a column, with a centred, hidden progress bar.
 * The presenter fills the controls through the view callbacks, decides whether the external
 * storage box and the delete button appear, and receives each change; it is created in
 * onActivityCreated and told of onResume and onPause. Deleting every download takes two calls: the
 * button passes false and the confirmation dialog's OK passes true.
 */
package app.tordavia.shared.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.presenters.SettingsDownloadPresenter;

/**
 * Download settings: download over mobile data, download to external storage, and deleting every
 * download.
 */
public class SettingsDownloadFragment extends BaseFragment<SettingsDownloadPresenter>
        implements SettingsDownloadPresenter.ISettingsDownloadView {
    public String LOG_TAG = SettingsDownloadFragment.class.getSimpleName();

    private CheckBox mDownloadOverData;
    private CheckBox mUseExternalStorage;
    private Button mDeleteDownloads;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        mDownloadOverData = new CheckBox(getActivity());
        mDownloadOverData.setText(R.string.settings_download_over_data);
        content.addView(mDownloadOverData);
        mUseExternalStorage = new CheckBox(getActivity());
        mUseExternalStorage.setText(R.string.settings_download_to_external_storage);
        content.addView(mUseExternalStorage);
        mDeleteDownloads = new Button(getActivity());
        mDeleteDownloads.setText(R.string.settings_delete_all_downloads);
        // Hidden until the presenter calls setDeleteDownloadVisibility with true.
        mDeleteDownloads.setVisibility(View.GONE);
        content.addView(mDeleteDownloads);
        frame.addView(content);
        mProgressBarBaseFragment = new ProgressBar(getActivity());
        mProgressBarBaseFragment.setVisibility(View.GONE);
        frame.addView(mProgressBarBaseFragment, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        rootView = content;
        // The frame is the fragment's view, while rootView is the inner column, so the progress
        // bar sits outside rootView.
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView, so the checkboxes and button already exist
        // when the presenter's onCreate fills them.
        mPresenter = new SettingsDownloadPresenter(this);
        // The stored values are shown before the listeners are attached, so they are not written
        // back.
        mPresenter.onCreate(savedInstanceState);
        // From here on, each tick the viewer makes is sent to the presenter at once, with no
        // separate save step.
        mDownloadOverData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.updateDownloadOverDataSetting(isChecked);
            }
        });
        mUseExternalStorage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.updateExternalStorageSetting(isChecked);
            }
        });
        mDeleteDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteLocalDownloadFiles(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void setDownloadOverDataSetting(boolean value) {
        // setChecked runs the change listener only when the state differs, so a call after
        // onActivityCreated that changes the box also sends the value back to the presenter's
        // update method; a call with the same value does nothing.
        mDownloadOverData.setChecked(value);
    }

    @Override
    public void setUseExternalStorageSettings(boolean value) {
        mUseExternalStorage.setChecked(value);
    }

    @Override
    public void showUseExternalStorage(boolean value) {
        // GONE rather than INVISIBLE, so the column closes up over the missing box; the box keeps
        // its checked state while hidden.
        mUseExternalStorage.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDeleteFilesConfirmation() {
        CDApplication.getCDApplication().showConfirmationDialog(getActivity(), getString(R.string.settings_delete_all_downloads),
                getString(R.string.settings_delete_all_downloads_message), getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel is given no listener, so declining never reaches the presenter.
                        mPresenter.deleteLocalDownloadFiles(true);
                    }
                }, true, getString(R.string.cancel), null);
    }

    @Override
    public void setDeleteDownloadVisibility(boolean value) {
        mDeleteDownloads.setVisibility(value ? View.VISIBLE : View.GONE);
    }
}
