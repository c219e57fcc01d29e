/*
 * Hosts a single fragment in an activity, choosing a storefront page, browse list or wishlist from
 * the intent's FRAGMENT_TYPE ordinal and CONTEXT_ID, and placing it in a FrameLayout built in
 * code. When the application settings enable Chromecast, each onResume fetches the cast manager,
 * attaches the shared global cast listener, may reconnect a session, registers the WiFi receiver
 * and raises the manager's UI counter; onPause undoes the counter, listener and receiver under the
 * same condition. onCreateOptionsMenu adds the media route button that showChromecastIntroduction
 * later targets. launchFragmentActivityWrapper starts another instance of this activity with the
 * same extras onCreate reads.
 */
package app.tordavia.shared.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.fragments.BrowseListFragment;
import app.tordavia.shared.fragments.StorefrontPageFragment;
import app.tordavia.shared.fragments.WishlistBrowseFragment;
import app.tordavia.shared.interfaces.ICast;
import app.tordavia.shared.interfaces.IMenuNavigation;
import app.tordavia.shared.listeners.GlobalCastListener;
import app.tordavia.shared.models.CDChromecastMediaHelper;
import app.tordavia.shared.settings.MainMenuItem;
import app.tordavia.shared.settings.MainMenuItem.MenuType;
import app.tordavia.shared.util.Utils;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.sample.castcompanionlibrary.cast.BaseCastManager;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.utilities.DataConnectionManager;

@SuppressWarnings("ALL")
public class FragmentWrapper extends BaseActivity implements IMenuNavigation, ICast{

