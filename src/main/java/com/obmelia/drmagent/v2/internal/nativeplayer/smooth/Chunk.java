/*
 * Describes one downloaded media chunk (index, bitrate, stream type, URL, timestamp) and holds its
 * DataChunk behind a per-instance lock. free releases the data either through the native bridge or
 * back to the byte-buffer pool, depending on _useNativeMemory. It then drops the data and media
 * fragment references.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class represents a Chunk, whose data is held in a DataChunk.
 */
public class Chunk {
	private static final String TAG = "Chunk";

	// chunk index
	public int _index;

	public int _bitRate;
	public Chunkinator.StreamType _type;
	public URL _URL;
	public QOSInfo.MediaFragment _mediaFragment;

	private DataChunk _data;
	private Lock _dataLock = new ReentrantLock();
	public long _timestamp;
	/**
	 * Chooses how free releases the data: native reference by default, or pooled byte buffer when
	 * false.
	 */
	public boolean _useNativeMemory = true;

	public DataChunk getData() {
		_dataLock.lock();
		try {
			if (_data == null) {
			}
			return _data;
		} finally {
			_dataLock.unlock();
		}
	}

	@Override
	public String toString() {
		return "Chunk{" +
				"_URL=" + _URL +
				", _index=" + _index +
				", _bitRate=" + _bitRate +
				", _type=" + _type +
				", _data=" + _data +
				'}';
	}

	/**
	 * A later call finds _data null and returns, so repeated frees release the data only once.
	 */
	public void free() {
		_dataLock.lock();
		try {
			if (_data == null) {
				DRMUtilities.v(TAG, "Reference is already null, will not release");
				return;
			}

			if (_useNativeMemory) {
				DRMUtilities.v(TAG, "Releasing 0x%x", _data._dataReference);
				DRMAgentNativeBridge.free(_data._dataReference);
				// Zeroing reference and size leaves any other holder of this DataChunk without the
				// released reference.
				_data._dataReference = 0;
				_data._dataSize = 0;
			} else {
				if (_data._data != null) {
					ObjectPool.getByteBufferObjectPool().releaseObject(_data._data);
					_data._data = null;
				}
			}

			_data = null;
			_mediaFragment = null;
		} finally {
			_dataLock.unlock();
		}
	}

	/**
	 * Sets the data chunk, replacing any data chunk already held.
	 *
	 * @param dataChunk the data chunk
	 */
	public void setData(DataChunk dataChunk) {
		DRMUtilities.DEFENSE("dataChunk", dataChunk);
		_dataLock.lock();
		try {
			if (_data != null) {
				DRMUtilities.v(TAG, "Already holding a data reference, this will overwrite it");
			}
			// The previous DataChunk is not freed here.
			_data = dataChunk;
		} finally {
			_dataLock.unlock();
		}
	}
}
