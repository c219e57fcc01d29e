package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.find;
import static app.tordavia.shared.fragments.BrowseJobsTest.home;
import static app.tordavia.shared.fragments.BrowseJobsTest.last;
import static app.tordavia.shared.fragments.BrowseJobsTest.settle;
import static app.tordavia.shared.fragments.BrowseJobsTest.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServer;

/**
 * A series from the storefront, on a phone: its season page lists the episodes, and an episode's details
 * open from there ({@link SeriesEpisodeTabletJobTest}: the same on a tablet).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SeriesEpisodeJobTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void seasonListsItsEpisodesAndAnEpisodeOpens() {
        tap(find(home().getWindow().getDecorView(), "Tide Station: Season 1"));
        waitFor(() -> texts(last()).containsAll(List.of("Season 1 Episodes", "Tide Station: Low Water", "Tide Station: High Water")));
        tap(find(last().getWindow().getDecorView(), "Tide Station: High Water"));
        waitFor(() -> texts(last()).containsAll(List.of("Season 1, Episode 2", "The first storm.")));
    }

    /** Taps a shown text as a user would: the row of its list, or the nearest view that takes clicks. */
    static void tap(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap");
    }

    /** Runs the app (main looper, started activities) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 40000; !condition.getAsBoolean(); settle(100)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
