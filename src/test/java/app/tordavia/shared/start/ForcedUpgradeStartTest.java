/*
 * Runs the app start against the stub server with the package's version name set to 0.9.0, a
 * version the server forces to upgrade, and checks what the start shows. AppStart.run fills
 * AppStart.screens with each screen it reaches, in order, keyed by name and holding that screen's
 * texts. The asserts read that map: the start must stop at the upgrade screen, which must offer
 * the upgrade and no way past it.
 */
package app.tordavia.shared.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import app.tordavia.shared.R;
import stubs.server.StubServer;

/** The start of a version that the server's codes table 313 (store.json: 0.9.0) forces to upgrade. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForcedUpgradeStartTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void offersTheUpgradeOnly() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set before AppStart.run, so that the start reads 0.9.0 as the app's installed version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        AppStart.run(60_000);
        assertEquals(List.of("LoaderActivity", "UpgradeDetailsActivity"), new ArrayList<>(AppStart.screens.keySet()));
        List<String> shown = AppStart.screens.get("UpgradeDetailsActivity");
        // The texts come from the app's resources, so the check still holds if a resource's
        // wording changes.
        assertTrue(shown.toString(), shown.containsAll(List.of(app.getString(R.string.upgrade_required_message), app.getString(R.string.upgrade_button_text))));
        // Neither "Remind me later" nor "Don't show this again": both would lead past the forced upgrade.
        assertFalse(shown.toString(), shown.contains(app.getString(R.string.upgrade_continue_text)) || shown.contains(app.getString(R.string.upgrade_dont_show_again)));
    }
}
