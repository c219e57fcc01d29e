package app.tordavia.shared.start;

import static org.junit.Assert.assertEquals;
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

import stubs.server.StubServer;

/**
 * The start with the manifest's root check switched on: the DRM agent answers (not rooted), and the
 * start goes on through the launch page as without the check.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RootCheckStartTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void reachesTheLaunchPage() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("app.tordavia.shared.blockRootedDevices", true);
        AppStart.run(60_000);
        assertEquals(List.of("LoaderActivity", "MarketedLaunchPageActivity", "HomeActivity"), new ArrayList<>(AppStart.screens.keySet()));
    }
}
