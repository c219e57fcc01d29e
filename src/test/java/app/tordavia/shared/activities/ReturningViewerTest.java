package app.tordavia.shared.activities;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.tordavia.shared.settings.MainMenuItem;
import stubs.server.StubServer;

/**
 * The second start: a viewer who signed in earlier starts the app again (same process, the stored
 * device key kept) and the loader opens the storefront with its pages in the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReturningViewerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void aSecondStartOpensTheStorefront() throws Exception {
        AccountJobsTest.signedIn().finish();

        Robolectric.buildActivity(LoaderActivity.class).setup();
        HomeActivity home = (HomeActivity) AccountJobsTest.waitForNext();
        // The drawer opens with the server's storefront page "Home", and that page is shown.
        MainMenuItem first = home.mSideMenuView.getFirstItem();
        assertEquals(MainMenuItem.MenuType.PLAYERPAGE, first.type);
        assertEquals("Home", first.title);
        AccountJobsTest.waitFor(() -> AccountJobsTest.texts(home.getWindow().getDecorView()).contains("New Releases"));
    }
}
