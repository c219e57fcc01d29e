// Stand-in for the player library's MultiTrackHlsSampleSource (fork-only): a sample source over HLS sources
// whose variants are separate tracks (the audio renditions); selectTrack switches the track being loaded.
package com.obmelia.android.exoplayer.hls;

import com.obmelia.android.exoplayer.MultiTrackSource;
import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.chunk.Format;

import java.io.IOException;

public final class MultiTrackHlsSampleSource implements SampleSource, MultiTrackSource {

  private final HlsSampleSource[] sources;
  private int selectedSource;

  public MultiTrackHlsSampleSource(HlsSampleSource[] sources) {
    this.sources = sources;
  }

  @Override
  public int getTrackCount() {
    int count = 0;
    for (HlsSampleSource source : sources) {
      count += source.getHlsChunkSource().getVariantCount();
    }
    return count;
  }

  @Override
  public void selectTrack(int index) {
    for (int i = 0; i < sources.length; i++) {
      int variants = sources[i].getHlsChunkSource().getVariantCount();
      if (index < variants) {
        selectedSource = i;
        sources[i].getHlsChunkSource().selectVariant(index);
        return;
      }
      index -= variants;
    }
  }

  @Override
  public boolean prepare(long positionUs) throws IOException {
    return sources[selectedSource].prepare(positionUs);
  }

  @Override
  public Format getFormat() {
    return sources[selectedSource].getFormat();
  }

  @Override
  public long getDurationUs() {
    return sources[selectedSource].getDurationUs();
  }

  @Override
  public void continueBuffering(long positionUs) throws IOException {
    sources[selectedSource].continueBuffering(positionUs);
  }

  @Override
  public long getBufferedPositionUs() {
    return sources[selectedSource].getBufferedPositionUs();
  }

  @Override
  public void seekToUs(long positionUs) {
    sources[selectedSource].seekToUs(positionUs);
  }

  @Override
  public void release() {
    for (HlsSampleSource source : sources) {
      source.release();
    }
  }
}
