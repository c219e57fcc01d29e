/*
 * Wraps a stream and times each bulk read, passing bytes and durations to a BandwidthMonitor taken
 * from a pool. close collects the statistics and returns the monitor to the pool. The statistics
 * can be read only after that.
 */
package com.obmelia.drmagent.v2.internal.bandwidth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BandwidthMonitoringInputStream extends FilterInputStream {

	private BandwidthMonitor _monitor;
	private URL _url;
	public BandwidthMonitorStatistics _statisticsAndReset;

	public BandwidthMonitoringInputStream(InputStream in, URL url) {
		super(in);

		this._url = url;

		_monitor = ObjectPool.getBandwidthMonitorObjectPool().acquireObject();
	}

	/**
	 * FilterInputStream.read(byte[]) routes through this method, but single-byte read() goes
	 * straight to the wrapped stream and is not timed.
	 */
	@Override
	public int read(byte b[], int off, int len) throws IOException {
		long startTimeMs = System.currentTimeMillis();
		long startNano = System.nanoTime();
		int cnt = super.read(b, off, len);
		long endNano = System.nanoTime();
		long endTimeMs = System.currentTimeMillis();

		// End of stream (-1) is not recorded, but a read returning zero bytes still counts as a
		// sample.
		if (cnt >= 0) {
			_monitor.addSample(cnt, endNano - startNano, startTimeMs, endTimeMs);
		}

		return cnt;
	}

	@Override
	public void close() throws IOException {

		// A repeated close returns here, keeping the first statistics and not closing the wrapped
		// stream again.
		if (_monitor == null) {
			return;
		}

		// Taken before the monitor goes back to the pool and the field is cleared.
		_statisticsAndReset = _monitor.getStatisticsAndReset(_url);

		ObjectPool.getBandwidthMonitorObjectPool().releaseObject(_monitor);
		_monitor = null;

		super.close();
	}

	/**
	 * @return statistics collected by this stream, available once the stream has been closed.
	 */
	public BandwidthMonitorStatistics getStatisticsAndReset() {

		if (_statisticsAndReset == null) {
			throw new DRMAgentException("No statistics available, have you closed the stream?", DRMError.INVALID_STATE);
		}

		return _statisticsAndReset;
	}
}
