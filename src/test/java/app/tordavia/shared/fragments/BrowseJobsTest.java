/*
 * Runs the browse and search flows end to end and holds the view-walking and looper-driving
 * helpers that BrowseAllJobTest and BrowseFilterJobTest import statically. home() starts the
 * loader and records each screen the app starts in the static activities list, whose newest entry
 * last() returns. settle and settleUntil advance the main looper and turn every started activity
 * intent into a set-up activity. Tests read screens through texts and find, which walk only
 * visible views, depth first in child order. Because the list is static, home() clears it first
 * and must run before last() is used.
 */
package app.tordavia.shared.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.activities.LoaderActivity;
import app.tordavia.shared.settings.MainMenuItem;
import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import stubs.server.StubServer;

/**
 * The browsing jobs as a user reaches them from the home screen, against the server stand-in: the
 * storefront's carousel to the product details, browse by category with sort and filter, search with
 * suggestions and results (signed in: {@link WishlistJobsTest}).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrowseJobsTest {
    /**
     * Every activity built by home() or settle, in start order; static so the importing test
     * classes share it.
     */
    static final List<Activity> activities = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start();
        // A device starts with one Application and no base request; here the earlier method's would
        // stay, bound to that method's Application, and the loader would store this one's values
        // through a second handle on its preferences file. A fault-free close (as Logout) drops it.
        CDClientBaseRequest.getInstance(RuntimeEnvironment.getApplication()).close(new WebServicesResponseBase());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void storefrontCarouselAndSearchOpenWhatTheServerHolds() {
        HomeActivity home = home();
        View pager = home.findViewById(R.id.carousel_view_pager);
        // Waits until the carousel has pages; a null adapter makes the check throw, which
        // settleUntil counts as not yet.
        settleUntil(() -> ((ViewPager) pager).getAdapter().getCount() > 0);
        long t = SystemClock.uptimeMillis();
        // A tap at (10, 10): a down and an up 50 ms apart at one point, which the pager handles as
        // a click on its current page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The carousel's current item, one of the page's featured products, with its year from the server.
        settleUntil(() -> texts(last()).containsAll(List.of("2023 • 118 min • R")) || texts(last()).containsAll(List.of("2021 • 92 min • G")));
        List<String> shown = texts(last());
        // Either featured product may be current, so the assertion accepts either title paired
        // with its own details line.
        assertTrue(shown.toString(), shown.containsAll(List.of("Deep Space Relay", "2023 • 118 min • R"))
                || shown.containsAll(List.of("Arctic Journey", "2021 • 92 min • G")));

        Activity details = last();
        home.startSearchActivity();
        // Comparing with the details screen makes sure the search field found belongs to a newly
        // started screen.
        settleUntil(() -> last() != details && last().findViewById(R.id.facetedbrowse_actionview_edittext) != null);
        Activity search = last();
        EditText query = (EditText) search.findViewById(R.id.facetedbrowse_actionview_edittext);
        query.setText("Arc");
        // The check throws until a dialog exists, which settleUntil treats as not yet.
        settleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Arctic Journey"));
        // Exact list: the dialog must show no suggestion other than the one match for "Arc".
        assertEquals(List.of("Arctic Journey"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // Simulates the keyboard's search key; the results are then read from the same search
        // screen.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settleUntil(() -> texts(search).contains("A winter on the ice."));
        assertTrue(texts(search).toString(), texts(search).containsAll(List.of("Arctic Journey", "2021", "A winter on the ice.")));
    }

    @Test
    public void browseSortsFiltersAndOpensDetails() {
        HomeActivity home = home();
        MainMenuItem movies = menu(home, MainMenuItem.MenuType.BROWSE);
        home.switchViewFromMenu(movies, true);
        // The first order is the one the server gives; texts reads only visible grid rows.
        settleUntil(() -> texts(home.findViewById(R.id.facetedBrowseList)).equals(List.of("Deep Space Relay", "Arctic Journey", "Blue Harbor")));
        GridView grid = (GridView) home.findViewById(R.id.facetedBrowseList);
        assertEquals(List.of("Deep Space Relay", "Arctic Journey", "Blue Harbor"), texts(grid));
        ((BrowseListFragment) home.getFragmentManager().findFragmentByTag(movies.getTag())).onNavigationItemSelected(1, 1);
        // After the second sort entry (position 1, id 1) is selected, the grid must read Arctic,
        // Blue, Deep, in alphabetical order.
        settleUntil(() -> texts(grid).equals(List.of("Arctic Journey", "Blue Harbor", "Deep Space Relay")));
        assertEquals(List.of("Arctic Journey", "Blue Harbor", "Deep Space Relay"), texts(grid));

        // The breadcrumb title opens the filter dialog.
        home.findViewById(R.id.filter_breadCrumb_title).performClick();
        settleUntil(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Documentary") != null);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // As in the filter test, the checkbox is looked up under the label's parent row.
        find((View) find(filter.getWindow().getDecorView(), "Documentary").getParent(), CheckBox.class, v -> true).performClick();
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(() -> texts(grid).equals(List.of("Arctic Journey")));
        assertEquals(List.of("Arctic Journey"), texts(grid));
        // Clicks the single remaining row at position 0; the details screen it starts is recorded
        // by settle and read through last().
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settleUntil(() -> texts(last()).contains("North Films"));
        assertTrue(texts(last()).containsAll(List.of("Arctic Journey", "North Films", "Documentary")));
    }

    /** Starts the launcher activity and follows the app, as a guest, to the home screen. */
    static HomeActivity home() {
        // Drops screens left by an earlier test, since the list is static.
        activities.clear();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e7a0c3b9f2468");
        activities.add(Robolectric.buildActivity(LoaderActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, LoaderActivity.class)).setup().get());
        // The loader may show the guest choice at any point; each round clicks it if it is
        // visible, and the wait ends once the newest screen is the home screen.
        settleUntil(() -> {
            View guest = find(last().getWindow().getDecorView(), "Browse as guest");
            if (guest != null) {
                guest.performClick();
            }
            return last() instanceof HomeActivity;
        });
        // Three more seconds let the home screen load its content before the test uses it.
        settle(3000);
        return (HomeActivity) last();
    }

    /** Runs the main looper for the given time, creating each activity the app starts. */
    static void settle(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        // The bound is wall-clock time, so how much looper time passes depends on machine speed;
        // each round advances the looper by 50 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            // Robolectric only records started activities; each is built and taken through setup
            // (create, start, resume), then appended so last() returns it.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                try {
                    activities.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
                } catch (ClassNotFoundException e) {
                    // An intent whose class cannot be loaded stops the run.
                    throw new IllegalStateException(e);
                }
            }
            // Started services are drained and dropped without being run, so the queue does not
            // grow across rounds.
            while (shadowOf(app).getNextStartedService() != null) {
            }
            SystemClock.sleep(20);
        }
    }

    /**
     * Runs the main looper as settle does until the condition holds (one that throws does not yet),
     * for at most 60 s: the server's answers take as long as the machine makes them.
     */
    static void settleUntil(BooleanSupplier condition) {
        // Checks first, so a condition already true costs no looper time; after 60 s it returns
        // without failing, leaving the error to whatever the caller checks next.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // a view or dialog that is not there yet
            }
            // Between checks, at least 100 ms of wall time in 50 ms looper steps.
            settle(100);
        }
    }

    static Activity last() {
        // Throws if no activity was recorded, so home() must have run first.
        return activities.get(activities.size() - 1);
    }

    static MainMenuItem menu(HomeActivity home, MainMenuItem.MenuType type) {
        // The first side-menu item of the type, in the key set's iteration order;
        // NoSuchElementException if there is none.
        return home.mSideMenuView.getMenuItemToViewMap().keySet().stream().filter(i -> i.type == type).findFirst().get();
    }

    static void tapRow(ListView list, String text) {
        // The visible TextView with the text; the loop climbs from it to the list's direct child,
        // the row that getPositionForView can place.
        View row = find(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    static View shown(View view, int id) {
        // Unlike findViewById, this skips a view that is not VISIBLE or that sits under one that
        // is not.
        return find(view, View.class, v -> v.getId() == id);
    }

    static View find(View view, String text) {
        return find(view, TextView.class, v -> text.contentEquals(((TextView) v).getText()));
    }

    static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<View> test) {
        // A view that is INVISIBLE or GONE hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Pre-order: the view itself is tested before its children, and the first match in child
        // order wins.
        if (type.isInstance(view) && test.test(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // The predicate records each non-empty text and answers false, so find never stops early
        // and visits every visible TextView; the list keeps tree order.
        find(view, TextView.class, v -> {
            if (((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            return false;
        });
        return out;
    }
}
