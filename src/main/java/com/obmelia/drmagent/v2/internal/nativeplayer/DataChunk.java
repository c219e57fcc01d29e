/*
 * Pairs a native memory reference with a ByteBuffer field and a byte count, and frees the native
 * memory during finalization if nothing cleared the reference first.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.nio.ByteBuffer;

public class DataChunk {
	
	public long _dataReference = 0;
	public ByteBuffer _data;
	public int _dataSize = 0;
	
	@Override
	protected void finalize() throws Throwable {
		// Zero means released or never set; resetting it after the free prevents a second free.
		if (_dataReference != 0) {
			DRMUtilities.e("DataChunk", "Being finalized but still have a fresh data reference of size " + _dataSize + " bytes");
			DRMAgentNativeBridge.free(_dataReference);
			_dataReference = 0;
		}
		super.finalize();
	}
	
	@Override
	public String toString() {
		return "DataChunk{" +
				"_dataReference=" + _dataReference +
				", _dataSize=" + _dataSize +
				'}';
	}
}
