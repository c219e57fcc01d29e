package com.cd.sdk.lib.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SDK's failure dialogs, shown by the delegate on a plain activity, as a player screen has them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaInitializationDelegateTest {

    @Test
    public void aFailureGivenOnlyAPositiveListenerShowsAButtonThatRunsItAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] clicked = {false};
        new MediaInitializationDelegate(activity).handleContentVerificationErrorDialogs(
                MediaInitializationDelegate.MediaInitializationSteps.ACQUIRING_LICENSE,
                MediaInitializationDelegate.MediaInitializationStates.FAILED,
                (dialog, which) -> clicked[0] = true, null);

        // The dialog cannot be cancelled by back or an outside touch: its button is the only way out.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Button ok = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
