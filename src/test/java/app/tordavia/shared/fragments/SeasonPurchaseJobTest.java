package app.tordavia.shared.fragments;

import static app.tordavia.shared.fragments.BrowseJobsTest.find;
import static app.tordavia.shared.fragments.BrowseJobsTest.last;
import static app.tordavia.shared.fragments.BrowseJobsTest.texts;
import static app.tordavia.shared.fragments.SeriesEpisodeJobTest.tap;
import static app.tordavia.shared.fragments.SeriesEpisodeJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.cd.sdk.lib.daandexoplayer.PlayerClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.DaandExoPlayerActivity;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.activities.OrderVerificationActivity;
import stubs.server.StubServer;

/**
 * Signed in from the start, on a phone: the series' season bought whole from its screen, refused while
 * billing is unpaid, then confirmed; the season is no longer offered, and an episode's details show
 * Play, which plays it. A class of its own, so a JVM of its own: the app's singletons outlive a test's
 * Application ({@link SeriesEpisodeJobTest} browses the series as a guest).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SeasonPurchaseJobTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void seasonBoughtWholeMakesItsEpisodesPlay() throws Exception {
        HomeActivity home = WatchlistJobTest.signedIn();
        waitFor(() -> find(home.getWindow().getDecorView(), "Tide Station: Season 1") != null);
        tap(find(home.getWindow().getDecorView(), "Tide Station: Season 1"));
        waitFor(() -> find(last().getWindow().getDecorView(), "Buy season from $3.99") != null);
        Activity season = last();
        OrderVerificationActivity unpaid = orderSeason(season);
        unpaid.findViewById(R.id.completePurchaseBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Transaction failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(unpaid::isFinishing);

        StubServer.markPaid(106);
        OrderVerificationActivity paid = orderSeason(season);
        paid.findViewById(R.id.completePurchaseBtn).performClick();
        waitFor(paid::isFinishing);
        // As Android does, the finished order's result goes back to the screen that started it.
        shadowOf(season).receiveResult(paid.getIntent(), shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && texts(season).contains("Tide Station: Low Water"));
        assertEquals("Purchase complete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(texts(season).contains("Buy season from $3.99"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        tap(find(season.getWindow().getDecorView(), "Tide Station: Low Water"));
        waitFor(() -> last() != season && last().findViewById(R.id.watchNowBtn) != null && last().findViewById(R.id.watchNowBtn).isShown());
        assertFalse(texts(last()).contains("Buy from $1.99"));
        last().findViewById(R.id.watchNowBtn).performClick();
        waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.isShowing() && find(shown.getWindow().getDecorView(), "Enable") != null) {
                ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // stream over mobile data
            }
            return last() instanceof DaandExoPlayerActivity;
        });
        DaandExoPlayerActivity player = (DaandExoPlayerActivity) last();
        new PlayerClock(40000).waitFor(() -> player.mPlayingTimeSeconds >= 1);
    }

    /** The season's offer and its plan, up to the order screen with Complete Purchase enabled. */
    private static OrderVerificationActivity orderSeason(Activity season) {
        find(season.getWindow().getDecorView(), "Buy season from $3.99").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Buy Season") != null);
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Buy Season"));
        waitFor(() -> last() instanceof OrderVerificationActivity && last().findViewById(R.id.completePurchaseBtn).isEnabled());
        ShadowAlertDialog.reset();
        return (OrderVerificationActivity) last();
    }
}
