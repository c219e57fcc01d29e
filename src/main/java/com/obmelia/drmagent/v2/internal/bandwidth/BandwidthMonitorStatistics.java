/*
 * Holds one stream's totals and turns them into byte rates. The interval is either the wall-clock
 * span or the summed time spent inside reads. The static method combines a list of these into a
 * pooled BandwidthSegmentAverage.
 */
package com.obmelia.drmagent.v2.internal.bandwidth;

import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.net.URL;
import java.util.List;

public class BandwidthMonitorStatistics {

	public URL _URL;
	public int _samplesCount;
	public long _byteCount;
	public long _operationTime;
	public long _startTime;
	public long _endTime;

	public BandwidthMonitorStatistics() {
	}

	public void setBandwidthMonitorStatistics(URL url, int samplesCount, long byteCount, long operationTime,
			long startTime, long endTime) {

		this._URL = url;
		this._samplesCount = samplesCount;
		this._byteCount = byteCount;
		this._operationTime = operationTime;
		this._startTime = startTime;
		this._endTime = endTime;
	}

	/**
	 * Example: 500000 bytes, start 1000 ms, end 3000 ms gives 2 s and 250000 bytes/s, while an
	 * operation time of 500000000 ns gives 0.5 s and 1000000 bytes/s.
	 */
	private float getIntervalSeconds(boolean realTime) {
		float intervalSeconds;
		if (realTime) {
			intervalSeconds = (_endTime - _startTime) / 1000.f;
		} else {
			// total nanoseconds -> seconds
			intervalSeconds = _operationTime / 1000000000.f;
		}
		return intervalSeconds;
	}

	public long getByteRate(boolean realTime) {
		// For zeroed statistics, 0 divided by 0.0 is NaN, and casting NaN to long yields 0.
		return (long) ((float) _byteCount / getIntervalSeconds(realTime));
	}

	public static BandwidthSegmentAverage calculateAverageByteRate(List<BandwidthMonitorStatistics> container) {
		float realSeconds = 0;
		float nonNanoSeconds = 0;
		long byteCount = 0;
		for (BandwidthMonitorStatistics st : container) {
			byteCount += st._byteCount;
			realSeconds += st.getIntervalSeconds(true);
			nonNanoSeconds += st.getIntervalSeconds(false);
		}

		// Seconds are summed before dividing, so longer entries weigh more than a mean of
		// per-entry rates would give. An empty list gives NaN, which rounds to 0.
		long realBandwidth = Math.round(byteCount / realSeconds);
		long effectiveBandwidth = Math.round(byteCount / nonNanoSeconds);

		// The instance comes from a shared pool, and every field is overwritten by the next call.
		BandwidthSegmentAverage average = ObjectPool.getBandwidthSegmentAverageObjectPool().acquireObject();

		average.setBandwidthSegmentAverage(realBandwidth, effectiveBandwidth, byteCount);

		return average;
	}

	@Override
	public String toString() {
		return "BandwidthMonitorStatistics{" + "URL=" + _URL + ", _samplesCount=" + this._samplesCount + ", byteCount="
				+ this._byteCount + ", operationTime=" + this._operationTime + ", startTime=" + this._startTime
				+ ", endTime=" + this._endTime + '}';
	}
}
