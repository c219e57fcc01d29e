package com.cd.sdk.lib.obmelia.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMContentState;
import com.obmelia.drmagent.v2.DRMScheme;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import stubs.server.StubServer;

/**
 * The DRM agent as the app starts and uses it: initialised through its own native library loading
 * (the stand-in library built into java.library.path), clear content opened for the ExoPlayer path
 * (no rights needed, the native layer accepts it), and a licence for protected content asked of the
 * licence server stand-in, which refuses it: the app gets its LicenseAcquisitionException.
 */
@RunWith(RobolectricTestRunner.class)
public class CDDrmAgentTest {

    private static final String SERVICES = "https://services.localhost:" + StubServer.PORT;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void initialisesOpensClearContentAndEndsInTheLicenceRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What a device has and Robolectric leaves unset: the app's native library folder (filled by
        // the package installer) and the device's ANDROID_ID.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c2a9d8e1b7c40");

        CDDrmAgent agent = CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) app);
        agent.initialize();
        assertNotNull(agent.getDRMAgent());
        assertNotNull(agent.getDeviceIdentifier());
        assertFalse(agent.isDeviceRooted());
        // As the player activity does: the agent's own media player is ExoPlayer.
        DRMAgentConfiguration configuration = agent.getDRMAgent().getDRMAgentConfiguration();
        configuration.getDeviceProperties().put("general.selected-media-player", "EXOPLAYER");
        agent.getDRMAgent().setDRMAgentConfiguration(configuration);

        DRMContent clear = agent.getDRMContent(URI.create(SERVICES + "/media/201/201.mp4"), DRMContentFormat.MP4, DRMScheme.CLEARTEXT);
        assertFalse(clear.isProtected());
        assertNotNull(clear.retrieveMediaPlayer(app));
        assertEquals(DRMContentState.OPEN, clear.getDRMContentState());
        clear.release();

        try {
            new LicenseAcquirer(app, SERVICES).acquireLicenseSync(SERVICES + "/media/204/master.m3u8", "auth-token");
            fail("a licence was reported although the licence server refused it");
        } catch (DRMDownloadException e) {
            assertEquals(Enums.CDDRMDownloadExceptionType.LicenseAcquisitionException, e.exceptionType);
        }
    }
}
