// Stand-in for android.support.v7.media.MediaRouter (mediarouter-v7, which no registry here serves).
// This device has no route provider, so the only route is the device's own (live audio and video):
// discovery finds no remote-playback (cast) route, and no callback is ever told of one.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    /** Asks for active scanning while the callback is registered. */
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    private static MediaRouter sInstance;

    private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
    private final RouteInfo mDefaultRoute;
    private final List<CallbackRecord> mCallbacks = new ArrayList<CallbackRecord>();

    private MediaRouter() {
        mDefaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", new Bundle(),
                MediaControlIntent.CATEGORY_LIVE_AUDIO, MediaControlIntent.CATEGORY_LIVE_VIDEO);
        mRoutes.add(mDefaultRoute);
    }

    /** The one router of the process. */
    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(mRoutes);
    }

    /** Registers the callback for routes matching the selector; a callback already added gets the new selector and flags. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        for (CallbackRecord record : mCallbacks) {
            if (record.callback == callback) {
                record.selector = selector;
                record.flags = flags;
                return;
            }
        }
        mCallbacks.add(new CallbackRecord(callback, selector, flags));
    }

    public void removeCallback(Callback callback) {
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            if (mCallbacks.get(i).callback == callback) {
                mCallbacks.remove(i);
            }
        }
    }

    /** True when a route other than the default one matches the selector. */
    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        for (RouteInfo route : mRoutes) {
            if (route != mDefaultRoute && selector.matches(route)) {
                return true;
            }
        }
        return false;
    }

    private static final class CallbackRecord {
        final Callback callback;
        MediaRouteSelector selector;
        int flags;

        CallbackRecord(Callback callback, MediaRouteSelector selector, int flags) {
            this.callback = callback;
            this.selector = selector;
            this.flags = flags;
        }
    }

    /** Told of route changes; each method does nothing unless overridden. */
    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    /** A place media can be played: its id, its name, the extras its provider gave and the control categories it offers. */
    public static final class RouteInfo {
        private final String mId;
        private final String mName;
        private final Bundle mExtras;
        private final List<String> mControlCategories;

        RouteInfo(String id, String name, Bundle extras, String... controlCategories) {
            mId = id;
            mName = name;
            mExtras = extras;
            mControlCategories = Arrays.asList(controlCategories);
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        boolean supportsControlCategory(String category) {
            return mControlCategories.contains(category);
        }

        @Override
        public String toString() {
            return "RouteInfo{id=" + mId + ", name=" + mName + ", categories=" + mControlCategories + "}";
        }
    }
}
