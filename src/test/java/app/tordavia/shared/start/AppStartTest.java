package app.tordavia.shared.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The start, as the README's start command runs it: from the launcher to the home screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStartTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void goesFromTheLauncherToTheStorefrontOfTheServer() {
        StubServer.start();
        AppStart.run(60_000);
        assertEquals(List.of("LoaderActivity", "MarketedLaunchPageActivity", "HomeActivity"), new ArrayList<>(AppStart.screens.keySet()));
        List<String> home = AppStart.screens.get("HomeActivity");
        // The storefront page "Home" with its featured products and a content bucket from store.json.
        assertTrue(home.toString(), home.containsAll(List.of("Home", "Deep Space Relay", "Arctic Journey", "New Releases")));
    }

    @Test
    public void withoutTheServerShowsTheNoConnectionDialog() {
        StubServer.stop();
        AppStart.run(30_000);
        assertEquals(List.of("LoaderActivity", "dialog"), new ArrayList<>(AppStart.screens.keySet()));
        assertTrue(AppStart.screens.get("dialog").contains("No internet connection. Check your network and try again."));
    }
}
