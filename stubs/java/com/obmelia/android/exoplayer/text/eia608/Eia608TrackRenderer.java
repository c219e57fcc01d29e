// Stand-in for the player library's Eia608TrackRenderer (CEA-608 captions carried in the video stream).
// It decodes nothing and never holds playback up; it clears the text on seek and on release.
package com.obmelia.android.exoplayer.text.eia608;

import android.os.Looper;

import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.text.TextRenderer;
import com.obmelia.android.exoplayer.text.TextTrackRenderer;

public final class Eia608TrackRenderer extends TextTrackRenderer {

  public Eia608TrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
    super(source, textRenderer, textRendererLooper);
  }
}