    static final String LOG_TAG = FragmentWrapper.class.getSimpleName();
    /**
     * Intent extra holding a MenuType ordinal; a missing extra reads as 0 and then selects
     * whichever MenuType has ordinal 0, if that is one of the three handled types.
     */
    public static final String FRAGMENT_TYPE = "fragmentType";
    /**
     * Intent extra used as the page id, menu id or wishlist id depending on the type, and as the
     * frame's view id when nonzero.
     */
    public static final String CONTEXT_ID = "contextId";
    protected VideoCastManager castManager;
    private MenuItem mCastMenuItem;
    /**
     * Static, so every instance shares it; onResume rewrites it each time and sets it to -1 when
     * the string resource is not a valid long.
     */
    private static long mShowcaseSingleShotId;
    private GlobalCastListener mGlobalCastListener;
    /**
     * Registered for WIFI_STATE_CHANGED_ACTION in initializeVideoCastManager and unregistered in
     * onPause, so it only listens while the activity is resumed with Chromecast enabled.
     */
    protected BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to WIFI_STATE_DISABLED when the extra is missing, which matches neither
            // branch of the condition below.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            /**
             * If ChromeCast is enabled and the wifi is enabled
             * we will try to reconnect to the cast session
             */
            if ((getApplicationSettings() != null
                            && getApplicationSettings().isChromeCastEnabled()
                            && wifiState == WifiManager.WIFI_STATE_ENABLED
                    ) || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                // The ENABLING state triggers a reconnect on its own, while the ENABLED state also
                // needs Chromecast enabled in the settings.
                CDLog.getLogger().log(Level.INFO, "Base: wifi connection detected, reconnecting cast session if possible");
                castManager.reconnectSessionIfPossible(getContext(), false, 40);
            }
        }
    };

    /**
     * Carries out the necessary setup updates where needed.
     *
     * @param savedInstanceState A Bundle containing data from onSaveInstanceState or null if no previous activity state
     *                           exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int menuTypeOrdinal = getIntent().getIntExtra(FRAGMENT_TYPE,0);
        int contextId = getIntent().getIntExtra(CONTEXT_ID, 0);
        Fragment newFragment = null;

        // The context id becomes the "CD_pageId" argument; the action bar title changes only when
        // the "title" extra is non-empty.
        if (menuTypeOrdinal == MenuType.PLAYERPAGE.ordinal()) {
            newFragment = new StorefrontPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("CD_pageId", contextId);
            String title = getIntent().getStringExtra("title");
            if (title != null && !title.isEmpty()) {
                getSupportActionBar().setTitle(title);
            }

            newFragment.setArguments(bundle);
        }
        else if (menuTypeOrdinal == MenuType.BROWSE.ordinal()) {
            newFragment = new BrowseListFragment();
            // The presenter reads the lane's title from the fragment's arguments ("title").
            newFragment.setArguments(getIntent().getExtras());
            // Zero means no menu id was supplied, so the fragment keeps its default.
            if(contextId != 0) {
                ((BrowseListFragment) newFragment).setMenuId(contextId);
            }
            String title = getIntent().getStringExtra("title");
            if(title != null) {
                ((BrowseListFragment)newFragment).setTitle(title);
            }
        }
        else if(menuTypeOrdinal == MenuType.WISHLIST.ordinal()) {
            // The wishlist fragment receives the context id as its list id.
            newFragment  = makeWishlistFragmentWithContextId(contextId);
        }
        else {
            // The frame is still created and shown below, so an unknown type yields an empty
            // screen instead of a crash.
            CDLog.getLogger().log(Level.WARNING, "Error launching FragmentWrapper activity with context id: " + contextId);
        }

        FrameLayout frame = new FrameLayout(this);
        // The fragment is added to this id, e.g. contextId 42 gives a frame with id 42, while 0
        // falls back to R.id.content_frame.
        frame.setId(contextId != 0 ? contextId : R.id.content_frame);
        setContentView(frame);

        if (newFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(frame.getId(), newFragment);
            transaction.commit();
        }
        // Up navigation is handled in onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void onResume() {
        super.onResume();
        // Retrieve the single shot value from resources. This is parsed as a long value.
        try {
            // Parsed on every resume so showChromecastIntroduction always has a value; a malformed
            // resource falls back to -1.
            mShowcaseSingleShotId = Long.parseLong(getString(R.string.showcase_caiseid));
        } catch(Exception poorlyWorded) {
            CDLog.getLogger().log(Level.SEVERE, "Single shot case id was not parsed correctly. Possible problem in strings. ", poorlyWorded);
            mShowcaseSingleShotId = -1;
        }

        initializeVideoCastManager();

        // Register the application-wide local broadcast receiver.
        if (CDApplication.CDBaseBroadcastReceiver != null) {
            // Registered here and unregistered in onPause, keeping the pair balanced across each
            // resume and pause.
            LocalBroadcastManager.getInstance(this).registerReceiver(CDApplication.CDBaseBroadcastReceiver,
                    new IntentFilter(getContext().getResources().getString(R.string.receiverIntentFilter)));
        }
    }


    /**
     * The VideoCastManager also needs to be initialized on each resume, because if the App is put in the background,
     * it may have to reconnect to the cast device
     */
    private void initializeVideoCastManager() {
        /**
         * Check for application settings and determine if the implementation
         * for Chromecast is enabled
         */
        if (getApplicationSettings() != null && getApplicationSettings().isChromeCastEnabled()) {
            CDLog.getLogger().log(Level.INFO, "Chromecast-support is enabled.");
            castManager = CDChromecastMediaHelper.getVideoCastManager(this);
            CDLog.getLogger().log(Level.INFO, "Initializing VideoCastManager");
            // A null manager skips the listener, the reconnect, the WiFi receiver and the counter,
            // and onPause's null check then skips their teardown as well.
            if (null != castManager) {
                castManager.addVideoCastConsumer(getGlobalCastListenerInstance());
                // While justCreated is true the reconnect is skipped; because it is cleared just
                // below, every later resume reconnects when WiFi is connected and Google Play
                // services pass the check.
                if (!justCreated && DataConnectionManager.hasWiFiConnection(this)) {
                    if (BaseCastManager.checkGooglePlayServices(this)) {
                        castManager.reconnectSessionIfPossible(this, false, 40);
                    }
                }

                justCreated = false;
                IntentFilter wifiIntentFilters = new IntentFilter();
                wifiIntentFilters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // Registered on each resume that reaches this point and unregistered in onPause
                // under the same settings and null-manager condition.
                super.registerReceiver(wifiReceiver, wifiIntentFilters);
                // Balanced by decrementUiCounter in onPause.
                castManager.incrementUiCounter();
            }
        }
        else {
            CDLog.getLogger().log(Level.INFO, "Chromecast-support is disabled.");
        }
    }

    /**
     * Retrieves the Active Listener instance.
     *
     * @return A {@link GlobalCastListener} instance.
     */
    private GlobalCastListener getGlobalCastListenerInstance() {
        // Created lazily and stored in the helper, so every activity that calls this shares one
        // listener; when one already exists, it is returned and mGlobalCastListener is left
        // unchanged.
        if (null == CDChromecastMediaHelper.getGlobalCastListener()) {
            mGlobalCastListener = new GlobalCastListener(this);
            CDChromecastMediaHelper.setGlobalCastListener(mGlobalCastListener);
        }

        return CDChromecastMediaHelper.getGlobalCastListener();
    }
    /**
     * Unregisters the receivers, dismisses any open dialog and detaches from the cast manager.
     */
    protected void onPause() {
        super.onPause();
        if (CDApplication.CDBaseBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(CDApplication.CDBaseBroadcastReceiver);
        }
        // Runs whether or not Chromecast is enabled.
        dismissDialog();
        /**
         * After the activity has paused, the ChromeCast manager
         * will decrement the counter and remove the consumers
         */
        if(getApplicationSettings() != null && getApplicationSettings().isChromeCastEnabled() && castManager != null) {
            castManager.decrementUiCounter();
            // Removes the same shared listener that getGlobalCastListenerInstance added on resume.
            castManager.removeVideoCastConsumer(CDChromecastMediaHelper.getGlobalCastListener());
            unregisterReceiver(wifiReceiver);
        }
    }
    @Override
    public void launchFragmentFromString(String fragmentName) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        if(null != castManager) {
            // mCastMenuItem stays null when the cast manager is null, which makes
            // showChromecastIntroduction do nothing.
            mCastMenuItem = castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        }
        return true;
    }

    /**
     * Show the chromecast introduction with a ShowcaseView to the user.
     * This will only happen if a cast device is present and
     * the menu item related to casting is visible.
     */
    public void showChromecastIntroduction() {
        // All three checks must pass: the route button exists, is visible, and the global listener
        // reports a cast device.
        if (mCastMenuItem != null
                && mCastMenuItem.isVisible()
                && CDChromecastMediaHelper.getGlobalCastListener().isCastPresent() /*All premises met for succesfull transaction */) {
            // singleShot records the showcase as shown under mShowcaseSingleShotId, so it needs
            // the value onResume has parsed.
            new ShowcaseView.Builder(this)
                    .setContentTitle(getString(R.string.chromecast_introduction_title))
                    .setContentText(getString(R.string.chromecast_introduction_message))
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setTarget(new ViewTarget(mCastMenuItem.getActionView()))
                    .singleShot(mShowcaseSingleShotId)
                    .build();
            CDLog.getLogger().log(Level.INFO, "Building ShowcaseView");
        }
    }


    private Fragment makeWishlistFragmentWithContextId(int contextId) {
        WishlistBrowseFragment frag = new WishlistBrowseFragment();
        // Reuses the intent extras so the fragment sees everything the caller passed, or starts an
        // empty bundle when there are none.
        Bundle arguments = getIntent().getExtras();
        if(null == arguments) {
            arguments = new Bundle();
        }

        // Sets the wishlist background on the activity's content root.
        Utils.setViewBackgroundDrawable(findViewById(android.R.id.content), getResources().getDrawable(R.color.mainpanelbg));
        // A missing "wishlistName" extra passes null as the title text.
        frag.setTitleText(arguments.getString("wishlistName"));
        // Overwrites any caller-supplied "list_id" with the context id.
        arguments.putInt("list_id", contextId);
        frag.setArguments(arguments);

        return frag;
    }

    @Override
    public void switchViewFromMenu(MainMenuItem menuItem, boolean shouldTrack) {

    }

    @Override
    public void launchFragmentActivityWrapper(MenuType fragmentMenuType, Integer contextId, String title) {
        // The instance is created only to obtain its class for the intent.
        FragmentWrapper contextualWrapper = new FragmentWrapper();
        Intent activityWrappedIntent = new Intent(this, contextualWrapper.getClass());
        // These keys match what onCreate reads, so the new activity rebuilds the requested
        // fragment and title.
        activityWrappedIntent.putExtra(FragmentWrapper.FRAGMENT_TYPE, fragmentMenuType.ordinal());
        activityWrappedIntent.putExtra(FragmentWrapper.CONTEXT_ID, contextId);
        activityWrappedIntent.putExtra("title", title);

        startActivity(activityWrappedIntent);
    }

    @Override
    public Activity getActivityForChromecast() {
        return this;
    }

    @Override
    public String getScreenNameForChromecast() {
        return getTrackingScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes this activity and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
