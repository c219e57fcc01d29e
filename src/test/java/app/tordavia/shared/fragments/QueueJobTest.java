package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.*;
import static app.tordavia.shared.fragments.WatchlistJobTest.signedIn;
import static app.tordavia.shared.fragments.WatchlistJobTest.waitFor;

import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.activities.ProductDetailsHostActivity;
import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/** Signed in as the server's viewer from the start, the drawer's queue lists, removes from and opens the viewer's queue. */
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
    public void queueListsRemovesAndOpensTheQueuedProducts() throws Exception {
        HomeActivity home = signedIn();
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.QUEUE), true);
        waitFor(() -> home.findViewById(R.id.facetedBrowseList) != null);
        GridView grid = (GridView) home.findViewById(R.id.facetedBrowseList);
        // Newest first, each in the queue's own row with its remove button.
        waitFor(() -> grid.getChildCount() == 2 && texts(grid.getChildAt(0)).contains("Blue Harbor")
                && texts(grid.getChildAt(1)).contains("Arctic Journey"));
        grid.getChildAt(0).findViewById(R.id.queueBtn).performClick();
        waitFor(() -> grid.getChildCount() == 1 && !texts(grid).contains("Blue Harbor"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> last() instanceof ProductDetailsHostActivity && texts(last()).contains("Arctic Journey"));
    }
}
