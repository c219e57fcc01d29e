// Stand-in for the player library's ChunkSampleSource: loads the chunks of its ChunkSource in order over
// the chunk source's DataSource (real reads; the bytes are not decoded), keeps a buffer ahead of the
// playback position, and reports each load to its EventListener.
package com.obmelia.android.exoplayer.chunk;

import android.os.Handler;
import android.os.SystemClock;

import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

public class ChunkSampleSource implements SampleSource {

  /** Told about chunk loads. */
  public interface EventListener {
    void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
        long mediaEndTimeMs);

    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs,
        long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

    void onLoadCanceled(int sourceId, long bytesLoaded);

    void onLoadError(int sourceId, IOException e);

    void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

    void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
  }

  private static final int TYPE_MEDIA = 1;
  private static final int TRIGGER_UNSPECIFIED = 0;
  private static final long BUFFER_AHEAD_US = 15000000L;
  private static final int MAX_CONSECUTIVE_ERRORS = 3;

  private final ChunkSource chunkSource;
  /**
   * Stored but never read: this stub does not register with the LoadControl and ignores
   * bufferSizeContribution, unlike the library, whose source registers with it and lets it decide
   * when to load; here a fixed 15 s lead decides.
   */
  private final LoadControl loadControl;
  private final int bufferSizeContribution;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final int eventSourceId;
  private final byte[] readBuffer = new byte[16 * 1024];

  private boolean prepared;
  private boolean released;
  private int nextChunkIndex;
  private long bufferedPositionUs;
  private Format downstreamFormat;
  private int errorCount;

  public ChunkSampleSource(ChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
      Handler eventHandler, EventListener eventListener, int eventSourceId) {
    this.chunkSource = chunkSource;
    this.loadControl = loadControl;
    this.bufferSizeContribution = bufferSizeContribution;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.eventSourceId = eventSourceId;
  }

  protected final ChunkSource getChunkSource() {
    return chunkSource;
  }

  @Override
  public boolean prepare(long positionUs) throws IOException {
    if (!prepared && chunkSource.prepare()) {
      prepared = true;
      seekToUs(positionUs);
    }
    return prepared;
  }

  @Override
  public Format getFormat() {
    return downstreamFormat != null ? downstreamFormat : chunkSource.getFormat();
  }

  @Override
  public long getDurationUs() {
    long durationUs = chunkSource.getDurationUs();
    return durationUs < 0 ? TrackRenderer.UNKNOWN_TIME_US : durationUs;
  }

  /** Whether this source may load chunk index now (HLS sources keep in step with each other). */
  protected boolean mayLoad(int chunkIndex) {
    return true;
  }

  /** Called once all chunks are loaded. */
  protected void onAllLoaded() {
  }

  @Override
  public void continueBuffering(long positionUs) throws IOException {
    if (!prepared || released) {
      return;
    }
    chunkSource.continueBuffering(positionUs);
    if (bufferedPositionUs == TrackRenderer.END_OF_TRACK_US) {
      return;
    }
    int chunkCount = chunkSource.getChunkCount();
    if (nextChunkIndex >= chunkCount) {
      if (chunkSource.getDurationUs() >= 0) {
        bufferedPositionUs = TrackRenderer.END_OF_TRACK_US;
        onAllLoaded();
      }
      return;
    }
    if (bufferedPositionUs > positionUs + BUFFER_AHEAD_US || !mayLoad(nextChunkIndex)) {
      return;
    }
    loadChunk(nextChunkIndex);
  }

  /**
   * The chunk is read on the calling thread and its bytes are thrown away, whereas the library
   * loads chunks on a Loader thread and extracts samples from them.
   */
  private void loadChunk(int index) throws IOException {
    DataSpec dataSpec = chunkSource.getChunkDataSpec(index);
    final Format format = chunkSource.getFormat();
    final long startMs = chunkSource.getChunkStartTimeUs(index) / 1000;
    final long endMs = chunkSource.getChunkEndTimeUs(index) / 1000;
    if (format != downstreamFormat) {
      downstreamFormat = format;
      post(new Runnable() {
        @Override
        public void run() {
          eventListener.onDownstreamFormatChanged(eventSourceId, format, TRIGGER_UNSPECIFIED, startMs);
        }
      });
    }
    final long length = dataSpec.length;
    post(new Runnable() {
      @Override
      public void run() {
        eventListener.onLoadStarted(eventSourceId, length, TYPE_MEDIA, TRIGGER_UNSPECIFIED, format, startMs, endMs);
      }
    });

    long startRealtimeMs = SystemClock.elapsedRealtime();
    long bytesLoaded = 0;
    DataSource dataSource = chunkSource.getDataSource();
    try {
      dataSource.open(dataSpec);
      int read;
      while ((read = dataSource.read(readBuffer, 0, readBuffer.length)) != -1) {
        bytesLoaded += read;
      }
    } catch (final IOException e) {
      post(new Runnable() {
        @Override
        public void run() {
          eventListener.onLoadError(eventSourceId, e);
        }
      });
      if (++errorCount >= MAX_CONSECUTIVE_ERRORS) {
        throw e;
      }
      return;
    } finally {
      dataSource.close();
    }
    errorCount = 0;
    nextChunkIndex = index + 1;
    bufferedPositionUs = chunkSource.getChunkEndTimeUs(index);

    final long bytes = bytesLoaded;
    final long nowMs = SystemClock.elapsedRealtime();
    final long loadDurationMs = nowMs - startRealtimeMs;
    post(new Runnable() {
      @Override
      public void run() {
        eventListener.onLoadCompleted(eventSourceId, bytes, TYPE_MEDIA, TRIGGER_UNSPECIFIED, format, startMs, endMs,
            nowMs, loadDurationMs);
      }
    });
  }

  @Override
  public long getBufferedPositionUs() {
    return bufferedPositionUs;
  }

  @Override
  public void seekToUs(long positionUs) {
    int index = chunkSource.getChunkIndex(positionUs);
    nextChunkIndex = Math.max(index, 0);
    bufferedPositionUs = index >= 0 ? chunkSource.getChunkStartTimeUs(index) : positionUs;
    errorCount = 0;
  }

  /**
   * Here release only stops further loading; the library's release also unregisters from the
   * LoadControl and releases its loader.
   */
  @Override
  public void release() {
    released = true;
  }

  private void post(Runnable runnable) {
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(runnable);
    }
  }
}
