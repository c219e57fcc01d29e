/*
 * Holds the media job bodies that one-test subclasses run, each driving the app from the loader
 * through sign-in to details, downloads and the player. Each instance keeps its own lists of the
 * activities and service intents the app starts. step turns those intents into live activities and
 * started services, settle repeats it for a set time, and waitFor repeats it until a condition
 * holds. The server runs once per class, and setUp resets the signed-in user and the download
 * database, which outlive a test in the app's singletons. last() is the newest activity and home()
 * the first home screen, so the helpers depend on the order screens were started.
 */
package app.tordavia.shared.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cd.sdk.lib.daandexoplayer.PlayerContent;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.obmelia.drmagent.v2.DRMContent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.DaandExoPlayerActivity;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.activities.LoaderActivity;
import app.tordavia.shared.activities.ProductDetailsHostActivity;
import app.tordavia.shared.service.ESTDownloadsLicenseAcquirerService;
import app.tordavia.shared.settings.ChromeCastSettings;
import app.tordavia.shared.settings.LegacyApplicationSettings;
import app.tordavia.shared.settings.MainMenuItem;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.db.helper.DownloadDbHelper;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.SubmitOrder;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.models.ShoppingCart;
import sdk.tordavia.webservice.models.ShoppingCartItem;
import stubs.server.StubServer;

/**
 * The media jobs as a signed-in viewer reaches them against the server stand-in: a download from the
 * product details to the downloads screen and its playback, the refused licence of a protected
 * download, the locker sync after sign-in, the licence renewal service, and the cast button when no
 * cast device is found. Each job runs in a test class, and so a JVM, of its own: the app's singletons
 * (web-service client, settings, DRM agent, database) outlive a test's Application.
 */
public abstract class MediaJobs {

