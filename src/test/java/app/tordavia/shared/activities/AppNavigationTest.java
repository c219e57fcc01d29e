/*
 * Checks the application that the manifest names, then opens screens through the app's own
 * navigation entry points instead of building their fragments directly. Every navigation test
 * starts the home screen through startHome, which prepares the device values and menu settings
 * first. Screens reached by intent are only checked as far as onCreate, through create. Settings
 * that one test changes live in singletons shared with the other tests in the JVM, so that test
 * restores them in a finally block.
 */
package app.tordavia.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.fragments.SettingsAboutFragment;
import app.tordavia.shared.fragments.SettingsCustomerSupportFragment;
import app.tordavia.shared.fragments.SettingsDeviceFragment;
import app.tordavia.shared.fragments.SettingsDownloadFragment;
import app.tordavia.shared.fragments.SettingsFragment;
import app.tordavia.shared.fragments.SettingsParentalControlsFragment;
import app.tordavia.shared.presenters.ProductDetailsHostPresenter;
import app.tordavia.shared.settings.MainMenuItem;
import app.tordavia.shared.settings.LegacyApplicationSettings;
import app.tordavia.shared.settings.MainMenuSettings;
import app.tordavia.shared.util.CrashlyticsLogHandler;

import com.dalnenex.broadcast.receiver.DalnenexBroadcastReceiver;
import com.dalnenex.storefront.dalneNexApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.webservice.models.ApplicationSettings;

/**
 * The application as the manifest starts it, and the screens the app's own navigation opens: the
 * drawer's menu items, the product details and the settings list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNavigationTest {

    @Test
    public void applicationStartsWithSettingsImageLoaderAndReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof dalneNexApplication);
        // The running application must also be the instance the app's static accessor returns.
        assertSame(app, CDApplication.getCDApplication());
        // Values of the bundled settings.json.
        assertEquals("Tordavia", CDApplication.getCDApplication().getInstance().getSdCardPath());
        // Both paths are read from the settings file bundled with the app.
        assertEquals("captions", CDApplication.getCDApplication().getInstance().getCcFolder());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(CDApplication.CDBaseBroadcastReceiver instanceof DalnenexBroadcastReceiver);
        boolean crashlyticsHandler = false;
        for (Handler handler : CDLog.getLogger().getHandlers()) {
            // OR-ing over every handler makes the check pass if any one of them is of the expected
            // type.
            crashlyticsHandler |= handler instanceof CrashlyticsLogHandler;
        }
        assertTrue(crashlyticsHandler);
    }

    @Test
    public void drawerMenuItemsOpenTheirScreens() throws Exception {
        HomeActivity home = startHome();
        // Items are copied from the map's key set, so they are visited in that map's iteration
        // order.
        List<MainMenuItem> items = new ArrayList<>(home.mSideMenuView.getMenuItemToViewMap().keySet());
        assertTrue(items.size() > 2);
        for (MainMenuItem item : items) {
            home.switchViewFromMenu(item, false);
            idle(300);
            // One started intent is taken each round; only the login and redemption items are
            // expected to start an activity here.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (item.type == MainMenuItem.MenuType.LOGIN || item.type == MainMenuItem.MenuType.REDEMPTION) {
                assertEquals(item.type == MainMenuItem.MenuType.LOGIN ? CDApplication.LoginActivityClass
                        : CDApplication.RedemptionActivityClass, Class.forName(started.getComponent().getClassName()));
                assertNotNull(create(started));
            } else if (item.type != MainMenuItem.MenuType.EXTERNALAPPLINK && item.type != MainMenuItem.MenuType.EXTERNALHTMLLINK
                    && item.type != MainMenuItem.MenuType.ONLINESTORE && item.type != MainMenuItem.MenuType.LIVE) {
                assertNotNull(item.type.toString(), home.getFragmentManager().findFragmentByTag(item.getTag()));
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void productDetailsAndSettingsScreensOpen() throws Exception {
        HomeActivity home = startHome();
        CDApplication.showProductDetailsActivity(home, 42, "test");
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailsHostActivity.class.getName(), details.getComponent().getClassName());
        // The default of 0 makes a missing product id extra fail the check.
        assertEquals(42, details.getIntExtra(ProductDetailsHostPresenter.INTENT_ARG_PRODUCT_ID, 0));
        // create runs only onCreate, so the screen is built but not started or resumed.
        assertNotNull(create(details));

        // A registered device with downloads and parental controls on gets every settings row.
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // The cast throws ClassCastException if the legacy settings are of any other type.
        LegacyApplicationSettings legacy = (LegacyApplicationSettings) ApplicationSettings.getLegacySettings();
        UserDeviceAuthInfo auth = UserDeviceAuthInfo.getInstance(home);
        // The original downloading flag is kept so the finally block can restore it.
        boolean downloading = settings.getAllowDownloading();
        try {
            settings.applicationSettingsFeature.setEnableDownloading(true);
            legacy.setShowParentalControls(true);
            auth.setAuthenticationKey("key");
            auth.setDeviceId("device");
            auth.setUserName("user");
            MainMenuItem settingsItem = home.mSideMenuView.getMenuTypeToItemMap().get(MainMenuItem.MenuType.SETTINGS);
            home.switchViewFromMenu(settingsItem, false);
            idle(300);
            List<Class<?>> opened = new ArrayList<>();
            // The list is fetched again each round, after the back stack is popped, so the click
            // reaches the list currently shown; the tall screen qualifier leaves room for all nine
            // rows to be laid out as children.
            for (int i = 0; i < 9; i++) {
                ListView list = ((SettingsFragment) home.getFragmentManager().findFragmentByTag(settingsItem.getTag())).getListView();
                assertEquals(9, list.getAdapter().getCount());
                list.performItemClick(list.getChildAt(i), i, i);
                idle(100);
                Fragment shown = home.getFragmentManager().findFragmentByTag("settingsFragment");
                assertTrue(shown.isAdded());
                opened.add(shown.getClass());
                home.getFragmentManager().popBackStackImmediate();
                idle(100);
            }
            // containsAll checks only these five classes; the other four rows may open any class,
            // repeats included.
            assertTrue(opened.toString(), opened.containsAll(Arrays.asList(SettingsAboutFragment.class, SettingsDownloadFragment.class,
                    SettingsDeviceFragment.class, SettingsParentalControlsFragment.class, SettingsCustomerSupportFragment.class)));
        } finally {
            settings.applicationSettingsFeature.setEnableDownloading(downloading);
            // Parental controls are set back to hidden rather than to their earlier value, and
            // clear drops the key, device and user set above.
            legacy.setShowParentalControls(false);
            auth.clear();
        }
    }

    private static HomeActivity startHome() throws Exception {
        // What a device has and Robolectric leaves unset, for the DRM agent the home screen starts:
        // the app's native library folder and the device's ANDROID_ID.
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e9b7d2e64");
        // Menu settings are initialized before the home screen is built, and the drawer's items
        // come from them.
        MainMenuSettings.getInstance(RuntimeEnvironment.getApplication()).initialize(null);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static Activity create(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Unlike setup, create stops after onCreate.
        return Robolectric.buildActivity(type, intent).create().get();
    }

    private static void idle(long millis) {
        // Moves the main looper forward by the given simulated time, running the tasks that fall
        // due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
