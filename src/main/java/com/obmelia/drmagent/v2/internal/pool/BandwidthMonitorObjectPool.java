/*
 * Keeps a single lazily created pool of BandwidthMonitor objects; getInstance builds it on first
 * use, and release frees every pooled monitor and clears the reference, so a later getInstance
 * starts an empty pool.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitor;

/**
 * Internally pools {@link BandwidthMonitor} objects that have been acquired using {@link
 * ObjectPool#acquireObject() } and release using
 * {@link ObjectPool#releaseObject(Object) }.
 *
 */
public class BandwidthMonitorObjectPool extends ObjectPool<BandwidthMonitor> {
	
	private static BandwidthMonitorObjectPool instance = null;
	
	private BandwidthMonitorObjectPool() {
		super("BandwidthMonitorObjectPool");
	}
	
	@Override
	protected BandwidthMonitor create(Object param) {
		// The parameter is ignored, so the no-argument acquireObject works here.
		return new BandwidthMonitor();
	}
	
	@Override
	protected void reset(BandwidthMonitor o, Object param) {
		// Runs only when an idle monitor is reused, clearing its previous state before it is
		// handed out.
		o.reset();
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}
	
	static synchronized void release() {
		if ( instance != null ) {
			instance.releaseInstance();
			instance = null;
		}
	}
	
	static synchronized BandwidthMonitorObjectPool getInstance() {
		if ( instance == null ) {
			instance = new BandwidthMonitorObjectPool();
		}
		return instance;
	}
}
