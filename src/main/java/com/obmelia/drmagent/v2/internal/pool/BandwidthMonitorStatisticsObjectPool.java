/*
 * Keeps a single lazily created pool of BandwidthMonitorStatistics objects, built by the
 * synchronized getInstance and freed by release, which empties the pool and clears the reference
 * so the next getInstance starts fresh.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitorStatistics;

/**
 * Internally pools {@link BandwidthMonitorStatistics} objects that have been acquired using {@link
 * ObjectPool#acquireObject() } and release using
 * {@link ObjectPool#releaseObject(Object) }.
 *
 */
public class BandwidthMonitorStatisticsObjectPool extends ObjectPool<BandwidthMonitorStatistics> {

	private static BandwidthMonitorStatisticsObjectPool instance = null;

	private BandwidthMonitorStatisticsObjectPool() {
		super("BandwidthMonitorStatisticsObjectPool");
	}

	@Override
	protected BandwidthMonitorStatistics create(Object param) {
		// The parameter is ignored; with no reset override, a reused object keeps whatever state
		// it had when released.
		return new BandwidthMonitorStatistics();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Always throws, so the singleton pool cannot be copied.
		throw new CloneNotSupportedException("Clone is not allowed");
	}

	static synchronized void release() {
		if ( instance != null ) {
			instance.releaseInstance();
			instance = null;
		}
	}

	static synchronized BandwidthMonitorStatisticsObjectPool getInstance() {
		if ( instance == null ) {
			instance = new BandwidthMonitorStatisticsObjectPool();
		}
		return instance;
	}
}
