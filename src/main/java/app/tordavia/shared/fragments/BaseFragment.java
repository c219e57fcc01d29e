/*
 * A generic fragment base, typed by its presenter, that caches application settings and a
 * ProductStoreClient in onActivityCreated and offers view helpers that look ids up in rootView and
 * log a warning instead of failing when an id is missing. Dialog handling shares three dialog
 * fields and restrictTouchEvent: showProgressDialog clears every tracked dialog through
 * dismissDialog before building a new one, while error dialogs are reused when one is already
 * tracked and are skipped entirely while the fragment is not visible. showProcessing swaps the
 * main content with mProgressBarBaseFragment, and refresh checks connectivity before handing off
 * to the presenter. onDestroy dismisses any remaining dialog.
 */
package app.tordavia.shared.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IDialogInterface;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.presenters.BasePresenter;

import cd.sdk.interfaces.IApplicationSettings;

import com.cd.sdk.lib.interfaces.IRefreshable;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.productstore.ProductStoreClient;

/**
 * Base fragment class for common methods
 * 
 */
public class BaseFragment<T extends BasePresenter> extends CDFragment implements IDialogInterface, IView, IRefreshable {
    private String LOG_TAG = CDLog.makeLogTag(BaseFragment.class.getSimpleName());
    // TODO: Should there be a default ProgressBar Element?
    protected ProgressBar mProgressBarBaseFragment;

