/*
 * Drives the app through Robolectric as a user would, one screen at a time, with helpers that
 * chain the screens together. Each step takes the next started-activity intent from the shadow
 * application's queue and builds that activity with a full lifecycle, so intents must be consumed
 * in the order the app starts them. waitFor is the only helper that also starts queued services
 * and waits in real time, so any step whose result comes back asynchronously goes through it. The
 * server is static state shared by every test in the class, started before the first and stopped
 * after the last.
 */
package app.tordavia.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.tordavia.shared.R;
import app.tordavia.shared.fragments.SettingsDeviceFragment;
import app.tordavia.shared.fragments.SettingsFragment;
import app.tordavia.shared.settings.MainMenuItem;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import stubs.server.StubServer;

/**
 * The account jobs as a user reaches them from the launcher, against the server stand-in: sign-in
 * (a wrong password, then device registration), the settings list, sign-out. The SDK keeps its
 * state in singletons across the tests of a JVM, so each class follows one user.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h1400dp")
public class AccountJobsTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, so every sign-in and device call in the class goes to this
        // server.
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void signInSettingsAndSignOut() throws Exception {
        // Sign In from the marketing launch page: a wrong password shows the app's error.
        LoginActivity login = signInPage();
        // The failed sign-in is answered asynchronously, so the error text is polled until it is
        // non-empty; checking it at once would see an empty view.
        typeAndSignIn(login, "wrong");
        TextView error = (TextView) login.findViewById(R.id.loginErrorTextView);
        waitFor(() -> error.getText().length() > 0);
        assertEquals(login.getString(R.string.dialog_error_login_msg), error.getText().toString());
        // A failed sign-in must leave no authentication key, so the second attempt starts from a
        // signed-out device.
        assertNull(UserDeviceAuthInfo.getInstance(login).getAuthenticationKey());
        // The right one registers the device and goes home.
        typeAndSignIn(login, "Passw0rd!");
        // The cast fails if any screen other than home is started first after the successful
        // sign-in.
        HomeActivity home = (HomeActivity) waitForNext();
        assertNotNull(UserDeviceAuthInfo.getInstance(login).getAuthenticationKey());

        // Each row of the settings list opens its screen; the device row signs out.
        MainMenuItem settings = home.mSideMenuView.getMenuTypeToItemMap().get(MainMenuItem.MenuType.SETTINGS);
        home.switchViewFromMenu(settings, false);
        // Advances the main looper 300 ms so the settings fragment's transaction has run before it
        // is looked up by the menu item's tag.
        idle();
        ListView rows = ((SettingsFragment) home.getFragmentManager().findFragmentByTag(settings.getTag())).getListView();
        // Rows that are not the device screen are popped so the list shows again for the next
        // index; the loop returns at the first device screen, so rows after it are never opened.
        for (int i = 0; i < rows.getCount(); i++) {
            rows.performItemClick(rows.getChildAt(i), i, i);
            idle();
            // Every detail screen is looked up under this one fixed tag, whatever row opened it.
            android.app.Fragment shown = home.getFragmentManager().findFragmentByTag("settingsFragment");
            assertTrue(shown.isAdded());
            if (!(shown instanceof SettingsDeviceFragment)) {
                home.getFragmentManager().popBackStackImmediate();
                idle();
                continue;
            }
            // The registered-to line is formatted with the same user name typed at sign-in.
            assertTrue(texts(shown.getView()).contains(home.getString(R.string.settings_device_registered_to, "viewer@example.com")));
            findText(shown.getView(), home.getString(R.string.settings_unregister_device)).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The one-element array lets the lambda keep the intent; each round drains one started
            // activity, so intents started before the loader's are discarded until one names
            // LoaderActivity.
            Intent[] restart = new Intent[1];
            waitFor(() -> (restart[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && LoaderActivity.class.getName().equals(restart[0].getComponent().getClassName()));
            assertNull(UserDeviceAuthInfo.getInstance(home).getAuthenticationKey());
            return;
        }
        // Reached only when no row of the list opened the device screen.
        throw new AssertionError("no device row");
    }

    /**
     * The whole path from launcher to the first screen started after a correct sign-in.
     */
    static Activity signedIn() throws Exception {
        typeAndSignIn(signInPage(), "Passw0rd!");
        return waitForNext();
    }

    /** The launcher, the marketing launch page, "Sign In". */
    static LoginActivity signInPage() throws Exception {
        startApp().findViewById(R.id.launchPageLogInButton).performClick();
        // next does not wait, so the click must already have queued the sign-in screen; with no
        // intent queued, build throws a NullPointerException.
        return (LoginActivity) next();
    }

    static void typeAndSignIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.usernameTxt)).setText("viewer@example.com");
        ((EditText) login.findViewById(R.id.passwordTxt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both values are set before the loader is built, so they are in place when its lifecycle
        // runs.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3c5e7a9b1d2f4e60");
        Robolectric.buildActivity(LoaderActivity.class).setup();
        Activity launch = waitForNext();
        // The activity's toString is the failure message, so a failure names the screen actually
        // reached.
        assertTrue(launch.toString(), launch instanceof MarketedLaunchPageActivity);
        return launch;
    }

    static Activity waitForNext() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return build(started[0]);
    }

    static Activity next() throws Exception {
        return build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static Activity build(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the intent's component is not an Activity; setup
        // runs create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Collects depth-first, parent before children, the text of every TextView, including
        // subclasses such as buttons.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static View findText(View view, String text) {
        // Returns the first match in depth-first order; contentEquals compares the characters, so
        // styled text still matches, and null means no view carries the text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void idle() {
        // Moves the looper 300 ms of simulated time; unlike waitFor it starts no services and does
        // not sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper, and the services the app starts as a device would, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 30 s deadline is wall-clock time; the condition is checked before anything runs, so
        // one already true returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Each queued service is created and given one start command with flags 0 and
                // start id 1, as a device would deliver it.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            // The short real sleep gives background threads time to deliver their answers between
            // rounds.
            Thread.sleep(10);
        }
    }
}
