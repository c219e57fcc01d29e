package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.menu;
import static app.tordavia.shared.fragments.WatchlistJobTest.signedIn;
import static app.tordavia.shared.fragments.WatchlistJobTest.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.GridView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import androidx.test.platform.app.InstrumentationRegistry;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/**
 * Signed in as the server's viewer from the start, the queue keeps its sort list after the viewer leaves and returns.
 * A class of its own, so that it starts in a new JVM as the app's process does: a second sign-in in the same JVM
 * finds the first one's stored viewer, which the restarted server no longer knows.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QueueSortJobTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void sortPickedAfterLeavingAndReturningIsKept() throws Exception {
        HomeActivity home = signedIn();
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.QUEUE), true);
        waitFor(() -> home.findViewById(R.id.facetedBrowseList) != null && ((GridView) home.findViewById(R.id.facetedBrowseList)).getChildCount() == 2);
        // The viewer leaves the queue and comes back: its sort list is there again and takes the other sort.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, home.getSupportActionBar().getNavigationMode());
        home.getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, home.getSupportActionBar().getSelectedNavigationIndex());
    }
}
