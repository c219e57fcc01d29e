/*
 * Static checks on subtitle tracks: the same reference or equal non-null names count as the same
 * track, and the type field marks closed captions.
 */
package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;

public class SubtitleTrackHelper {
    public static boolean isSame(DRMContent.SubtitleTrack subtitleTrack1, DRMContent.SubtitleTrack subtitleTrack2) {
        // Distinct tracks whose first name is null never match.
        return (subtitleTrack1 == subtitleTrack2) || (subtitleTrack1.mName != null && subtitleTrack1.mName.equals(subtitleTrack2.mName));
    }

    public static boolean isClosedCaption(DRMContent.SubtitleTrack subtitleTrack) {
        return (subtitleTrack.mType == DRMContent.SubtitleTrackType.CLOSED_CAPTIONS);
    }
}
