/*
 * Accumulates per-read samples (byte counts, read durations in nanoseconds, wall-clock start and
 * end in milliseconds) and turns the totals into a statistics object. addSample only adds to the
 * running totals, and getStatisticsAndReset reads them. The totals are cleared only when that read
 * succeeds.
 */
package com.obmelia.drmagent.v2.internal.bandwidth;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.net.URL;

public class BandwidthMonitor {

	private final static String TAG = "BandwidthMonitor";

	int _sampleCount = 0;
	/**
	 * -1 marks that no sample has arrived since the last reset, so only the first sample's start
	 * time is kept.
	 */
	long _startTime = -1;
	long _endTime = -1;
	long _totalByteCount = 0;
	long _totalOperationTime = 0;

	public BandwidthMonitor() {
	}

	/**
	 * @param operationTime
	 *            nanoseconds
	 */
	public void addSample(long byteCount, long operationTime, long startTimeMs, long endTimeMs) {

		++_sampleCount;

		_totalByteCount += byteCount;

		if (_startTime < 0) {
			_startTime = startTimeMs;
		}
		// Overwritten by each sample, so the span runs from the first sample's start to the last
		// sample's end.
		_endTime = endTimeMs;
		_totalOperationTime += operationTime;
	}

	public BandwidthMonitorStatistics getStatisticsAndReset(URL url) {
		BandwidthMonitorStatistics statistics = null;

		// Both early branches return statistics with every count zero and leave the totals as they
		// are; only the last branch calls reset.
		if (_sampleCount == 0) {
			DRMUtilities.e(TAG, "No samples to return");
			statistics = new BandwidthMonitorStatistics();
			statistics.setBandwidthMonitorStatistics(url, 0, 0, 0, 0, 0);

		} else if (_totalOperationTime <= 0) {
			DRMUtilities.e(TAG, "Could not get the average rate calculated over zero operation time (no data samples?)");
			statistics = new BandwidthMonitorStatistics();
			statistics.setBandwidthMonitorStatistics(url, 0, 0, 0, 0, 0);

		} else {

			statistics = new BandwidthMonitorStatistics();

			statistics.setBandwidthMonitorStatistics(url, _sampleCount, _totalByteCount, _totalOperationTime, _startTime,
					_endTime);

			reset();

		}

		return statistics;
	}

	public void reset() {
		_sampleCount = 0;
		_startTime = -1;
		_endTime = -1;
		_totalByteCount = 0;
		_totalOperationTime = 0;
	}
}
