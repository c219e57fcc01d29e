/*
 * Wraps the DRM agent's media player behind IMediaPlayer and keeps its own PlayerState, which goes
 * from NONE to INITIALIZING in play, to PLAYING, PAUSED or STOPPED through the controls and player
 * callbacks, and to CLOSED in release. Opening happens off the main thread: play starts a content
 * loader on the thread pool and an init task, and the package-private helpers are what those tasks
 * call. getDRMContent blocks until the loader finishes and caches the content in a volatile field,
 * which track selection and isLive later read without waiting. Progress comes from a Runnable
 * re-posted on a main-looper Handler while PLAYING; pause, stop, completion, error and release
 * remove it.
 */
package com.cd.sdk.lib.daandexoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.enums.Enums.CaptionTypePreference;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.playback.ACCaptionStyleManager;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.net.URI;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * The app's player over the DRM agent. play() loads the DRM content in the background
 * (DrmContentLoader), checks its rights and applies the playback choices (PlaybackInitTask), then
 * opens the agent's media player on the surface and reports the playback to the
 * PlaybackEventListener: start, progress every second (in milliseconds), buffering, seeks, the end
 * of the content and errors. Subtitles go to the captions view through SubtitleUpdater.
 */
public class DaandExoPlayer implements IMediaPlayer {

    private static final int PROGRESS_INTERVAL_MS = 1000;

    final Context mContext;
    final TextView mCaptionsTextView;
    final PlaybackEventListener mPlaybackEventListener;
    /**
     * Created on first use by getDRMAgent.
     */
    DRMAgent mDRMAgent;
    MediaPlayer mMediaPlayer;
    String mOriginalURI;
    HDMIControl mHdmiControl;

    private final Activity mActivity;
    private final SurfaceView mSurfaceView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayerListener mMediaPlayerListener = new MediaPlayerListener();
    /**
     * The pending result of the content loader; getDRMContent waits on it.
     */
    private AsyncTask mContentLoad;
    /**
     * Written by whichever thread calls getDRMContent and read by loadedContent from other
     * threads; volatile makes the written reference visible to them.
     */
    private volatile DRMContent mDRMContent;
    private DrmCallbackErrorListener mDrmCallbackListener;
    private List<SideloadedCaption> mSideloadedCaptions;
    private PlayerState mPlayerState = PlayerState.NONE;
    /**
     * The start position converted to milliseconds; 0 or less means no seek on prepare.
     */
    private int mStartPositionMs;
    /**
     * An elapsedRealtime reading, the base for getElapsedTime.
     */
    private long mPlayStartedAt;
    private boolean mLiveStreamSought;
    private boolean mCancelled;
    /**
     * Seconds of content cached by the download, overwritten by each download callback.
     */
    private int mCachedDurationSeconds;

