// Stand-in for the player library's HlsSampleSource: loads the segments its HlsChunkSource hands out (see
// ChunkSampleSource), in step with the other HLS sources of the same stream.
package com.obmelia.android.exoplayer.hls;

import android.os.Handler;

import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.chunk.ChunkSampleSource;

public class HlsSampleSource extends ChunkSampleSource {

  /** Told about segment loads. */
  public interface EventListener extends ChunkSampleSource.EventListener {
  }

  private final HlsChunkSource hlsChunkSource;

  public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution) {
    this(chunkSource, loadControl, bufferSizeContribution, null, null, 0);
  }

  public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
      Handler eventHandler, EventListener eventListener, int eventSourceId) {
    super(chunkSource, loadControl, bufferSizeContribution, eventHandler, eventListener, eventSourceId);
    this.hlsChunkSource = chunkSource;
  }

  final HlsChunkSource getHlsChunkSource() {
    return hlsChunkSource;
  }

  @Override
  protected boolean mayLoad(int chunkIndex) {
    return hlsChunkSource.getSynchronizer().mayLoad(hlsChunkSource.getSourceId(), chunkIndex);
  }

  @Override
  protected void onAllLoaded() {
    hlsChunkSource.getSynchronizer().finished(hlsChunkSource.getSourceId());
  }

  @Override
  public void seekToUs(long positionUs) {
    hlsChunkSource.getSynchronizer().reset();
    super.seekToUs(positionUs);
  }

  @Override
  public void release() {
    hlsChunkSource.getSynchronizer().finished(hlsChunkSource.getSourceId());
    super.release();
  }
}
