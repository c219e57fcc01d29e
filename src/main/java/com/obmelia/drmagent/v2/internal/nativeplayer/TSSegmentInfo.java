package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.List;

/**
 * Used to track status of TS segments (e.g. did we allocate any DRM internal buffers?)
 *
 */
public class TSSegmentInfo {

	/**
	 * Native data reference, released with {@link DRMAgentNativeBridge#free}
	 */
	public long _dataReference;

	/**
	 * Media fragment information
	 */
	public QOSInfo.MediaFragment _mediaFragment;

	/**
	 * Overall segment size, in bytes
	 */
	public int _segmentSize;

	/**
	 * Video bitrate
	 */
	public int _videoBitRate;

	/**
	 * Measured throughput
	 */
	public int _throughPut;

	/**
	 * The list of associated subtitles
	 */
	public List<Subtitle> _subtitles;

	@Override
	protected void finalize() throws Throwable {

		// This is a fallback only. A nonzero reference here means free() was never called, so the
		// native buffer is released during garbage collection and an error is logged.
		if (_dataReference != 0) {

			DRMUtilities.e("TSSegmentInfo", "Being finalized but still have a fresh data reference of size "+_segmentSize+" bytes");

			free();
		}

		super.finalize();
	}

	/**
	 * Zeroing the reference afterwards stops finalize() from releasing it again after an explicit
	 * free().
	 */
	public synchronized void free() {

		DRMAgentNativeBridge.free(_dataReference);

		_dataReference = 0;
	}
}
