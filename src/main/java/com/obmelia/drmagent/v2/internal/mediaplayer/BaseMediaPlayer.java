/*
 * Provides the shared base for media players that play DRM content. It keeps the content, the
 * player type and a handler bound to the given main looper. Track info is built once from the
 * content through MediaPlayerHelper on first request and then cached; below API 16 an empty array
 * is returned instead. Subtitles that arrive on any thread are posted to the main looper and
 * handed to whichever listener is set when the post runs. Audio, subtitle and video quality
 * queries are forwarded to the content, while the setters and caption hooks here do nothing until
 * a subclass overrides them.
 */
package com.obmelia.drmagent.v2.internal.mediaplayer;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.nativeplayer.MediaPlayerHelper;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.util.List;

public abstract class BaseMediaPlayer implements MediaPlayer {

    /**
     * Shared zero-length array, so getTrackInfo returns an empty array rather than null on
     * platforms below API 16.
     */
    private static TrackInfo[] TRACK_INFO_EMPTY_ARRAY = new TrackInfo[0];

    /**
     * Null until prepareTrackInfos first builds it; after that the same list is reused.
     */
    protected List<TrackInfo> _trackInfos;
    
    protected PlayerType _playerType;

    protected OnTimedTextListener _onTimedTextListener;

    protected DRMContentImpl _drmContentImpl;

    /**
     * Bound to the looper passed to the constructor, so every Runnable posted here runs on that
     * looper's thread.
     */
    protected final Handler _mainHandler;

    public BaseMediaPlayer(DRMContentImpl drmContent, Looper mainLooper, PlayerType playerType) {
        DRMUtilities.DEFENSE("drmContent", drmContent);
        DRMUtilities.DEFENSE("playerType", playerType);
        DRMUtilities.DEFENSE("mainLooper", mainLooper);

        this._playerType = playerType;
        this._drmContentImpl = drmContent;
        this._mainHandler = new Handler(mainLooper);
    }

    protected void prepareTrackInfos() {
        // The helper runs only on the first call; later calls keep the cached list.
        if (_trackInfos == null) {
            _trackInfos = MediaPlayerHelper.prepareTrackInfos(_drmContentImpl);
        }
    }

    @Override
    public void addTimedTextSource(String path, String mimeType) throws IOException,
            IllegalArgumentException, IllegalStateException {
        /** Not needed */
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TrackInfo[] getTrackInfoV16() throws IllegalStateException {
        prepareTrackInfos();

        return _trackInfos.toArray(new TrackInfo[_trackInfos.size()]);
    }

    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        // For example, on API 15 the empty array comes back and prepareTrackInfos is never called.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? getTrackInfoV16()
                : TRACK_INFO_EMPTY_ARRAY;
    }

    /**
     * Thread safe -> Dispatches the subtitle to the listener on the main thread.
     */
    public void subtitleAvailable(final Subtitle subtitle) {

        // Skips posting entirely when no listener is set at the time the subtitle arrives.
        if (_onTimedTextListener != null) {
            _mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    // The listener is read again on the main thread because it may have been
                    // replaced or cleared between posting and running.
                    if (BaseMediaPlayer.this._onTimedTextListener != null) {
                        BaseMediaPlayer.this._onTimedTextListener
                                .onSubtitle(BaseMediaPlayer.this, subtitle);
                    }
                }
            });

        }
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        this._onTimedTextListener = listener;
    }

    
    public DRMContent.AudioTrack getAudioTrack()
    {
        return _drmContentImpl.getAudioTrack();
    }

    public void setAudioTrack( DRMContent.AudioTrack audioTrack )
    {
        // Not implemented
    }

    public void setAudioTrack( DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel )
    {
        // Not implemented
    }
    
    public List<DRMContent.AudioTrack> getAudioTracks()
    {
        return _drmContentImpl.getAudioTracks();
    }

    public DRMContent.SubtitleTrack getSubtitleTrack()
    {
        return _drmContentImpl.getSubtitleTrack();
    }

    public void setSubtitleTrack( DRMContent.SubtitleTrack subtitleTrack )
    {
        // Not implemented
    }
    
    public List<DRMContent.SubtitleTrack> getSubtitleTracks()
    {
        return _drmContentImpl.getSubtitleTracks();
    }

    public List<DRMContent.VideoQualityLevel> getVideoQualityLevels()
    {
        return _drmContentImpl.getVideoQualityLevels();
    }
    
    @Override
    public void setupClosedCaptionTrack(int trackIndex, boolean reportClosedCaptionEvents) {
        // Not implemented
    }

    @Override
    public void enableCloseCaptions() {
        // Do nothing by default
    }
}
