package app.tordavia.shared.controller;

import android.content.Context;

/**
 * This interface allows the view to notify the controller to dismiss the active Dialog. This interface is required
 * because the view needs to trigger on some asynchronous events, but does not handle them itself (it lets the
 * controller handle the processing). Derived implementations should simply define a interface that includes this
 * interface, and add the necessary method definitions required for the view.
 */
public interface IDialogInterface {
	/**
	 * The view triggers this to let the controller know it should dismiss (close) the active dialog
	 */
	public void dismissDialog();

    /**
     * Sets the dialog to be an error dialog, with an OK button and an information icon.
     *
     * @param title   The title of the error dialog if none is provided a default will be used.
     * @param message The message of the error dialog. If none is provided a default will be used.
     */
    void showErrorDialog(Context context, String title, String message);

    /**
     * Sets the dialog to display an error dialog with an OK button and an information icon but with a button to link
     * the user to an error report service. Use a default generated message for the error report.
     *
     * @param error The error that occurred.
     */
    void showLinkableErrorDialog(Context context, String error, int serviceNameResourceId);

    /**
     * Set the dialog to be a Progress dialog.
     *
     * @param title             The title of the dialog if the dialog is desired to use one.
     * @param message           The main message text of the dialog.
     * @param cancellable       Indicates if the dialog can be cancelled or not (default is cancelled).
     * @param cancelButtonText  The text to be used on the cancel button.
     * @param indeterminateMode If true puts the progress dialog into 'indeterminate' display mode, no values will be
     *                          set.
     */
    void showProgressDialog(Context context,
                            String title,
                            String message,
                            Boolean cancellable,
                            String cancelButtonText,
                            Boolean indeterminateMode);
}
