/*
 * Extends the cast companion library's video cast controller with a stop-button handler that may
 * fail with a cast error, a transient network disconnection or a lost connection.
 */
package app.tordavia.shared.interfaces;

import android.view.View;

import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.IVideoCastController;

public interface CDIVideoCastController extends IVideoCastController {
    void onStopClicked(View v)
            throws CastException, TransientNetworkDisconnectionException,
            NoConnectionException;
}
