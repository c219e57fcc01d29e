package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;

/**
 * A helper for comparing audio tracks.
 */
public class AudioTrackHelper {
	
	/**
	 * Null never matches, not even two nulls, and the same instance always matches. Otherwise the
	 * names must be non-null and equal, and the language and GROUP-ID must each be equal or both
	 * null.
	 */
	public static boolean isSame(DRMContent.AudioTrack audioTrack1, DRMContent.AudioTrack audioTrack2) {
		boolean isMatch;
		if ((audioTrack1 == null && audioTrack2 != null) || (audioTrack1 != null && audioTrack2 == null)) {
			isMatch = false;
		} else if (audioTrack1 == null/* && audioTrack2 == null */) {
			// two missing tracks are not treated as the same
			isMatch = false;
		} else {
			// neither are null
			if (audioTrack1 == audioTrack2) {
				isMatch = true; // actually the SAME object
			} else {
				// names are same and not null
				isMatch = audioTrack1.mName != null && audioTrack1.mName.equals(audioTrack2.mName);
				
				if (isMatch) {
					// languages are same (or both null)
					isMatch = 
							(audioTrack1.mLanguage == null && audioTrack2.mLanguage == null)
							|| (audioTrack1.mLanguage != null && audioTrack2.mLanguage != null && audioTrack1.mLanguage.equals(audioTrack2.mLanguage));
				}
				
	
				
				if (isMatch) {
					// "GROUP-ID" metadata values are same (or both null)
					String groupID1 = audioTrack1.getMetaData().get("GROUP-ID");
					String groupID2 = audioTrack2.getMetaData().get("GROUP-ID");
					isMatch = 
							(groupID1 == null && groupID2 == null)
							|| (groupID1 != null && groupID2 != null && groupID1.equals(groupID2));
				}
			}
		}
		return isMatch;
	}
}
