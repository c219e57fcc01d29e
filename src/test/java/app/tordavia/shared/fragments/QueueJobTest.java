/*
 * Drives the drawer's queue end to end against a stub server that is started before the test and
 * stopped after it. The test signs in, switches the home screen to the queue, and removes the
 * first row. It then opens the remaining row's details, goes back, and taps that row's Watch
 * button. Each step waits on a condition with waitFor, because the screens fill in over time
 * rather than at once.
 */
package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.*;
import static app.tordavia.shared.fragments.WatchlistJobTest.signedIn;
import static app.tordavia.shared.fragments.WatchlistJobTest.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.DaandExoPlayerActivity;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.activities.ProductDetailsHostActivity;
import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/** Signed in as the server's viewer from the start, the drawer's queue lists, removes from, opens and plays the viewer's queue. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QueueJobTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void queueListsRemovesOpensAndPlaysTheQueuedProducts() throws Exception {
        HomeActivity home = signedIn();
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.QUEUE), true);
        // The grid only exists once the queue view has loaded, so the cast below must wait for it.
        waitFor(() -> home.findViewById(R.id.facetedBrowseList) != null);
        GridView grid = (GridView) home.findViewById(R.id.facetedBrowseList);
        // Newest first, each in the queue's own row with its remove button.
        waitFor(() -> grid.getChildCount() == 2 && texts(grid.getChildAt(0)).contains("Blue Harbor")
                && texts(grid.getChildAt(1)).contains("Arctic Journey"));
        // Watch only on the title the viewer owns.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.watchNowBtn).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.watchNowBtn).getVisibility());
        // Removing the first row, Blue Harbor, should leave only Arctic Journey.
        grid.getChildAt(0).findViewById(R.id.queueBtn).performClick();
        waitFor(() -> grid.getChildCount() == 1 && !texts(grid).contains("Blue Harbor"));
        // Position 0 is now the remaining row, Arctic Journey.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> last() instanceof ProductDetailsHostActivity && texts(last()).contains("Arctic Journey"));

        // Back in the queue, Watch plays it as the details' Play does: on mobile data, after the app's "Enable" prompt.
        Activity opened = last();
        opened.onBackPressed();
        // Waits for the details screen to finish, so the queue grid is in front again before Watch
        // is tapped.
        waitFor(opened::isFinishing);
        grid.getChildAt(0).findViewById(R.id.watchNowBtn).performClick();
        waitFor(() -> {
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            // With no dialog showing yet, enable stays null and the condition keeps waiting
            // instead of throwing.
            Button enable = prompt == null || !prompt.isShowing() ? null : prompt.getButton(DialogInterface.BUTTON_POSITIVE);
            // Matching the button text against the app's own enable string tells this prompt apart
            // from any other dialog.
            return last() != opened && enable != null && last().getString(R.string.enable).contentEquals(enable.getText());
        });
        // Accepts streaming over mobile data, which lets playback start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // At least one second of playing time shows playback actually ran, not just that the
        // player opened.
        waitFor(() -> last() instanceof DaandExoPlayerActivity && ((DaandExoPlayerActivity) last()).mPlayingTimeSeconds >= 1);
        // The title in the intent extras ties the player to the queued product.
        assertTrue(last().getIntent().getExtras().toString().contains("Arctic Journey"));
    }
}
