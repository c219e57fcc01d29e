/*
 * Static helpers that configure a DRM content object or its media player before playback. They
 * select the audio track, attach local caption files as DFXP subtitles, and apply HDMI output
 * behaviour from a passed value or a stored preference. They also narrow the enabled video quality
 * levels and enable download-and-play for given or currently selected tracks. Each method works
 * only on its arguments and keeps no state besides the log tag. PlaybackInitTask calls the HDMI,
 * subtitle, quality level and download-and-play helpers, in that order, while opening content.
 */
package com.cd.sdk.lib.daandexoplayer;

import android.content.Context;
import android.util.Log;

import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.DownloadAndPlayRequest;
import com.obmelia.drmagent.v2.DRMContent.FourCC;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrackType;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.download.DownloadManager.DownloadEventListener;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

public class ActivityHelper {

    private static String logTag = ActivityHelper.class.getSimpleName();

    /**
     * A null track leaves the player's current audio track unchanged.
     */
    public static void setupSelectedAudio(MediaPlayer mp, AudioTrack selectedTrack) {
        if(selectedTrack != null) {
            mp.setAudioTrack(selectedTrack);
        }
    }

    public static void setupSelectedSubtitleTrack(DRMContent drmContent, List<SideloadedCaption> selectedCaptions) {
        SdkLog.getLogger().log(Level.FINE, "Loading drmContent sideloaded captions");
        // A null or empty caption list does nothing beyond the log line.
        if(selectedCaptions != null && selectedCaptions.size() > 0) {
            // Setup Sideloaded subtitle manager
            final SideloadedSubtitleManager sideloadedSubtitleManager = drmContent.getSideloadedSubtitleManager();
            // Each caption becomes its own subtitle track, and a failure on one caption only skips
            // that caption, so the rest still load.
            for(SideloadedCaption caption : selectedCaptions) {
                final SubtitleTrack subtitleTrack = new SubtitleTrack();
                // Every sideloaded caption is declared as a DFXP subtitle, whatever the file
                // holds.
                subtitleTrack.mFourCC = FourCC.DFXP;
                subtitleTrack.mLanguage = caption.getLanguage();
                subtitleTrack.mName = caption.getName();
                subtitleTrack.mType = SubtitleTrackType.SUBTITLE;

                // Captions without a local path are skipped without any log entry, so only files
                // on disk are added.
                if(caption.getLocalPath() != null) {
                    final File ccFile = new File(caption.getLocalPath());

                    try {
                        // The opened stream is stored on the caption and read back below, so the
                        // caption keeps the stream; this method closes it only when adding the
                        // subtitles fails.
                        caption.setLocalFileInputStream(new BufferedInputStream(new FileInputStream(ccFile)));
                    } catch (FileNotFoundException e) {
                        CDLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
                        // A missing file skips this caption and its track is never added.
                        continue;
                    }

                    InputStream ccFileStream = caption.getLocalFileInputStream();
                    try {
                        SdkLog.getLogger().log(Level.FINE, "Adding subtitle for track: " + caption.getName());
                        sideloadedSubtitleManager.addSubtitles(subtitleTrack, ccFileStream, 0);
                    } catch (Exception e) {
                        // Closing is attempted only on failure, and an error while closing is
                        // logged without stopping the loop.
                        if(ccFileStream != null) {
                            try {
                                ccFileStream.close();
                            } catch(IOException inner) {
                                SdkLog.getLogger().log(Level.SEVERE, "Error closing stream", inner);
                            }
                        }
                        SdkLog.getLogger().log(Level.SEVERE, "Error parsing captions for " + subtitleTrack.mName, e);
                    }
                }
            }
        }
    }


    public static void setupHDMIControl(Context parent, DRMContent mContent, HDMIControl mHdmiControl) {
        // With no value from the caller, the stored preference decides, and 0 is used when nothing
        // is stored.
        if(mHdmiControl == null) {
            Log.d(logTag, "No HDMI control value specified from extras, will use settings");
            // Get from shared preferences
            int index = parent.getSharedPreferences("obmeLiaSharedPref", Context.MODE_PRIVATE).getInt("HDMI_SETTING", 0);
            // The stored number is used as an ordinal into HDMIControl.values(), so it must lie
            // within that enum's range, or the lookup throws.
            mHdmiControl = HDMIControl.values()[index];
        }
        Log.d(logTag, "HDMI Control set to : " + mHdmiControl);

        // Set HDMI behaviour
        mContent.setHDMIControl(mHdmiControl);
    }

    /**
     * Enables only the given quality level, then builds a download-and-play request. Null audio or
     * subtitle lists fall back to the content's currently selected track.
     */
    public static void setupDownloadAndPlay(DRMContent mContent, DownloadEventListener downloadEventListener, VideoQualityLevel mVideoQualityLevel, List<AudioTrack> mAudioTracks, List<SubtitleTrack> mSubtitleTracks) {
        final DownloadAndPlayRequest request = new DownloadAndPlayRequest();

        request.mVideoQualityLevel = mVideoQualityLevel;

        List<VideoQualityLevel> videoQualityLevels = new ArrayList<>();
        // The enabled levels are narrowed to this single level, the same one placed in the
        // request.
        videoQualityLevels.add(mVideoQualityLevel);
        mContent.setVideoQualityLevels(videoQualityLevels);

        //Download the selected audio tracks.
        final AudioTrack selectedAudioTrack  = mContent.getAudioTrack();
        // With mAudioTracks null and the current track being, say, English, the request downloads
        // just [English].
        request.mAudioTracks = mAudioTracks != null ? mAudioTracks : Collections.singletonList(selectedAudioTrack);

        //Download the selected subtitle track.
        final SubtitleTrack selectedCCTrack  = mContent.getSubtitleTrack();
        // A null subtitle list falls back to the current subtitle track, or to an empty list when
        // that is NO_SUBTITLE_TRACK, so "no subtitles" never becomes a track to download.
        request.mSubtitleTracks = mSubtitleTracks != null
                ? mSubtitleTracks :
                selectedCCTrack == DRMContent.NO_SUBTITLE_TRACK ? Collections.<SubtitleTrack>emptyList()
                        : Arrays.asList(selectedCCTrack);

        // Initiate download and play
        mContent.enableDownloadAndPlay(request);

        mContent.setDownloadEventListener(downloadEventListener);
    }

    public static void setupSelectedVideoQualityLevels(DRMContent mContent, List<VideoQualityLevel> selectedVideoQualityLevels) {
        // Enable the selected video quality levels
        if (selectedVideoQualityLevels == null || selectedVideoQualityLevels.isEmpty()) {
            Log.d(logTag, "No video quality levels available");
        } else {
            List<VideoQualityLevel> allVideoQualityLevels = mContent.getVideoQualityLevels();
            Log.d(logTag, "Number of video quality levels: " + allVideoQualityLevels.size());
            Log.d(logTag, "Enabled Video Quality Levels (" + selectedVideoQualityLevels.size() + "/"
                    + allVideoQualityLevels.size() + ") :"  + selectedVideoQualityLevels);
            // The given list replaces the enabled set; PlaybackInitTask passes the content's own
            // getSelectedVideoQualityLevels() here.
            mContent.setVideoQualityLevels(selectedVideoQualityLevels);
        }
    }
}
