// Stand-in for the player library's MediaCodecAudioTrackRenderer. It decodes and plays no audio; it keeps
// the volume and the fork's audio session and aux effect settings.
package com.obmelia.android.exoplayer;

import android.os.Handler;

import com.obmelia.android.exoplayer.audio.AudioCapabilities;
import com.obmelia.android.exoplayer.audio.AudioTrack;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

  /** Message: set the volume (a Float). */
  public static final int MSG_SET_VOLUME = 1;

  /** Told about audio output problems. */
  public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    void onAudioTrackInitializationError(AudioTrack.InitializationException e);

    void onAudioTrackWriteError(AudioTrack.WriteException e);
  }

  private final AudioCapabilities audioCapabilities;
  private float volume = 1f;
  private int audioSessionId;
  private int auxEffectId;

  public MediaCodecAudioTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
      boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener,
      AudioCapabilities audioCapabilities) {
    super(source, drmSessionManager, playClearSamplesWithoutKeys, eventHandler);
    this.audioCapabilities = audioCapabilities;
  }

  /** Fork-only: the audio session the output joins. */
  public void setAudioSessionId(int audioSessionId) {
    this.audioSessionId = audioSessionId;
  }

  /** Fork-only: the aux effect attached to the output. */
  public void setAuxEffectId(int auxEffectId) {
    this.auxEffectId = auxEffectId;
  }

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    if (messageType == MSG_SET_VOLUME) {
      volume = (Float) message;
    }
  }
}
