package com.obmelia.android.exoplayer.upstream;

/**
 * Provides estimates of the currently available bandwidth.
 * <p>
 * Implementations are expected to listen and react to changes in network conditions and provide
 * estimates which are as accurate as possible given the available information.
 */
public interface BandwidthMeter extends TransferListener {

  /**
   * Listener notified when a bandwidth sample is collected.
   */
  interface EventListener {

    /**
     * Invoked periodically by the bandwidth meter to report bandwidth samples.
     *
     * @param elapsedMs The time taken to transfer the number of bytes recorded, in milliseconds.
     * @param bytes The number of bytes transfered.
     * @param bitsPerSecond The bitrate estimated by the sample, in bits per second.
     */
    void onBandwidthSample(int elapsedMs, long bytes, long bitsPerSecond);

  }

  /**
   * Sentinel returned by getBitrateEstimate when no estimate is available. It is negative, so it
   * cannot be mistaken for a real bitrate. Check for it before dividing by or comparing the
   * estimate.
   */
  long NO_ESTIMATE = -1;

  /**
   * Returns the mean bitrate.
   * <p>
   * Calling this method does not reset the statistics. A new mean will be calculated based only on
   * bytes transferred and time elapsed after the call.
   *
   * @return The mean bitrate in bits per second, or {@link #NO_ESTIMATE} if no estimate is
   *     available.
   */
  long getBitrateEstimate();

}