    /**
     * The runnable posts itself again only while PLAYING, so the chain also ends on its own once
     * the state changes.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && mPlayerState == PlayerState.PLAYING) {
                mPlaybackEventListener.onPlaybackProgress(mMediaPlayer.getCurrentPosition());
                mMainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public DaandExoPlayer(Activity activity, TextView captionsTextView, DaandExoPlayerInitArgs initArgs, SurfaceView surfaceView) {
        mActivity = activity;
        mContext = activity;
        mCaptionsTextView = captionsTextView;
        mPlaybackEventListener = initArgs.getEventListener();
        mSurfaceView = surfaceView;
    }

    // region IMediaPlayer

    /**
     * @param isProtected whether the content is PlayReady protected (clear content otherwise)
     */
    @Override
    public void play(String localFileUri, boolean isProtected, int startPositionSeconds, CaptionTypePreference captionTypePreference, List<SideloadedCaption> sideLodedCaptions) {
        mPlayStartedAt = SystemClock.elapsedRealtime();
        mOriginalURI = localFileUri;
        // Seconds to milliseconds: 90 becomes 90000.
        mStartPositionMs = startPositionSeconds * 1000;
        mSideloadedCaptions = sideLodedCaptions;
        // The state is set before any check, so each failure below moves it on to CLOSED.
        mPlayerState = PlayerState.INITIALIZING;
        mPlaybackEventListener.onInitializingPlayback();

        final URI uri;
        try {
            // URI syntax errors, such as an unescaped space, end the attempt here with
            // CANNOT_OPEN_CONTENT_ERROR.
            uri = new URI(localFileUri);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Invalid content URI: " + localFileUri, e);
            mPlayerState = PlayerState.CLOSED;
            mPlaybackEventListener.onError(PlaybackEventListener.PlaybackErrorType.CANNOT_OPEN_CONTENT_ERROR, e);
            return;
        }
        // The format is chosen from the path's extension; an unknown extension is refused before
        // any task starts.
        DRMContentFormat format = formatOf(localFileUri);
        if (format == null) {
            mPlayerState = PlayerState.CLOSED;
            mPlaybackEventListener.onError(PlaybackEventListener.PlaybackErrorType.CANNOT_OPEN_CONTENT_ERROR, "Unsupported content: " + localFileUri);
            return;
        }

        // The content loads on the pool, so the init task can wait for it on the serial executor.
        mContentLoad = new DrmContentLoader(this, uri, format, isProtected ? DRMScheme.PLAYREADY : DRMScheme.CLEARTEXT, null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new PlaybackInitTask(this, captionTypePreference, sideLodedCaptions).execute();
    }

    @Override
    public void pause() {
        // Pausing is only possible while PLAYING, so repeated calls do nothing.
        if (mMediaPlayer != null && mPlayerState == PlayerState.PLAYING) {
            mMediaPlayer.pause();
            mPlayerState = PlayerState.PAUSED;
            mMainHandler.removeCallbacks(mProgressUpdater);
        }
    }

    @Override
    public void resume() {
        // STOPPED is accepted too, which covers stop(), the end of the content and player errors.
        if (mMediaPlayer != null && (mPlayerState == PlayerState.PAUSED || mPlayerState == PlayerState.STOPPED)) {
            mMediaPlayer.start();
            mPlayerState = PlayerState.PLAYING;
            startProgressUpdates();
        }
    }

    @Override
    public void resize(int width, int height) {
        mSurfaceView.getHolder().setFixedSize(width, height);
    }

    @Override
    public void stop() {
        // The listener is told before the player stops, then again after it has stopped.
        if (mMediaPlayer != null && (mPlayerState == PlayerState.PLAYING || mPlayerState == PlayerState.PAUSED)) {
            mPlaybackEventListener.onBeforePlaybackStopped();
            mMainHandler.removeCallbacks(mProgressUpdater);
            mMediaPlayer.stop();
            mPlayerState = PlayerState.STOPPED;
            mPlaybackEventListener.onPlaybackStopped();
        }
    }

    @Override
    public void cleanup() {
        // Only active playback triggers the before-stop event; release(true) sends
        // onPlaybackStopped for any open state.
        if (mPlayerState == PlayerState.PLAYING || mPlayerState == PlayerState.PAUSED) {
            mPlaybackEventListener.onBeforePlaybackStopped();
        }
        release(true);
    }

    @Override
    public int seekTo(int milliseconds) {
        // Returns -1 with no player and 0 otherwise, without waiting; the end of the seek arrives
        // through onSeekComplete.
        if (mMediaPlayer == null) {
            return -1;
        }
        mMediaPlayer.seekTo(milliseconds);
        return 0;
    }

    @Override
    public int getPlaybackPositionSeconds() {
        // Integer division truncates, so 61,999 ms reports 61.
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition() / 1000;
    }

    /**
     * In milliseconds.
     */
    @Override
    public int getContentDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    @Override
    public int getPlayerState() {
        return mPlayerState.getValue();
    }

    @Override
    public void showCaptions() {
        mCaptionsTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCaptions() {
        // INVISIBLE keeps the captions view's space in the layout.
        mCaptionsTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void clearCaptions() {
        mCaptionsTextView.setText("");
    }

    @Override
    public void setAudioSelection(Integer index) {
        DRMContent drmContent = loadedContent();
        // Needs a player and loaded content; a null or out-of-range index is ignored.
        if (mMediaPlayer != null && drmContent != null && index != null && index >= 0 && index < drmContent.getAudioTracks().size()) {
            ActivityHelper.setupSelectedAudio(mMediaPlayer, drmContent.getAudioTracks().get(index));
        }
    }

    /**
     * A null index switches the subtitles off.
     */
    @Override
    public void setCCSelection(Integer index) {
        DRMContent drmContent = loadedContent();
        if (mMediaPlayer == null || drmContent == null) {
            return;
        }
        // An out-of-range index switches the subtitles off just as null does, and clears any
        // caption already shown.
        if (index == null || index < 0 || index >= drmContent.getSubtitleTracks().size()) {
            mMediaPlayer.setSubtitleTrack(DRMContent.NO_SUBTITLE_TRACK);
            clearCaptions();
        } else {
            mMediaPlayer.setSubtitleTrack(drmContent.getSubtitleTracks().get(index));
        }
    }

    @Override
    public boolean getIsLiveStream() {
        return isLive();
    }

    @Override
    public boolean isLive() {
        DRMContent drmContent = loadedContent();
        // False until the content has been loaded.
        return drmContent != null && drmContent.isLive();
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void setLiveStreamSought(boolean sought) {
        mLiveStreamSought = sought;
    }

    @Override
    public void setIsCancelled(boolean isCancelled) {
        mCancelled = isCancelled;
    }

    // endregion

    // region Used by the init tasks

    DRMAgent getDRMAgent() {
        if (mDRMAgent == null) {
            // The application context must implement ICDDrmAgentInitDependencyContainer, otherwise
            // the cast throws ClassCastException.
            mDRMAgent = CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) mContext.getApplicationContext()).getDRMAgent();
        }
        return mDRMAgent;
    }

    /**
     * Waits for the content the loader opens; null when it could not be opened.
     */
    DRMContent getDRMContent() {
        // Null before play() has started a loader.
        if (mContentLoad == null) {
            return null;
        }
        try {
            // get() blocks the calling thread until the loader ends; later calls return the same
            // result at once. Interruption, cancellation or a failure in the loader gives null.
            mDRMContent = (DRMContent) mContentLoad.get();
            return mDRMContent;
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error while waiting for the content: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Milliseconds since play() was called.
     */
    long getElapsedTime() {
        // elapsedRealtime is monotonic and keeps counting during deep sleep.
        return SystemClock.elapsedRealtime() - mPlayStartedAt;
    }

    /**
     * Whether the content has been downloaded, in whole or in part.
     */
    boolean isOfflineAvailable(DRMContent drmContent) {
        // The content must not be null; cache info is read only when the content reports cached
        // data.
        DRMCacheInfo cacheInfo = drmContent.hasCachedData() ? drmContent.getDRMCacheInfo() : null;
        return cacheInfo != null && cacheInfo.getDRMCacheState() != DRMCacheState.NONE
                && cacheInfo.getCachedVideoQualityLevel() != null;
    }

    void setupDRMCallbackListener() {
        // The listener is registered at most once until release clears it.
        if (mDrmCallbackListener == null) {
            mDrmCallbackListener = new DrmCallbackErrorListener(this);
            getDRMAgent().addDRMCallbackListener(mDrmCallbackListener);
        }
    }

    /**
     * The caption source to use: a preference for one source falls back to the other when the
     * content has none of the first.
     */
    CaptionTypePreference findCaptionParameterToUse(CaptionTypePreference preference) {
        // A missing preference counts as InStreamOverSideloaded. With SideLoadedOverInStream, no
        // sideloaded captions and one in-stream track, the result is InStreamOnly; when neither
        // source exists, each "over" preference falls back to its preferred source.
        boolean hasSideloaded = mSideloadedCaptions != null && !mSideloadedCaptions.isEmpty();
        // This may block until the content has loaded.
        DRMContent drmContent = getDRMContent();
        boolean hasInStream = drmContent != null && !drmContent.getSubtitleTracks().isEmpty();
        if (preference == null) {
            preference = CaptionTypePreference.InStreamOverSideloaded;
        }
        switch (preference) {
            case SideloadedOnly:
            case InStreamOnly:
                return preference;
            case SideLoadedOverInStream:
                return hasSideloaded || !hasInStream ? CaptionTypePreference.SideloadedOnly : CaptionTypePreference.InStreamOnly;
            default:
                return hasInStream || !hasSideloaded ? CaptionTypePreference.InStreamOnly : CaptionTypePreference.SideloadedOnly;
        }
    }

    /**
     * Opens the agent's media player on the surface and starts preparing it; playback starts once
     * it is prepared.
     */
    void openAndPrepareMediaPlayer() {
        try {
            DRMContent drmContent = getDRMContent();
            // When the content could not be loaded it is null, and the call throws into the catch
            // below, which reports PLAYER_GENERAL.
            mMediaPlayer = drmContent.retrieveMediaPlayer(mContext);
            // The listeners are set before prepareAsync, so onPrepared cannot fire before they are
            // in place.
            setMediaListeners(mMediaPlayerListener);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error while opening the media player: " + e.getMessage(), e);
            // release(false) sends no onPlaybackStopped, so the listener hears only the error.
            release(false);
            mPlaybackEventListener.onError(PlaybackEventListener.PlaybackErrorType.PLAYER_GENERAL, e);
        }
    }

    /**
     * Sets (or, with null, removes) the listeners of the media player.
     */
    void setMediaListeners(MediaPlayerListener listener) {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.setOnPreparedListener(listener);
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.setOnErrorListener(listener);
        mMediaPlayer.setOnInfoListener(listener);
        mMediaPlayer.setOnSeekCompleteListener(listener);
        // Each call creates a new SubtitleHandler; null removes the timed-text listener as well.
        mMediaPlayer.setOnTimedTextListener(listener == null ? null : new SubtitleHandler(this));
    }

    /**
     * Stops reporting, releases the media player and lets go of the DRM agent's callbacks.
     */
    void release(boolean notifyStopped) {
        mMainHandler.removeCallbacks(mProgressUpdater);
        if (mMediaPlayer != null) {
            // The listeners are detached before release, so the player cannot call back into this
            // class during teardown.
            setMediaListeners(null);
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                SdkLog.getLogger().log(Level.WARNING, "Error while releasing the media player: " + e.getMessage(), e);
            }
            mMediaPlayer = null;
        }
        // The callback listener is removed only when the agent exists; it is also cleared so the
        // next setup registers a new one.
        if (mDrmCallbackListener != null && mDRMAgent != null) {
            mDRMAgent.removeDRMCallbackListener(mDrmCallbackListener);
            mDrmCallbackListener = null;
        }
        // INITIALIZING, PLAYING and PAUSED count as open; STOPPED is excluded, so stop(),
        // completion and errors do not lead to a second onPlaybackStopped.
        boolean wasOpen = mPlayerState != PlayerState.NONE && mPlayerState != PlayerState.CLOSED
                && mPlayerState != PlayerState.STOPPED;
        mPlayerState = PlayerState.CLOSED;
        if (notifyStopped && wasOpen) {
            mPlaybackEventListener.onPlaybackStopped();
        }
    }

    void displaySubtitle(TextView captions, Subtitle subtitle) {
        String text = subtitle.getFullText();
        // A subtitle with no text empties the captions view.
        if (text == null) {
            captions.setText("");
            return;
        }
        ACCaptionStyleManager styleManager = ACCaptionStyleManager.getInstance();
        if (styleManager.shouldUseAdvancedClosedCaptionSettings()) {
            SpannableStringBuilder body = subtitle.getSpannableStringBuilder();
            // The styled body is used when present; otherwise the plain text is wrapped so the
            // advanced style can still be applied.
            styleManager.updateSubtitleStyle(captions, body != null ? body : new SpannableStringBuilder(text));
        } else {
            styleManager.setDefaultVisuals(captions, text);
        }
    }

    // endregion

    private DRMContent loadedContent() {
        // Does not wait: null until getDRMContent has returned content.
        return mDRMContent;
    }

    private void startProgressUpdates() {
        // Removing first keeps a single chain of progress updates when this is called while one is
        // pending.
        mMainHandler.removeCallbacks(mProgressUpdater);
        mMainHandler.post(mProgressUpdater);
    }

    private static DRMContentFormat formatOf(String uri) {
        String path = uri.toLowerCase();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.endsWith(".m3u8") || path.endsWith(".m3u")) {
            return DRMContentFormat.HTTP_LIVE_STREAMING;
        } else if (path.endsWith(".piff") || path.contains(".ismv")) {
            return DRMContentFormat.PIFF;
        } else if (path.endsWith("/manifest")) {
            return DRMContentFormat.SMOOTH_STREAMING;
        } else if (path.endsWith(".uvu") || path.endsWith(".uvvu")) {
            return DRMContentFormat.CFF;
        } else if (path.endsWith(".mp4") || path.endsWith(".m4v")) {
            return DRMContentFormat.MP4;
        }
        return null;
    }

    /**
     * Turns the media player's events into playback events.
     */
    final class MediaPlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            DRMContent drmContent = getDRMContent();
            // An initial audio track is chosen only when there is more than one; subtitles are set
            // whenever any exist.
            if (drmContent.getAudioTracks().size() > 1) {
                setAudioSelection(mPlaybackEventListener.getInitialAudioTrack());
            }
            if (!drmContent.getSubtitleTracks().isEmpty()) {
                setCCSelection(mPlaybackEventListener.getInitialSubtitleTrack());
            }
            if (mStartPositionMs > 0) {
                // The seek is issued before start, so playback begins at the saved position.
                mp.seekTo(mStartPositionMs);
            }
            mp.start();
            mPlayerState = PlayerState.PLAYING;
            mPlaybackEventListener.onPlaybackStarted();
            startProgressUpdates();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mMainHandler.removeCallbacks(mProgressUpdater);
            // STOPPED lets resume() start the player again, and release will not report a stop.
            mPlayerState = PlayerState.STOPPED;
            mPlaybackEventListener.onEndOfContent();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            SdkLog.getLogger().log(Level.SEVERE, "Media player error: " + what + "/" + extra);
            mMainHandler.removeCallbacks(mProgressUpdater);
            mPlayerState = PlayerState.STOPPED;
            // No throwable is passed; what and extra appear only in the log line above.
            mPlaybackEventListener.onError(PlaybackEventListener.PlaybackErrorType.PLAYER_GENERAL, null);
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only the start and end of buffering are forwarded; other info codes are ignored.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mPlaybackEventListener.onBufferingBegin();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mPlaybackEventListener.onBufferingEnd();
            }
            return true;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mPlaybackEventListener.onSeekComplete();
        }
    }

    /**
     * Shows each subtitle in the captions view, on the UI thread.
     */
    static final class SubtitleHandler implements MediaPlayer.OnTimedTextListener {
        final DaandExoPlayer player;

        SubtitleHandler(DaandExoPlayer player) {
            this.player = player;
        }

        @Override
        public void onSubtitle(MediaPlayer mp, Subtitle subtitle) {
            // runOnUiThread runs the update at once on the UI thread and posts it from any other
            // thread.
            player.mActivity.runOnUiThread(new SubtitleUpdater(this, subtitle));
        }
    }

    /**
     * Keeps how many seconds of the content the download-and-play download has cached.
     */
    final class CachedDurationCapturingDownloadEventListener implements DownloadManager.DownloadEventListener {

        @Override
        public void started(DRMContent drmContent, int totalSegmentsDownloaded, int totalNumSegments, int totalNumSecondsAvailableInCache) {
            // Each callback overwrites the field with the latest number of cached seconds;
            // complete() uses the full duration instead.
            mCachedDurationSeconds = totalNumSecondsAvailableInCache;
        }

        @Override
        public void stopped(DRMContent drmContent, int totalSegmentsDownloaded, int totalNumSegments, int totalNumSecondsAvailableInCache) {
            mCachedDurationSeconds = totalNumSecondsAvailableInCache;
        }

        @Override
        public void complete(DRMContent drmContent, int totalNumSegments, int totalDurationSeconds) {
            mCachedDurationSeconds = totalDurationSeconds;
        }

        @Override
        public void error(DRMContent drmContent, DRMError error) {
            SdkLog.getLogger().log(Level.WARNING, "Download and play error: " + error);
        }

        @Override
        public void segmentDownloaded(DRMContent drmContent, int segmentNumber, int totalSegmentsDownloaded, int totalNumSegments, int totalNumSecondsAvailableInCache) {
            mCachedDurationSeconds = totalNumSecondsAvailableInCache;
        }
    }
}
