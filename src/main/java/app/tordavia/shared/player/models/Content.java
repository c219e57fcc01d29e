/*
 * Base playback content description that holds the launching Activity and a streaming flag, while
 * the Chromecast setting is read from the shared application settings on each call instead of
 * being stored.
 */
package app.tordavia.shared.player.models;

import android.app.Activity;

import sdk.tordavia.webservice.models.ApplicationSettings;

public class Content {

	//Private Values
	private Activity mActivity;
	private boolean mIsStreaming;

	//Public Methods
	public Content(Activity activity, boolean isStreaming) {
		mActivity = activity;
		mIsStreaming = isStreaming;	
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	public boolean isStreaming() {
		return mIsStreaming;
	}	
	
	/**
	 * The constructor never captures this value, so a change to the application settings is seen
	 * on the next call.
	 */
	public boolean isChromecastEnabled() {
		return ApplicationSettings.getInstance().isChromeCastEnabled();
	}
	
	public int getChromecastDCid() {
		return -1;
	}
	
	
}
