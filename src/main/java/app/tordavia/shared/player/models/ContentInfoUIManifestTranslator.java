/*
 * Converts a player's audio track list into the names shown in the UI, and maps a UI choice back
 * to the track's own index. Only tracks flagged as supported appear, so a UI position and a
 * manifest index differ wherever an unsupported track comes earlier. The caption and
 * selected-track getters forward straight to the wrapped content info.
 */
package app.tordavia.shared.player.models;

import com.cd.sdk.lib.daandexoplayer.DaandExoContentInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentInfoUIManifestTranslator {
	
	protected DaandExoContentInfo mInfo;
	protected List<String> mAudioListForUi;
	
	public ContentInfoUIManifestTranslator(DaandExoContentInfo contentInfo) {
		mInfo = contentInfo;
	}
	
	/**
	 * The list is built on the first call and cached, so later changes to the wrapped track list
	 * are not reflected and every caller shares the same list object.
	 */
	public List<String> translateManifestToUIList() {
		if (mAudioListForUi == null) {
			mAudioListForUi = new ArrayList<String>();
			
			for (DaandExoContentInfo.CDAudioTrackInfo audio : mInfo.getAudioTracks()) {
				if (audio.mIsSupported) 
					mAudioListForUi.add(audio.mName);
			}
		}
		
		return mAudioListForUi;
	}
	
	// Without a match, the number of supported tracks is returned
	public int translateUISelectionToManifestIndex(int uiIndex) {
		int uiTmpIndex = 0;
		for (DaandExoContentInfo.CDAudioTrackInfo audio : mInfo.getAudioTracks()) {
			if (!audio.mIsSupported) continue;
			if (uiIndex == uiTmpIndex) {
				return audio.mIndex;
			}
			uiTmpIndex++;
		}
		return uiTmpIndex;
	}
	
	public List<String> getAllCCLanguages() {
		return mInfo.getAllCCLanguages();
	}
	
	public int getSelectedAudioTrack() {
		return mInfo.getSelectedAudioTrack();
	}
	
	public Integer getSelectedCCTrack() {
		return mInfo.getSelectedCCTrack();
	}
}
