package app.tordavia.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.tordavia.shared.R;
import app.tordavia.shared.fragments.LiveLinearUnentitledFragment;
import app.tordavia.shared.fragments.MediaPlayerStatusFragment;
import app.tordavia.shared.fragments.SimpleProgramDetailsFragment;
import app.tordavia.shared.settings.MainMenuItem;
import sdk.tordavia.common.CDLog;
import stubs.server.StubServer;

/**
 * Live TV as a signed-in viewer reaches it on a tablet, against the server stand-in: the drawer's
 * "Live TV" opens the live screen, which plays the free channel; its guide lists both channels with
 * what they air; the channel the viewer is not entitled to shows its unentitled page; a programme's
 * details open; "Activate channel" opens the order page for the channel's product, which the billing
 * refuses unpaid and completes paid, and the channel then plays; the screen closes back to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "xlarge-land")
public class LiveTvJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void liveTvPlaysTheFreeChannelListsTheGuideActivatesTheOtherAndCloses() throws Exception {
        HomeActivity home = signIn();
        home.switchViewFromMenu(home.mSideMenuView.getMenuTypeToItemMap().get(MainMenuItem.MenuType.LIVE), false);
        waitFor(() -> last() instanceof LiveLinearPlayerActivity);
        LiveLinearPlayerActivity live = (LiveLinearPlayerActivity) last();

        // News 24 plays: its programme in the header, the loading message gone, the guide button shown.
        View guideButton = live.findViewById(R.id.button_livestream_channel_changer);
        waitFor(() -> guideButton.getVisibility() == View.VISIBLE && !visible(live, MediaPlayerStatusFragment.class));
        List<String> news = Arrays.asList("Morning Brief", "World Report", "Evening News");
        assertTrue(news.contains(text(live.findViewById(R.id.video_header), R.id.nowPlayingTitle)));
        assertFalse(visible(live, LiveLinearUnentitledFragment.class));

        guideButton.performClick();
        View guide = live.findViewById(R.id.live_linear_right_drawer_holder);
        waitFor(() -> guide.getVisibility() == View.VISIBLE && guide.findViewById(android.R.id.list) != null
                && ((ListView) guide.findViewById(android.R.id.list)).getChildCount() == 2);
        ListView channels = (ListView) guide.findViewById(android.R.id.list);
        assertTrue(news.contains(text(channels.getChildAt(0), R.id.nowPlayingTitle)));
        List<String> movies = Arrays.asList("Arctic Journey", "Deep Space Relay");
        assertTrue(movies.contains(text(channels.getChildAt(1), R.id.nowPlayingTitle)));

        // Movie Max: the viewer is not entitled to it.
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        step();
        channels.getChildAt(1).findViewById(R.id.playIcon).performClick();
        waitFor(() -> visible(live, LiveLinearUnentitledFragment.class));

        // The details of what Movie Max airs now.
        channels.getChildAt(1).findViewById(R.id.infoIcon).performClick();
        waitFor(() -> visible(live, SimpleProgramDetailsFragment.class)
                && movies.contains(text(live, R.id.simple_program_details_program_title)));

        // Up leaves the details for the guide.
        live.findViewById(R.id.button_livestream_UpButton).performClick();
        waitFor(() -> !visible(live, SimpleProgramDetailsFragment.class));
        assertFalse(live.isFinishing());

        // Activate channel: the order page for the product Movie Max comes with; unpaid, the billing refuses it.
        OrderVerificationActivity order = activate(live);
        ShadowAlertDialog.reset();
        order.findViewById(R.id.completePurchaseBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(order.getString(R.string.verify_order_failed_transaction_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> last() == live);
        assertTrue(visible(live, LiveLinearUnentitledFragment.class));

        // Paid, the order completes and, back on the live screen, Movie Max plays.
        OrderVerificationActivity paid = activate(live);
        StubServer.markPaid(104);
        paid.findViewById(R.id.completePurchaseBtn).performClick();
        waitFor(() -> last() instanceof LiveLinearPlayerActivity && last() != live);
        LiveLinearPlayerActivity bought = (LiveLinearPlayerActivity) last();
        waitFor(() -> bought.findViewById(R.id.button_livestream_channel_changer).getVisibility() == View.VISIBLE
                && !visible(bought, MediaPlayerStatusFragment.class));
        assertFalse(visible(bought, LiveLinearUnentitledFragment.class));
        assertTrue(movies.contains(text(bought.findViewById(R.id.video_header), R.id.nowPlayingTitle)));

        // Up closes the screen.
        bought.findViewById(R.id.button_livestream_UpButton).performClick();
        waitFor(() -> last() == home);
        assertFalse(home.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the live screen's "Activate channel": the order page for Deep Space Relay, ready to complete. */
    private OrderVerificationActivity activate(LiveLinearPlayerActivity live) throws Exception {
        live.findViewById(R.id.activate_channel_button).performClick();
        waitFor(() -> last() instanceof OrderVerificationActivity);
        OrderVerificationActivity order = (OrderVerificationActivity) last();
        waitFor(() -> order.findViewById(R.id.completePurchaseBtn).isEnabled());
        assertEquals("Deep Space Relay", text(order, R.id.verifyOrderProductName));
        return order;
    }

    /** From the launcher through the sign-in to the home screen. */
    private HomeActivity signIn() throws Exception {
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3e8a1c5f7b9d2046");
        activities.add(Robolectric.buildActivity(LoaderActivity.class).setup());
        waitFor(() -> last().findViewById(R.id.launchPageLogInButton) != null);
        last().findViewById(R.id.launchPageLogInButton).performClick();
        waitFor(() -> last().findViewById(R.id.usernameTxt) != null);
        ((EditText) last().findViewById(R.id.usernameTxt)).setText("viewer@example.com");
        ((EditText) last().findViewById(R.id.passwordTxt)).setText("Passw0rd!");
        last().findViewById(R.id.loginBtn).performClick();
        waitFor(() -> last() instanceof HomeActivity);
        HomeActivity home = (HomeActivity) last();
        waitFor(() -> home.mSideMenuView.getMenuItemToViewMap().get(home.mSideMenuView.getMenuTypeToItemMap()
                .get(MainMenuItem.MenuType.LIVE)).getVisibility() == View.VISIBLE);
        return home;
    }

    private Activity last() {
        return activities.get(activities.size() - 1).get();
    }

    private static boolean visible(Activity activity, Class<? extends Fragment> type) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(CDLog.makeLogTag(type));
        return fragment != null && fragment.isVisible();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Runs the main looper, moving the clock on, and starts each activity and service the app starts, as the system
     * would: the screen in front is paused for the next, and resumed (unless it finished) when the one over it
     * finishes, after the result of an order page.
     */
    @SuppressWarnings("unchecked")
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activities.get(activities.size() - 1).pause();
            activities.add(Robolectric.buildActivity(type, next).setup());
        }
        while (activities.size() > 1 && last().isFinishing()) {
            ActivityController<? extends Activity> done = activities.remove(activities.size() - 1).pause();
            if (done.get() instanceof OrderVerificationActivity) {   // the order page is started for its result
                shadowOf(last()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            if (!last().isFinishing()) {
                activities.get(activities.size() - 1).resume();
            }
            done.stop().destroy();
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            Robolectric.buildService(type, next).create().startCommand(0, 1);
        }
        Thread.sleep(10);
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 40000; !condition.call(); step()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }
}
