/*
 * A DialogFragment base that fetches application settings in onCreate and tracks up to three
 * dialogs (progress, error, confirmation) in fields shared by its show and dismiss methods.
 * showProgressDialog first calls dismissDialog, which closes any showing tracked dialog and nulls
 * all three fields, so opening a progress dialog also removes a current error dialog.
 * showProcessing maps true to the full-screen progress dialog and false to dismissDialog.
 * restrictTouchEvent is raised while a progress dialog is up and lowered by cancel or by
 * dismissDialog.
 */
package app.tordavia.shared.fragments;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;

import cd.sdk.interfaces.IApplicationSettings;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class BaseDialogFragment extends DialogFragment {

    private static final String LOG_TAG = "BaseDialogFragment";
    protected IApplicationSettings ApplicationSettings;
    protected ProgressDialog _progressDialog;
    protected AlertDialog _errorDialog;
    protected AlertDialog _confirmationDialog;
    protected Boolean restrictTouchEvent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings exist only after onCreate, and getApplicationSettings returns null before it;
        // the cast throws ClassCastException if the application object is not a CDApplication.
        ApplicationSettings = ((CDApplication) getActivity().getApplication()).getInstance();
    }

    public IApplicationSettings getApplicationSettings() {
        return ApplicationSettings;
    }

    public void showProcessing(boolean processing) {
        if (processing) {
            // Full-screen mode uses the custom layout with a null message, and the title and
            // cancel text arguments are ignored in that branch.
            showProgressDialog(getActivity(), null, null, false, null, true);
        } else {
            dismissDialog();
        }
    }

    public void showNetworkConnectionError() {
        showErrorDialog(getContext(), getString(R.string.dialog_error_header), getString(R.string.dialog_error_no_internet_connection));
    }

    public void showUnknownError() {
        showErrorDialog(getContext(), getString(R.string.dialog_error_unexpected_header), getString(R.string.dialog_error_unexpected));
    }

    public Context getContext() {
        return getActivity();
    }

    public void showErrorDialog(Context whichActivity, Exception error, LinearLayout offlineLayout) {
        // Only this exact message counts as offline and reveals offlineLayout; every other
        // exception, including one with a null message, gets the generic unexpected-error dialog,
        // built with getActivity rather than whichActivity.
        if ("Network connection not available.".equals(error.getMessage())) {
            CDLog.getLogger().log(Level.FINE, "Network connection not available.");
            offlineLayout.setVisibility(View.VISIBLE);
        } else {
            showErrorDialog(getActivity(), getString(R.string.dialog_error_unexpected_header), getString(R.string.dialog_error_unexpected));
        }
    }

    public void showErrorDialog(Context whichActivity, String title, String error) {
        // Each call builds a new non-cancelable dialog and overwrites _errorDialog, so only the OK
        // button closes it.
        _errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(whichActivity, R.style.AlertDialogCustom))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(title)
            .setMessage(error)
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clears the field only if it still refers to this dialog, so a newer error
                    // dialog shown since stays tracked for dismissDialog.
                    if (_errorDialog == dialog) {
                        _errorDialog = null;
                    }
                }
            }).show();
    }

    public void showProgressDialog(Context whichActivity, String titleString, String messageString, Boolean showCancelButton, String cancelString, Boolean fullScreen) {
        dismissDialog();
        // Stays true until dismissDialog finds the progress dialog showing, or cancel or Back is
        // pressed.
        restrictTouchEvent = true;
        _progressDialog = new ProgressDialog(whichActivity);
        _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                restrictTouchEvent = false;
            }
        });
        if (fullScreen) {
            // Outside touches are ignored but Back cancels, which fires the listener above and
            // lowers restrictTouchEvent.
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setCancelable(true);
            _progressDialog.show();
            // The layout is set after show() because ProgressDialog installs its own content when
            // first shown, which would replace a layout set earlier; R.id.message is then looked
            // up in the custom layout.
            _progressDialog.setContentView(R.layout.custom_progress);
            TextView messageText = (TextView) _progressDialog.findViewById(R.id.message);
            messageText.setText(messageString);
        } else {
            // Here showCancelButton also decides whether Back can cancel; a null Boolean argument
            // throws on unboxing.
            _progressDialog.setCancelable(showCancelButton);
            _progressDialog.setTitle(titleString);
            _progressDialog.setMessage(messageString);
            if (showCancelButton) {
                _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelString,
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                restrictTouchEvent = false;
				                dismissDialog();
				            }
				        });
            }

            if (!_progressDialog.isShowing()) {
                _progressDialog.show();
            }
        }
    }

    public void dismissDialog() {
        try {
            if (_progressDialog != null && _progressDialog.isShowing()) {
                restrictTouchEvent = false;
                _progressDialog.dismiss();
            }
            _progressDialog = null;
            if (_errorDialog != null && _errorDialog.isShowing()) {
                _errorDialog.dismiss();
            }
            _errorDialog = null;
            if (_confirmationDialog != null && _confirmationDialog.isShowing()) {
                _confirmationDialog.dismiss();
            }
            _confirmationDialog = null;
        } catch (Exception ex){
            CDLog.getLogger().log(Level.WARNING, "Failed to dismiss the progress dialog: ", ex);
        }

    }
}
