// Stand-in for the player library's FormatEvaluator: picks which of a track's formats to load next, fixed
// or from the measured bandwidth.
package com.obmelia.android.exoplayer.chunk;

import com.obmelia.android.exoplayer.upstream.BandwidthMeter;

public interface FormatEvaluator {

  /** formats is sorted by bitrate, highest first. */
  Format evaluate(Format[] formats);

  /** Always the first format. */
  final class FixedEvaluator implements FormatEvaluator {

    @Override
    public Format evaluate(Format[] formats) {
      return formats[0];
    }
  }

  /** The highest bitrate that fits in 75% of the estimated bandwidth (the lowest without an estimate). */
  final class AdaptiveEvaluator implements FormatEvaluator {

    private final BandwidthMeter bandwidthMeter;

    public AdaptiveEvaluator(BandwidthMeter bandwidthMeter) {
      this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public Format evaluate(Format[] formats) {
      long estimate = bandwidthMeter.getBitrateEstimate();
      if (estimate == BandwidthMeter.NO_ESTIMATE) {
        return formats[formats.length - 1];
      }
      long allowed = estimate * 3 / 4;
      for (Format format : formats) {
        if (format.bitrate <= allowed) {
          return format;
        }
      }
      return formats[formats.length - 1];
    }
  }
}
