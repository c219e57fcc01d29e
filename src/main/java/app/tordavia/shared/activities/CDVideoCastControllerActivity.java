/*
 * Plugs the app's cast controller into the cast companion library's controller screen. The library
 * asks newControllerFragment for the fragment to show, and the Stop control is handled through the
 * shared cast manager.
 */
package app.tordavia.shared.activities;

import android.os.Bundle;
import android.view.View;

import app.tordavia.shared.CDVideoCastManager;
import app.tordavia.shared.fragments.CDVideoCastControllerFragment;
import app.tordavia.shared.interfaces.CDIVideoCastController;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerFragment;

/**
 * The full-screen cast controller, hosting the app's controller fragment. Stop ends the cast
 * session and closes the screen.
 */
public class CDVideoCastControllerActivity extends VideoCastControllerActivity implements CDIVideoCastController {

    @Override
    protected VideoCastControllerFragment newControllerFragment(Bundle extras) {
        // The extras are passed to the fragment unchanged.
        return CDVideoCastControllerFragment.newInstance(extras);
    }

    @Override
    public void onStopClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        VideoCastManager castManager = CDVideoCastManager.getInstance();
        // The manager is null if initialize never ran. In that case, or when not connected,
        // NoConnectionException is thrown and the screen stays open.
        if (castManager == null || !castManager.isConnected()) {
            throw new NoConnectionException();
        }
        // Clears the selected device before the screen closes.
        castManager.setDevice(null);
        closeActivity();
    }
}
