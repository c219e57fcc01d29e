// Stand-in for the player library's TextTrackRenderer. It keeps its source loading and never holds playback
// up; it decodes no subtitle samples, so the only cues it hands its TextRenderer (on the given looper) are
// the empty lists that clear the text on seek and on release.
package com.obmelia.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;

import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.TrackRenderer;

import java.util.Collections;

public class TextTrackRenderer extends TrackRenderer {

  private final TextRenderer textRenderer;
  private final Handler textRendererHandler;
  private final SubtitleParser[] subtitleParsers;

  public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper,
      SubtitleParser... subtitleParsers) {
    super(source);
    this.textRenderer = textRenderer;
    this.textRendererHandler = textRendererLooper == null ? null : new Handler(textRendererLooper);
    this.subtitleParsers = subtitleParsers;
  }

  @Override
  protected boolean isReady(long positionUs, long minBufferUs) {
    return true;
  }

  @Override
  protected void seekTo(long positionUs) {
    super.seekTo(positionUs);
    clearText();
  }

  @Override
  protected void release() {
    clearText();
    super.release();
  }

  protected final void clearText() {
    if (textRendererHandler != null) {
      textRendererHandler.post(new Runnable() {
        @Override
        public void run() {
          textRenderer.onCues(Collections.<Cue>emptyList());
        }
      });
    } else {
      textRenderer.onCues(Collections.<Cue>emptyList());
    }
  }
}
