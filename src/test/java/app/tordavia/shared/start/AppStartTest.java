package app.tordavia.shared.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.tordavia.shared.activities.MarketedLaunchPageActivity;
import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import stubs.server.StubServer;

/** The start, as the README's start command runs it: from the launcher to the home screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStartTest {

    @Before
    public void setUp() {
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

    @Test
    public void retryingOnceTheServerIsBackLeavesNoDialogOpen() throws InterruptedException {
        StubServer.stop();
        AppStart.run(30_000);
        StubServer.start();
        // The user taps Retry on the no-connection dialog once the server can be reached again.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 30_000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(MarketedLaunchPageActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        long open = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        assertEquals("dialogs still open over the start", 0, open);
    }
}
