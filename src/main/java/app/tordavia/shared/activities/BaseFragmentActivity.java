package app.tordavia.shared.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.models.CDChromecastMediaHelper;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

/**
 * Base of the fragment-hosting screens. It adds the cast manager, which is taken while the screen
 * is in front when Chromecast is enabled, a confirmation dialog, and the mActive flag, true
 * between onResume and onPause, the error dialogs of IDialogInterface and the offline screen.
 */
public class BaseFragmentActivity extends BaseActivity {

  protected VideoCastManager castManager;
  protected ActionBar actionBar;
  protected AlertDialog _confirmationDialog;
  protected boolean mActive;
  private boolean mUiCounted;

  @Override
  protected void onResume() {
    super.onResume();
    mActive = true;
    mUiCounted = false;
    if (getApplicationSettings() != null && getApplicationSettings().isChromeCastEnabled()) {
      castManager = CDChromecastMediaHelper.getVideoCastManager(this);
      if (castManager != null) {
        castManager.incrementUiCounter();
        mUiCounted = true;
      }
    }
  }

  @Override
  protected void onPause() {
    mActive = false;
    if (castManager != null && mUiCounted) {
      castManager.decrementUiCounter();
    }
    super.onPause();
  }

  /**
   * Also closes the confirmation dialog, besides the progress and error dialogs.
   */
  @Override
  public void dismissDialog() {
    super.dismissDialog();
    if (_confirmationDialog != null && _confirmationDialog.isShowing()) {
      _confirmationDialog.dismiss();
    }
    _confirmationDialog = null;
  }

  /**
   * Without a connection the offline screen is shown on top; it closes itself when the user
   * retries.
   */
  @Override
  public void showNetworkConnectionError() {
    startActivity(new Intent(this, OfflineActivity.class));
  }

  public void showErrorDialog(Context whichActivity, String title, String message) {
    showMessageDialog(whichActivity, title, message);
  }

  /**
   * The message is a string resource whose links stay clickable.
   */
  public void showLinkableErrorDialog(Context whichActivity, String title, int messageId) {
    showMessageDialog(whichActivity, title, whichActivity.getText(messageId));
    ((TextView) _errorDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * One error dialog at a time: a second error replaces the text of the one showing.
   */
  private void showMessageDialog(Context whichActivity, String title, CharSequence message) {
    if (_errorDialog == null) {
      _errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(whichActivity, R.style.AlertDialogCustom))
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(title)
          .setMessage(message)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              _errorDialog = null;
            }
          }).show();
    } else {
      _errorDialog.setTitle(title);
      _errorDialog.setMessage(message);
      _errorDialog.show();
    }
  }
}
