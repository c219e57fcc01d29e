package app.tordavia.shared.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.tordavia.shared.R;

/**
 * The live screen's page for a channel the viewer is not entitled to, as the player's overlay adds it,
 * told that the connection is lost: it shows its offline view in place of the channel's logo and text.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveUnentitledOfflineJobTest {

    @Test
    public void connectionErrorShowsTheOfflineView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveLinearUnentitledFragment fragment = new LiveLinearUnentitledFragment();
        Bundle arguments = new Bundle();
        arguments.putString("app.tordavia.shared.player.LIVE_LINEAR_UNENTITLED_MERGED_CHANNEL", "http://metadata.localhost/img/1.png");
        fragment.setArguments(arguments);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();

        fragment.showNetworkConnectionError();

        View page = fragment.getView();
        assertTrue(page.findViewById(R.id.offlineLayout).isShown());
        assertFalse(page.findViewById(R.id.unentitled_channel_logo).isShown());
        assertFalse(page.findViewById(R.id.unentitled_channel_Text).isShown());
    }
}
