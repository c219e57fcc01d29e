/*
 * Signs in once as the server's viewer through the launcher, the launch page and the login form,
 * then opens the drawer's watchlist. The test checks the list's default order, switches the sort
 * spinner, checks the reversed order, and taps a row to reach product details. waitFor is the
 * shared pump used by the other job tests. It advances the main looper in 50 ms steps with short
 * real sleeps so that network replies can arrive. It also builds each activity the app starts into
 * the shared activities list and runs each service the app starts. It fails after 40 s of
 * wall-clock time.
 */
package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.activities.LoaderActivity;
import app.tordavia.shared.activities.ProductDetailsHostActivity;
import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/** Signed in as the server's viewer from the start, the drawer's watchlist lists, sorts and opens the viewer's favourites. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WatchlistJobTest {

    @Before
    public void setUp() {
        // Each test starts its own server, and tearDown stops it even after a failure.
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void watchlistListsSortsAndOpensTheFavourites() throws Exception {
        HomeActivity home = signedIn();
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.WATCHLIST), true);
        // The watchlist fragment builds its list view asynchronously, so the test polls for it
        // instead of waiting a fixed time.
        waitFor(() -> home.findViewById(R.id.watchlist_listView) != null);
        ListView list = (ListView) home.findViewById(R.id.watchlist_listView);
        // First by the date each was added, then by title.
        waitFor(() -> texts(list).equals(List.of("Evening News", "Deep Space Relay")));
        ((Spinner) home.findViewById(R.id.sort_options_spinner)).setSelection(1);
        // Spinner choice 1 sorts by title, which swaps the two favourites.
        waitFor(() -> texts(list).equals(List.of("Deep Space Relay", "Evening News")));
        tapRow(list, "Evening News");
        // The tap starts ProductDetailsHostActivity, which only exists once waitFor has built it
        // from the started intent.
        waitFor(() -> last() instanceof ProductDetailsHostActivity && texts(last()).contains("Evening News"));
    }

    /** From the launcher, signed in on its launch page; the home screen's drawer then shows Watchlist and Queue. */
    static HomeActivity signedIn() throws Exception {
        // The shared list is emptied first so that activities from an earlier test in this JVM are
        // not seen.
        activities.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The native library folder is pointed at java.library.path so that native libraries can
        // be loaded from it.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // The app reads a device id from secure settings, so one is stored before the launcher
        // starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e7a0c3b9f2468");
        // The launcher is built and taken through create, start and resume, then recorded as the
        // first activity.
        activities.add(Robolectric.buildActivity(LoaderActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, LoaderActivity.class)).setup().get());
        waitFor(() -> last().findViewById(R.id.launchPageLogInButton) != null);
        last().findViewById(R.id.launchPageLogInButton).performClick();
        waitFor(() -> last().findViewById(R.id.loginBtn) != null);
        ((TextView) last().findViewById(R.id.usernameTxt)).setText("viewer@example.com");
        ((TextView) last().findViewById(R.id.passwordTxt)).setText("Passw0rd!");
        last().findViewById(R.id.loginBtn).performClick();
        // Sign-in is only complete once both the Watchlist and Queue drawer items are visible on a
        // HomeActivity.
        waitFor(() -> last() instanceof HomeActivity && shownInDrawer((HomeActivity) last(), MainMenuItem.MenuType.WATCHLIST)
                && shownInDrawer((HomeActivity) last(), MainMenuItem.MenuType.QUEUE));
        return (HomeActivity) last();
    }

    static boolean shownInDrawer(HomeActivity home, MainMenuItem.MenuType type) {
        // Looks up the drawer item's view through the side menu's item-to-view map and checks that
        // it is visible.
        return home.mSideMenuView.getMenuItemToViewMap().get(menu(home, type)).getVisibility() == View.VISIBLE;
    }

    /**
     * Runs the main looper until the condition holds (40 s at most), creating each activity and running
     * each service the app starts (the sign-in waits on its data sync service).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The condition is checked before each pass, and each pass ends with a 10 ms real sleep so
        // that background requests can progress.
        for (long end = System.currentTimeMillis() + 40000; !condition.call(); SystemClock.sleep(10)) {
            // Fails the wait once the 40 s deadline passes without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Every pending activity intent is drained; its class is resolved from the intent's
            // component and fully set up.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                activities.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            }
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                // Each started service intent gets a fresh service instance, created and given one
                // start command with flags 0 and start id 1.
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next).create().startCommand(0, 1);
            }
        }
    }
}
