// Stand-in for the Cast Companion Library's BaseCastManager (no registry here serves the library): finds cast
// devices through the MediaRouter while a screen that uses cast is showing, connects to the one chosen and
// tells the registered consumers. This device's MediaRouter never finds a cast route, so no device is
// ever connected; a device handed in anyway cannot be reached and fails to connect.
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.utils.LogUtils;
import com.google.sample.castcompanionlibrary.utils.Utils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseCastManager {
    private static final String TAG = LogUtils.makeLogTag(BaseCastManager.class);
    /** The preference holding the id of the route last chosen, for reconnecting to it. */
    private static final String PREF_ROUTE_ID = "route-id";

    /** Where a reconnection to the last cast session stands. */
    public enum ReconnectionStatus {
        STARTED, IN_PROGRESS, FINALIZE, INACTIVE
    }

    private static BaseCastManager sCastManager;

    protected Context mContext;
    protected final String mApplicationId;
    protected final MediaRouter mMediaRouter;
    protected final MediaRouteSelector mMediaRouteSelector;
    protected final Set<IVideoCastConsumer> mConsumers = new CopyOnWriteArraySet<IVideoCastConsumer>();
    protected CastDevice mSelectedCastDevice;
    private final MediaRouter.Callback mRouterCallback = new RouterCallback();
    private ReconnectionStatus mReconnectionStatus = ReconnectionStatus.INACTIVE;
    private RouteInfo mRouteInfo;
    private int mCapabilities;
    private int mVisibilityCounter;

    protected BaseCastManager(Context context, String applicationId) {
        mContext = context;
        mApplicationId = applicationId;
        mMediaRouter = MediaRouter.getInstance(context);
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();
        sCastManager = this;
    }

    /** The manager made last, or null before any was made. */
    public static BaseCastManager getCastManager() {
        return sCastManager;
    }

    /** True when the cast services are there; this stand-in is them, so they always are. */
    public static boolean checkGooglePlayServices(Activity activity) {
        return true;
    }

    /** Turns on the features whose bits are set in the mask. */
    public void enableFeatures(int capabilities) {
        mCapabilities = capabilities;
    }

    public boolean isFeatureEnabled(int feature) {
        return (feature & mCapabilities) == feature;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isConnected() {
        return mSelectedCastDevice != null;
    }

    /**
     * Connects to the device, or disconnects when it is null. No cast device is reachable from here,
     * so a connection fails and the consumers are told so.
     */
    public void setDevice(CastDevice device) {
        if (device == null) {
            if (mSelectedCastDevice != null) {
                mSelectedCastDevice = null;
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onDisconnected();
                }
            }
            return;
        }
        Log.w(TAG, "setDevice: " + device + " cannot be reached");
        ConnectionResult result = new ConnectionResult(ConnectionResult.NETWORK_ERROR);
        for (IVideoCastConsumer consumer : mConsumers) {
            consumer.onConnectionFailed(result);
        }
    }

    /**
     * Puts a cast button that looks for cast routes into the menu item, shown when a cast route is
     * available, and returns the item.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            MediaRouteButton button = new MediaRouteButton(mContext);
            button.setRouteSelector(mMediaRouteSelector);
            item.setActionView(button);
            item.setVisible(mMediaRouter.isRouteAvailable(mMediaRouteSelector, 0));
        }
        return item;
    }

    /** A screen that uses cast is showing: the first one starts looking for cast routes. */
    public synchronized void incrementUiCounter() {
        if (mVisibilityCounter++ == 0) {
            mMediaRouter.addCallback(mMediaRouteSelector, mRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            onUiVisibilityChanged(true);
        }
    }

    /** A screen that uses cast has gone: when none is left, stops looking for cast routes. */
    public synchronized void decrementUiCounter() {
        if (mVisibilityCounter > 0 && --mVisibilityCounter == 0) {
            mMediaRouter.removeCallback(mRouterCallback);
            onUiVisibilityChanged(false);
        }
    }

    private void onUiVisibilityChanged(boolean visible) {
        for (IVideoCastConsumer consumer : mConsumers) {
            consumer.onUiVisibilityChanged(visible);
        }
    }

    /**
     * Reconnects to the route chosen last time if the router knows it now; the wait for it is bounded
     * by timeoutSeconds. Without a stored route, or with it not found, nothing is connected.
     */
    public void reconnectSessionIfPossible(Context context, boolean showDialog, int timeoutSeconds) {
        if (isConnected()) {
            return;
        }
        String routeId = Utils.getStringFromPreference(context, PREF_ROUTE_ID);
        if (routeId == null) {
            return;
        }
        setReconnectionStatus(ReconnectionStatus.STARTED);
        for (RouteInfo route : mMediaRouter.getRoutes()) {
            if (routeId.equals(route.getId())) {
                CastDevice device = CastDevice.getFromBundle(route.getExtras());
                if (device != null) {
                    setReconnectionStatus(ReconnectionStatus.IN_PROGRESS);
                    setDevice(device);
                }
            }
        }
        if (!isConnected()) {
            Log.d(TAG, "reconnectSessionIfPossible: route " + routeId + " not found within " + timeoutSeconds + " s");
            setReconnectionStatus(ReconnectionStatus.INACTIVE);
        }
    }

    public ReconnectionStatus getReconnectionStatus() {
        return mReconnectionStatus;
    }

    public void setReconnectionStatus(ReconnectionStatus status) {
        mReconnectionStatus = status;
    }

    /** Tells the consumers whether a cast device is there to cast to. */
    public void onCastAvailabilityChanged(boolean castPresent) {
        for (IVideoCastConsumer consumer : mConsumers) {
            consumer.onCastAvailabilityChanged(castPresent);
        }
    }

    /** Keeps the route chosen, whose id is kept for reconnecting. */
    public void setRouteInfo(RouteInfo routeInfo) {
        mRouteInfo = routeInfo;
        if (routeInfo != null) {
            Utils.saveStringToPreference(mContext, PREF_ROUTE_ID, routeInfo.getId());
        }
    }

    /** Reports cast routes the router finds and connects to the one chosen. */
    private final class RouterCallback extends MediaRouter.Callback {
        private int mRouteCount;

        @Override
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
            if (router.getDefaultRoute().equals(route)) {
                return;
            }
            if (++mRouteCount == 1) {
                onCastAvailabilityChanged(true);
            }
            for (IVideoCastConsumer consumer : mConsumers) {
                consumer.onCastDeviceDetected(route);
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
            if (!router.isRouteAvailable(mMediaRouteSelector, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)) {
                mRouteCount = 0;
                onCastAvailabilityChanged(false);
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
            setRouteInfo(route);
            setDevice(CastDevice.getFromBundle(route.getExtras()));
        }

        @Override
        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
            setDevice(null);
        }
    }
}
