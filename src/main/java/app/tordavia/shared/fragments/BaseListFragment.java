/*
 * A list-fragment base that caches application settings in onActivityCreated, tracks one progress
 * dialog and one error dialog with a restrictTouchEvent flag, and stores a separate argument
 * bundle. showProgressDialog clears both tracked dialogs through dismissDialog before building its
 * own. The maintenance and technical-difficulties errors share _errorDialog and reuse it when
 * already set. showProcessing, showUnknownError and showNetworkConnectionError are empty, so those
 * IView requests produce no UI here unless a subclass overrides them.
 */
package app.tordavia.shared.fragments;

import android.app.AlertDialog;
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
import app.tordavia.shared.interfaces.IView;

import cd.sdk.interfaces.IApplicationSettings;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class BaseListFragment extends CDListFragment implements IView {
    protected IApplicationSettings ApplicationSettings;
    protected ProgressDialog _progressDialog;
    protected AlertDialog _errorDialog;
    /**
     * Set true by showProgressDialog and lowered by cancel, by the cancel button, or when
     * dismissDialog finds the progress dialog showing.
     */
    protected Boolean restrictTouchEvent = false;
    protected View RootView;
    /**
     * Held apart from the Fragment's own arguments and reached only through setFragmentArguments
     * and getFragmentArguments.
     */
    private Bundle mArgs;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getApplicationSettings returns null until this runs; the cast fails if the application
        // is not a CDApplication.
        ApplicationSettings = ((CDApplication) getActivity().getApplication()).getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void showProgressDialog(Context whichActivity, String titleString, String messageString, Boolean showCancelButton, String cancelString,
                                      Boolean fullScreen) {
        // Closes any showing progress or error dialog first, so a new progress dialog replaces an
        // error dialog.
        dismissDialog();
        restrictTouchEvent = true;
        _progressDialog = new ProgressDialog(whichActivity);
        _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                restrictTouchEvent = false;
            }
        });
        // Full-screen mode keeps ProgressDialog's default cancel behaviour and ignores the title
        // and cancel arguments; the custom layout is set after show() so the dialog's own
        // first-show setup does not replace it.
        if (fullScreen) {
            _progressDialog.show();
            _progressDialog.setContentView(R.layout.custom_progress);
            TextView messageText = (TextView) _progressDialog.findViewById(R.id.message);
            messageText.setText(messageString);
        } else {
            _progressDialog.setCancelable(showCancelButton);
            _progressDialog.setTitle(titleString);
            _progressDialog.setMessage(messageString);
            if (showCancelButton) {
                _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        restrictTouchEvent = false;
                        dismissDialog();
                    }
                });
            }
            // The dialog is always new here, so it is shown without a showing check.
            _progressDialog.show();

        }
    }

    /**
     * There is no exception handling here: a failing dismiss propagates to the caller and leaves
     * the remaining fields unchanged.
     */
    protected void dismissDialog() {

        if (_progressDialog != null && _progressDialog.isShowing()) {
            restrictTouchEvent = false;
            _progressDialog.dismiss();
        }
        _progressDialog = null;
        if (_errorDialog != null && _errorDialog.isShowing()) {
            _errorDialog.dismiss();
        }
        _errorDialog = null;
    }

    protected void goOffline(LinearLayout offlineLayout) {
        // Only reveals the layout; no method here hides it again.
        offlineLayout.setVisibility(View.VISIBLE);
    }

    protected void showErrorDialog(Context whichActivity, Exception error, LinearLayout offlineLayout) {
        // Only this exact message means offline; otherwise a plain dialog titled Error shows the
        // exception's own message, without the custom theme.
        if ("Network connection not available.".equals(error.getMessage())) {
            CDLog.getLogger().log(Level.FINE, "Network connection not available.");
            offlineLayout.setVisibility(View.VISIBLE);
        } else {
            // Each call builds a new dialog and overwrites the field.
            _errorDialog = new AlertDialog.Builder(whichActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Error").setMessage(error.getMessage())
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clears the field only when it still points at this dialog.
                            if (_errorDialog == dialog) {
                                _errorDialog = null;
                            }
                        }
                    }).show();
        }
    }

    public IApplicationSettings getApplicationSettings() {
        return ApplicationSettings;
    }

    public void showProcessing(boolean processing) {
    }

    public void showUnknownError() {
    }

    public Context getContext() {
        return getActivity();
    }

    public void showNetworkConnectionError() {
    }

    public void showMaintenanceError() {
        // When _errorDialog is already set, by this method, the next one or showErrorDialog, that
        // dialog is shown again with its existing title and message, so a maintenance call can
        // redisplay another error's text.
        if (_errorDialog == null) {
            _errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom)).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.retryMaintenanceTitle)).setMessage(getString(R.string.retryMaintenanceMessage))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (_errorDialog != null && _errorDialog.isShowing()) {
                                _errorDialog.dismiss();
                            }
                            // Clearing the field lets the next call build a fresh dialog with its
                            // own text.
                            _errorDialog = null;
                        }
                    }).show();
        } else {
            _errorDialog.show();
        }
    }

    public void showTechnicalDifficultiesError() {
        // Same reuse rule as showMaintenanceError: an existing error dialog is shown again
        // unchanged.
        if (_errorDialog == null) {
            _errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom)).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.technicalDifficultiesTitle)).setMessage(getString(R.string.technicalDifficultiesMessage))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (_errorDialog != null && _errorDialog.isShowing()) {
                                _errorDialog.dismiss();
                            }
                            _errorDialog = null;
                        }
                    }).show();
        } else {
            _errorDialog.show();
        }
    }

    public void setFragmentArguments(Bundle args) {

        // Stored by reference only; nothing here merges it with the Fragment's own arguments.
        mArgs = args;
    }

    public Bundle getFragmentArguments() {
        return mArgs;
    }

}
