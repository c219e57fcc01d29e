/*
 * Static helper for casting. It keeps a lazily created cast manager and a global cast listener,
 * and builds the media description and custom data that hand a product to the cast controller
 * screen. getInstance works only after initializeHelper has run. startCastControllerActivity
 * gathers product details, service endpoints, session and delivery settings and the stored audio
 * language into JSON. It then decides whether the receiver should start playback or keep the title
 * it already plays, and launches the controller activity with these extras. Chromecast support is
 * checked in the application settings on each call.
 */
package app.tordavia.shared.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.CDVideoCastManager;
import app.tordavia.shared.activities.CDVideoCastControllerActivity;
import app.tordavia.shared.listeners.GlobalCastListener;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.util.logging.Level;

import org.json.JSONObject;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.util.Enumerations;

public class CDChromecastMediaHelper
{

	private Context mContext;
	/**
	 * Preference file and key read by getDefaultAudioLanguage; whatever stores the language must
	 * use the same names.
	 */
	public static final String SHARED_PREF_CAST_SETTINGS = "chromecast_shared_preferences";
	public static final String CAST_AUDIO_LANGUAGE = "chromecast_preferred_language";
	private static VideoCastManager castManager;
	private static GlobalCastListener mGlobalCastListener;
	private static boolean mInitialized = false;
	/**
	 * Stays null until initializeHelper sets it; getInstance guards against that through
	 * mInitialized.
	 */
	public static CDChromecastMediaHelper mInstance = null;
	private static final String TAG = CDLog.makeLogTag(CDChromecastMediaHelper.class);


	/**
	 * Keys of the intent extras passed to the controller activity.
	 */
	public static final String EXTRA_MEDIA = "media";
	public static final String EXTRA_CUSTOM_DATA = "customData";
	public static final String EXTRA_START_POINT = "startPoint";
	public static final String EXTRA_SHOULD_START = "shouldStart";

