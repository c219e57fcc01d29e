package com.obmelia.drmagent.v2;

import android.content.Context;

import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Interface for a DRMContent object. The interface will allow the client to access content information
 * such as its format, DRM scheme, rights, tracks and quality levels, and to control its consumption.
 */
public interface DRMContent {

    /**
     * Subtitle document formats.
     */
    enum FourCC {
        /**
         * UNKNOWN is the value a SubtitleTrack holds when no format is given.
         */
        UNKNOWN, TTML, DFXP, SUB, SRT, VTT
    }

    /**
     * Type of subtitle track.
     */
    enum SubtitleTrackType {
        UNKNOWN, SUBTITLE, CLOSED_CAPTIONS
    }

    /**
     * Class for representing a subtitle track. Contains:
     * <ol>
     * <li>A language of the track.</li>
     * <li>A name of the track.</li>
     * <li>A type for the track.</li>
     * <li>The subtitle format of the track.</li>
     * <li>Meta data for additional information about the subtitle track.</li>
     * </ol>
     */
    class SubtitleTrack implements Serializable {
        /**
         * All fields are public and mutable, and all of them feed equals and hashCode. The class
         * is Serializable with no declared serialVersionUID, so adding, removing or retyping a
         * field changes the computed one, and streams written before that no longer deserialize.
         */
        public String mLanguage;
        public String mName;
        public SubtitleTrackType mType;
        /**
         * The no-argument and four-argument constructors leave this UNKNOWN; the five-argument one
         * stores codecType as given, null included.
         */
        public FourCC mFourCC = FourCC.UNKNOWN;
        /**
         * May be null. equals treats null and an empty map as different even though both hash to
         * 0, so a track built with an empty map does not equal one built with null.
         */
        public Map<String, String> mMetaData;

        public SubtitleTrack() {}

        public SubtitleTrack(String language, String trackName, SubtitleTrackType type, Map<String, String> metaData) {
            this.mLanguage = language;
            this.mName = trackName;
            this.mType = type;
            this.mFourCC = FourCC.UNKNOWN;
            this.mMetaData = metaData;
        }

        public SubtitleTrack(String language, String trackName, SubtitleTrackType type, Map<String, String> metaData, FourCC codecType) {
            this.mLanguage = language;
            this.mName = trackName;
            this.mType = type;
            this.mFourCC = codecType;
            this.mMetaData = metaData;
        }

        public Map<String, String> getMetaData() {
            // Returns the live map when one is set, so edits by the caller reach this track. The
            // substitute for null is the immutable Collections.emptyMap(), whose put throws
            // UnsupportedOperationException.
            return mMetaData != null ? mMetaData : Collections.emptyMap();
        }

        @Override
        public String toString() {
            return "SubtitleTrack{" +
                    "mLanguage='" + mLanguage + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mType='" + mType + '\'' +
                    ", mFourCC='" + mFourCC + '\'' +
                    ", mMetaData=" + mMetaData +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SubtitleTrack)) return false;

            SubtitleTrack that = (SubtitleTrack) o;

