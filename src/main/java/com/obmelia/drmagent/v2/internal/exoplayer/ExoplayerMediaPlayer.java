/*
 * Adapts an ExoPlayer-style delegate to the DRM agent's MediaPlayer interface. Public calls such
 * as prepare, start, seekTo and release record a state in the shared ExoplayerStateMachine and
 * then drive the delegate. The delegate's state, error, size and info callbacks read that same
 * machine to decide which transition and which listener events follow. Every listener event is
 * posted through _mainHandler, and each posted Runnable checks its listener again in case it was
 * cleared in the meantime. prepare() and release() wait by polling the state machine, so they rely
 * on delegate callbacks arriving on another thread.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.android.exoplayer.ExoPlayer;
import com.obmelia.android.exoplayer.MediaCodecTrackRenderer;
import com.obmelia.android.exoplayer.audio.AudioTrack;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.mediaplayer.BaseMediaPlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.MediaPlayerHelper;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

/**
 * Media Player implementation of play back with the Exoplayer alternative Media Player backend.
 */
public class ExoplayerMediaPlayer extends BaseMediaPlayer {
  private static final String TAG = "ExoplayerMediaPlayer";
  /**
   * Both video dimensions come only from the delegate's onVideoSizeChanged callback and stay 0
   * until the first one arrives.
   */
  private int mVideoWidth;
  private int mVideoHeight;
  private ExoplayerDelegate _exoplayerDelegate;
  private MediaPlayer.OnPreparedListener _onPreparedListener;
  private MediaPlayer.OnCompletionListener _onCompletionListener;
  private MediaPlayer.OnSeekCompleteListener _onSeekCompleteListener;
  private MediaPlayer.OnBufferingUpdateListener _onBuffereringUpdateLister;
  private MediaPlayer.OnErrorListener _onErrorListener;
  private MediaPlayer.OnInfoListener _onInfoListener;
  private MediaPlayer.OnVideoSizeChangedListener _onVideoSizeChangedListener;
  /**
   * This state machine is shared between the calling thread (prepare, seekTo, release) and the
   * delegate callbacks, and both sides read and write it.
   */
  private ExoplayerStateMachine _exoplayerStateMachine = new ExoplayerStateMachine();

  /**
   * Last reported video bitrate, starting at 0, so the first enabled video format with a nonzero
   * bitrate counts as a switch from 0.
   */
  int oldBitrate = 0;

  /**
   * The constructor wires three kinds of delegate callbacks (internal errors, playback state,
   * info) and then moves the state machine to IDLE.
   */
  public ExoplayerMediaPlayer(DRMContentImpl drmContent, Looper mainLooper, ExoplayerDelegate exoplayerDelegate) {
    super(drmContent, mainLooper, PlayerType.EXOPLAYER);

    this._exoplayerDelegate = exoplayerDelegate;

    // Internal errors are only logged here; they change no state and never reach _onErrorListener,
    // unlike Listener.onError below.
    this._exoplayerDelegate.setInternalErrorListener(new ExoplayerDelegate.InternalErrorListener() {
      @Override
      public void onRendererInitializationError(Exception e) {
        DRMUtilities.e(TAG, "[INTERNAL ERROR] Error occurred: " + e.getMessage(), e);
      }

      @Override
      public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        DRMUtilities.e(TAG, "[INTERNAL ERROR] Error occurred: " + e.getMessage(), e);
      }

      @Override
      public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        DRMUtilities.e(TAG, "[INTERNAL ERROR] Error occurred: " + e.getMessage(), e);
      }

      @Override
      public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        DRMUtilities.e(TAG, "Error occurred: " + e.getMessage(), e);
      }

      @Override
      public void onCryptoError(MediaCodec.CryptoException e) {
        DRMUtilities.e(TAG, "[INTERNAL ERROR] Error occurred: " + e.getMessage(), e);
      }

      @Override
      public void onUpstreamError(final int sourceId, IOException e) {
        DRMUtilities.e(TAG, "[INTERNAL ERROR] Error occurred: " + e.getMessage(), e);
      }

