/*
 * Pools heap byte arrays with a minimum size; callers pass the wanted length as an Integer to
 * acquireObject(Object), and a pooled array is reused only if it is at least that long.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

/**
 * Internally pools {@code byte[]} objects that have been acquired using {@link
 * ObjectPool#acquireObject(Object) } and release using
 * {@link ObjectPool#releaseObject(Object) }.
 *
 */
public class ByteArrayObjectPool extends ObjectPool<byte[]> {

	private static ByteArrayObjectPool instance = null;

	public static int _defaultSize = 256000;

	private ByteArrayObjectPool() {
		super("ByteArrayObjectPool");
	}

	@Override
	protected byte[] create(Object param) {
		DRMUtilities.DEFENSE("parameter", param);		
		// Never allocates below _defaultSize: asking for 1000 gives 256000 bytes, asking for
		// 300000 gives 300000.
		int capacity = Math.max(((Integer) param).intValue(), _defaultSize);
		return new byte[capacity];
	}

	@Override
	protected boolean validate(byte[] object, Object param) {
		DRMUtilities.DEFENSE("parameter", param);		
		int capacity = ((Integer) param).intValue();		
		// No reset override, so a reused array keeps its old contents.
		return capacity <= object.length ? true : false;
	}

	static synchronized void release() {
		if ( instance != null ) {
			instance.releaseInstance();
			instance = null;
		}
	}

	static synchronized ByteArrayObjectPool getInstance() {
		if ( instance == null ) {
			instance = new ByteArrayObjectPool();
		}
		return instance;
	}
}
