/*
 * Drives the home screen through its "Browse all" link and then through two side-menu switches,
 * checking what the opened list and the toolbar show. It reuses BrowseJobsTest's static helpers,
 * so home() fills that class's shared activity list and last() reads its newest entry. The server
 * is started before each test and stopped after it.
 */
package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.find;
import static app.tordavia.shared.fragments.BrowseJobsTest.home;
import static app.tordavia.shared.fragments.BrowseJobsTest.last;
import static app.tordavia.shared.fragments.BrowseJobsTest.menu;
import static app.tordavia.shared.fragments.BrowseJobsTest.texts;
import static app.tordavia.shared.fragments.SeriesEpisodeJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.FragmentWrapper;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/** A storefront lane's "Browse all" lists the lane's category under its title; after browsing, the next screen shows its own title. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrowseAllJobTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void browseAllListsTheLaneUnderItsTitleAndTheNextScreenShowsItsOwn() {
        HomeActivity home = home();
        // find returns the first visible TextView whose text is exactly "Browse all", taken depth
        // first in child order, so with several such links the first in the view tree is clicked.
        find(home.getWindow().getDecorView(), "Browse all").performClick();
        // The wrapper screen is checked before its list is looked up, and the list must hold
        // exactly the one lane item, not merely contain it.
        waitFor(() -> last() instanceof FragmentWrapper && last().findViewById(R.id.facetedBrowseList) != null
                && texts(last().findViewById(R.id.facetedBrowseList)).equals(List.of("City Lights Live")));
        // bar collects every non-empty visible text in the toolbar, so "Music" may be the title or
        // an entry of a navigation list.
        waitFor(() -> bar(last()).contains("Music"));

        // After browsing, the next screen shows its own title: once the browse list is paused, the bar is Settings'.
        String tag = menu(home, MainMenuItem.MenuType.BROWSE).getTag();
        // Browse is opened first so that Settings later replaces a resumed browse list; the
        // fragment is fetched by the menu item's tag only once it is resumed.
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.BROWSE), true);
        waitFor(() -> home.getFragmentManager().findFragmentByTag(tag) != null && home.getFragmentManager().findFragmentByTag(tag).isResumed());
        // The instance is kept because the wait below must watch this same fragment leave the
        // resumed state, not whatever the tag names later.
        Fragment browse = home.getFragmentManager().findFragmentByTag(tag);
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.SETTINGS), true);
        waitFor(() -> !browse.isResumed());
        // Read only after the browse fragment is paused, so the checks see the bar as Settings
        // leaves it.
        ActionBar bar = home.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
        assertEquals("Settings", bar.getTitle());
        // The title flag is tested by bit mask, since other display options may be set as well.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
    }

    /** The texts of the action bar: its title, or the title of its navigation list. */
    private static List<String> bar(Activity activity) {
        // The first visible Toolbar in the window, depth first; the predicate accepts any toolbar.
        View toolbar = find(activity.getWindow().getDecorView(), Toolbar.class, v -> true);
        return texts(toolbar);
    }
}
