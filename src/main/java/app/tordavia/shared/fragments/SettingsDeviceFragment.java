/*
 * Builds the device page in code: a text naming the account the device is registered to and an
 * unregister button in a column, with a hidden progress bar centred over them in a frame. The
 * presenter, created once the activity exists, fills the page through the view callbacks. The
 * button calls unregisterDevice with false and the confirmation dialog's OK calls it with true;
 * relaunchApplication restarts the whole application.
 */
package app.tordavia.shared.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.presenters.SettingsDevicePresenter;

/**
 * Device registration: the account this device is registered to, and unregistering it, after
 * which the app starts again.
 */
public class SettingsDeviceFragment extends BaseFragment<SettingsDevicePresenter>
        implements SettingsDevicePresenter.ISettingsDeviceView {
    public String LOG_TAG = SettingsDeviceFragment.class.getSimpleName();

    private TextView mAccountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        mAccountText = new TextView(getActivity());
        content.addView(mAccountText);
        Button unregister = new Button(getActivity());
        unregister.setText(R.string.settings_unregister_device);
        unregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.unregisterDevice(false);
            }
        });
        content.addView(unregister);
        frame.addView(content);
        // Stored in the field the base fragment declares, and it starts hidden.
        mProgressBarBaseFragment = new ProgressBar(getActivity());
        mProgressBarBaseFragment.setVisibility(View.GONE);
        frame.addView(mProgressBarBaseFragment, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // rootView is the inner column, while the frame, which also holds the progress bar, is
        // what the fragment returns as its view.
        rootView = content;
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Made after the views exist, so the presenter's onCreate can already fill mAccountText
        // through setEmail or setUserName.
        mPresenter = new SettingsDevicePresenter(this);
        mPresenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void setEmail(String email) {
        // setEmail and setUserName write into the same text with the same format, so whichever is
        // called last is what shows.
        mAccountText.setText(getString(R.string.settings_device_registered_to, email));
    }

    @Override
    public void setUserName(String userName) {
        mAccountText.setText(getString(R.string.settings_device_registered_to, userName));
    }

    @Override
    public void showUnregisterDeviceConfirmation() {
        CDApplication.getCDApplication().showConfirmationDialog(getActivity(), getString(R.string.settings_unregister_device),
                getString(R.string.settings_unregister_device_message), getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel is given no listener, so declining never reaches the presenter.
                        mPresenter.unregisterDevice(true);
                    }
                }, true, getString(R.string.cancel), null);
    }

    @Override
    public void relaunchApplication() {
        CDApplication.getCDApplication().restartApplication(CDApplication.getCDApplication());
    }
}
