/*
 * Writes each Cast companion library callback to the shared application logger at FINE level,
 * observing connection, application, media and text track events without acting on them. A single
 * instance registers itself with a video cast manager when it is built. Events therefore reach
 * these methods only after getInstance has first been called. No callback changes any state, and
 * the two callbacks that return a boolean always return false.
 */
package app.tordavia.shared.util;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;

import java.util.Locale;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class CastLogger implements IVideoCastConsumer {
	
	private static final String TAG = CastLogger.class.getSimpleName();
	
	/**
	 * Shared by all callers; created lazily on the first getInstance call and never reset.
	 */
	private static CastLogger mInstance = null;
	
	/**
	 * Singleton Constructor
	 */
	private CastLogger(VideoCastManager pCastManager) {
		// Registration happens here, once per instance, so building the logger is enough to start
		// receiving events.
		pCastManager.addVideoCastConsumer(this);
	}
	
	/**
	 * Only the manager passed on the first call is used; later calls return the existing instance
	 * and ignore their argument, so the logger is registered with one manager at most.
	 */
	public static CastLogger getInstance(VideoCastManager pCastManager) {
		
		if (mInstance == null) {
			mInstance = new CastLogger(pCastManager);
		}
		
		return mInstance;
	}
	
	

	@Override
	public void onConnected() {
		CDLog.getLogger().log(Level.FINE,"onConnected");
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		CDLog.getLogger().log(Level.FINE,"onConnectionSuspended");
	}

	@Override
	public void onDisconnected() {
		CDLog.getLogger().log(Level.FINE,"onDisconnected");
	}

	@Override
	public boolean onConnectionFailed(ConnectionResult result) {
		// Appends the full connection result text to the message.
		CDLog.getLogger().log(Level.FINE,"onConnectionFailed: " + result.toString());
		// Always reports false back to the manager.
		return false;
	}

	@Override
	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
		CDLog.getLogger().log(Level.FINE,"onCastDeviceDetected");
		
	}

	@Override
	public void onCastAvailabilityChanged(boolean castPresent) {
		CDLog.getLogger().log(Level.FINE,"onCastAvailabilityChanged: " + castPresent);
		
	}

	@Override
	public void onConnectivityRecovered() {
		CDLog.getLogger().log(Level.FINE,"onConnectivityRecovered");
		
	}

	@Override
	public void onUiVisibilityChanged(boolean castControllerVisible) {
		CDLog.getLogger().log(Level.FINE,"onUiVisibilityChanged: " + castControllerVisible);
		
	}

	@Override
	public void onFailed(int resourceId, int statusCode) {
		// Only the status code is logged; the resource id is not recorded.
		CDLog.getLogger().log(Level.FINE,"onFailed: " + statusCode);
	}

	@Override
	public void onApplicationConnected(
			ApplicationMetadata appMetadata, String sessionId,
			boolean wasLaunched) {
		// Logs the metadata only; the session id and launch flag are not recorded.
		CDLog.getLogger().log(Level.FINE,"onApplicationConnected: " + appMetadata.toString());
		
	}

	@Override
	public boolean onApplicationConnectionFailed(int errorCode) {
		CDLog.getLogger().log(Level.FINE,"onApplicationConnectionFailed: " + errorCode);
		return false;
	}

	@Override
	public void onApplicationStopFailed(int errorCode) {
		CDLog.getLogger().log(Level.FINE,"onApplicationStopFailed: " + errorCode);
		
	}

	@Override
	public void onApplicationStatusChanged(String appStatus) {
		CDLog.getLogger().log(Level.FINE,"onApplicationStatusChanged: " + appStatus);
		
	}

	@Override
	public void onVolumeChanged(double value, boolean isMute) {
		// Neither the volume value nor the mute flag is logged, only the event name.
		CDLog.getLogger().log(Level.FINE,"onVolumeChanged");
		
	}

	@Override
	public void onApplicationDisconnected(int errorCode) {
		CDLog.getLogger().log(Level.FINE,"onApplicationDisconnected: " + errorCode);
		
	}

	@Override
	public void onRemoteMediaPlayerMetadataUpdated() {
		CDLog.getLogger().log(Level.FINE,"onRemoteMediaPlayerMetadataUpdated");
		
	}

	@Override
	public void onRemoteMediaPlayerStatusUpdated() {
		CDLog.getLogger().log(Level.FINE,"onRemoteMediaPlayerStatusUpdated");
		
	}

	@Override
	public void onRemovedNamespace() {
		CDLog.getLogger().log(Level.FINE,"onRemovedNamespace");
		
	}

	@Override
	public void onDataMessageSendFailed(int errorCode) {
		CDLog.getLogger().log(Level.FINE,"onDataMessageSendFailed: " + errorCode);
		
	}

	@Override
	public void onDataMessageReceived(String message) {
		CDLog.getLogger().log(Level.FINE,"onDataMessageReceived: " + message);
		
	}

	@Override
	public void onTextTrackStyleChanged(TextTrackStyle style) {
		CDLog.getLogger().log(Level.FINE,"onTextTrackStyleChanged");
		
	}

	@Override
	public void onTextTrackEnabledChanged(boolean isEnabled) {
		// The flag follows the event name with no separator, e.g. "onTextTrackEnabledChangedtrue".
		CDLog.getLogger().log(Level.FINE,"onTextTrackEnabledChanged" + isEnabled);
		
	}

	@Override
	public void onTextTrackLocaleChanged(Locale locale) {
		// Same form as above: the locale's string form follows the event name directly.
		CDLog.getLogger().log(Level.FINE,"onTextTrackLocaleChanged" + locale);
		
	}

}
