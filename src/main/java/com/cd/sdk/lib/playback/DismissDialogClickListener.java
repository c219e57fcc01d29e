/*
 * Closes the dialog when a button on it is pressed, whichever button it is.
 */
package com.cd.sdk.lib.playback;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    DismissDialogClickListener(MediaInitializationDelegate delegate) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
