// Stand-in for the player library's DefaultBandwidthMeter: measures the bytes of each transfer against the
// clock, keeps a bitrate estimate and posts each sample to its listener.
package com.obmelia.android.exoplayer.upstream;

import android.os.Handler;
import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter {

  private final Handler eventHandler;
  private final EventListener eventListener;
  private int streamCount;
  private long sampleStartTimeMs;
  private long sampleBytesTransferred;
  private long bitrateEstimate = NO_ESTIMATE;

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  @Override
  public synchronized long getBitrateEstimate() {
    return bitrateEstimate;
  }

  @Override
  public synchronized void onTransferStart() {
    if (streamCount++ == 0) {
      sampleStartTimeMs = SystemClock.elapsedRealtime();
    }
  }

  @Override
  public synchronized void onBytesTransferred(int bytes) {
    sampleBytesTransferred += bytes;
  }

  @Override
  public synchronized void onTransferEnd() {
    if (streamCount <= 0) {
      // An end without a start returns quietly here; ExoPlayer's checkState throws.
      return;
    }
    final long nowMs = SystemClock.elapsedRealtime();
    final int elapsedMs = (int) (nowMs - sampleStartTimeMs);
    if (elapsedMs > 0) {
      long sample = (sampleBytesTransferred * 8000) / elapsedMs;
      // Averages each sample with the last estimate; ExoPlayer takes a weighted median over recent
      // samples.
      bitrateEstimate = bitrateEstimate == NO_ESTIMATE ? sample : (bitrateEstimate + sample) / 2;
    }
    final long bytes = sampleBytesTransferred;
    final long estimate = bitrateEstimate;
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(new Runnable() {
        @Override
        public void run() {
          eventListener.onBandwidthSample(elapsedMs, bytes, estimate);
        }
      });
    }
    if (--streamCount > 0) {
      sampleStartTimeMs = nowMs;
    }
    sampleBytesTransferred = 0;
  }
}
