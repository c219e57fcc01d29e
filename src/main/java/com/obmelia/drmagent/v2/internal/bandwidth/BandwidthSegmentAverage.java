/*
 * Holds the combined result of calculateAverageByteRate: the wall-clock rate, the summed-read-time
 * rate and the total bytes. The empty constructor and setter let pooled instances be refilled.
 */
package com.obmelia.drmagent.v2.internal.bandwidth;

public class BandwidthSegmentAverage {

	public long _realAverage;
	public long _effectiveAverage;
	public long _byteCount;

	public BandwidthSegmentAverage() {
	}
	
	public void setBandwidthSegmentAverage(long realBandwithRate, long effectiveBandwithRate, long byteCount) {
		
		this._realAverage = realBandwithRate;
		this._effectiveAverage = effectiveBandwithRate;
		this._byteCount = byteCount;
	}

	@Override
	public String toString() {
		return "BandwidthSegmentAverage{" + "_realAverage=" + this._realAverage + ", _effectiveAverage="
				+ this._effectiveAverage + ", _byteCount=" + this._byteCount + '}';
	}
}
