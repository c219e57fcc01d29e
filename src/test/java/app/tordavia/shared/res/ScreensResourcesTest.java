/*
 * Checks the app's resources as its screens use them. The first test inflates every layout file
 * under each manifest activity's theme, then sets up each activity, and fails only when the cause
 * chain holds a missing resource or an inflate error. The second test starts the loader and pumps
 * until it launches its next activity. It then starts the login, home and product details screens
 * directly and checks that the views they look up exist and show the expected strings. The stub
 * server runs once for the whole class, and setUp closes any leftover base request before each
 * test.
 */
package app.tordavia.shared.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.activities.LoaderActivity;
import app.tordavia.shared.activities.LoginActivity;
import app.tordavia.shared.activities.ProductDetailsHostActivity;
import app.tordavia.shared.presenters.ProductDetailsHostPresenter;
import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import stubs.server.StubServer;

/**
 * The app's resources as its screens use them: every activity of the manifest inflates the
 * layouts under its theme with no missing resource, and the loader, home, product details and
 * login screens hold each view the code looks up, showing the text its string gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensResourcesTest {

    /**
     * A new Application comes from Robolectric for each test, so this field is read per test
     * instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // One server serves both tests and is stopped after the last one.
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        // A device starts with one Application and no base request; here the earlier method's would
        // stay, bound to that method's Application, and the loader would store this one's values
        // through a second handle on its preferences file. A fault-free close (as Logout) drops it.
        CDClientBaseRequest.getInstance(app).close(new WebServicesResponseBase());
    }

    @Test
    public void everyActivityInflatesItsLayouts() throws Exception {
        // The activity list comes from the manifest through the package manager, so every declared
        // activity is covered.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Layout files are listed from the source folder relative to the working directory, so the
        // test must run from the module's folder.
        String[] layouts = new File("src/main/res/layout").list();
        for (ActivityInfo activity : activities) {
            Context themed = new ContextThemeWrapper(app, activity.getThemeResource());
            for (String file : layouts) {
                // The resource name is the file name without ".xml"; for example main.xml resolves
                // to R.layout.main.
                int id = app.getResources().getIdentifier(file.replace(".xml", ""), "layout", app.getPackageName());
                // Inflating into a FrameLayout parent resolves layout parameters; an exception
                // here is not caught and fails the test directly.
                LayoutInflater.from(themed).inflate(id, new FrameLayout(themed), true);
            }
            try {
                // Setup runs create, start and resume, and idle lets posted work run so that late
                // inflation faults also surface.
                Robolectric.buildActivity(Class.forName(activity.name).asSubclass(Activity.class)).setup();
                idle();
            } catch (Throwable t) {
                // Only a resource fault counts here; the activity's own logic is tested elsewhere.
                for (Throwable c = t; c != null; c = c.getCause()) {
                    // The whole cause chain is searched because inflation faults often arrive
                    // wrapped in other exceptions.
                    if (c instanceof Resources.NotFoundException || c instanceof InflateException) {
                        throw new AssertionError(activity.name + " could not inflate", t);
                    }
                }
            }
        }
    }

    @Test
    public void screensShowTheViewsTheCodeLooksUp() {
        // The loader is started with no intent.
        Activity loader = start(LoaderActivity.class, null);
        shows(loader, R.id.loadingLayout, R.string.loading);
        // The loader opens the session and loads the settings the other screens read.
        long end = System.currentTimeMillis() + 60_000;
        // The loop waits until the loader starts its next activity or 60 s pass; the started
        // intent is only consumed, not built.
        while (shadowOf(app).getNextStartedActivity() == null && System.currentTimeMillis() < end) {
            pump();
        }

        Activity login = start(LoginActivity.class, null);
        shows(login, R.id.loginBtn, R.string.login_login);
        shows(login, R.id.forgotPassword, R.string.login_forgot_link);
        shows(login, R.id.dontHaveAnAccount, R.string.login_signup_link);
        // The login fields' hints must equal the login hint strings.
        assertEquals(app.getString(R.string.login_username_hint), ((TextView) login.findViewById(R.id.usernameTxt)).getHint().toString());
        assertEquals(app.getString(R.string.login_password_hint), ((TextView) login.findViewById(R.id.passwordTxt)).getHint().toString());
        found(login, R.id.loginErrorTextView, R.id.loginProgressBar);

        Activity home = start(HomeActivity.class, null);
        found(home, R.id.drawer_layout, R.id.content_frame, R.id.miniController1);
        // The drawer must show the Settings and Login labels.
        shows(home, R.id.left_drawer, R.string.main_menu_settings);
        shows(home, R.id.left_drawer, R.string.main_menu_login);

        // The details screen is opened for product id 101.
        Intent details = new Intent(app, ProductDetailsHostActivity.class)
                .putExtra(ProductDetailsHostPresenter.INTENT_ARG_PRODUCT_ID, 101);
        Activity product = start(ProductDetailsHostActivity.class, details);
        // Details arrive from the server, so the test pumps until the Watch Now button exists; if
        // the wait times out, the next check fails.
        waitFor(product, R.id.watchNowBtn);
        found(product, R.id.parent_details, R.id.details_content_frame, R.id.progressBarProductDetails, R.id.miniController1,
                R.id.productTitleTxt, R.id.productImageView, R.id.limitedMetadataItems, R.id.descriptionTxt,
                R.id.holder_purchasingActions, R.id.productActionFragmentContainer, R.id.watchNowBtn, R.id.downloadBtn);
        shows(product, R.id.offlineLayout, R.string.retry);
        shows(product, R.id.watchPreviewButtonBtn, R.string.watch_preview);
        shows(product, R.id.wishlistBtn, R.string.add_to_wishlist);
    }

    /**
     * Builds and fully sets up the activity, then idles 3 s of looper time.
     */
    private Activity start(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Advances the main looper 3 s of virtual time, running whatever it has posted up to then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Runs the main looper while the web-service answers arrive, until the view is there. */
    private static void waitFor(Activity activity, int id) {
        long end = System.currentTimeMillis() + 60_000;
        while (activity.findViewById(id) == null && System.currentTimeMillis() < end) {
            pump();
        }
    }

    /**
     * One pump advances looper time 100 ms, then sleeps 50 ms of real time so that server replies
     * on other threads can arrive.
     */
    private static void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private static void found(Activity activity, int... ids) {
        for (int id : ids) {
            // The failure message is the id's resource entry name, so a missing view is reported
            // by its name.
            assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
        }
    }

    /** The view is there and it, or a TextView inside it, shows the string's text. */
    private static void shows(Activity activity, int id, int string) {
        View view = activity.findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        List<String> texts = new ArrayList<>();
        // A TextView, which includes a Button, contributes its own text; a group contributes the
        // texts of all its descendants.
        collect(view, texts);
        String expected = activity.getText(string).toString();
        assertTrue(expected + " not in " + texts, texts.contains(expected));
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and empty texts are also collected, and a TextView's own children are not
        // searched.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
