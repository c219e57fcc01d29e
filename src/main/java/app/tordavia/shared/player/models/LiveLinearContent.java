/*
 * Playback content for a channel stream that adds a live flag and the channel model to the base
 * content. The Chromecast arguments passed to the constructor are not stored here.
 */
package app.tordavia.shared.player.models;

import android.app.Activity;

import sdk.tordavia.webservice.models.MergedChannel;

public class LiveLinearContent extends Content {

	/**
	 * The initial true is always replaced, because the only constructor assigns the caller's
	 * isLive.
	 */
	private boolean mIsLive = true;
	private MergedChannel mMergedChannel;
	
	public LiveLinearContent(Activity activity, boolean isStreaming,
			boolean isChromecastEnabled, int chromecastDCid, boolean isLive, MergedChannel mergedChannel) {
		super(activity, isStreaming);
		mIsLive = isLive;
		mMergedChannel = mergedChannel;
	}
	
	public boolean IsLive() {
		return mIsLive;
	}
	
	public MergedChannel getMergedChannel() {
		return mMergedChannel;
	}

}
