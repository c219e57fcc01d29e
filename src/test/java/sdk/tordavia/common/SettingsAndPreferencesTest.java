/*
 * Checks, on the Robolectric application, that the legacy settings and environment settings come
 * back with their configured values, that the video download folder resolves under the app's
 * internal files directory, and that the user preferences start with downloads and streaming over
 * data turned off and keep the flags set on them.
 */
package sdk.tordavia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cd.sdk.lib.models.EnvironmentSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.settings.LegacyApplicationSettings;

/**
 * The application settings and the environment load from the app's assets; the user's download
 * preferences are kept in the user settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPreferencesTest {

    @Test
    public void settingsAndUserPreferencesLoadFromTheAppsAssets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        LegacyApplicationSettings settings = LegacyApplicationSettings.getInstance(app, true);
        assertEquals("Tordavia", settings.getSdCardPath());
        assertEquals("captions", settings.getCcFolder());
        assertFalse(settings.canUseExternalStorage());
        assertEquals("https://services.localhost:18443", EnvironmentSettings.getInstance(app).getServicesDomain());

        // Downloads go to the configured folder of the app's internal storage.
        assertEquals(new File(app.getFilesDir(), "Tordavia").getAbsolutePath() + File.separator,
                ((CDApplication) app).getLocalVideoDownloadFolder());

        // The flags are set and read back on the same instance, so the asserts show the setters
        // take effect at once; streaming over data stays false because only the two download flags
        // are set here.
        UserPreferences prefs = UserPreferences.getInstance(app);
        assertFalse(prefs.canDownloadOverData());
        prefs.setCanDownloadOverData(true);
        prefs.setCanDownloadToExternalStorage(true);
        assertTrue(prefs.canDownloadOverData());
        assertTrue(prefs.getCanDownloadToExternalStorage());
        assertFalse(prefs.canStreamOverData());
    }
}