            if (mLanguage != null ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null) return false;
            if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
            if (mType != that.mType) return false;
            if (mFourCC != that.mFourCC) return false;
            return mMetaData != null ? mMetaData.equals(that.mMetaData) : that.mMetaData == null;

        }

        @Override
        public int hashCode() {
            // Enum hashCode is the identity hash, so this value changes from one run to the next
            // and must not be stored or compared across processes. Null fields add 0.
            int result = mLanguage != null ? mLanguage.hashCode() : 0;
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            result = 31 * result + (mType != null ? mType.hashCode() : 0);
            result = 31 * result + (mFourCC != null ? mFourCC.hashCode() : 0);
            result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
            return result;
        }
    }

    /**
     * A description of the possible Video Profile Levels
     */
    enum VideoProfileLevel {
        /**
         * Declared in ascending level order, so compareTo ranks ONE below FIVE_DOT_ONE. UNKNOWN,
         * the field default, sorts below every level, and NONE, used by
         * AUDIO_ONLY_VIDEO_QUALITY_LEVEL, sorts above all of them.
         */
        UNKNOWN, ONE, ONE_DOT_ONE, ONE_DOT_TWO, ONE_DOT_THREE, TWO, TWO_DOT_ONE, TWO_DOT_TWO,
        THREE, THREE_DOT_ONE, THREE_DOT_TWO, FOUR, FOUR_DOT_ONE, FOUR_DOT_TWO, FIVE, FIVE_DOT_ONE,
        NONE
    }

    /**
     * A description of the possible Video Profiles
     */
    enum VideoProfile {
        UNKNOWN, AUDIO_ONLY, H264_MAIN_PROFILE, H264_EXTENDED_PROFILE, H264_HIGH_PROFILE, H264_BASE_PROFILE, NONE
    }

    /**
     * A description of the possible Video Codecs
     */
    enum VideoCodec {
        UNKNOWN, H264, VC1, H265, NONE
    }

    /**
     * A description of the possible Audio Codecs
     */
    enum AudioCodec {
        /**
         * Both AudioQualityLevel and AudioTrack start at UNKNOWN, and no constructor shown sets a
         * codec, so only direct assignment changes it.
         */
        UNKNOWN, MP3, AAC_LC, HE_AAC, WMA,
        MIXED, NONE,
        DTSE
    }

    /**
     * Class for representing an audio quality level in terms of bitrate.
     */
    class AudioQualityLevel implements Serializable {

        public int mBitRate;
        /**
         * Not set by the constructor and ignored by equals, hashCode and toString.
         */
        public AudioCodec mAudioCodec = AudioCodec.UNKNOWN;

        public AudioQualityLevel(int br) {
            mBitRate = br;
        }

        @Override
        public String toString() {
            // super.toString() appends the class name and identity hash, so two equal levels still
            // print differently.
            return "AudioQualityLevel{" + "mBitRate=" + mBitRate + "} " + super.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AudioQualityLevel)) return false;

            AudioQualityLevel that = (AudioQualityLevel) o;

            // Only the bit rate decides equality, so a 128000 AAC_LC level equals a 128000 MP3
            // level, and any level with bit rate 0 equals DEFAULT_AUDIO_QUALITY_LEVEL.
            return mBitRate == that.mBitRate;

        }

        @Override
        public int hashCode() {
            // The bit rate is itself the hash, matching equals: a 128000 level hashes to 128000.
            return mBitRate;
        }
    }

    /**
     * Class for representing a video quality level in terms of bitrate and video resolution.
     *
     */
    class VideoQualityLevel implements Serializable {

        /**
         * Each instance, the shared constants included, owns its own mutable map, so addSelector
         * on SINGLE_VIDEO_QUALITY_LEVEL changes it for every user. The field is public and may be
         * set to null; hasSelectors and the getters allow that, addSelector does not.
         */
        public Map<String, Set<String>> mSelectors = new HashMap<>();

        public VideoProfile mVideoProfile = VideoProfile.UNKNOWN;
        public VideoProfileLevel mVideoProfileLevel = VideoProfileLevel.UNKNOWN;
        public VideoCodec mVideoCodec = VideoCodec.UNKNOWN;
        public int mBitRate;
        public int mWidth;
        public int mHeight;
        public Map<String, String> mMetaData;

        public Map<String, String> getMetaData() {
            return mMetaData != null ? mMetaData : Collections.emptyMap();
        }

        /**
         * Leaves codec, profile and level at UNKNOWN, and bit rate, width and height at 0.
         */
        public VideoQualityLevel() {}

        /**
         * Leaves mVideoCodec at UNKNOWN; the next constructor takes the codec as well. Metadata is
         * kept by reference.
         */
        public VideoQualityLevel(VideoProfile videoProfile, VideoProfileLevel videoProfileLevel, int brInBps, int width, int height, Map<String, String> metaData) {
            mVideoProfile = videoProfile;
            mVideoProfileLevel = videoProfileLevel;
            mBitRate = brInBps;
            mHeight = height;
            mWidth = width;
            mMetaData = metaData;
        }

        public VideoQualityLevel(VideoCodec videoCodec, VideoProfile videoProfile, VideoProfileLevel videoProfileLevel, int brInBps, int width, int height, Map<String, String> metaData) {
            mVideoCodec = videoCodec;
            mVideoProfile = videoProfile;
            mVideoProfileLevel = videoProfileLevel;
            mBitRate = brInBps;
            mHeight = height;
            mWidth = width;
            mMetaData = metaData;
        }

        /**
         * @return description of related profile.
         */
        @Override
        public String toString() {
            // Ends with Object's class name and identity hash, so equal levels print differently.
            return "VideoQualityLevel{" + "mSelectors=" + mSelectors + ", mVideoProfile=" + mVideoProfile +
                    ", mVideoProfileLevel=" + mVideoProfileLevel + ", mVideoCodec=" + mVideoCodec +
                    ", mBitRate=" + mBitRate + ", mWidth=" + mWidth + ", mHeight=" + mHeight + ", mMetaData=" + mMetaData + "} " + super.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof VideoQualityLevel)) return false;

            VideoQualityLevel that = (VideoQualityLevel) o;

            // Every field counts, selectors included, so adding a selector or editing metadata
            // changes both equality and the hash. An instance held in a HashSet or as a HashMap
            // key must not be changed.
            if (mBitRate != that.mBitRate) return false;
            if (mHeight != that.mHeight) return false;
            if (mWidth != that.mWidth) return false;
            if (mSelectors != null ? !mSelectors.equals(that.mSelectors) : that.mSelectors != null) return false;
            if (mMetaData != null ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null) return false;
            if (mVideoCodec != that.mVideoCodec) return false;
            if (mVideoProfile != that.mVideoProfile) return false;
            return mVideoProfileLevel == that.mVideoProfileLevel;

        }

        @Override
        public int hashCode() {
            int result = mVideoProfile != null ? mVideoProfile.hashCode() : 0;
            result = 31 * result + (mVideoProfileLevel != null ? mVideoProfileLevel.hashCode() : 0);
            result = 31 * result + (mVideoCodec != null ? mVideoCodec.hashCode() : 0);
            result = 31 * result + mBitRate;
            result = 31 * result + mWidth;
            result = 31 * result + mHeight;
            result = 31 * result + (mSelectors != null ? mSelectors.hashCode() : 0);
            result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
            return result;
        }

        /**
         * Values per key form a set, so adding the same pair twice keeps one entry; a key's set is
         * created on first use. Requires mSelectors to be non-null.
         */
        public void addSelector(String key, String value) {
            Set<String> selectorValues = mSelectors.get(key);
            if (selectorValues == null) {
                selectorValues = new HashSet<>();
                mSelectors.put(key, selectorValues);
            }
            selectorValues.add(value);
        }

        public boolean hasSelectors() {
            return mSelectors != null && !mSelectors.isEmpty();
        }

        public List<String> getSelectors() {
            // Returns a new list on every call, in HashMap key order, which is unspecified;
            // editing it does not touch the selectors.
            return mSelectors == null ? Collections.emptyList() : new ArrayList<>(mSelectors.keySet());
        }

        public List<String> getSelectorValues(String selector){
            // A null map or an unknown selector yields the immutable empty list; otherwise a copy
            // of the value set, in unspecified order.
            return (mSelectors == null || !mSelectors.containsKey(selector)) ? Collections.emptyList() : new ArrayList<>(mSelectors.get(selector));
        }
    }

    /**
     * Class for representing an audio track. Contains:
     * <ol>
     * <li>The audio codec for the track.</li>
     * <li>A language of the track.</li>
     * <li>A name of the track.</li>
     * <li>A list for any audio quality levels available in the track.</li>
     * <li>Meta data for additional information about the audio track.</li>
     * </ol>
     */
    class AudioTrack implements Serializable {
        public String mLanguage;
        public String mName;
        /**
         * May be null; getAudioQualityLevels then returns an immutable empty list, and otherwise
         * the live list.
         */
        public List<AudioQualityLevel> mAudioQualityLevels;
        public AudioCodec mAudioCodec = AudioCodec.UNKNOWN;
        public Map<String, String> mMetaData;

        public AudioTrack() {}

        /**
         * The first argument is stored in mLanguage and the second in mName, whatever the
         * parameter names say. The list and map are kept by reference, not copied, and mAudioCodec
         * stays UNKNOWN.
         */
        public AudioTrack(String trackName, String trackDescription, List<AudioQualityLevel> audioQualityLevels, Map<String, String> metaData) {
            this.mLanguage = trackName;
            this.mName = trackDescription;
            this.mAudioQualityLevels = audioQualityLevels;
            this.mMetaData = metaData;
        }

        public List<AudioQualityLevel> getAudioQualityLevels() {
            return mAudioQualityLevels != null ? mAudioQualityLevels : Collections.emptyList();
        }

        public Map<String, String> getMetaData() {
            return mMetaData != null ? mMetaData : Collections.emptyMap();
        }

        @Override
        public String toString() {
            return "AudioTrack{" + "mAudioCodec=" + mAudioCodec +
                    ", mLanguage='" + mLanguage + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mAudioQualityLevels=" + mAudioQualityLevels +
                    ", mMetaData=" + mMetaData + "} " + super.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AudioTrack)) return false;

            AudioTrack that = (AudioTrack) o;

            // Equality also follows the quality level list, whose elements compare by bit rate
            // alone, so tracks differing only in level codecs are equal.
            if (mAudioCodec != that.mAudioCodec) return false;
            if (mAudioQualityLevels != null ? !mAudioQualityLevels.equals(that.mAudioQualityLevels) : that.mAudioQualityLevels != null)
                return false;
            if (mMetaData != null ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null) return false;
            if (mLanguage != null ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null) return false;
            return mName != null ? mName.equals(that.mName) : that.mName == null;

        }

        @Override
        public int hashCode() {
            int result = mLanguage != null ? mLanguage.hashCode() : 0;
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            result = 31 * result + (mAudioCodec != null ? mAudioCodec.hashCode() : 0);
            result = 31 * result + (mAudioQualityLevels != null ? mAudioQualityLevels.hashCode() : 0);
            result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
            return result;
        }
    }

    /**
     * For download and play requests.
     *
     * @see #DEFAULT_AUDIO_TRACK
     * @see #DEFAULT_AUDIO_QUALITY_LEVEL
     * @see #enableDownloadAndPlay
     */
    class DownloadAndPlayRequest {
        /**
         * Arrays.asList gives a fixed-size list, so add or remove throws
         * UnsupportedOperationException; assign a new list to request other tracks. The single
         * default element is the shared DEFAULT_AUDIO_TRACK.
         */
        public List<AudioTrack> mAudioTracks = Arrays.asList(DRMContent.DEFAULT_AUDIO_TRACK);
        /**
         * Shared constant: writing to its fields through a request changes the default for every
         * request.
         */
        public AudioQualityLevel mAudioQualityLevel = DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL;
        /**
         * Starts as an empty, growable list.
         */
        public List<SubtitleTrack> mSubtitleTracks = new ArrayList<>();
        /**
         * The video quality level requested for download and play.
         */
        public VideoQualityLevel mVideoQualityLevel;
    }

    /**
     * Defines a placeholder audio track.
     */
    AudioTrack DEFAULT_AUDIO_TRACK = new AudioTrack("default", "default", Collections.emptyList(), Collections.emptyMap());
    /**
     * Interface fields are implicitly public static final, but the objects they hold have public
     * mutable fields, so writing to one changes it for every caller. Since tracks compare by
     * value, any AudioTrack with language and name "single", codec UNKNOWN, and empty non-null
     * lists and metadata equals this one.
     */
    AudioTrack SINGLE_AUDIO_TRACK = new AudioTrack("single", "single", Collections.emptyList(), Collections.emptyMap());

    /**
     * Placeholder subtitle track standing for no subtitles.
     */
    SubtitleTrack NO_SUBTITLE_TRACK = new SubtitleTrack("none", "none", SubtitleTrackType.SUBTITLE, Collections.emptyMap());

    /**
     * Placeholder default subtitle track.
     */
    SubtitleTrack DEFAULT_SUBTITLE_TRACK = new SubtitleTrack("default", "default", SubtitleTrackType.SUBTITLE, Collections.emptyMap());
    /**
     * Default audio quality bitrate is set to 0
     */
    AudioQualityLevel DEFAULT_AUDIO_QUALITY_LEVEL = new AudioQualityLevel(0);

    /**
     * Placeholder VideoQualityLevel object for single quality Video Streams
     */
    VideoQualityLevel SINGLE_VIDEO_QUALITY_LEVEL = new VideoQualityLevel(VideoProfile.UNKNOWN, VideoProfileLevel.UNKNOWN, 0, 0, 0, Collections.emptyMap());
    /**
     * Differs from SINGLE_VIDEO_QUALITY_LEVEL only in profile AUDIO_ONLY and level NONE. Both
     * carry bit rate 0 and a 0 by 0 size, so only those two fields, or equals, tell them apart.
     */
    VideoQualityLevel AUDIO_ONLY_VIDEO_QUALITY_LEVEL = new VideoQualityLevel(VideoProfile.AUDIO_ONLY, VideoProfileLevel.NONE, 0, 0, 0, Collections.emptyMap());

    /**
     * @return The DRM content state (see {@link DRMContentState}) of this content.
     */
    DRMContentState getDRMContentState();

    /**
     * Indicate if the content is protected
     */
    public boolean isProtected();

    /**
     * Indicate if this DRMContent object is multi-key
     */
    public boolean isMultiKey();

    /**
     * Indicate if the content is live
     */
    public boolean isLive();

    /**
     * Get the container format of the content
     *
     * @return One of the DRMContentFormat enums
     */
    DRMContentFormat getDRMContentFormat();

    /**
     * Get the content type of the content
     *
     * @return the content type
     */
    String getContentType();

    /**
     * Get the scheme/DRM system used to protect the content
     *
     * @return A valid DRMScheme enumeration
     */
    DRMScheme getDRMScheme();

    /**
     * Delete any existing rights for this content.
     */
    public void deleteRights();

    /**
     * Get the DRM system's rights object
     *
     * @return The DRMRights object for this content.
     */
    public DRMRights getDRMRights();

    /**
     * Get a meta data value of this content.
     *
     * @param metaData the meta data item to retrieve
     * @return the meta data value
     */
    String getMetaData(DRMMetaData metaData);

    /**
     * @return The URI of the original content this DRMContent was created from.
     */
    public URI getOriginalContentURI();

    /**
     * Generate a license challenge for the given DRM scheme.
     *
     * @return the challenge
     */
    public abstract String retrieveChallenge(DRMScheme licenseType);

    /**
     * Generate a license challenge for the given DRM scheme and content URI.
     *
     * @return the challenge
     */
    public abstract String retrieveChallenge(DRMScheme licenseType, String contentURI);

    /**
     * Release the resources held by this DRMContent object.
     */
    void release();

    /**
     * @return If download and play is enabled on this DRMContent object.
     */
    boolean isDownloadAndPlay();

    /**
     * Enable download and play on this DRM content.
     *
     * @param downloadingRequest this parameter contains quality of the video that must be downloaded and the tracks
     */
    UUID enableDownloadAndPlay(DownloadAndPlayRequest downloadingRequest) throws DRMAgentException;

    /**
     * Get the currently selected audio track.
     *
     * @return The currently selected audio track.
     * @see #DEFAULT_AUDIO_TRACK
     */
    AudioTrack getAudioTrack();

    /**
     * Get the audio tracks available with this DRMContent.
     *
     * @return The audio tracks available
     */
    List<AudioTrack> getAudioTracks();

    /**
     * Get the currently selected audio quality level.
     *
     * @return The currently selected audio quality level
     */
    AudioQualityLevel getAudioQualityLevel();

    /**
     * @return If this DRMContent object has multiple video quality levels to switch between.
     */
    boolean hasMultipleVideoQualityLevels();

    /**
     * Get the list of video quality levels.
     */
    List<VideoQualityLevel> getVideoQualityLevels();

    /**
     * Setting the list of video quality levels.
     */
    void setVideoQualityLevels(List<VideoQualityLevel> videoQualityLevels);

    /**
     * Get the list of selected video quality levels.
     */
    List<VideoQualityLevel> getSelectedVideoQualityLevels();

    /**
     * Setting the listener of download events.
     *
     * @param downloadEventListener the download event listener
     */
    void setDownloadEventListener(DownloadManager.DownloadEventListener downloadEventListener);

    /**
     * Getting the listener of download events.
     */
    DownloadManager.DownloadEventListener getDownloadEventListener();

    /**
     * Start consumption of the DRMContent object.
     */
    void startConsumption();

    /**
     * Stop consumption of the DRMContent object.
     */
    void stopConsumption();

    /**
     * Stop playback of the DRMContent object.
     */
    void stopPlayback();

    /**
     * Set the listener for this DRMContent.
     */
    void setDRMContentListener(DRMContentListener drmContentListener);

    /**
     * Get the listener for this DRMContent.
     *
     * @return listener object related to the current DRMContent instance.
     */
    DRMContentListener getDRMContentListener();

    /**
     * Retrieve cache information.
     *
     * @return cache information concerning this DRMContent
     */
    DRMCacheInfo getDRMCacheInfo();

    /**
     * Check whether cached data is present.
     *
     * @return If cached data is present for this content.
     */
    boolean hasCachedData();

    /**
     * Check that the cache for this content is not corrupted.
     *
     * @param bUpdateCache boolean value indicating whether the cache needs to be updated.
     * @return the result of the integrity check.
     */
    boolean performCacheIntegrityCheck(boolean bUpdateCache);

    /**
     * Get the cached rights of this content.
     *
     * @return cached rights of this content.
     */
    DRMRights getCachedDRMRights();

    /**
     * Clear any cached data of this content on the device.
     *
     * @return If the cached data has been deleted.
     */
    boolean clearCachedData();

    /**
     * For Download and Play, gets the download and play identifier.
     *
     * @return Download and play identifier.
     */
    UUID getDownloadAndPlayIdentifier();

    /**
     * Set the HDMI control.
     *
     * @param hdmiControl the new control.
     */
    void setHDMIControl(HDMIControl hdmiControl);

    /**
     * Enable closed captions.
     */
    void enableCloseCaptions();

    /**
     * Open the content.
     *
     * @param handler DRMLicenseAcquisitionHandler to use for license acquisition.
     * @return A URI pointing at the resource which the DRMContent instance represents.
     * @see #open()
     */
    URI open(DRMLicenseAcquisitionHandler handler);

    /**
     * Open the content.
     *
     * @return A URI pointing at the resource which the DRMContent instance represents.
     * @see #open(DRMLicenseAcquisitionHandler)
     */
    URI open();

    /**
     * Set the session identifier.
     *
     * @param sessionID the session identifier
     */
    void setSessionID(UUID sessionID);

    /**
     * Get the session identifier.
     *
     * @return the session identifier
     */
    UUID getSessionID();

    /**
     * Set a specific subtitle track to be played.
     */
    void setSubtitleTrack(SubtitleTrack subtitleTrack);


    /**
     * Set a subtitle file to be played.
     *
     * @param filePath Provide the filePath of the subtitles file
     */
    void setSubtitleFile(String filePath);

    /**
     * Get the currently selected subtitle track.
     *
     * @return the selected subtitle track.
     */
    SubtitleTrack getSubtitleTrack();

    /**
     * Get the list of subtitles tracks available within the DRMContent object.
     *
     * @return list of subtitle tracks.
     */
    List<SubtitleTrack> getSubtitleTracks();

    /**
     * Apply a selector to the video quality levels.
     *
     * @param key
     * @param value
     */
    void applyVideoQualityLevelSelector(String key, String value);

    /**
     * Add raw subtitles.
     *
     * @param subType      format of the subtitles
     * @param language     language of the subtitles
     * @param content      a block of data representing the subtitle document
     * @param timeOffsetMs time offset in milliseconds
     */
    void addRawSubtitles(FourCC subType, String language, byte[] content, long timeOffsetMs);

    /**
     * Returns a manager for accessing the sideloaded subtitles.
     *
     * @return sideloaded subtitle manager
     */
    SideloadedSubtitleManager getSideloadedSubtitleManager();

    /**
     * Get the subtitle at the given index.
     */
    Subtitle getSubtitle(int index);

    /**
     * Add subtitles.
     *
     * @param subtitlesList list containing any number of subtitles.
     * @see #addRawSubtitles
     * @see #setSubtitleFile
     * @see Subtitle
     */
    void addSubtitles(List<Subtitle> subtitlesList);

    /**
     * Embed licenses in the content.
     */
    void embedLicenses();

    /**
     * Set custom data to be used for license requests.
     *
     * @param customData the custom data.
     */
    void setCustomData(String customData);

    /**
     * Retrieve a MediaPlayer for the current DRMContent.
     *
     * @param context The context of the application.
     * @return a MediaPlayer.
     */
    MediaPlayer retrieveMediaPlayer(Context context);

    /**
     * Retrieve a MediaPlayer for the current DRMContent.
     *
     * @param context  The context of the application.
     * @param handler  DRMLicenseAcquisitionHandler to use for license acquisition.
     * @return a MediaPlayer.
     */
    MediaPlayer retrieveMediaPlayer(Context context, DRMLicenseAcquisitionHandler handler) throws Exception;

    /**
     * Forces license retrieval with a custom LA URL.
     * @param laUrl the custom LA URL
     */
    void setLaUrlOverride(String laUrl);

    /**
     * Retrieve whether or not this DRMContent is headerless.
     * @return flag indicating whether or not this DRMContent is headerless
     */
    boolean isHeaderless();

    Map<String, Object> getDRMContentSessionStore();
}