      @Override
      public void onConsumptionError(final int sourceId, IOException e) {
        DRMUtilities.e(TAG, "[INTERNAL ERROR] Error occurred: " + e.getMessage(), e);
      }

      @Override
      public void onDrmSessionManagerError(Exception e) {
        DRMUtilities.e(TAG, "[INTERNAL ERROR] Error occurred: " + e.getMessage(), e);
      }
    });

    this._exoplayerDelegate.addListener(new ExoplayerDelegate.Listener() {
      @Override
      public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
          // The states are the delegate's playback states. Preparing is only logged, and
          // the move to PREPARED waits for the ready state.
          case ExoPlayer.STATE_ENDED:
            DRMUtilities.d(TAG, "Media playback entered completed state: %b/%d", playWhenReady, playbackState);
            maybeReportOnCompletion();
            break;
          case ExoPlayer.STATE_READY:
            DRMUtilities.d(TAG, "Media playback entered ready state: %b/%d", playWhenReady, playbackState);
            handleReadyState();
            break;
          case ExoPlayer.STATE_BUFFERING:
            DRMUtilities.d(TAG, "Media playback entered buffering state: %b/%d", playWhenReady, playbackState);
            handleBuffering();
            break;
          case ExoPlayer.STATE_IDLE:
            DRMUtilities.d(TAG, "Media playback entered idle state: %b/%d", playWhenReady, playbackState);
            handleIdle();
            break;
          case ExoPlayer.STATE_PREPARING:
            DRMUtilities.d(TAG, "Media playback entered preparing state: %b/%d", playWhenReady, playbackState);
            break;
          default:
            DRMUtilities.d(TAG, "Media playback enterered unknown state: %b/%d", playWhenReady, playbackState);
            break;
        }
      }

      // A fatal delegate error moves the player to ERROR, which also ends the waits in prepare()
      // and release().
      @Override
      public void onError(Exception e) {
        DRMUtilities.e(TAG, "Error: " + e.getMessage(), e);
        maybeReportError(e);
      }

      // The size is stored before the listener is notified, so getVideoWidth and getVideoHeight
      // already return the new values when the event runs.
      @Override
      public void onVideoSizeChanged(int width, int height) {
        DRMUtilities.d(TAG, "Video size change: " + width + "/" + height);
        mVideoWidth = width;
        mVideoHeight = height;
        maybeReportVideoSizeChanged(width, height);
      }
    });

    this._exoplayerDelegate.setInfoListener(new ExoplayerDelegate.InfoListener() {
      // Only video format changes feed the bitrate switch report; the audio format callback below
      // does nothing.
      @Override
      public void onVideoFormatEnabled(final Format format, final int trigger, final long mediaTimeMs) {
        maybeReportBitrateSwitch(format, trigger, mediaTimeMs);
      }

      @Override
      public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
      }

      @Override
      public void onDroppedFrames(final int count, final long elapsed) {
        maybeReportVideoLag(count, elapsed);
      }

      @Override
      public void onBandwidthSample(int elapsedMs, long bytes, final long bandwidthEstimate) {
        maybeReportBandwidth(bandwidthEstimate);
      }

      @Override
      public void onLoadStarted(int sourceId, String formatId, int trigger, boolean isInitialization, long mediaStartTimeMs, long mediaEndTimeMs, long length) {
      }

      @Override
      public void onLoadCompleted(int sourceId) {
      }

      // A frame drawn to the surface is reported as rendering start with an extra of 0.
      @Override
      public void onDrawnToSurface(Surface surface) {
        maybeReportFirstFrame();
      }
    });

    // Set last, after all callbacks are registered, so the player starts in IDLE.
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.IDLE);
  }

  /**
   * Reports a switch only when the bitrate actually changes: with oldBitrate 0 and a format at
   * 1500000, both the content object and the info listener get 0 => 1500000; a second format at
   * 1500000 is only logged.
   */
  private void maybeReportBitrateSwitch(final Format format, final int trigger, final long mediaTimeMs) {
    DRMUtilities.v(TAG, "Bitrate switch detected: " + this.oldBitrate + " => " + format.bitrate + "(" + trigger + ")");

    if (this.oldBitrate != format.bitrate) {
      this._drmContentImpl.signalBitrateSwitch(this.oldBitrate, format.bitrate);
      // Updated before the info event is posted, so the next format is compared against the new
      // value even if the listener has not run yet.
      this.oldBitrate = format.bitrate;

      if (this._onInfoListener != null) {
        this._mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (ExoplayerMediaPlayer.this._onInfoListener != null) {
              ExoplayerMediaPlayer.this._onInfoListener.onInfo(ExoplayerMediaPlayer.this, MediaPlayer.MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE, format.bitrate);
            }
          }
        });
      }
    }
  }

  /**
   * Passes the delegate's bandwidth estimate to the info listener as MEDIA_INFO_BANDWIDTH,
   * narrowed to int for the event extra.
   */
  private void maybeReportBandwidth(final long bandwidthEstimate) {
    if (this._onInfoListener != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onInfoListener != null) {
            ExoplayerMediaPlayer.this._onInfoListener.onInfo(ExoplayerMediaPlayer.this, MediaPlayer.MEDIA_INFO_BANDWIDTH, (int) bandwidthEstimate);
          }
        }
      });
    }
  }

  /**
   * Delegates directly; the buffering events below read this value when their Runnable runs, not
   * when they are posted.
   */
  public int getBufferedPercentage() {
    return _exoplayerDelegate.getBufferedPercentage();
  }

  /**
   * Forwards the dropped-frame count as the extra of MEDIA_INFO_VIDEO_TRACK_LAGGING; the elapsed
   * time is not passed on.
   */
  private void maybeReportVideoLag(final int count, final long elapsed) {
    if (this._onInfoListener != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onInfoListener != null) {
            ExoplayerMediaPlayer.this._onInfoListener.onInfo(ExoplayerMediaPlayer.this, MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING, count);
          }
        }
      });
    }
  }

  private void maybeReportFirstFrame() {
    if (this._onInfoListener != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onInfoListener != null) {
            ExoplayerMediaPlayer.this._onInfoListener.onInfo(ExoplayerMediaPlayer.this, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
          }
        }
      });
    }
  }

  /**
   * An idle delegate finishes a release in progress by moving to END. It leaves ERROR and END
   * untouched, so a reported error or finished release is not overwritten, and otherwise returns
   * to IDLE.
   */
  private void handleIdle() {
    ExoplayerStateMachine.PlayerState playerState = this._exoplayerStateMachine.getPlayerState();

    switch (playerState) {
      case RELEASING:
        this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.END);
        break;
      case ERROR:
      case END:
        // ignore
        break;
      default:
        this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.IDLE);
    }
  }

  /**
   * Before entering COMPLETE, any pending buffering or seeking state is closed through its own
   * handler, so listeners get buffering-end and seek-complete events ahead of onCompletion.
   */
  private void maybeReportOnCompletion() {
    boolean rewindStateFurther = true;
    // Repeats as long as the state machine reports BUFFERING or SEEKING after each handler has
    // moved it to LAST_PUSHED_STATE.
    while (rewindStateFurther) {
      ExoplayerStateMachine.PlayerState playerState = this._exoplayerStateMachine.getPlayerState();
      switch (playerState) {
        case BUFFERING:
          this.handleBufferingEnd();
          break;
        case SEEKING:
          this.handleSeekingComplete();
          break;
        default:
          rewindStateFurther = false;
          break;
      }

    }

    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.COMPLETE);

    if (this._onCompletionListener != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onCompletionListener != null) {
            ExoplayerMediaPlayer.this._onCompletionListener.onCompletion(ExoplayerMediaPlayer.this);
          }
        }
      });
    }
  }

  /**
   * Reports in three steps: pass any DRMAgentException cause to the native bridge, set ERROR, then
   * notify the error listener with what and extra both 0.
   */
  private void maybeReportError(Exception e) {
    /*
     * First, try to catch and report any DRM Agent exception that might have resulted in this exception.
     */
    Throwable drmAgentException = DRMUtilities.extractDRMAgentExceptionCause(e);

    if (drmAgentException != null) {
      try {
        DRMAgentException exception = (DRMAgentException) drmAgentException;
        // A MalformedURLException from the content URI skips only this native report; the ERROR
        // state and listener event below still happen.
        DRMAgentNativeBridge.nativeErrorCallback(exception.getDRMError(), this._drmContentImpl.getOriginalContentURI().toURL());
      } catch (MalformedURLException ex) {
        //No op
      }
    }

    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.ERROR);

    if (this._onErrorListener != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onErrorListener != null) {
            ExoplayerMediaPlayer.this._onErrorListener.onError(ExoplayerMediaPlayer.this, 0, 0);
          }
        }
      });
    }
  }

  /**
   * The width and height captured here are the values from the callback, not fields read again
   * when the Runnable runs.
   */
  private void maybeReportVideoSizeChanged(final int width, final int height) {
    if (this._onVideoSizeChangedListener != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onVideoSizeChangedListener != null) {
            ExoplayerMediaPlayer.this._onVideoSizeChangedListener.onVideoSizeChanged(ExoplayerMediaPlayer.this, width, height);
          }
        }
      });
    }
  }

  /**
   * Chooses what readiness means from the recorded state: finishing a release, ending buffering,
   * completing a seek or completing preparation. Any other state, such as PLAYING or PAUSED, needs
   * no action.
   */
  private void handleReadyState() {
    ExoplayerStateMachine.PlayerState playerState = this._exoplayerStateMachine.getPlayerState();
    switch (playerState) {
      case RELEASING:
        this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.END);
        break;
      case BUFFERING:
        // We were buffering and now we are ready, so we stoppped buffering
        this.handleBufferingEnd();
        // After buffering ends, the state is read again because LAST_PUSHED_STATE may be SEEKING
        // or PREPARING; for example, prepareAsync then BUFFERING then READY reaches handlePrepared
        // this way.
        playerState = this._exoplayerStateMachine.getPlayerState();
        switch (playerState) {
          case SEEKING:
            this.handleSeekingComplete();
            return;
          case PREPARING:
            this.handlePrepared();
            return;
          default:
            // Ignore
            return;
        }
      case SEEKING:
        this.handleSeekingComplete();
        break;
      case PREPARING:
        this.handlePrepared();
        break;
      default:
        // Ignore
        break;
    }
  }

  /**
   * Sends MEDIA_INFO_BUFFERING_START only on the first buffering callback, while the state is not
   * yet BUFFERING. A buffering-update event is sent on every callback.
   */
  private void handleBuffering() {
    ExoplayerStateMachine.PlayerState playerState = this._exoplayerStateMachine.getPlayerState();

    // No buffering events once release has started or finished, so a shutting-down player stays in
    // RELEASING or END.
    if (playerState != ExoplayerStateMachine.PlayerState.RELEASING && playerState != ExoplayerStateMachine.PlayerState.END) {
      if (playerState != ExoplayerStateMachine.PlayerState.BUFFERING) {
        this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.BUFFERING);

        if (this._onInfoListener != null) {
          this._mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (ExoplayerMediaPlayer.this._onInfoListener != null) {
                ExoplayerMediaPlayer.this._onInfoListener.onInfo(ExoplayerMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_START, ExoplayerMediaPlayer.this._exoplayerDelegate.getBufferedPercentage());
              }
            }
          });
        }
      }

      if (this._onBuffereringUpdateLister != null) {
        this._mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (ExoplayerMediaPlayer.this._onBuffereringUpdateLister != null) {
              ExoplayerMediaPlayer.this._onBuffereringUpdateLister.onBufferingUpdate(ExoplayerMediaPlayer.this, ExoplayerMediaPlayer.this._exoplayerDelegate.getBufferedPercentage());
            }
          }
        });
      }
    } else {
      // NOP
      DRMUtilities.v(TAG, "We are releasing, will ignore this");
    }
  }

  /**
   * Leaves BUFFERING by going to LAST_PUSHED_STATE, then posts a buffering update and
   * MEDIA_INFO_BUFFERING_END, both carrying the buffered percentage.
   */
  private void handleBufferingEnd() {
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.LAST_PUSHED_STATE);

    if (this._onBuffereringUpdateLister != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onBuffereringUpdateLister != null) {
            ExoplayerMediaPlayer.this._onBuffereringUpdateLister.onBufferingUpdate(ExoplayerMediaPlayer.this, ExoplayerMediaPlayer.this._exoplayerDelegate.getBufferedPercentage());
          }
        }
      });
    }

    if (this._onInfoListener != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onInfoListener != null) {
            ExoplayerMediaPlayer.this._onInfoListener.onInfo(ExoplayerMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, ExoplayerMediaPlayer.this._exoplayerDelegate.getBufferedPercentage());
          }
        }
      });
    }
  }

  /**
   * Entering PREPARED here is also what ends the polling loop in prepare().
   */
  private void handlePrepared() {
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.PREPARED);

    if (this._onPreparedListener != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onPreparedListener != null) {
            ExoplayerMediaPlayer.this._onPreparedListener.onPrepared(ExoplayerMediaPlayer.this);
          }
        }
      });
    }

    // Only for live content, the info listener also gets what code 801 with extra 0, posted after
    // onPrepared.
    if (this._onInfoListener != null && this._drmContentImpl.isLive()) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onInfoListener != null) {
            ExoplayerMediaPlayer.this._onInfoListener.onInfo(ExoplayerMediaPlayer.this, 801, 0);
          }
        }
      });
    }
  }

  /**
   * The playback state read here is only logged; leaving SEEKING depends on the state machine
   * alone.
   */
  private void handleSeekingComplete() {
    // First, we report to the state machine we are done
    int playbackState = this._exoplayerDelegate.getPlaybackState();
    DRMUtilities.d(TAG, "Playback state after seek is: " + playbackState);
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.LAST_PUSHED_STATE);

    // Second,  deliver event to seek listener
    if (this._onSeekCompleteListener != null) {
      this._mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (ExoplayerMediaPlayer.this._onSeekCompleteListener != null) {
            ExoplayerMediaPlayer.this._onSeekCompleteListener.onSeekComplete(ExoplayerMediaPlayer.this);
          }
        }
      });
    }
  }

  @Override
  public void attachAuxEffect(int effectId) {
    this._exoplayerDelegate.attachAuxEffect(effectId);
  }

  /**
   * The audio track is turned into an index within the content's audio track list, and that index
   * is handed to the delegate as the audio track to select.
   */
  @Override
  public void setAudioTrack(DRMContent.AudioTrack audioTrack) {
    final List<DRMContent.AudioTrack> audioTracks = this._drmContentImpl.getAudioTracks();

    int trackIdx = MediaPlayerHelper.getAudioTrackIndex(audioTracks, audioTrack);
    this._exoplayerDelegate.selectTrack(ExoplayerDelegate.TYPE_AUDIO, trackIdx);
  }

  /**
   * The quality level is ignored; only the track is selected.
   */
  @Override
  public void setAudioTrack(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel) {
    this.setAudioTrack(audioTrack);
  }

  @Override
  public void setSubtitleTrack(DRMContent.SubtitleTrack subtitleTrack) {
    // If current subtitle track matches the selected one, don't do anything
    DRMContent.SubtitleTrack currentSubtitle = this._drmContentImpl.getSubtitleTrack();
    if (SubtitleTrackHelper.isSame(subtitleTrack, currentSubtitle)) {
      //Just return
      return;
    }

    // If we have sideloaded subtitles, there is nothing we need to do here as we already set the sideloaded subtitle
    if (this._drmContentImpl.getSideloadedSubtitleManager().hasSideloadedSubtitleTracks()) {
      //Just return
      return;
    }

    final List<DRMContent.SubtitleTrack> subtitleTracks = this._drmContentImpl.getSubtitleTracks();

    // Switching off subtitles is indicated by setSubTitleTrack(NO_SUBTITLE_TRACK)
    if (SubtitleTrackHelper.isSame(subtitleTrack, DRMContent.NO_SUBTITLE_TRACK)) {
      // Deselects the index of the track currently selected, since the NO_SUBTITLE_TRACK marker
      // has no place in the track list.
      this._exoplayerDelegate.deselectTrack(ExoplayerDelegate.TYPE_TEXT, MediaPlayerHelper.getSubtitleTrackIndex(subtitleTracks, this._drmContentImpl.getSubtitleTrack()));
    } else {
      int trackIdx = MediaPlayerHelper.getSubtitleTrackIndex(subtitleTracks, subtitleTrack);
      this._exoplayerDelegate.selectTrack(ExoplayerDelegate.TYPE_TEXT, trackIdx);
    }
  }

  @Override
  public int getAudioSessionId() {
    return this._exoplayerDelegate.getAudioSessionId();
  }

  /**
   * Returns 0 when no delegate is set; otherwise the long position is narrowed to int, as in
   * getDuration.
   */
  @Override
  public int getCurrentPosition() {
    return this._exoplayerDelegate == null ? 0 : (int) this._exoplayerDelegate.getCurrentPosition();
  }

  @Override
  public int getDuration() {
    return (int) this._exoplayerDelegate.getDuration();
  }

  @Override
  public int getVideoHeight() {
    return mVideoHeight;
  }

  @Override
  public int getVideoWidth() {
    return mVideoWidth;
  }

  @Override
  public boolean isLooping() {
    throw new UnsupportedOperationException("Not Supported");
  }

  /**
   * Needs both play-when-ready on the delegate and a playing-type state, so a paused or stopped
   * player reports false even while the delegate is still ready.
   */
  @Override
  public boolean isPlaying() {
    return this._exoplayerDelegate != null && this._exoplayerDelegate.getPlayWhenReady() && this.isPlayingState();
  }

  private boolean isPlayingState() {
    boolean playing;

    ExoplayerStateMachine.PlayerState playerState = this._exoplayerStateMachine.getPlayerState();
    switch (playerState) {
      // Consider we are playing if buffering or seeking, as 'play when ready' will still be true
      case BUFFERING:
      case PLAYING:
      case SEEKING:
        playing = true;
        break;
      default:
        playing = false;
    }

    return playing;
  }

  /**
   * The state changes to PAUSED before the delegate stops playing, so state callbacks caused by
   * the pause already see PAUSED.
   */
  @Override
  public void pause() throws IllegalStateException {
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.PAUSED);
    this._exoplayerDelegate.setPlayWhenReady(false);
  }

  /**
   * Sets PREPARING before the delegate starts, so the ready event reaches handlePrepared. The
   * method then polls every 50 ms and returns once the state is PREPARED, or throws an IOException
   * once it is ERROR. For that reason the thread that delivers state events must not be the
   * caller's thread. An interrupt becomes an IOException.
   */
  @Override
  public void prepare() throws IOException, IllegalStateException {
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.PREPARING);
    this._exoplayerDelegate.prepare();

    // Busy wait for preparation to be done
    while (this._exoplayerStateMachine.getPlayerState() != ExoplayerStateMachine.PlayerState.PREPARED) {
      if (this._exoplayerStateMachine.getPlayerState() == ExoplayerStateMachine.PlayerState.ERROR) {
        throw new IOException("Error while waiting for preparation");
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new IOException("Interrupted while waiting for preparation");
      }
    }
  }

  /**
   * Returns at once; the delegate is prepared on a new thread, and completion arrives later
   * through the ready state, handlePrepared and onPrepared.
   */
  @Override
  public void prepareAsync() throws IllegalStateException {
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.PREPARING);

    // A fresh thread is started on each call; nothing keeps or joins it.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        _exoplayerDelegate.prepare();
      }
    });
    thread.start();
  }

  /**
   * Release records the starting state, marks RELEASING, and stops the delegate only if it was
   * actively playing, buffering or seeking. It then releases the delegate and waits up to 2000 ms
   * for an end state. Any exception is logged and not rethrown.
   */
  @Override
  public void release() {
    long releaseInitiatedAt = System.currentTimeMillis();
    // Read before RELEASING is set, because the switch below depends on the state the player was
    // in before release began.
    ExoplayerStateMachine.PlayerState initialPlayerState = this._exoplayerStateMachine.getPlayerState();
    DRMUtilities.v(TAG, "Releasing media player (in state " + initialPlayerState + ")");

    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.RELEASING);

    try {
      // States in which the delegate is not playing go straight to END; SEEKING, PLAYING and
      // BUFFERING stop the delegate and leave END to handleIdle or handleReadyState, which map
      // RELEASING to END. Other states, such as IDLE, INITIALIZED or PAUSED, fall through to the
      // default branch.
      switch (initialPlayerState) {
        case COMPLETE:
        case ERROR:
        case PREPARED:
        case PREPARING:
        case STOPPED:
          // Nothing to stop playback wise here
          this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.END);
          break;
        case SEEKING:
        case PLAYING:
        case BUFFERING:
          this._exoplayerDelegate.stop();
          break;
        default:
          //No op passthrough
          break;
      }

      // Called in every branch, including when END was already set above.
      this._exoplayerDelegate.release();

      if (initialPlayerState == ExoplayerStateMachine.PlayerState.ERROR) {
        // We already know the player state is in error, just mark as ended
        this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.END);
      } else {
        // Busy wait with a time out until we are done
        final int maxMilliSeconds = 2000;
        boolean ended = false;
        long startTime = System.currentTimeMillis();
        // Polls without sleeping and ends on STOPPED, END or ERROR, or after 2000 ms, so release
        // never waits longer than that here.
        while (!ended && (System.currentTimeMillis() - startTime) < maxMilliSeconds) {
          ExoplayerStateMachine.PlayerState playerState = this._exoplayerStateMachine.getPlayerState();

          switch (playerState) {
            case STOPPED:
            case END:
              ended = true;
              break;
            case ERROR:
              DRMUtilities.w(TAG, "Suddenly entered error state, will bail");
              ended = true;
              break;
            default:
              // Ignore
              break;
          }
        }
      }

      DRMUtilities.v(TAG, "Media player released in %d ms", System.currentTimeMillis() - releaseInitiatedAt);
    } catch (Exception e) {
      DRMUtilities.e(TAG, "Error while releasing player: " + e.getMessage(), e);
    }
  }

  @Override
  public void reset() {
    // Nothing to do here
  }

  /**
   * SEEKING is set before the seek is issued, so the following ready or ended callback routes
   * through handleSeekingComplete.
   */
  @Override
  public void seekTo(int timeMillis) throws IllegalStateException {
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.SEEKING);
    // Clamps the target to the range 0 to duration: with a duration of 60000, -500 becomes 0 and
    // 90000 becomes 60000.
    this._exoplayerDelegate.seekTo(Math.min(Math.max(0, timeMillis), this.getDuration()));
  }

  @Override
  public void setAudioSessionId(int audioSessionId) throws IllegalArgumentException, IllegalStateException {
    this._exoplayerDelegate.setAudioSessionId(audioSessionId);
  }

  @Override
  public void setAudioStreamType(int streamType) {
    // No op
  }

  @Override
  public void setAuxEffectSendLevel(float level) {
    this._exoplayerDelegate.setAuxEffectSendLevel(level);
  }

  /**
   * Public entry that marks INITIALIZED; release treats this state through its default branch and
   * does not stop the delegate.
   */
  public void initialize() {
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.INITIALIZED);
  }

  @Override
  public void setDisplay(SurfaceHolder surfaceHolder) {
    if (surfaceHolder != null) {
      this._exoplayerDelegate.setSurface(surfaceHolder.getSurface());
    } else {
      // Blocks until the surface has been cleared
      this._exoplayerDelegate.blockingClearSurface();
    }
  }

  @Override
  public void setLooping(boolean looping) {
    throw new UnsupportedOperationException("Not Supported");
  }

  @Override
  public void setNextMediaPlayer(MediaPlayer mediaPlayer) {
    throw new UnsupportedOperationException("Not Supported");
  }

  @Override
  public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
    this._onBuffereringUpdateLister = listener;
  }

  @Override
  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    this._onCompletionListener = listener;
  }

  @Override
  public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    this._onErrorListener = listener;
  }

  @Override
  public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    this._onInfoListener = listener;
  }

  @Override
  public Object retrieveMediaPlayer() {
    // No underlying media player is exposed
    return null;
  }

  @Override
  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    this._onPreparedListener = listener;
  }

  @Override
  public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
    this._onSeekCompleteListener = listener;
  }

  /**
   * The base class keeps the timed-text listener, while subtitles from the delegate are routed to
   * subtitleAvailable, which is handled in the base class; each call installs a new text listener
   * on the delegate.
   */
  @Override
  public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener) {
    super.setOnTimedTextListener(listener);

    this._exoplayerDelegate.setTextListener(new ExoplayerDelegate.TextListener() {
      @Override
      public void onSubtitle(Subtitle subtitle) {
        subtitleAvailable(subtitle);
      }
    });
  }

  @Override
  public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
    this._onVideoSizeChangedListener = listener;
  }

  @Override
  public void setScreenOnWhilePlaying(boolean screenOn) {
    // Not supported, ignored
  }

  @Override
  public void setSurface(Surface surface) {
    if (surface != null) {
      this._exoplayerDelegate.setSurface(surface);
    } else {
      // Blocks until the surface has been cleared
      this._exoplayerDelegate.blockingClearSurface();
    }
  }

  @Override
  public void setVideoScalingMode(int mode) {
    throw new UnsupportedOperationException("Not Supported");
  }

  /**
   * Only equal channel volumes are accepted: 0.5 and 0.5 sets 0.5 on the delegate, while 0.5 and
   * 0.6 throws before the delegate is touched.
   */
  @Override
  public void setVolume(float leftVolume, float rightVolume) {
    if (leftVolume != rightVolume) {
      throw new IllegalArgumentException("Different volumes left/rigth is not supported");
    }

    this._exoplayerDelegate.setVolume(leftVolume);
  }

  @Override
  public void setWakeMode(Context context, int mode) {
    throw new UnsupportedOperationException("Not Supported");
  }

  /**
   * PLAYING is recorded before play-when-ready is set, matching pause and stop, so isPlaying and
   * state callbacks see the new state first.
   */
  @Override
  public void start() throws IllegalStateException {
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.PLAYING);
    this._exoplayerDelegate.setPlayWhenReady(true);
  }

  @Override
  public void stop() throws IllegalStateException {
    this._exoplayerStateMachine.gotoState(ExoplayerStateMachine.PlayerState.STOPPED);
    this._exoplayerDelegate.setPlayWhenReady(false);
  }

  /**
   * The index is passed unchanged as the delegate's text track index, with no lookup in the
   * content's subtitle list as setSubtitleTrack does.
   */
  @Override
  public void setupClosedCaptionTrack(int index, boolean enable) {
    if (enable) {
      this._exoplayerDelegate.selectTrack(ExoplayerDelegate.TYPE_TEXT, index);
    } else {
      this._exoplayerDelegate.deselectTrack(ExoplayerDelegate.TYPE_TEXT, index);
    }
  }
}
