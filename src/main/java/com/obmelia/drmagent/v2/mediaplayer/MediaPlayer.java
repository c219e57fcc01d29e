/*
 * Declares a playback contract shaped like Android's media player, extended with DRM-aware track
 * handling. A caller supplies a Surface or SurfaceHolder and registers listeners. It then prepares
 * the player, either blocking or asynchronously, and drives it through start, pause, seekTo, stop,
 * reset and release. Beyond the platform-style calls, it exposes DRMContent audio, subtitle and
 * video-quality choices, closed-caption setup, and the wrapped player object. TrackInfo pairs a
 * track-type constant with its MediaFormat.
 */
package com.obmelia.drmagent.v2.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.util.List;

public interface MediaPlayer {

    /**
     * Error codes for OnErrorListener-style reporting; IO, MALFORMED, TIMED_OUT and UNSUPPORTED
     * are negative, so checks must not assume codes are positive.
     */
    static final int MEDIA_ERROR_SERVER_DIED = 100;
    static final int MEDIA_ERROR_UNKNOWN = 1;
    static final int MEDIA_ERROR_IO = -1004;
    static final int MEDIA_ERROR_MALFORMED = -1007;
    static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    static final int MEDIA_ERROR_TIMED_OUT = -110;
    static final int MEDIA_ERROR_UNSUPPORTED = -1010;


    @TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void setSurface(Surface surface);

    static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    static final int MEDIA_INFO_BANDWIDTH = 1002;
    static final int MEDIA_INFO_BUFFERING_END = 702;
    static final int MEDIA_INFO_BUFFERING_START = 701;
    static final int MEDIA_INFO_METADATA_UPDATE = 802;
    static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
    static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    static final int MEDIA_INFO_UNKNOWN = 1;
    static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    static final int MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE = 1003;
    static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    /**
     * Accepted values for setVideoScalingMode: 1 fits the frame to the view, 2 fits while
     * cropping.
     */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    void addTimedTextSource(String pathOrUri, String mimeType) throws IOException,
            IllegalArgumentException, IllegalStateException;

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    TrackInfo[] getTrackInfo() throws IllegalStateException;

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    void setNextMediaPlayer(MediaPlayer mp);

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    void setVideoScalingMode(int scalingMode);

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    void setOnTimedTextListener(OnTimedTextListener listener);

    /**
     * TrackInfo is a plain holder built through its public constructor; both fields are final and
     * set once.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    class TrackInfo {
        public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
        public static final int MEDIA_TRACK_TYPE_SUBTITLE = 4;
        public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
        public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;
        public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
        /**
         * Holds whatever the constructor received; nothing restricts it to the MEDIA_TRACK_TYPE_*
         * constants.
         */
        final int mTrackType;
        final MediaFormat mFormat;

        public int getTrackType() {
            return mTrackType;
        }

        public String getLanguage() {
            // Requires a non-null format. When the "language" key is absent, the method falls back
            // to "und", the ISO 639 code for an undetermined language.
            String language = mFormat.getString("language");
            if (language == null) {
                language = "und";
            }
            return language;
        }

        public MediaFormat getFormat() {
            // Only timed-text (3) and subtitle (4) tracks expose their format. An audio track (2)
            // returns null here even though its stored format still feeds getLanguage.
            if (mTrackType == MEDIA_TRACK_TYPE_TIMEDTEXT
                    || mTrackType == MEDIA_TRACK_TYPE_SUBTITLE) {
                return mFormat;
            }
            return null;
        }

        public TrackInfo(int trackType, MediaFormat format) {
            mTrackType = trackType;
            mFormat = format;
        }
    }


    public static interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public static interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public interface OnTimedTextListener {
        void onSubtitle(MediaPlayer mp, Subtitle subtitle);
    }

    public static interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    void setOnInfoListener(OnInfoListener listener) ;

    void setOnErrorListener(OnErrorListener listener) ;

    void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener);

    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    int getAudioSessionId();

    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    void attachAuxEffect(int effectId);

    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    void setAuxEffectSendLevel(float level);

    int getCurrentPosition();

    /**
     * Returns the underlying player as Object, so callers must know its concrete type and cast it.
     */
    Object retrieveMediaPlayer();

    /**
     * Overload that also picks a DRMContent.AudioQualityLevel; the single-argument form below
     * takes only the track.
     */
    void setAudioTrack(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel);

    void setAudioTrack(DRMContent.AudioTrack audioTrack);

    DRMContent.AudioTrack getAudioTrack();

    void setSubtitleTrack(DRMContent.SubtitleTrack subtitleTrack);

    DRMContent.SubtitleTrack getSubtitleTrack();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setDisplay(SurfaceHolder sh);

    void setAudioStreamType(int streamType);

    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    void setAudioSessionId(
            int sessionId) throws IllegalArgumentException, IllegalStateException;


    void setVolume(float leftVolume, float rightVolume);

    /**
     * Declares IOException, whereas prepareAsync does not, so loading failures on the asynchronous
     * path cannot reach the caller as a checked exception.
     */
    void prepare() throws IOException, IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    int getVideoHeight();

    int getVideoWidth();

    boolean isPlaying();

    void enableCloseCaptions();

    void setupClosedCaptionTrack(int width, boolean showCaptions);

    int getDuration();

    /**
     * Position is in milliseconds as an int, capping seeks at Integer.MAX_VALUE ms, roughly 596
     * hours.
     */
    void seekTo(int msec) throws IllegalStateException;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    /**
     * Listed separately from release; only release carries a note about freeing internal player
     * resources.
     */
    void reset();

    void setWakeMode(Context context, int mode);

    /**
     Release internal media player resources
     */
    void release();

    boolean isLooping();

    void setLooping(boolean looping);

    interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        /**
         * The percent argument reports buffering progress as a whole number.
         */
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /**
     * These three lists back the setters above: the DRMContent.AudioTrack and SubtitleTrack
     * entries returned here are the types setAudioTrack and setSubtitleTrack accept.
     */
    List<DRMContent.VideoQualityLevel> getVideoQualityLevels();

    List<DRMContent.AudioTrack> getAudioTracks();

    List<DRMContent.SubtitleTrack> getSubtitleTracks();

}
