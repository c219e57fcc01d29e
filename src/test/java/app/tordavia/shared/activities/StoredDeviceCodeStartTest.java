package app.tordavia.shared.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.util.DeviceAppSettingsCache;
import stubs.server.StubServer;

/**
 * A start that builds its settings from the device application code which the first start stored.
 * Its own class: the first start must be the process's first, so that it stores the code.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoredDeviceCodeStartTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aStoredDeviceCodeWithoutSupportedLanguagesStillStarts() throws Exception {
        StubServer.start();
        AccountJobsTest.startApp().finish();
        // The device application code cached by the first start loses its "supported_languages" entry.
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences(
                CDLog.makeLogTag(DeviceAppSettingsCache.class) + "user_application_device_settings", Context.MODE_PRIVATE);
        AccountJobsTest.waitFor(() -> cache.getString(DeviceAppSettingsCache.DEVICE_APP_SETTINGS_KEY, null) != null);
        JsonObject code = JsonParser.parseString(cache.getString(DeviceAppSettingsCache.DEVICE_APP_SETTINGS_KEY, null)).getAsJsonObject();
        code.getAsJsonArray("AdditionalProperties").asList()
                .removeIf(p -> "supported_languages".equals(p.getAsJsonObject().get("Key").getAsString()));
        if (code.has("AdditionalPropertyMap")) code.getAsJsonObject("AdditionalPropertyMap").remove("supported_languages");
        cache.edit().putString(DeviceAppSettingsCache.DEVICE_APP_SETTINGS_KEY, code.toString()).commit();

        // The next start builds its settings from that cache and still reaches the launch page.
        Robolectric.buildActivity(LoaderActivity.class).setup();
        Activity launch = AccountJobsTest.waitForNext();
        assertTrue(launch.toString(), launch instanceof MarketedLaunchPageActivity);
    }
}