    /**
     * Assigned by subclasses; refresh does nothing when it is null and the network is available.
     */
    protected T mPresenter;
    protected IApplicationSettings mApplicationSettings;
    /**
     * Subclasses must assign this before calling the view helpers, which call findViewById on it
     * and throw a NullPointerException while it is null.
     */
    protected View rootView;
    protected ProgressDialog _progressDialog;
    protected AlertDialog _errorDialog;
    protected AlertDialog _confirmationDialog;
    /**
     * True from showProgressDialog until the progress dialog is cancelled, its cancel button is
     * pressed, or dismissDialog finds it showing.
     */
    protected Boolean restrictTouchEvent = false;
    private ProductStoreClient _productStoreClient;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this runs, getApplicationSettings falls back to the application singleton.
        mApplicationSettings = ((CDApplication) getActivity().getApplication()).getInstance();
        // The null check keeps the existing client if this callback runs again on the same
        // instance.
        if (_productStoreClient == null) {
            _productStoreClient = new ProductStoreClient(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any tracked progress, error or confirmation dialog so none stays on screen after
        // the fragment is destroyed.
        dismissDialog();
    }

    /**
     * Sets the values for the passed text view
     * 
     * @param viewId The id of the view
     * @param visibility The visibility option for this view. It can be visible, invisible or gone
     * @param defaultText The default text value to show in the text view
     */
    protected void setTextViewValues(int viewId, int visibility, String defaultText) {
        TextView tv = (TextView) rootView.findViewById(viewId);
        if (tv != null) {
            // Non-null text is parsed as HTML, so "<b>Total</b>" shows a bold Total; null bypasses
            // Html.fromHtml and goes straight to setText.
            if (defaultText != null) {
                tv.setText(Html.fromHtml(defaultText));
            } else {
                tv.setText(defaultText);
            }
            tv.setVisibility(visibility);
        } else {
            // A missing view is only logged and the call does not throw; the helpers below follow
            // the same rule.
            CDLog.getLogger().log(Level.WARNING, "Unable to set text and visibility for View ID=" + viewId);
        }
    }

    /**
     * Set View visibility
     * 
     * @param viewId The id of the view
     * @param visibility The visibility option for this view. It can be visible, invisible or gone
     */
    protected void setViewVisibility(int viewId, int visibility) {
        View v = rootView.findViewById(viewId);
        if (v != null) {
            v.setVisibility(visibility);
        } else {
            CDLog.getLogger().log(Level.WARNING, "Unable to set visibility for View ID=" + viewId);
        }
    }

    /**
     * Set View clickable and enabled
     * 
     * @param viewId The id of the view
     * @param clickable Whether the view is clickable and enabled
     */
    protected void setViewClickable(int viewId, boolean clickable) {
        View v = rootView.findViewById(viewId);
        if (v != null) {
            // One flag drives both properties, so passing false both blocks clicks and shows the
            // disabled state.
            v.setClickable(clickable);
            v.setEnabled(clickable);
        } else {
            CDLog.getLogger().log(Level.WARNING, "Unable to set clickable flag for View ID=" + viewId);
        }
    }

    /**
     * Set View enabled
     * 
     * @param viewId The id of the view
     * @param enabled Whether the view is enabled
     */
    protected void setViewEnabled(int viewId, boolean enabled) {
        View v = rootView.findViewById(viewId);
        if (v != null) {
            v.setEnabled(enabled);
        } else {
            CDLog.getLogger().log(Level.WARNING, "Unable to set enabled flag for View ID=" + viewId);
        }
    }

    /**
     * Default progress dialog that shows a spinning wheel during a data load
     * 
     * @param whichActivity
     * @param titleString
     * @param messageString
     * @param showCancelButton
     * @param cancelString
     * @param fullScreen
     * @see IDialogInterface#showProgressDialog(Context, String, String, Boolean, String, Boolean)
     */
    public void showProgressDialog(Context whichActivity, String titleString, String messageString, Boolean showCancelButton, String cancelString,
                                   Boolean fullScreen) {
        // Dismissing first means a new progress dialog replaces any error or confirmation dialog
        // that is showing.
        dismissDialog();
        restrictTouchEvent = true;
        _progressDialog = new ProgressDialog(whichActivity);
        _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                restrictTouchEvent = false;
            }
        });
        // Full-screen mode shows only messageString in the custom layout; title, showCancelButton
        // and cancelString are ignored, and Back can still cancel it.
        if (fullScreen) {
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setCancelable(true);
            // show() must come before setContentView, since ProgressDialog installs its default
            // content on first show and would overwrite a layout set earlier.
            _progressDialog.show();
            _progressDialog.setContentView(R.layout.custom_progress);
            TextView messageText = (TextView) _progressDialog.findViewById(R.id.message);
            messageText.setText(messageString);
        } else {
            // showCancelButton also decides whether Back cancels; null Boolean arguments throw on
            // unboxing.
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

            if (!_progressDialog.isShowing()) {
                _progressDialog.show();
            }
        }
    }

    /**
     * Dismisses any progress dialogs
     * 
     * @see IDialogInterface#dismissDialog()
     */
    public void dismissDialog() {
        try {
            if (_progressDialog != null && _progressDialog.isShowing()) {
                // Only a progress dialog that is actually showing lowers restrictTouchEvent; each
                // field is nulled regardless.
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
        } catch (Exception ex) {
            // The exception is logged as text only, without its stack trace, and swallowed; the
            // field whose dismiss failed and those after it keep their references.
            CDLog.getLogger().log(Level.WARNING, "Failed to dismiss the progress dialog: " + ex.toString());
        }

    }

    /**
     * Shows an Error dialog
     * 
     * @param whichActivity
     * @param error
     * @param offlineLayout
     * @see IDialogInterface#showErrorDialog(Context, String, String)
     */
    public void showErrorDialog(Context whichActivity, Exception error, LinearLayout offlineLayout) {
        // Nothing happens while the fragment is not visible, so errors reported while it is hidden
        // are dropped.
        if (this.isVisible()) {
            // Only this exact message counts as offline and only then is offlineLayout used; any
            // other exception gets the generic dialog through the overload below, and the
            // exception's own text is not shown.
            if ("Network connection not available.".equals(error.getMessage())) {
                CDLog.getLogger().log(Level.FINE, "Network connection not available.");
                offlineLayout.setVisibility(View.VISIBLE);
            } else {
                showErrorDialog(getActivity(), getString(R.string.dialog_error_unexpected_header), getString(R.string.dialog_error_unexpected));
            }
        }
    }

    /**
     * Shows an Error dialog
     * 
     * @param whichActivity
     * @param title
     * @param error
     * @see IDialogInterface#showErrorDialog(Context, String, String)
     */
    public void showErrorDialog(Context whichActivity, String title, String error) {
        if (this.isVisible()) {
            // An already tracked dialog is retitled and shown again rather than stacking a second
            // one; whichActivity is then unused.
            if (_errorDialog == null) {
                _errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(whichActivity, R.style.AlertDialogCustom)).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(title).setMessage(error).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the field makes the next error build a fresh dialog.
                                if (_errorDialog != null && _errorDialog.isShowing()) {
                                    _errorDialog.dismiss();
                                }
                                _errorDialog = null;
                            }
                        }).show();
            } else {
                _errorDialog.setTitle(title);
                _errorDialog.setMessage(error);
                _errorDialog.show();
            }
            // Outside touches never close it, but Back still can; a Back-cancelled dialog leaves
            // _errorDialog set, so the next error reuses that instance.
            _errorDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Shows a string resource whose links the user can tap: getText keeps the resource's styled
     * spans, such as links, that getString would flatten to plain text.
     */
    public void showLinkableErrorDialog(Context whichActivity, String title, int error) {
        if (this.isVisible()) {
            if (_errorDialog == null) {
                _errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(whichActivity, R.style.AlertDialogCustom)).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(title).setMessage(whichActivity.getText(error)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (_errorDialog != null && _errorDialog.isShowing()) {
                                    _errorDialog.dismiss();
                                }
                                _errorDialog = null;
                            }
                        }).show();
                // Neither Back nor an outside touch closes it; only OK does.
                _errorDialog.setCanceledOnTouchOutside(false);
                _errorDialog.setCancelable(false);
            } else {
                _errorDialog.setTitle(title);
                _errorDialog.setMessage(whichActivity.getText(error));
                _errorDialog.setCanceledOnTouchOutside(false);
                _errorDialog.setCancelable(false);
                _errorDialog.show();
            }
            // The message view exists only after show(), which both branches have called by this
            // point; LinkMovementMethod makes its link spans respond to taps.
            TextView tv = (TextView) _errorDialog.findViewById(android.R.id.message);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Helper method to return the settings instance
     * 
     * @return
     */
    public IApplicationSettings getApplicationSettings() {
        // Falls back to the application singleton when called before onActivityCreated has set the
        // field.
        return mApplicationSettings != null ? mApplicationSettings : CDApplication.getCDApplication().getInstance();
    }

    /**
     * Helper method to return the main view to show and hide on large error messages and progress indicators
     * 
     * @return
     */
    protected View getMainContent() {
        // Subclasses can override this to choose which view showProcessing hides.
        return rootView;
    }

    public void showProcessing(boolean processing) {
        // Does nothing unless both the main content and mProgressBarBaseFragment, which a subclass
        // must assign, are present.
        if (getMainContent() != null && mProgressBarBaseFragment != null) {
            if (processing) {
                getMainContent().setVisibility(View.GONE);
                mProgressBarBaseFragment.setVisibility(View.VISIBLE);
            } else {
                // Ending processing also dismisses every tracked dialog, so an error dialog shown
                // before showProcessing(false) is closed; show errors after this call.
                dismissDialog();
                getMainContent().setVisibility(View.VISIBLE);
                mProgressBarBaseFragment.setVisibility(View.GONE);
            }
        }
    }

    public void showNetworkConnectionError() {
        // Goes through showErrorDialog, so it is skipped while the fragment is hidden and reuses a
        // tracked error dialog.
        showErrorDialog(getContext(), getString(R.string.dialog_error_header), getString(R.string.dialog_error_no_internet_connection));
    }

    public void showUnknownError() {
        showErrorDialog(getContext(), getString(R.string.dialog_error_unexpected_header), getString(R.string.dialog_error_unexpected));

    }

    public Context getContext() {
        return getActivity();
    }

    public void showMaintenanceError() {
        showErrorDialog(getActivity(), getString(R.string.retryMaintenanceTitle), getString(R.string.retryMaintenanceMessage));
    }

    public void showTechnicalDifficultiesError() {
        showErrorDialog(getActivity(), getString(R.string.technicalDifficultiesTitle), getString(R.string.technicalDifficultiesMessage));
    }

    /**
     * Overridable method to grab the screen name for tracking
     * 
     * @return String tracking page name
     */
    public String getTrackingScreen() {
        // The default is the runtime class's simple name, so a subclass reports its own name, and
        // an anonymous subclass yields an empty string.
        return getClass().getSimpleName();
    }

    public boolean isNetworkAvailable() {
        return DataConnectionManager.isNetworkAvailable(getContext());
    }

    /**
     * public access to the presenter objects refresh method
     */
    @Override
    public void refresh() {
        // Offline, the user sees the network error and the presenter is not refreshed; online with
        // no presenter, nothing happens.
        if (!isNetworkAvailable()) {
            this.showNetworkConnectionError();
        } else if (mPresenter != null) {
            mPresenter.refresh();
        }

    }

}
