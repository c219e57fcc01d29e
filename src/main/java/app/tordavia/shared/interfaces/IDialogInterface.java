package app.tordavia.shared.interfaces;

import android.content.Context;

/**
 * Contract for all CD Android SDK dialogs.
 *
 */
public interface IDialogInterface
{
	/**
	 * Show a Android simple dialog on the UI.
	 *
	 * @param context Context object.
	 * @param title Title to be displayed in the AlertDialog.
	 * @param message Contextual message to be displayed in the AlertDialog.
	 */
	void showErrorDialog(final Context context, final String title, final String message);

	/**
	 * Show Android linkable simple dialog on the UI.
	 *
	 * @param context Context object.
	 * @param message Contextual message to be displayed in the AlertDialog and a link for site which will be passed as
	 *            a last parameter.
	 * @param linkableSite Site to which hyper link will be assigned
	 */
	void showLinkableErrorDialog(final Context context, final String message, final int linkableSite);

	/**
	 * Show an AlertDialog on the UI
	 *
	 * @param context Context object.
	 * @param title Title to be displayed in the AlertDialog.
	 * @param contextualMessage Contextual message to be displayed in the AlertDialog.
	 * @param progressBar Flag indicating whether the progress bar is displayed
	 * @param buttonMessage Message of the button (if any) in the AlertDialog.
	 * @param cancelable Flag indicating whether the AlertDialog is cancelable (if any) in the AlertDialog.
	 */
	void showProgressDialog(final Context context, final String title, final String contextualMessage,
		final Boolean progressBar, final String buttonMessage, final Boolean cancelable);

	/**
	 * Close the currently displayed dialog.
	 */
	void dismissDialog();
}
