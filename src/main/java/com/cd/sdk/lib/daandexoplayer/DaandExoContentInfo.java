package com.cd.sdk.lib.daandexoplayer;

import com.cd.sdk.lib.playback.ContentInfo;
import com.obmelia.drmagent.v2.DRMContent;

import java.util.ArrayList;
import java.util.List;

public class DaandExoContentInfo extends ContentInfo {

    /**
     * Audio track summary. mIndex is the track's position in DRMContent.getAudioTracks(), and
     * mIsSupported is false only when the codec is UNKNOWN.
     */
    public static class CDAudioTrackInfo {
        public boolean mIsSupported;
        public String mName;
        public int mIndex;

        public CDAudioTrackInfo (String name, int index, boolean isSupported) {
            mIsSupported = isSupported;
            mName = name;
            mIndex = index;
        }
    }

    private List<CDAudioTrackInfo> audioTracks;

    public DaandExoContentInfo(DRMContent drmContent) {
        populate(drmContent);
    }

    /**
     * Build members of this object from DRM content information
     * @param drmContent the content to read track information from, may be null
     */
    private void populate(DRMContent drmContent) {
        // With null content nothing is populated, and getAudioTracks returns null.
        if(drmContent != null) {

            // Setup audio tracks
            audioTracks = new ArrayList<>();
            for(int i=0; i<drmContent.getAudioTracks().size(); i++) {
                final DRMContent.AudioTrack insideAudioTrack = drmContent.getAudioTracks().get(i);
                final CDAudioTrackInfo mdtiAudioTrack = new CDAudioTrackInfo(insideAudioTrack.mName, i,
                        insideAudioTrack.mAudioCodec != DRMContent.AudioCodec.UNKNOWN);
                audioTracks.add(mdtiAudioTrack);
            }

            // Setup captions
            mAllCCLanguages = new ArrayList<>();
            for(DRMContent.SubtitleTrack insideSubtitleTrack : drmContent.getSubtitleTracks()) {
                mAllCCLanguages.add(insideSubtitleTrack.mName);
            }

            // Setup selected audio index
            mSelectedAudioTrack = drmContent.getAudioTracks().indexOf(drmContent.getAudioTrack());
            // If the current audio track is not in the list, index 0 is reported instead.
            if(mSelectedAudioTrack < 0) {
                mSelectedAudioTrack = 0;
            }

            // Setup selected caption index
            // Find the sub track index as it currently is
            int selIndex = drmContent.getSubtitleTracks().indexOf(drmContent.getSubtitleTrack());
            // Unlike the audio index, a caption selection that is not found is reported as null
            // rather than 0.
            mSelectedCCTrack = selIndex >= 0 ? selIndex : null;
        }
    }

    public List<CDAudioTrackInfo> getAudioTracks() {
        return audioTracks;
    }
}
