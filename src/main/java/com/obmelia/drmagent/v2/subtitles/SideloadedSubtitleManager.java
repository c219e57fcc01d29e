package com.obmelia.drmagent.v2.subtitles;

import com.obmelia.drmagent.v2.DRMContent;

import java.io.InputStream;
import java.util.List;

/**
 * Adds subtitles that are delivered beside the content (sideloaded) to a subtitle track.
 */
public interface SideloadedSubtitleManager {

    boolean hasSideloadedSubtitleTracks();

    /**
     * Parse the subtitle data and add its subtitles to the track.
     *
     * @param timestampOffset offset added to the subtitle times
     */
    void addSubtitles(DRMContent.SubtitleTrack subtitleTrack, InputStream subtitleData, long timestampOffset);

    void addSubtitles(DRMContent.SubtitleTrack subtitleTrack, List<Subtitle> subtitles);

    void clearSubtitles(DRMContent.SubtitleTrack subtitleTrack);
}
