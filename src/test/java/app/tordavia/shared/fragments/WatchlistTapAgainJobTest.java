package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.menu;
import static app.tordavia.shared.fragments.BrowseJobsTest.texts;
import static app.tordavia.shared.fragments.WatchlistJobTest.signedIn;
import static app.tordavia.shared.fragments.WatchlistJobTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Fragment;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/**
 * Signed in as the server's viewer from the start, tapping the drawer's watchlist again shows the watchlist once.
 * A class of its own, so that it starts in a new JVM as the app's process does: a second sign-in in the same JVM
 * finds the first one's stored viewer, which the restarted server no longer knows.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WatchlistTapAgainJobTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void tappingWatchlistAgainShowsItOnce() throws Exception {
        HomeActivity home = signedIn();
        MainMenuItem watchlist = menu(home, MainMenuItem.MenuType.WATCHLIST);
        home.switchViewFromMenu(watchlist, true);
        waitFor(() -> home.findViewById(R.id.watchlist_listView) != null && texts(home.findViewById(R.id.watchlist_listView)).contains("Evening News"));
        Fragment first = home.getFragmentManager().findFragmentByTag(watchlist.getTag());
        home.switchViewFromMenu(watchlist, true);
        waitFor(() -> home.getFragmentManager().findFragmentByTag(watchlist.getTag()) != first
                && texts(home.getFragmentManager().findFragmentByTag(watchlist.getTag()).getView()).contains("Evening News"));
        assertEquals(1, Collections.frequency(texts(home.findViewById(R.id.content_frame)), "Evening News"));
    }
}
