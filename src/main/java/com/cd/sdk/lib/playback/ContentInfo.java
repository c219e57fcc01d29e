/*
 * Abstract holder of caption and audio track data. Subclasses fill the protected language lists
 * and selected indices, and the getters return them directly. The selected caption track is an
 * Integer and may be null.
 */
package com.cd.sdk.lib.playback;

import java.util.List;

public abstract class ContentInfo
{
	protected List<String> mAllCCLanguages;
	protected Integer mSelectedCCTrack;
	protected int mSelectedAudioTrack;
	protected List<String> mAllAudioLanguages;
	
	
	public List<String> getAllCCLanguages() {
		return mAllCCLanguages;
	}
	public Integer getSelectedCCTrack() {
		return mSelectedCCTrack;
	}
	public int getSelectedAudioTrack(){
		return mSelectedAudioTrack;
	}
	public List<String> getAllAudioLanguages() {
		return mAllAudioLanguages;
	}
	
	
	
	
}
