/*
 * Keeps a media-route button in step with Chromecast route discovery during playback and passes
 * the chosen cast device to a delegate. The constructor only stores its collaborators and builds
 * the router callback and cast listener. onCreate must run before onResume or onPause, because it
 * creates the MediaRouter and selector that both use. onResume attaches the selector to the
 * button, starts discovery with the inner callback and registers the cast listener with the video
 * cast manager; onPause removes both. The inner callback shows or hides the button, counts
 * non-default routes in the shared mRouteCount, recovers a saved route during reconnection and
 * saves the route id on selection.
 */
package app.tordavia.shared.player;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.view.View;

import app.tordavia.shared.models.CDChromecastMediaHelper;
import app.tordavia.shared.player.delegates.IGoogleCastStates;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.google.android.gms.cast.CastDevice;
import com.google.sample.castcompanionlibrary.cast.BaseCastManager;
import com.google.sample.castcompanionlibrary.cast.DeviceSelectionListener;
import com.google.sample.castcompanionlibrary.utils.Utils;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

/**
 * Responsible for general handling of Chromecast support for the MediaPlayback.
 *
 */
public class ChromecastButtonEnabler
{
    private static final String LOG_TAG = CDLog.makeLogTag(ChromecastButtonEnabler.class);

    private Context mContext;
    private MediaRouteButton mCastButton;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter mMediaRouter;
    private MediaRouter.Callback mRouterCallback;
    private MediaPlayerCastListener mPlayerCastListener;
    private IGoogleCastStates mDelegate;
    /**
     * Counts non-default routes added since the last reset. Only the step from 0 to 1 reports cast
     * availability as true, and onRouteRemoved sets it back to 0 once no matching route remains.
     */
    private int mRouteCount= 0;

    public ChromecastButtonEnabler(Context context, MediaRouteButton button, PlayMediaRequest mediaRequest, IGoogleCastStates delegate, IMediaPlayer player)
    {
    	mContext = context;
        mCastButton = button;
        mDelegate = delegate;
        // Both objects are built once here, so onPause removes the same instances that onResume
        // added.
        mRouterCallback = new CDMediaRouterCallback(mCastButton);
        mPlayerCastListener =new MediaPlayerCastListener(mediaRequest, player);
    }

    public void onCreate()
    {
        mMediaRouter = MediaRouter.getInstance(mContext);
        // Only routes that support remote playback match. The same selector is set on the button,
        // used for discovery and checked in onRouteRemoved.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
        .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();
    }

     public void onPause()
     {
         mMediaRouter.removeCallback(mRouterCallback);
         CDChromecastMediaHelper.getVideoCastManager(mContext).removeVideoCastConsumer(mPlayerCastListener);
     }

	 public void onResume() 
	 {
		mCastButton.setRouteSelector(mMediaRouteSelector);
		mMediaRouter.addCallback(mMediaRouteSelector, mRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
		CDChromecastMediaHelper.getVideoCastManager(mContext).addVideoCastConsumer(mPlayerCastListener);
	 }

    private final class CDMediaRouterCallback extends MediaRouter.Callback implements DeviceSelectionListener
    {
        private final MediaRouteButton _castButton;

        public CDMediaRouterCallback(MediaRouteButton button)
        {
            _castButton = button;
        }

        @Override
        public void onRouteAdded(MediaRouter router, RouteInfo route)
        {
            super.onRouteAdded(router, route);

            CDLog.getLogger().log(Level.INFO, "Route added during playback: " + route.getName());

            // The default route is not counted. For example, two cast routes arriving one after
            // another take the count to 1 and then 2, and only the first reports availability.
            if (!router.getDefaultRoute().equals(route))
            {
				if (++mRouteCount == 1) {
					BaseCastManager.getCastManager().onCastAvailabilityChanged(true);
				}
                onCastDeviceDetected(route);
            }

            // While a reconnection has STARTED, a route whose id matches the one that
            // onRouteSelected saved under "route-id" moves the status to IN_PROGRESS. Its device
            // is then sent to the delegate as if the user had chosen it.
            if (BaseCastManager.getCastManager().getReconnectionStatus() == BaseCastManager.ReconnectionStatus.STARTED)
            {
                // stored route id in the preference
                String routeId = Utils.getStringFromPreference(mContext, "route-id");
                if (route.getId().equals(routeId)) {
                    BaseCastManager.getCastManager().setReconnectionStatus(BaseCastManager.ReconnectionStatus.IN_PROGRESS);
                    CastDevice device = CastDevice.getFromBundle(route.getExtras());
                    CDLog.getLogger().log(Level.FINE, "onRouteAdded: Attempting to recover a session with device: " + device.getFriendlyName());
                    onDeviceSelected(device);
                }
            }

            // Any added route shows the button, the default route included, but only when
            // Chromecast is enabled.
            if (CDChromecastMediaHelper.isChromecastEnabled())
                _castButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, RouteInfo route)
        {
            super.onRouteRemoved(router, route);

            // The button is hidden and the count reset only when no route matches the selector any
            // more, not on every removal.
            if (!router.isRouteAvailable(mMediaRouteSelector, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY))
            {
                if (CDChromecastMediaHelper.isChromecastEnabled())
                    _castButton.setVisibility(View.GONE);

                mRouteCount = 0;
                BaseCastManager.getCastManager().onCastAvailabilityChanged(false);
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, RouteInfo route)
        {
            super.onRouteSelected(router, route);
            // While the status is FINALIZE, a selection only resets the status to INACTIVE. The
            // route id is not saved, the delegate is not called and no route info is set.
            if (BaseCastManager.getCastManager().getReconnectionStatus() == BaseCastManager.ReconnectionStatus.FINALIZE) {
                BaseCastManager.getCastManager().setReconnectionStatus(BaseCastManager.ReconnectionStatus.INACTIVE);

            } else {
                Utils.saveStringToPreference(mContext, "route-id", route.getId());
                CastDevice device = CastDevice.getFromBundle(route.getExtras());
                onDeviceSelected(device);

                BaseCastManager.getCastManager().setRouteInfo(route);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, RouteInfo route)
        {
            super.onRouteUnselected(router, route);
        }

        @Override
        public void onDeviceSelected(CastDevice device)
        {
            // Both new selections and recovered sessions reach the delegate through this single
            // method.
            mDelegate.onDeviceSelected(device);
        }

        @Override
        public void onCastDeviceDetected(RouteInfo route)
        {
            CDLog.getLogger().log(Level.INFO, "Cast device detected: " + route.getName());
        }
    }
}
