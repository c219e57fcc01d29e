package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.DRMContent;

import java.net.URL;
import java.util.List;

/**
 * Interface that a Native Player Helper has to implement, this is used to interact with the native player.
 */
public interface NativePlayerHelper {

    /**
     * Starts the helper.
     *
     * @return the URL to hand to the native player
     * @throws Exception if the helper could not be started
     */
    URL start() throws Exception;

    /**
     * Stops the helper.
     */
    void stop();

    /**
     * Shuts the helper down.
     */
    void shutdown();

    /**
     * Allows access to the root URL.
     *
     * @return the root URL
     */
    URL getRootURL();

    /**
     * Sets the audio track to use.
     *
     * @param audioTrack the chosen audio track
     * @param audioQualityLevel the chosen audio quality level
     */
    void setAudioTrack(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel);

    /**
     * Queries the helper for the available set of audio tracks.
     *
     * @return the list of available audio tracks
     * @throws Exception if an error occurs
     */
    List<DRMContent.AudioTrack> getAudioTracks() throws Exception;

    /**
     * Returns the current audio track.
     *
     * @return the current audio track
     */
    DRMContent.AudioTrack getAudioTrack();

    /**
     * Queries the helper for the set of available video quality levels.
     *
     * @return the complete set of video quality levels
     * @throws Exception if an error occurs
     */
    List<DRMContent.VideoQualityLevel> getVideoQualityLevels() throws Exception;

    /**
     * Sets the video quality levels to use.
     *
     * @param videoQualityLevels the set of video quality levels
     */
    void setVideoQualityLevels(List<DRMContent.VideoQualityLevel> videoQualityLevels);

    /**
     * Returns the set of selected video quality levels.
     *
     * @return list of the selected video quality levels
     * @throws Exception if an error occurs
     */
    List<DRMContent.VideoQualityLevel> getSelectedVideoQualityLevels() throws Exception;

    /**
     * Tells the helper that a seek occurred.
     *
     * @param position the position that was sought to
     */
    void seekOccurred(int position);
}