	private CDChromecastMediaHelper(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Returns the instance made by the most recent initializeHelper call.
	 */
	public static CDChromecastMediaHelper getInstance(Context context)
	{
		if (!mInitialized)
		{
			// Calling this before initializeHelper throws.
			throw new IllegalStateException("Error, class helper has not been initialized");
		}

		return mInstance;
	}

	public static void initializeHelper(Context context, int deviceType, int rewindAmount, Enums.CaptionTypePreference captionPreference, boolean disableHD, String sdCardPath, String ccFolder, byte ratingType, boolean canDownloadToExternalStorage, String productExternalReferenceType, String productExternalReference)
	{
		CDLog.getLogger().log(Level.FINE, "Initializing CDChromecastMediaHelper");
		// Each call replaces any earlier instance; only the context is kept.
		CDChromecastMediaHelper.mInstance = new CDChromecastMediaHelper(context);
		CDChromecastMediaHelper.mInitialized = true;
	}

	public static void startCastControllerActivity(Context context, int chromecastDCid, String productThumbnailUrl, int pricingPlanId, int productId, String productName, boolean isPreview, int progressMilliSeconds, boolean isLiveStream)
	{
		JSONObject customData = new JSONObject();
		ApplicationSettings settings = CDApplication.getCDApplication().getInstance();
		EnvironmentSettings envSettings = EnvironmentSettings.getInstance(CDApplication.getCDApplication().getApplicationContext());
		
		JSONObject customDataVideo = new JSONObject();
		try {
			customDataVideo.accumulate("thumbnailUrl", productThumbnailUrl);
			customDataVideo.accumulate("title", productName);
			customDataVideo.accumulate("preview", isPreview);
			customDataVideo.accumulate("productId", productId);
			// A non-positive pricing plan id is left out. CDBaseCastConsumer.onDisconnected then
			// fails on getInt and skips its progress update.
			if(pricingPlanId > 0)
				customDataVideo.accumulate("pricingPlanId", pricingPlanId );
		} catch (Exception videoSerializationException) {
           // A failure while filling either part is logged, and the partly filled object is still
           // sent.
           CDLog.getLogger().log (Level.SEVERE, "Chromecast videoSerialization error" , videoSerializationException);
		}
		JSONObject customDataSettings = new JSONObject();
		try {
			// Both URLs are built from the services domain of the environment settings.
			customDataSettings.accumulate ("apiUrl", "https://services." + envSettings.getServicesDomain());
			customDataSettings.accumulate("licenseUrl", "https://services." + envSettings.getServicesDomain() + "/current/PlayReadyRightsManager.asmx");
			customDataSettings.accumulate("systemId", envSettings.getSystemId());
			customDataSettings.accumulate("channelId", envSettings.getDistributionChannelId());
			customDataSettings.accumulate("domain", "");
			customDataSettings.accumulate("language", settings.getLanguage());
			customDataSettings.accumulate("chromecastAppId", settings.getChromeCastSettings().getAppId());
		}
		catch (Exception settingsSerializationException)
		{
			CDLog.getLogger().log (Level.SEVERE, "Chromecast settingsSerialization error" , settingsSerializationException);	
		}
		try {
			customData.put("video", customDataVideo);
			customData.put("settings", customDataSettings);
			String sessionId = CDClientBaseRequest.getInstance(CDApplication.getCDApplication().getApplicationContext()).getSessionId();
			if (sessionId != null)
				customData.put("sessionId", sessionId);
			// Zero means no delivery capability was chosen, so a default streaming capability for
			// tablet or phone is used instead.
			int dc = chromecastDCid;
			if (dc == 0)
				//get a default DC
				dc = Utils.isTablet(context) ? Enumerations.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_STREAMING.getValue() :
					Enumerations.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_STREAMING.getValue();
			customData.put("deliveryCapabilityId", dc);
			// Left out when no audio language has been stored.
			String preferredAudioLanguage = getDefaultAudioLanguage();
			if (preferredAudioLanguage != null)
				customData.put("defaultLanguage", preferredAudioLanguage);

			MediaMetadata metaData = new MediaMetadata();
			metaData.putString(MediaMetadata.KEY_TITLE, productName);
			metaData.putString(MediaMetadata.KEY_SUBTITLE, "");
			metaData.putString(MediaMetadata.KEY_STUDIO, String.valueOf(productId)); // the product id is carried in the studio field

			if(productThumbnailUrl != null) // Uri.parse below will raise NPE
			{
				WebImage productImage = new WebImage(Uri.parse(productThumbnailUrl));
				metaData.addImage(productImage);
				metaData.addImage(productImage);
			}

			int streamType = MediaInfo.STREAM_TYPE_BUFFERED;

			// The product name doubles as the content id of the media description.
			MediaInfo mediaInfo = new MediaInfo.Builder(productName)
					.setContentType("video/mp4")
					.setStreamType(streamType)
					.setMetadata(metaData)
					.setCustomData(customData)
					.build();

			// This local manager hides the static field. When Chromecast is disabled and no
			// manager was ever created, it is null, and the next call throws. The catch then logs
			// the error and no activity starts.
			VideoCastManager castManager = getVideoCastManager(context);
			boolean shouldStartPlayback = true;
			// The remote title is compared with this product only when the receiver is already
			// buffering, playing or paused; otherwise playback always starts.
			if(castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_BUFFERING  
					|| castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING
					|| castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PAUSED)
			{
				MediaInfo remoteMediaInfo = castManager.getRemoteMediaInformation();
				if(remoteMediaInfo != null)
				{
	               MediaMetadata remoteMetaData = remoteMediaInfo.getMetadata();
	                if(remoteMetaData != null && remoteMetaData.containsKey(MediaMetadata.KEY_STUDIO))
	                {
	                	String remoteProductId = remoteMetaData.getString(MediaMetadata.KEY_STUDIO);
	                	// Example: product 42 against a remote studio value "42" gives false, so
	                	// the controller is told not to start playback. A remote "17" gives true.
	                	if(!String.valueOf(productId).equals(remoteProductId))
	                	{
							shouldStartPlayback = true;
	                	}
	                	else
	                	{
	                		shouldStartPlayback = false;
	                	}
	                }

				}
			}
			// the session id is left out of the logged data
			JSONObject loggedData = new JSONObject(customData.toString());
			// The copy goes through a string round trip, so removing the key leaves customData
			// itself unchanged.
			loggedData.remove("sessionId");
			CDLog.getLogger().log (Level.FINEST, "Chromecast customData" + loggedData.toString());

			Intent intent = new Intent(context, CDVideoCastControllerActivity.class);
			intent.putExtra(EXTRA_MEDIA, com.google.sample.castcompanionlibrary.utils.Utils.fromMediaInfo(mediaInfo));
			// Only positive progress is passed as a start point.
			if(progressMilliSeconds > 0)
			{
				intent.putExtra(EXTRA_START_POINT, progressMilliSeconds);
			}
			intent.putExtra(EXTRA_SHOULD_START, shouldStartPlayback);
			context.startActivity(intent);
		} catch (Exception e)
		{
			// Any failure above, including JSON errors, is logged and no activity starts.
			CDLog.getLogger().log (Level.SEVERE, "exception starting cast controller" , e);
		}
	}

	public static boolean isChromecastEnabled()
	{
		return CDApplication.getCDApplication().getInstance().isChromeCastEnabled();
	}

	public static boolean isChromecastConnected()
	{
	    // The && short-circuits, so the cast manager is not fetched or created while Chromecast is
	    // disabled.
	    return (CDApplication.getCDApplication().getInstance().isChromeCastEnabled() 
	    		&& getVideoCastManager(CDApplication.getCDApplication().getApplicationContext()).isConnected());
	}

	public static VideoCastManager getVideoCastManager(Context context)
	{
		if(CDApplication.getCDApplication().getInstance().isChromeCastEnabled())
		{
			// Created once, on the first call made while Chromecast is enabled, and reused after
			// that.
			if (castManager == null)
			{
				castManager = CDVideoCastManager.initialize(context, CDApplication.getCDApplication().getInstance().getChromeCastSettings().getAppId(), CDVideoCastControllerActivity.class, null);
				castManager.enableFeatures(30);
			}

			// The context of the latest caller replaces the previous one on every call.
			castManager.setContext(context);
			return castManager;
		}
		else
		{
			// When disabled, this returns the manager made during an earlier enabled call, or null
			// if none was made.
			return castManager;
		}
	}
	
	/**
	 * Kept statically so every caller of getGlobalCastListener gets the same listener.
	 */
	public static void setGlobalCastListener(GlobalCastListener listener)
	{
		mGlobalCastListener = listener;		
	}
	
	public static GlobalCastListener getGlobalCastListener()
	{
		return mGlobalCastListener;
	}

	private static String getDefaultAudioLanguage()
	{
		SharedPreferences sharedPref = CDApplication.getCDApplication().getSharedPreferences(SHARED_PREF_CAST_SETTINGS, Context.MODE_PRIVATE);
		// Returns null when the preference has never been written.
		return sharedPref.getString(CAST_AUDIO_LANGUAGE, null);
	}
	
	
}
