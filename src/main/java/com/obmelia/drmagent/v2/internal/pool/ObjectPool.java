package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reusable pool implementation that can be used to pool outs expensive objects such as native memory
 * and allow them to be re-used.
 *
 */
public abstract class ObjectPool<T> {

	/**
	 * Guards both lists and _shutdown. Every acquire, release and shutdown takes it.
	 */
	private Lock _lock = new ReentrantLock();

	private boolean _shutdown = false;

	private List<T> _activeObjects;

	private List<T> _inactiveObjects;

	/**
	 * Once this many released objects are idle, further released objects are freed instead of
	 * cached.
	 */
	private int _maxNumberPooledInactiveInstances = 100;

	private final String TAG;

	protected ObjectPool(String key) {
		TAG = key;
		_activeObjects = new LinkedList<T>();
		_inactiveObjects = new LinkedList<T>();
	}

	protected ObjectPool(String key, int maxNumberPooledInactiveInstances) {
		TAG = key;
		_maxNumberPooledInactiveInstances = maxNumberPooledInactiveInstances;
		_activeObjects = new LinkedList<T>();
		_inactiveObjects = new LinkedList<T>();
	}

	/**
	 * Abstract method that must be implemented to create a new instance of an object of generic type
	 * <T>. This method should be used to allocate a new object (or even reallocate an an object in
	 * situations where the memory requirements have increased from the last allocation. In addition,
	 * any state of the object should be reset, however a better method of doing this is define
	 * the 'reset(Object, Object) method. This will be called when a cached object is reused.
	 *
	 * @param param any
	 * @return a new instance of object of generic T. This should never be NULL.
	 */
	protected abstract T create(Object param);

	/**
	 * This method can be used to reset the internal state of an object that is being reused. The
	 * <T> that is actually reused will change over time (due to memory and other requirements). The
	 * latter parameter to this method should be used to perhaps adjust the memory size of the
	 * object.
	 *
	 * @param o     The object to be reset.
	 * @param param Any parameter the implementing class wishes to define.
	 */
	protected void reset(T o, Object param) {
		// Can be overridden to reset the state of an object
	}

	/**
	 * This method can be overridden to test whether or not an object that exists in the inactive
	 * pool can be reused or not. Possible scenarios are that the object has less memory than
	 * required by the param.
	 *
	 * @param object any object
	 * @param param  any parameter
	 * @return true if the respective object can be reused, any false
	 */
	protected boolean validate(T object, Object param) {
		return true;
	}

	/**
	 * This method should be overridden if the object to be managed needs to perform any kind of task
	 * during clean up. This method will be called for each object that is dropped from the pool,
	 * including all pooled objects when the pool is released. The default implementation simply
	 * does nothing.
	 */
	protected void freeObject(T object) {

	}

	public T acquireObject(Object param) {
		return acquireObjectInternal(param);
	}

	/**
	 * Takes from the inactive list first and creates a new object only when none fits. Throws
	 * INVALID_STATE after shutdown.
	 */
	private T acquireObjectInternal(Object param) {
		T object = null;

		_lock.lock();
		Iterator<T> iter = _inactiveObjects.iterator();
		try {

			if ( _shutdown ) {
				throw new DRMAgentException("Object pool is shutdown", DRMError.INVALID_STATE);
			}

			while (iter.hasNext()) {
				T o = iter.next();
				// Each examined object is removed before validation, and the ones that fail are
				// freed. A request larger than every cached object therefore empties the cache.
				iter.remove();

				if ( validate(o, param) ) {
					object = o;
					reset(o, param);
					break;
				} else {
					// Release and acquire a new one
					freeObject(o);
				}
			}

			if ( object == null ) {
				// create runs while the lock is held, so a slow allocation blocks all other
				// acquires and releases.
				object = create(param);
			}

			// Add to active - the lock is already held here
			_activeObjects.add(object);

		} finally {
			_lock.unlock();
		}

		return object;
	}

	/**
	 * @return number of active objects being managed by the pool
	 */
	public int getNumActiveObjects() {
		return _activeObjects.size();
	}

	/**
	 * @return get the number of inactive object instances in the pool
	 */
	public int getNumInActiveObjects() {
		return _inactiveObjects.size();
	}

	/**
	 * Returns an object from the pool - either a new instance or a re-use instance based on the
	 * current available object in the inactive list.
	 * <p/>
	 * An instance is only handed out again after it has been returned using {@link #releaseObject(Object)
	 * }.
	 *
	 * @return the <T> instance to use
	 */
	public T acquireObject() {
		return acquireObjectInternal(null);
	}

	/**
	 * Stops at the first object that fails to release. Objects before it stay released.
	 */
	public void releaseObjects(List<T> objects) {
		for (T o : objects) {
			releaseObject(o);
		}
	}

