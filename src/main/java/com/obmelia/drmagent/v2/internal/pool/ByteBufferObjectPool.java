/*
 * Pools native ByteBuffers that are created and freed through DRMAgentNativeBridge, behind a
 * lazily built singleton. On acquire, a pooled buffer whose capacity covers the requested size, or
 * _defaultSize when none is given, is reused with its limit set to that size; a buffer that is too
 * small is freed natively and replaced by a larger new one.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * <p/>
 * This class is designed to cache native byte buffers for later reuse.
 * <p/>
 * The native buffers will automatically be increased when needed.
 * <p/>
 * Default byte buffer size is 1024 * 1000 bytes.
 *
 */
public class ByteBufferObjectPool extends ObjectPool<ByteBuffer> {
	
	private static final String TAG = "ByteBufferObjectPool";
	
	private static ByteBufferObjectPool instance = null;
	
	public static int _defaultSize = 1024 * 1000;
	
	private ByteBufferObjectPool() {
		super("ByteBufferObjectPool");
	}
	
	@Override
	protected ByteBuffer create(Object param) {
		// A null parameter means _defaultSize; a request of 2000000 gives a 2000000-byte buffer,
		// and a request of 500 gives 1024000.
		int capacity = (param == null) ? _defaultSize : Math.max(((Integer) param).intValue(),
				_defaultSize);
		return DRMAgentNativeBridge.createByteBuffer(capacity);
	}
	
	@Override
	public void freeObject(ByteBuffer object) {
		// Called for buffers that fail validation, buffers released beyond the pool's cap, and
		// buffers left at teardown.
		DRMAgentNativeBridge.releaseByteBuffer(object);
	}
	
	@Override
	public boolean validate(ByteBuffer object, Object param) {
		if ( object != null ) {
			int minRequestedSize = param != null ? ((Integer) param).intValue() : _defaultSize;
			int capacity = object.capacity();
			if ( capacity >= minRequestedSize ) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}
	
	@Override
	protected void reset(ByteBuffer object, Object param) {
		int newCapacity = param != null ? ((Integer) param).intValue() : _defaultSize;
		// For example, capacity 1024000 with a request of 500 gives limit 500; only limit and
		// position change, so earlier data is not cleared.
		int limit = Math.min(object.capacity(), newCapacity);
		
		// Setting up the limit and position
		((Buffer) object).limit(limit);
		((Buffer) object).position(0);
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
	
	static synchronized ByteBufferObjectPool getInstance() {
		if ( instance == null ) {
			instance = new ByteBufferObjectPool();
		}
		return instance;
	}
}
