package app.tordavia.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.cd.sdk.lib.daandexoplayer.PlayerClock;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.models.CDPlayMediaHelper;
import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.CreateSession;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.SubmitOrder;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.models.ShoppingCart;
import sdk.tordavia.webservice.models.ShoppingCartItem;
import stubs.server.StubServer;

/**
 * The player screen as the product details start it (CDPlayMediaHelper.startStreamingPlayback) for a
 * signed-in viewer: ViewContent on the server stand-in, then clear HLS read over HTTP plays, pauses,
 * seeks and ends (the screen closes); protected content asks the licence server stand-in, which
 * refuses, and the screen shows its licence error.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DaandExoPlayerActivityTest {

    private static final PlayerClock clock = new PlayerClock(30000);

    private CDWebServiceClient client;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7c2e9a1d0f4b3e58");
        // A device starts with one Application and no base request; here the earlier method's base
        // request would stay, bound to that method's Application, and store this one's values through
        // a second handle on its preferences file. A fault-free close (what Logout does) drops it.
        CDClientBaseRequest.getInstance(app).close(new WebServicesResponseBase());
        // What the loader and the sign-in have done before the product details offer "Play".
        EnvironmentSettings env = EnvironmentSettings.getInstance(app);
        WebServicesRequestBase base = RetrieveCodesMetadata.createEmptyRequest();
        base.SystemId = env.getSystemId();
        base.ServicesDomain = env.getServicesDomain();
        base.DistributionChannel = env.getDistributionChannelId();
        base.DeviceType = "1";
        base.Language = "en";
        CDClientBaseRequest.getInstance(app).init(base);
        client = CDWebServiceClient.getInstance(app);
        client.setContext(app);
        CreateSession.Request login = CreateSession.createEmptyRequest();
        login.Login = "viewer@example.com";
        login.Password = "Passw0rd!";
        client.CreateSessionSync(login);
        CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) app).initialize();
        // The home initializer hands the helper the screen it runs in.
        CDPlayMediaHelper.initializeHelper(Robolectric.buildActivity(Activity.class).setup().get(), 1, 10, Enums.CaptionTypePreference.InStreamOverSideloaded, false,
                "Tordavia", "captions", (byte) 0, false, null, null);
    }

    @Test
    public void clearHlsPlaysPausesSeeksAndEnds() throws Exception {
        // Arctic Journey (101, in the viewer's locker), media 201: 3 segments of 2 s.
        DaandExoPlayerActivity activity = play(101, 1001).get();
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.SeekBar);
        clock.waitFor(() -> seekBar.getMax() == 6);
        clock.advance(2500);
        clock.waitFor(() -> activity.mPlayingTimeSeconds >= 2);

        ImageButton playPause = (ImageButton) activity.findViewById(R.id.PlayPauseButton);
        playPause.performClick();
        int paused = activity.mPlayingTimeSeconds;
        clock.advance(2000);
        assertEquals(paused, activity.mPlayingTimeSeconds);
        playPause.performClick();

        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seek.onProgressChanged(seekBar, 5, true);
        seek.onStopTrackingTouch(seekBar);
        // The player is at 5 s while the clock stands still: it sought, it did not play there.
        clock.waitFor(() -> activity.getPlayer().getPlaybackPositionSeconds() == 5, 0);
        assertFalse(activity.isFinishing());

        clock.advance(1500);
        clock.waitFor(activity::isFinishing);
        assertEquals(0, activity.mPlayingTimeSeconds);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Played again and left while playing: the screen stops the player and closes.
        ActivityController<DaandExoPlayerActivity> second = play(101, 1001);
        DaandExoPlayerActivity again = second.get();
        clock.waitFor(() -> ((SeekBar) again.findViewById(R.id.SeekBar)).getMax() == 6);
        clock.advance(1500);
        clock.waitFor(() -> again.mPlayingTimeSeconds >= 1);
        second.pause();
        int stopped = again.mPlayingTimeSeconds;
        assertTrue(again.isFinishing());
        clock.advance(2000);
        assertEquals(stopped, again.mPlayingTimeSeconds);
    }

    @Test
    public void protectedContentShowsTheLicenceError() throws Exception {
        // Deep Space Relay (104), media 204 with "Drm": bought first (billing says paid).
        StubServer.markPaid(104);
        SubmitOrder.Request order = SubmitOrder.createEmptyRequest();
        ShoppingCartItem item = new ShoppingCartItem();
        item.ProductId = 104;
        item.Quantity = 1;
        order.ShoppingCart = new ShoppingCart();
        order.ShoppingCart.Items = Collections.singletonList(item);
        order.PaymentInstrumentIds = Collections.singletonList(501);
        client.SubmitOrderSync(order);

        play(104, 1005);
        clock.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_error_license_msg),
                shadowOf(dialog).getMessage().toString());
    }

    /** "Play" on the product details: the app's helper starts the player screen, which is then shown. */
    private static ActivityController<DaandExoPlayerActivity> play(int productId, int pricingPlanId) {
        CDPlayMediaHelper.getInstance().startStreamingPlayback(productId, pricingPlanId, -1, "Title",
                null, 20, "G", 0, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CDApplication.PlayerActivityClass.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DaandExoPlayerActivity.class, started).setup();
    }
}