	/**
	 * Releases an object. If this object was cached - it will be put in the inactive pool for later
	 * reuse. If the caching limit has been exceeded, the objects will be cleaned up and freed and
	 * this call will otherwise behave as a simple list book keeping operation.
	 *
	 * @param object to be cached, for reuse
	 */
	public void releaseObject(T object) {
		DRMUtilities.DEFENSE("object", object);

		_lock.lock();
		try {

			if ( _shutdown ) {
				throw new DRMAgentException("Object pool is shutdown", DRMError.INVALID_STATE);
			}

			boolean found = false;
			Iterator<T> iter = _activeObjects.iterator();
			while (iter.hasNext()) {
				T o = iter.next();
				// Matching is by identity, not equals, so equal but distinct objects are tracked
				// separately.
				if ( o == object ) {
					if ( found ) {
						throw new DRMAgentException("Object to be released found twice in the active collection", DRMError.INVALID_STATE);
					}
					iter.remove();
					found = true;
				}
			}

			// Releasing an object this pool did not hand out, or releasing it a second time,
			// throws INVALID_STATE.
			if ( !found ) {
				throw new DRMAgentException("Object to be released does not exist in the active collection", DRMError.INVALID_STATE);
			}

			// But now it should not exist in the inactive list
			found = false;
			iter = _inactiveObjects.iterator();
			while (iter.hasNext()) {
				T o = iter.next();
				if ( o == object ) {
					found = true;
					break;
				}
			}

			if ( found ) {
				throw new DRMAgentException("Object to be released already exists in the inactive collection", DRMError.INVALID_STATE);
			}

			// With the default limit of 100, the 101st idle object is freed immediately instead of
			// cached.
			if ( _inactiveObjects.size() < _maxNumberPooledInactiveInstances ) {
				_inactiveObjects.add(object);
			} else {
				freeObject(object);
			}
		} finally {
			_lock.unlock();
		}
	}

	private void releaseResources() {
		if ( !_activeObjects.isEmpty() ) {
			DRMUtilities.w(TAG, "Cleaning out pool and we have active instances hanging around!");
		}

		_lock.lock();
		try {
			if ( _shutdown ) {
				DRMUtilities.w(TAG, "Already shutdown, will return");
				return;
			}

			// Set before freeing, so a second call returns early. Active objects are freed too,
			// even if callers still hold them.
			_shutdown = true;

			for (T o : _activeObjects) {
				freeObject(o);
			}
			_activeObjects.clear();

			for (T o : _inactiveObjects) {
				freeObject(o);
			}
			_inactiveObjects.clear();
		} finally {
			_lock.unlock();
		}
	}

	final void releaseInstance() {
		releaseResources();
		// Cleared after freeing, so the same pool, now empty, accepts acquires again.
		_shutdown = false;
	}

	public static BandwidthMonitorObjectPool getBandwidthMonitorObjectPool() {
		return BandwidthMonitorObjectPool.getInstance();
	}

	public static BandwidthSegmentAverageObjectPool getBandwidthSegmentAverageObjectPool() {
		return BandwidthSegmentAverageObjectPool.getInstance();
	}

	public static ByteBufferObjectPool getByteBufferObjectPool() {
		return ByteBufferObjectPool.getInstance();
	}

	public static ByteArrayObjectPool getByteArrayObjectPool() {
		return ByteArrayObjectPool.getInstance();
	}

	public static TargetMatcherObjectPool getTargetMatcherObjectPool() {
		return TargetMatcherObjectPool.getInstance();
	}

	static public void releaseAllInstances() {
		// Dumping goes through getInstance, so with verbose logging it creates any pool not yet
		// created. It must run before the releases below, which drop the singletons.
		if ( DRMUtilities.isLoggableV() ) {
			BandwidthMonitorObjectPool.getInstance().dumpStatistics();
			BandwidthMonitorStatisticsObjectPool.getInstance().dumpStatistics();
			BandwidthSegmentAverageObjectPool.getInstance().dumpStatistics();
			ByteBufferObjectPool.getInstance().dumpStatistics();
			ByteArrayObjectPool.getInstance().dumpStatistics();
			TargetMatcherObjectPool.getInstance().dumpStatistics();
		}

		BandwidthMonitorObjectPool.release();
		BandwidthMonitorStatisticsObjectPool.release();
		BandwidthSegmentAverageObjectPool.release();
		ByteBufferObjectPool.release();
		ByteArrayObjectPool.release();
		TargetMatcherObjectPool.release();
	}

	void dumpStatistics() {
		DRMUtilities.v(TAG, "Dumping object pool statistics for " + this.getClass().getName());
		DRMUtilities.v(TAG, "  Active:    " + _activeObjects.size());
		DRMUtilities.v(TAG, "  In-Active: " + _inactiveObjects.size());
	}
}
