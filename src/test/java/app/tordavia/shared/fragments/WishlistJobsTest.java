/*
 * Starts at the home screen and signs in through the drawer's login item. It checks that the
 * locker (the MYMOVIES item) lists one product. It creates a wishlist, adds product 102 to it from
 * its details screen and rates that product with thumbs up. It then opens the wishlist, renames
 * it, and deletes it until the empty message shows. Finally it creates two wishlists in a row,
 * once from the screen's button and once from the list header. Fixed settle waits cover the server
 * round trips, and WatchlistJobTest.waitFor polls where two creations follow each other closely.
 */
package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/**
 * Signed in as the server's viewer, from the home screen: the locker, rating a product, and the
 * wishlists (create, add a product from its details, open, rename, remove, create twice in a row).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WishlistJobsTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void signedInLockerRatingAndWishlists() throws Exception {
        HomeActivity home = home();
        // Sign-in goes through the drawer's login item, which brings up the login form as the
        // newest screen.
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.LOGIN), true);
        settle(1500);
        ((TextView) last().findViewById(R.id.usernameTxt)).setText("viewer@example.com");
        ((TextView) last().findViewById(R.id.passwordTxt)).setText("Passw0rd!");
        last().findViewById(R.id.loginBtn).performClick();
        // The long wait covers the sign-in request and whatever it loads afterwards, before the
        // locker is opened.
        settle(6000);
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.MYMOVIES), true);
        settle(3000);
        // The locker must hold exactly one product for this viewer.
        assertEquals(List.of("Arctic Journey"), texts(home.findViewById(R.id.facetedBrowseList)));

        // Create a wishlist, add a product to it from its details, rate the product.
        home.switchViewFromMenu(menu(home, MainMenuItem.MenuType.WISHLIST), true);
        settle(3000);
        home.findViewById(R.id.wishlist_create_wishlist).performClick();
        ((TextView) home.findViewById(R.id.wishlist_create_text_input)).setText("Weekend");
        home.findViewById(R.id.create_new_wishlist_create_button).performClick();
        settle(3000);
        // This opens the details screen for product id 102.
        CDApplication.showProductDetailsActivity(home, 102, "test");
        settle(4000);
        // The details activity is kept in a variable because the wishlist picker opened next
        // becomes the newest screen.
        Activity details = last();
        details.findViewById(R.id.wishlistBtn).performClick();
        settle(3000);
        // The picker is the first ListView in the newest window; tapping "Weekend" adds the
        // product to that wishlist.
        tapRow(find(last().getWindow().getDecorView(), ListView.class, v -> true), "Weekend");
        settle(3000);
        details.findViewById(R.id.thumbsUpBtn).performClick();
        settle(2000);
        // An activated thumbs-up button shows that the rating was accepted.
        assertTrue(details.findViewById(R.id.thumbsUpBtn).isActivated());

        // The wishlist shows the product; then it is renamed and removed.
        ListView lists = ((WishlistListFragment) home.getFragmentManager().findFragmentById(R.id.wishlist_list)).getListView();
        tapRow(lists, "Weekend");
        settle(3000);
        // Opening the wishlist must show both its name and the product added from the details
        // screen.
        assertTrue(texts(last()).toString(), texts(last()).containsAll(List.of("Weekend", "Blue Harbor")));
        WishlistFragment wishlists = (WishlistFragment) home.getFragmentManager().findFragmentByTag(menu(home, MainMenuItem.MenuType.WISHLIST).getTag());
        // Edit mode is entered by calling the options handler with a stand-alone menu item,
        // without any real action bar menu.
        wishlists.onOptionsItemSelected(new RoboMenuItem(R.id.wishlist_edit));
        // In edit mode, tapping a row shows an editable name field in that row instead of opening
        // the list.
        tapRow(lists, "Weekend");
        settle(300);
        EditText name = (EditText) shown(lists, R.id.wishlist_name_editable);
        name.setText("Weekend Films");
        // The Done editor action submits the new name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(3000);
        // The list is reloaded explicitly so that it shows the renamed wishlist from the server.
        wishlists.reloadWishlistList();
        settle(3000);
        // The first row's text is the list header "Create wishlist", followed by the wishlists.
        assertEquals(List.of("Create wishlist", "Weekend Films"), texts(lists));
        wishlists.onOptionsItemSelected(new RoboMenuItem(R.id.wishlist_edit));
        settle(300);
        shown(lists, R.id.wishlist_select).performClick();
        // Delete-selected goes through the action-mode callback with no action mode object, and
        // then asks for confirmation.
        wishlists.onActionItemClicked(null, new RoboMenuItem(R.id.wishlist_delete_selected));
        settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(3000);
        // With the only wishlist deleted, the screen shows its empty message.
        assertTrue(texts(home).contains("You have no wishlists yet."));

        // Two created in a row: from the screen's button, then from the list's header label.
        home.findViewById(R.id.wishlist_create_wishlist).performClick();
        ((TextView) home.findViewById(R.id.wishlist_create_text_input)).setText("Later");
        home.findViewById(R.id.create_new_wishlist_create_button).performClick();
        // Polling here makes the first creation finish before the second starts from the header.
        WatchlistJobTest.waitFor(() -> texts(lists).equals(List.of("Create wishlist", "Later")));
        // The second creation starts from the header label container rather than the screen's
        // button.
        home.findViewById(R.id.create_list_button_container).performClick();
        ((TextView) home.findViewById(R.id.wishlist_create_text_input)).setText("Sunday");
        home.findViewById(R.id.create_new_wishlist_create_button).performClick();
        WatchlistJobTest.waitFor(() -> texts(lists).equals(List.of("Create wishlist", "Later", "Sunday")));
    }
}
