package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.home;
import static app.tordavia.shared.fragments.BrowseJobsTest.menu;
import static app.tordavia.shared.fragments.BrowseJobsTest.settle;
import static app.tordavia.shared.fragments.BrowseJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/**
 * The settings list on a phone's screen, where not every row fits: each row, scrolled to, opens its
 * screen; the web pages load their branding.localhost page, which the server answers with HTML.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsRowsJobTest {

    @After
    public void tearDown() {
        // The server is stopped here so that it stops even when an assertion fails mid-test.
        StubServer.stop();
    }

    @Test
    public void everyRowOpensItsScreenAfterScrolling() throws Exception {
        StubServer.start();
        HomeActivity home = home();
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.SETTINGS), false);
        settle(1000);
        List<String> pages = new ArrayList<>();
        int count = list(home).getCount();
        // Fewer child views than adapter rows proves the list recycles its children, so the loop
        // really has to scroll to reach the later rows.
        assertTrue(list(home).getChildCount() < count);
        for (int i = 0; i < count; i++) {
            // The list is looked up again on every pass because popping back can leave the
            // settings fragment with a different list view than the one seen before.
            ListView rows = list(home);
            rows.setSelection(i);
            settle(300);
            // The child index is the row's position minus the first visible position; row 7 with
            // row 4 at the top is child 3.
            String title = ((TextView) rows.getChildAt(i - rows.getFirstVisiblePosition()).findViewById(R.id.row_settings_title)).getText().toString();
            rows.performItemClick(rows.getChildAt(i - rows.getFirstVisiblePosition()), i, i);
            settle(500);
            Fragment shown = home.getFragmentManager().findFragmentByTag("settingsFragment");
            assertTrue(title, shown.isAdded());
            assertEquals(title, home.getSupportActionBar().getTitle().toString());
            if (shown instanceof BaseWebViewFragment) {
                // A web-view screen's URL is read from the shadow web view's last load, not from
                // the page.
                pages.add(shadowOf(((BaseWebViewFragment) shown).getWebView()).getLastLoadedUrl());
            } else if (shown instanceof SettingsCustomerSupportFragment) {
                // The support screen shows its links as text, so they are collected from its
                // visible texts.
                texts(shown.getView()).stream().filter(text -> text.startsWith("https://")).forEach(pages::add);
            }
            // Popping the back stack immediately returns to the settings list before the next row
            // is selected.
            home.getFragmentManager().popBackStackImmediate();
            settle(300);
        }
        assertEquals(5, pages.size());
        for (String page : pages) {
            // Each collected URL must answer with 200 and text/html from the stub server, so a row
            // pointing at an unserved page fails with that URL as the message.
            HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
            assertEquals(page, 200, connection.getResponseCode());
            assertTrue(page, connection.getContentType().startsWith("text/html"));
            connection.disconnect();
        }
    }

    /**
     * The settings list is found through the menu item's tag, which differs from the
     * "settingsFragment" tag that the opened screens use.
     */
    private static ListView list(HomeActivity home) {
        return ((SettingsFragment) home.getFragmentManager().findFragmentByTag(
                menu(home, MainMenuItem.MenuType.SETTINGS).getTag())).getListView();
    }
}