    /**
     * Taken when JUnit creates the instance, which it does for each test method, so the two lists
     * start empty for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Every service intent the app started, in order, kept so a job can check what the app asked
     * of its services.
     */
    private final List<Intent> services = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Once per class, and each subclass runs a single job.
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "6b2d4f8a0c1e3a57");
        // The device's free space, which Robolectric leaves at nothing.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        // The app's download subdirectory is given the same 100000 blocks, total, free and
        // available.
        ShadowStatFs.registerStats(new File(app.getFilesDir(), "Tordavia"), 100000, 100000, 100000);
        // Signed out and with no downloads, whatever an earlier test of the class left in the app's singletons.
        UserDeviceAuthInfo.getInstance(app).clear();
        // The list is read once before the loop, and each row is deleted through a new helper.
        for (DownloadedInfo left : new DownloadDbHelper(app).getDownloads(true)) new DownloadDbHelper(app).deleteDownloadInfo(left);
    }

    public void downloadFromDetailsIsListedPlayedAndDeleted() throws Exception {
        ProductDetailsHostActivity details = signInAndOpenDetails(101);
        download(details);
        // The first row must reach CDDLStatusDownloadComplete; an empty list fails the check
        // before index 0 is read.
        waitFor(() -> !new DownloadDbHelper(app).getDownloads(true).isEmpty()
                && new DownloadDbHelper(app).getDownloads(true).get(0).DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's title extra must name the downloaded product.
        assertEquals("Arctic Journey", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // The first home screen started, not the newest activity, which is the details screen
        // here.
        HomeActivity home = home();
        // The downloads entry is taken straight from the side menu's type map.
        home.switchViewFromMenu(home.mSideMenuView.getMenuTypeToItemMap().get(MainMenuItem.MenuType.DOWNLOADS), false);
        settle(2000);
        GridView grid = (GridView) home.findViewById(R.id.downloads_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getChildAt(0);
        // Only the end of the status line is checked, so any text before the completed string is
        // allowed.
        assertTrue(text(row, R.id.downloadStatusText).endsWith(app.getString(R.string.downCompleted)));

        // The downloaded file plays from the device to its end.
        row.findViewById(R.id.watchNowBtn).performClick();
        waitFor(() -> last() instanceof DaandExoPlayerActivity);
        DaandExoPlayerActivity player = (DaandExoPlayerActivity) last();
        assertTrue(player.getIntent().getExtras().toString().contains("file://"));
        waitFor(player::isFinishing);
        // No message: at most the processing spinner of the screen the player returns to.
        Dialog shown = ShadowDialog.getLatestDialog();
        List<String> message = texts(shown.getWindow().getDecorView());
        assertTrue(message.toString(), !shown.isShowing() || message.isEmpty());

        row.findViewById(R.id.deleteFileBtn).performClick();
        confirm();
        waitFor(() -> new DownloadDbHelper(app).getDownloads(true).isEmpty());
        // The media file is removed from the app's download directory along with its database row.
        assertFalse(new File(app.getFilesDir(), "Tordavia/201.mp4").exists());
    }

    public void protectedDownloadEndsInTheLicenceRefusal() throws Exception {
        // Product 104 is marked paid on the server before it is ordered.
        StubServer.markPaid(104);
        signInAndOpenDetails(0);
        // A synchronous order of one unit of product 104 with payment instrument 501, placed
        // before its details open.
        SubmitOrder.Request order = SubmitOrder.createEmptyRequest();
        ShoppingCartItem item = new ShoppingCartItem();
        item.ProductId = 104;
        item.Quantity = 1;
        order.ShoppingCart = new ShoppingCart();
        order.ShoppingCart.Items = Collections.singletonList(item);
        order.PaymentInstrumentIds = Collections.singletonList(501);
        CDWebServiceClient.getInstance(app).SubmitOrderSync(order);
        // No details were opened by signInAndOpenDetails(0), so this starts from the screen
        // sign-in ended on.
        CDApplication.showProductDetailsActivity(last(), 104, "test");
        settle(5000);

        download((ProductDetailsHostActivity) last());
        // Passes once the latest dialog is showing the licence error message; a missing dialog
        // throws, and waitFor lets that exception end the test.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.dialog_error_license_msg)));
    }

    public void lockerSyncAfterSignInRemovesDownloadsNoLongerEntitled() throws Exception {
        // Left on the device: Arctic Journey (in the viewer's locker) and City Lights Live (not).
        for (int productId : new int[]{101, 103}) {
            // Each record is a completed download with a name built from its ID ("p101", "p103")
            // and its own file path.
            DownloadedInfo info = new DownloadedInfo();
            info.ProductId = productId;
            info.ProductName = "p" + productId;
            info.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
            info.LocalVideoFilePath = new File(app.getFilesDir(), productId + ".mp4").getPath();
            persist(info);
        }
        signInAndOpenDetails(0);
        // The sync after sign-in must cut the list to a single download.
        waitFor(() -> new DownloadDbHelper(app).getDownloads(true).size() == 1);
        assertEquals(101, (int) new DownloadDbHelper(app).getDownloads(true).get(0).ProductId);
        boolean silentDelete = false;
        // Any recorded service intent whose download action is DELETE_SILENT passes; the enum
        // constant is compared by identity.
        for (Intent intent : services) {
            silentDelete |= intent.getSerializableExtra("__DOWNLOAD_ACTION") == Enums.DownloadAction.DELETE_SILENT;
        }
        assertTrue(silentDelete);
    }

    public void licenceRenewalAsksForEachProtectedDownloadAndStops() throws Exception {
        signInAndOpenDetails(0);
        // A completed, protected download of 101 on pricing plan 1001, with a content URL on the
        // local services host and no licence acquired.
        DownloadedInfo info = new DownloadedInfo();
        info.ProductId = 101;
        info.EntitledPricingPlanId = 1001;
        info.ProductName = "Arctic Journey";
        info.IsContentProtected = true;
        info.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
        info.ContentURL = "https://services.localhost:18443/media/201/master.m3u8";
        persist(info);

        // Built directly rather than through step: created, then started once with flags 0 and
        // start ID 1.
        ServiceController<ESTDownloadsLicenseAcquirerService> service = Robolectric.buildService(ESTDownloadsLicenseAcquirerService.class,
                ESTDownloadsLicenseAcquirerService.getIntent(app, "https://services.localhost:18443")).create().startCommand(0, 1);
        // mStarted is read right after the start command returns.
        assertTrue(service.get().mStarted);
        // Ends once the service has called stopSelf.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The licence server refuses: the download is still without a licence.
        assertFalse(new DownloadDbHelper(app).getDownloads(true).get(0).LicenseAcquired);
    }

    public void castButtonStaysHiddenWhenNoCastDeviceIsFound() throws Exception {
        // The legacy settings object is shared app-wide, so the cast settings are set back to null
        // in finally even when an assertion fails.
        LegacyApplicationSettings legacy = (LegacyApplicationSettings) ApplicationSettings.getLegacySettings();
        ChromeCastSettings cast = new ChromeCastSettings();
        cast.appId = "CC1AD845";
        legacy.setChromeCastSettings(cast);
        try {
            ProductDetailsHostActivity details = signInAndOpenDetails(101);
            // The mini controller must be hidden before playback starts.
            assertEquals(View.GONE, details.findViewById(R.id.miniController1).getVisibility());
            details.findViewById(R.id.watchNowBtn).performClick();
            settle(500);
            // A question is confirmed only if one is showing half a second after the click.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) confirm();   // stream over mobile data
            waitFor(() -> last() instanceof DaandExoPlayerActivity);
            DaandExoPlayerActivity player = (DaandExoPlayerActivity) last();
            // At least one second has played, so the cast button is checked during playback.
            waitFor(() -> player.mPlayingTimeSeconds >= 1);
            assertEquals(View.GONE, player.findViewById(R.id.castButton).getVisibility());
        } finally {
            legacy.setChromeCastSettings(null);
        }
    }

    public void twoDownloadsArePlayedAndDeletedApart() throws Exception {
        // City Lights Live (103) is bought too (billing says paid), beside Arctic Journey (101) in the locker.
        StubServer.markPaid(103);
        signInAndOpenDetails(0);
        order(103);
        // Each product's details are opened in turn, and its download must finish before the next
        // product is opened.
        for (int productId : new int[]{101, 103}) {
            CDApplication.showProductDetailsActivity(last(), productId, "test");
            settle(5000);
            download((ProductDetailsHostActivity) last());
            // Matched by product and status, so no order of rows in the database is assumed.
            waitFor(() -> new DownloadDbHelper(app).getDownloads(true).stream().anyMatch(d -> d.ProductId == productId
                    && d.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete));
        }

        HomeActivity home = home();
        home.switchViewFromMenu(home.mSideMenuView.getMenuTypeToItemMap().get(MainMenuItem.MenuType.DOWNLOADS), false);
        settle(2000);
        GridView grid = (GridView) home.findViewById(R.id.downloads_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Each row plays to its end, one after the other.
        for (int i = 0; i < 2; i++) playToTheEnd(grid.getChildAt(i));

        View first = grid.getChildAt(0);
        // The second row's title is saved to check which download survives deleting the first.
        String kept = text(grid.getChildAt(1), R.id.movieTitle);
        first.findViewById(R.id.deleteFileBtn).performClick();
        confirm();
        waitFor(() -> new DownloadDbHelper(app).getDownloads(true).size() == 1);
        // Extra time for the grid to redraw after the database change.
        settle(1000);
        assertEquals(1, grid.getAdapter().getCount());
        // The grid's first child must now be the kept download.
        assertEquals(kept, text(grid.getChildAt(0), R.id.movieTitle));
        playToTheEnd(grid.getChildAt(0));
    }

    /** The row's play button: the downloaded file plays from the device to its end, with no message. */
    private void playToTheEnd(View row) throws Exception {
        row.findViewById(R.id.watchNowBtn).performClick();
        // The previous player may still be last() while it finishes, so the wait asks for one that
        // is not finishing.
        waitFor(() -> last() instanceof DaandExoPlayerActivity && !last().isFinishing());
        DaandExoPlayerActivity player = (DaandExoPlayerActivity) last();
        assertTrue(player.getIntent().getExtras().toString().contains("file://"));
        waitFor(player::isFinishing);
        assertNoMessage();
    }

    /** No message shows: at most the processing spinner of the screen the player returns to. */
    private static void assertNoMessage() {
        Dialog shown = ShadowDialog.getLatestDialog();
        List<String> message = shown == null ? Collections.emptyList() : texts(shown.getWindow().getDecorView());
        // Passes with no dialog, with a dialog no longer showing, or with one that has no text at
        // all.
        assertTrue(message.toString(), shown == null || !shown.isShowing() || message.isEmpty());
    }

    public void audioAndCaptionChoiceReachesThePlayer() throws Exception {
        // Blue Harbor (102, free, got first): its media 202 has English and French audio and English subtitles.
        signInAndOpenDetails(0);
        order(102);
        CDApplication.showProductDetailsActivity(last(), 102, "test");
        settle(5000);
        View watch = last().findViewById(R.id.watchNowBtn);
        // The watch button must be shown for the ordered free product.
        assertEquals(View.VISIBLE, watch.getVisibility());
        watch.performClick();
        settle(500);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) confirm();   // stream over mobile data
        waitFor(() -> last() instanceof DaandExoPlayerActivity);
        DaandExoPlayerActivity player = (DaandExoPlayerActivity) last();
        View cog = player.findViewById(R.id.audio_cc_language_cog);
        // Waits for the language cog to be shown before the panel is opened.
        waitFor(() -> cog.getVisibility() == View.VISIBLE);

        cog.performClick();
        // The audio row first; the back button returns to the panel's rows before the captions row
        // is opened.
        choose(player, R.id.audio_options, "French");
        player.findViewById(R.id.back_button).performClick();
        choose(player, R.id.cc_options, "English");
        assertEquals("French", text(player.findViewById(R.id.audio_options), R.id.audio_selection_text));
        assertEquals("English", text(player.findViewById(R.id.cc_options), R.id.cc_selection_text));
        // Reads the tracks the player itself has selected, so the check goes beyond the panel's
        // labels.
        DRMContent content = PlayerContent.of(player.getPlayer());
        assertEquals("fr", content.getAudioTrack().mLanguage);
        assertEquals("en", content.getSubtitleTrack().mLanguage);
        // The player plays on to the end in the chosen tracks.
        waitFor(player::isFinishing);
        assertNoMessage();
    }

    private void order(int productId) throws Exception {
        // The same synchronous one-unit order as the protected-download job, with payment
        // instrument 501.
        SubmitOrder.Request order = SubmitOrder.createEmptyRequest();
        ShoppingCartItem item = new ShoppingCartItem();
        item.ProductId = productId;
        item.Quantity = 1;
        order.ShoppingCart = new ShoppingCart();
        order.ShoppingCart.Items = Collections.singletonList(item);
        order.PaymentInstrumentIds = Collections.singletonList(501);
        CDWebServiceClient.getInstance(app).SubmitOrderSync(order);
    }

    /** On the language panel: opens the list of the row (audio or captions) and picks the option, the clock standing still. */
    private static void choose(Activity player, int row, String option) {
        // idle runs only tasks already due and does not move the clock, so playback does not
        // advance while the option is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = (ListView) player.findViewById(R.id.language_options_list);
        List<String> shown = new ArrayList<>();
        // The options are read from the adapter and turned into strings.
        for (int i = 0; i < options.getCount(); i++) shown.add(String.valueOf(options.getItemAtPosition(i)));
        assertTrue(shown.toString(), shown.contains(option));
        // The child at the option's index is used as its row, so the list must be scrolled to its
        // top; the index is passed as both position and ID.
        options.performItemClick(options.getChildAt(shown.indexOf(option)), shown.indexOf(option), shown.indexOf(option));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher through the sign-in to the home screen, then the product's details (0: none). */
    private ProductDetailsHostActivity signInAndOpenDetails(int productId) throws Exception {
        activities.add(Robolectric.buildActivity(LoaderActivity.class).setup().get());
        // A device signed in by an earlier test of this class (the app's singletons live on) goes home at once.
        waitFor(() -> last().findViewById(R.id.launchPageLogInButton) != null || last() instanceof HomeActivity);
        // The test account's credentials are filled in only when the login button appeared.
        if (!(last() instanceof HomeActivity)) {
            last().findViewById(R.id.launchPageLogInButton).performClick();
            waitFor(() -> last().findViewById(R.id.usernameTxt) != null);
            ((EditText) last().findViewById(R.id.usernameTxt)).setText("viewer@example.com");
            ((EditText) last().findViewById(R.id.passwordTxt)).setText("Passw0rd!");
            last().findViewById(R.id.loginBtn).performClick();
            waitFor(() -> last() instanceof HomeActivity);
        }
        // Two seconds for the home screen to load.
        settle(2000);
        if (productId != 0) {
            CDApplication.showProductDetailsActivity(last(), productId, "test");
            settle(5000);
        }
        // null when the newest screen is not a details screen, as with 0.
        return last() instanceof ProductDetailsHostActivity ? (ProductDetailsHostActivity) last() : null;
    }

    private void persist(DownloadedInfo info) throws Exception {
        PersistAccessRequest<DownloadedInfo> request = new PersistAccessRequest<>(DownloadedInfo.class);
        request.item = info;
        // Stores the record through ProductStoreClient, the same call for each test download.
        new ProductStoreClient(app).PersistDownloadedInfo(request);
    }

    /** The download action, then yes to each question the app asks (download over mobile data, start). */
    private void download(ProductDetailsHostActivity details) throws Exception {
        View button = details.findViewById(R.id.downloadBtn);
        // Waits until the download button is shown.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        settle(500);
        // The first question must be showing, since confirm asserts it.
        confirm();
        settle(500);
        if (ShadowDialog.getLatestDialog().isShowing()) confirm();   // unless over mobile data was allowed already
    }

    private void confirm() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog is not a showing AlertDialog.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's effects run before the caller goes on.
        settle(300);
    }

    private HomeActivity home() {
        for (Activity activity : activities) {
            // The first home screen in start order, not the newest.
            if (activity instanceof HomeActivity) return (HomeActivity) activity;
        }
        throw new AssertionError("no home screen");
    }

    private Activity last() {
        return activities.get(activities.size() - 1);
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // null when the view is missing or is not VISIBLE itself; its parents' visibility is not
        // checked.
        return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Unlike BrowseJobsTest.texts, hidden views count too; texts are gathered parent first, in
        // child order.
        if (view instanceof TextView && ((TextView) view).length() > 0) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Runs the main looper, starting each activity and service the app starts, as the system would. */
    @SuppressWarnings("unchecked")
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue;   // another app's screen (a link)
            // The component's class is loaded by name and the activity is set up (create, start,
            // resume).
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activities.add(Robolectric.buildActivity(type, next).setup().get());
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // Recorded before it runs, so a job sees every service intent in start order.
            services.add(next);
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            // Each service is created and started once with flags 0 and start ID 1; it is not
            // destroyed here.
            Robolectric.buildService(type, next).create().startCommand(0, 1);
        }
        // A short real-time pause between steps lets the app's other threads run.
        Thread.sleep(10);
    }

    private void settle(long millis) throws Exception {
        // Bounded by wall-clock time; each step moves the looper 50 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) step();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before every step and any exception it throws ends the test,
        // unlike BrowseJobsTest.settleUntil; after 40 s it fails with "timed out".
        for (long end = System.currentTimeMillis() + 40000; !condition.call(); step()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }
}
