/*
 * Keeps a single lazily created pool of BandwidthSegmentAverage objects; getInstance creates it on
 * first call, and release frees all pooled objects and drops it so later calls get a new, empty
 * pool.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthSegmentAverage;

/**
 * Internally pools {@link BandwidthSegmentAverage} objects that have been acquired using {@link
 * ObjectPool#acquireObject() } and release using
 * {@link ObjectPool#releaseObject(Object) }.
 *
 */
public class BandwidthSegmentAverageObjectPool extends ObjectPool<BandwidthSegmentAverage> {
	
	private static BandwidthSegmentAverageObjectPool instance = null;
	
	private BandwidthSegmentAverageObjectPool() {
		super("BandwidthSegmentAverageObjectPool");
	}
	
	@Override
	protected BandwidthSegmentAverage create(Object param) {
		// The parameter is ignored; reuse does not reset state, since reset is not overridden.
		return new BandwidthSegmentAverage();
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}
	
	/**
	 * Shares the class lock with getInstance.
	 */
	static synchronized void release() {
		if ( instance != null ) {
			instance.releaseInstance();
			instance = null;
		}
	}
	
	static synchronized BandwidthSegmentAverageObjectPool getInstance() {
		if ( instance == null ) {
			instance = new BandwidthSegmentAverageObjectPool();
		}
		return instance;
	}	
}
