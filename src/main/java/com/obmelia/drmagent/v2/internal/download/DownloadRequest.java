/*
 * Holds the track selection for a download: one video quality level plus the audio and subtitle
 * tracks wanted.
 */
package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMContent;

import java.util.List;

public class DownloadRequest {
    public DRMContent.VideoQualityLevel mVideoQualityLevel;
    public List<DRMContent.AudioTrack> mAudioTracks;
    public List<DRMContent.SubtitleTrack> mSubtitleTracks;

    public DownloadRequest() {}

    /**
     * Copies references only, so the new request shares the template's track lists.
     */
    public DownloadRequest(final DownloadRequest downloadRequestTemplate) {
        mVideoQualityLevel = downloadRequestTemplate.mVideoQualityLevel;
        mAudioTracks = downloadRequestTemplate.mAudioTracks;
        mSubtitleTracks = downloadRequestTemplate.mSubtitleTracks;
    }
}
