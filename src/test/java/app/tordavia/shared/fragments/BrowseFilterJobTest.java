/*
 * Opens the side menu's browse screen, waits for its three-item grid, applies a one-category
 * filter through the dialog and then clears it with Reset. The helper filter opens the dialog
 * afresh on each call and hands it back, and the caller closes it either with the positive button
 * or with Reset.
 */
package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.find;
import static app.tordavia.shared.fragments.BrowseJobsTest.home;
import static app.tordavia.shared.fragments.BrowseJobsTest.menu;
import static app.tordavia.shared.fragments.BrowseJobsTest.texts;
import static app.tordavia.shared.fragments.SeriesEpisodeJobTest.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/** The drawer's Movies with the bundled settings: "Filter by" narrows the list to a sub-category, Reset gives it all back. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrowseFilterJobTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void filterNarrowsMoviesAndResetGivesAllBack() {
        HomeActivity home = home();
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.BROWSE), true);
        List<String> all = List.of("Deep Space Relay", "Arctic Journey", "Blue Harbor");
        // Exact equality, so the grid must show all three titles in this order before the test
        // goes on.
        waitFor(() -> home.findViewById(R.id.facetedBrowseList) != null && texts(home.findViewById(R.id.facetedBrowseList)).equals(all));
        // This same grid instance is watched after each filter change, so the list is expected to
        // refresh in place.
        GridView grid = (GridView) home.findViewById(R.id.facetedBrowseList);

        // Checking "Drama" and pressing the positive button leaves a single title.
        filter(home, "Drama").getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(grid).equals(List.of("Blue Harbor")));
        // The dialog is reopened with no option checked by the test; Reset inside it must bring
        // back the full list in the first order.
        find(filter(home, null).getWindow().getDecorView(), "Reset").performClick();
        waitFor(() -> texts(grid).equals(all));
    }

    /** Opens the filter dialog from "Filter by" and checks the named option (null: none). */
    private static android.app.AlertDialog filter(HomeActivity home, String option) {
        find(home.getWindow().getDecorView(), "Filter by").performClick();
        // "Drama" is the readiness marker whatever option is asked for, so the dialog counts as
        // loaded once its options are drawn.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Drama") != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (option != null) {
            // The checkbox is searched within the option label's parent, the row that holds both;
            // clicking it toggles the option.
            find((View) find(dialog.getWindow().getDecorView(), option).getParent(), CheckBox.class, v -> true).performClick();
        }
        return dialog;
    }
}
