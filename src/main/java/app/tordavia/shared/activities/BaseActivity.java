/*
 * Common base for the app's activities: it fixes orientation by screen size, keeps the shared
 * broadcast receiver registered only between onResume and onPause, and implements IView's error
 * and processing callbacks. Progress and error dialogs are held in two fields, and
 * showProgressDialog first calls dismissDialog, which dismisses and clears both. Subclasses supply
 * getMainContent and mProgressBar for showProcessing, and may override getTrackingScreen.
 */
package app.tordavia.shared.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IView;

import cd.sdk.interfaces.IApplicationSettings;

import com.google.sample.castcompanionlibrary.utils.LogUtils;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.ApplicationSettings;

public class BaseActivity extends ActionBarActivity implements IView {

  protected AlertDialog _errorDialog;
  protected ProgressDialog _progressDialog;
  protected ActionBar actionBar;
  protected ProgressBar mProgressBar;
  private final String LOG_TAG = LogUtils.makeLogTag(this.getClass());
  /**
   * Set true by showProgressDialog and back to false on cancel, on the cancel button, or when
   * dismissDialog closes a showing progress dialog.
   */
  protected Boolean restrictTouchEvent = false;
  /**
   * Stays true only until the first onResume.
   */
  protected Boolean justCreated = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
    // Large and extra-large screens are locked to landscape, all others to portrait.
    if (isScreenLarge()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  @Override
  protected void onResume() {
    justCreated = false;
    super.onResume();
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    // Registered on resume and removed on pause, so the shared receiver gets local broadcasts for
    // the action named by the receiverIntentFilter string only while this activity is in the
    // foreground.
    if (CDApplication.CDBaseBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(this).registerReceiver(CDApplication.CDBaseBroadcastReceiver,
              new IntentFilter(this.getContext().getResources().getString(R.string.receiverIntentFilter)));
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    if (CDApplication.CDBaseBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(CDApplication.CDBaseBroadcastReceiver);
    }
  }

  protected Context getActivityContext() {
    return this.getContext();
  }

  /**
   * titleString is used only in the standard mode, cancelString only when showCancelButton is
   * true, and showBranding only when showTopImage is true.
   */
  protected void showProgressDialog(String titleString, String messageString,
      Boolean showCancelButton, String cancelString, Boolean showTopImage,
      Boolean showBranding) {

    // Closes and clears any open progress or error dialog so that only one progress dialog exists.
    this.dismissDialog();

    restrictTouchEvent = true;

    _progressDialog = new ProgressDialog(this);
    _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        restrictTouchEvent = false;
      }
    });

    // The full-screen mode shows the dialog first and then replaces its content with the custom
    // layout, whose views are looked up only after that; Back cancels it, but touching outside
    // does not.
    if (showTopImage) {
      CDLog.getLogger().log(Level.FINEST, "showProgressDialog fullscreen");

      _progressDialog.show();

      _progressDialog.setContentView(R.layout.custom_progress);

      if (showBranding) {
        RelativeLayout logo = (RelativeLayout) _progressDialog.findViewById(R.id.top);
        logo.setVisibility(View.VISIBLE);
      }

      TextView messageText = (TextView) _progressDialog.findViewById(R.id.message);
      messageText.setText(messageString);
      _progressDialog.setCanceledOnTouchOutside(false);
      _progressDialog.setCancelable(true);
    } else {
      // In this mode Back cancels only when a cancel button is shown.
      _progressDialog.setCancelable(showCancelButton);
      _progressDialog.setTitle(titleString);
      _progressDialog.setMessage(messageString);

      if (showCancelButton) {
        _progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelString,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                restrictTouchEvent = false;
                dismissDialog();
              }
            });
      }

      CDLog.getLogger().log(Level.FINEST, "showProgressDialog normal");

      _progressDialog.show();
    }
  }

  protected void dismissDialog() {
    CDLog.getLogger().log(Level.FINEST, "dismissDialog called...");
    if (_progressDialog != null && _progressDialog.isShowing()) {
      restrictTouchEvent = false;
      CDLog.getLogger().log(Level.FINEST, "progress dialog dismissed...");
      _progressDialog.dismiss();
    }
    // The fields are cleared even when a dialog was not showing, so the next showErrorDialog
    // builds a new dialog rather than reusing a hidden one.
    this._progressDialog = null;

    if (_errorDialog != null && _errorDialog.isShowing()) {
      CDLog.getLogger().log(Level.FINEST, "error dialog dismissed...");
      _errorDialog.dismiss();
    }
    this._errorDialog = null;

  }

  protected void showErrorDialog(int title, int error) {
    this.showErrorDialog(getString(title), error);
  }

  /**
   * Links in the message are made clickable after the dialog is shown, since the message view is
   * looked up from the shown dialog.
   */
  protected void showErrorDialog(String title, int error) {
    // The OK button dismisses the error dialog, clears the field, and also dismisses any progress
    // dialog still showing.
    if (this._errorDialog == null) {
      // Creamos un enviroment exclusivo para el Alert Dialog
      this._errorDialog =
          new android.app.AlertDialog.Builder(new ContextThemeWrapper(BaseActivity.this,
              R.style.AlertDialogCustom))
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(title)
              .setMessage(error)
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  if (_errorDialog != null && _errorDialog.isShowing()) {
                    _errorDialog.dismiss();
                  }

                  _errorDialog = null;

                  if (_progressDialog != null && _progressDialog.isShowing()) {
                    _progressDialog.dismiss();
                  }
                }
              }).show();
    } else {
      // Existe una instancia anterior, entonces seteo el título y el mensaje en la instancia ya
      // existente.
      _errorDialog.setTitle(title);
      _errorDialog.setMessage(getText(error));
      _errorDialog.show();
    }
    ((TextView) _errorDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod
        .getInstance());
  }

  public boolean isScreenLarge() {
    // Keeps only the size bits of screenLayout, so a large screen that carries other layout flags
    // still counts.
    int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    boolean isScreenLarge = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
        screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    return isScreenLarge;
  }

  @Override
  public IApplicationSettings getApplicationSettings() {
    return ApplicationSettings.getInstance();
  }

  /**
   * Intended to be overriden to return the main content to show/hide during processing state.
   *
   * Subclasses should override as needed.
   * @return the main content to show/hide.
   */
  protected View getMainContent() {
    return null;
  }

  @Override
  public void showProcessing(boolean isProcessing) {
    // Does nothing unless a subclass returns main content and has set mProgressBar; otherwise it
    // switches the content and the bar between visible and gone.
    if (getMainContent() != null && mProgressBar != null) {
      if (isProcessing) {
        getMainContent().setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
      } else {
        getMainContent().setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void showUnknownError() {
    showErrorDialog(getString(R.string.dialog_error_unexpected_header), R.string.dialog_error_unexpected);
  }

  @Override
  public void showNetworkConnectionError() {
    showErrorDialog(getString(R.string.dialog_error_header), R.string.dialog_error_no_internet_connection);
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public void showMaintenanceError() {
    showErrorDialog(getString(R.string.retryMaintenanceTitle), R.string.retryMaintenanceMessage);
  }

  @Override
  public void showTechnicalDifficultiesError() {
    showErrorDialog(getString(R.string.technicalDifficultiesTitle), R.string.technicalDifficultiesMessage);
  }

  /**
   * Defaults to the class's simple name; AddToWishlistDialogActivity, for one, returns a wishlist
   * tracking category instead.
   */
  public String getTrackingScreen(){
    return getClass().getSimpleName();
  }
}
