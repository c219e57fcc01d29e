package com.obmelia.drmagent.v2.internal.bandwidth;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.LinkedList;

/**
 * Used to compensate reported bandwidth statistics based on previous information about reported download speeds and
 * duration of download attempts in order to determine whether a particular sample is exceptional or whether the last
 * measurement actually represent the gradual improvement/deterioration of network throughput and thus need to be
 * treated as a regular sample.
 */
@SuppressWarnings("javadoc")
public class BandwidthCalculator {

	private final static String TAG = "BandwidthCalculator";

	/**
	 * Applied only when the average is read back, so changing it rescales the result at once
	 * without touching the stored history.
	 */
	public float _throughputMultiplier = 1.0f;

	/**
	 * Bandwidth value that is used when no previous measurements have been done.
	 */
	public long _typicalInitialBandwidth;

	/**
	 * List of last measured bandwidth values.
	 */
	private LinkedList<BandwidthAverage> _lastAverages = new LinkedList<BandwidthAverage>();

	/**
	 * List of exceptionally high bandwidth values.
	 */
	private LinkedList<BandwidthAverage> _spikes = new LinkedList<BandwidthAverage>();

	/**
	 * List of exceptionally low bandwidth values.
	 */
	private LinkedList<BandwidthAverage> _drops = new LinkedList<BandwidthAverage>();

	/**
	 * Maximum size of {@link #_lastAverages} list, only positive numbers should be used.
	 */
	public int _maxValuesCount = 7;

	/**
	 * Percentage over the current average that is used to detect whether the last measured bandwidth value represents a
	 * spike.
	 */
	public int _spikeDeviation = 30;

	/**
	 * Minimum number of spikes that need to be registered and not exceed maximum in order to consider that network
	 * traffic is not stable and some of the last spikes represent actual change of network traffic. Only positive
	 * numbers should be used.
	 */
	public int _spikesCount = 2;

	/**
	 * Allows modification of the spike value based on current average. This value must be less than or equals to 1.f.
	 */
	public float _spikeWeight = 0.95f;

	/**
	 * percentage under the current average that is used to detect whether the last measured bandwidth value represents
	 * a drop.
	 */
	public int _dropDeviation = 20;

	/**
	 * Minimum number of drops that need to be registered and not exceed maximum in order to consider that network
	 * traffic is not stable and some of the last drops represent actual change of network traffic. Only positive number
	 * should be used.
	 */
	public int _dropsCount = 2;

	/**
	 * Currently calculated average.
	 */
	private long _currentAverage = 0;

	/**
	 * Processes the new measurement throughput value to determine if it represent an exceptionally low or high value and
	 * recalculates the new download speed value.
	 * 
	 * @param throughput
	 *            Measured bandwidth value.
	 * @return Newly calculated average value.
	 */
	public long addLastRequestThroughput(long throughput) {
		DRMUtilities.d(TAG, "Processing new throughput: %d (current average %d)", throughput, getCurrentAverage());

		boolean updateAverage = false;
		// A zero average means no sample since construction or reset(). The history is seeded with
		// _maxValuesCount copies of the initial bandwidth plus this sample, and the trim below
		// drops one seed. Example: seven of 1000 plus 2000 gives (6*1000+2000)/7 = 1142. If the
		// average computes to 0, the next call seeds again.
		if (_currentAverage == 0) {
			BandwidthAverage startAverage = new BandwidthAverage(_typicalInitialBandwidth, ValueType.NORMAL);
			for (int counter = 0; counter < _maxValuesCount; counter++) {
				_lastAverages.add(startAverage);

			}

			BandwidthAverage newAverage = new BandwidthAverage(throughput, ValueType.NORMAL);
			_lastAverages.add(newAverage);
			updateAverage = true;
		} else {
			ValueType type = ValueType.NORMAL;

			// Integer thresholds. With an average of 1000, a spike is > 1300 and a drop is < 800;
			// both bounds count as normal.
			long calculatedSpikeValue = _currentAverage * (_spikeDeviation + 100) / 100;
			long calculatedDropValue = _currentAverage * (100 - _dropDeviation) / 100;

			if (throughput > calculatedSpikeValue) {
				type = ValueType.SPIKE;
			} else if (throughput < calculatedDropValue) {
				type = ValueType.DROP;
			}

			BandwidthAverage newAverage = new BandwidthAverage(throughput, type);

			switch (newAverage._type) {
			case NORMAL:
				// A normal sample discards pending spikes and drops, so abnormal samples only take
				// effect when no normal sample comes between them.
				clearAbnormals();
				_lastAverages.add(newAverage);
				updateAverage = true;
				break;

			case DROP:
				_drops.add(newAverage);
				// The lowest pending drop becomes the sole history entry, so the average jumps
				// straight to it. Example: drops of 700 and 600 give 600. Because the history
				// holds one entry, the next normal sample moves the average halfway.
				if (_drops.size() >= _dropsCount) {
					BandwidthAverage newNorm = _drops.poll();
					for (BandwidthAverage drop : _drops) {
						if (drop._value < newNorm._value) {
							newNorm = drop;
						}
					}
					newNorm._type = ValueType.NORMAL;
					_lastAverages = new LinkedList<BandwidthAverage>();
					_lastAverages.add(newNorm);
					clearAbnormals();

					int percent = getDifferenceInPercents(_currentAverage, newNorm._value);
					DRMUtilities.d(TAG, "The network traffic just improved with %d percents.", percent);
					updateAverage = true;
				} else {
					int percent = getDifferenceInPercents(_currentAverage, newAverage._value);
					DRMUtilities.d(TAG, "The network traffic is unstable: DROP detected with %d percents under "
							+ "current throughput.", percent);
				}
				break;

			case SPIKE:
				_spikes.add(newAverage);
				// The lowest pending spike is blended with the current average. Example: average
				// 1000, spikes 1500 and 1400, weight 0.95 gives 1000*0.05 + 1400*0.95 = 1380.
				if (_spikes.size() >= _spikesCount) {
					BandwidthAverage smallestSpike = _spikes.poll();
					for (BandwidthAverage spike : _spikes) {
						if (spike._value < smallestSpike._value) {
							smallestSpike = spike;
						}
					}

					int newSpikedAverageValue = (int) (_currentAverage * (1.f - _spikeWeight) + smallestSpike._value
							* _spikeWeight);

					DRMUtilities.d(TAG, "Spike of %d moderated to %d using the current average %d "
							+ "and the spike weight of %f", smallestSpike._value, newSpikedAverageValue,
							_currentAverage, _spikeWeight);

					BandwidthAverage newSpikedAverage = new BandwidthAverage(newSpikedAverageValue,
							ValueType.NORMAL);
					// Every slot holds the blended value, so the average equals it, and later
					// normal samples shift it by only 1/_maxValuesCount each.
					_lastAverages.clear();
					for (int counter = 0; counter < _maxValuesCount; counter++) {
						_lastAverages.add(newSpikedAverage);
					}

					clearAbnormals();

					int percent = getDifferenceInPercents(_currentAverage, newSpikedAverageValue);
					DRMUtilities.d(TAG, "The network traffic just improved with %d percents.", percent);
					updateAverage = true;
				} else {
					int percent = getDifferenceInPercents(_currentAverage, newAverage._value);
					DRMUtilities.d(TAG, "The network traffic is unstable: SPIKE detected with %d percents "
							+ "over current throughput.", percent);
				}
				break;

			// Not reachable: the type is always one of the three set above.
			default:
				DRMUtilities.e(TAG, "Impossible state reached: " + newAverage._type);
				break;
			}
		}

		// A spike or drop below its count leaves the history unchanged, and the previous average
		// is returned.
		if (updateAverage) {
			// remove() takes from the head, so the oldest entries go first. With a _maxValuesCount
			// of zero or less, the list ends up empty and the division below throws.
			while (_lastAverages.size() > _maxValuesCount) {
				_lastAverages.remove();
			}

			long total = 0;
			for (BandwidthAverage average : _lastAverages) {
				total += average._value;
			}
			// Integer division truncates toward zero.
			_currentAverage = total / _lastAverages.size();
			DRMUtilities.d(TAG, "Calculated new average network throughput: %d", getCurrentAverage());
		}
		return getCurrentAverage();
	}

	/**
	 * Absolute change in percent, used only for logging. Example: 1000 to 1380 gives 38. A zero
	 * reference yields -1.
	 */
	private int getDifferenceInPercents(long referenceValue, long newValue) {
		int percent;
		if (referenceValue == 0) {
			percent = -1;
		} else {
			percent = (int) ((newValue - referenceValue) * 100.f / referenceValue);
			if (percent < 0) {
				percent = percent * -1;
			}
		}
		return percent;
	}

	/**
	 * Logs only when something was actually pending.
	 */
	private void clearAbnormals() {
		boolean log = false;
		if (_spikes.size() != 0) {
			_spikes.clear();
			log = true;
		}
		if (_drops.size() != 0) {
			_drops.clear();
			log = true;
		}
		if (log) {
			DRMUtilities.d(TAG, "The network traffic is normal again.");
		}
	}

	/**
	 * The cast truncates the scaled value.
	 */
	public long getCurrentAverage() {
		return (long) (_currentAverage * _throughputMultiplier);
	}

	public void setThroughputMultiplier(float throughputMultiplier) {
		_throughputMultiplier = throughputMultiplier;
	}

	/**
	 * Sets the maximum number of entries stored in {@link #_lastAverages} list.
	 * 
	 * @param maxValuesCount
	 *            The maximum number of entries in {@link #_lastAverages} list, should always be a positive number that
	 *            should not exceed {@linkplain Integer.MAX_VALUE}.
	 */
	public void setMaxValuesCount(int maxValuesCount) {
		_maxValuesCount = maxValuesCount;
	}

	/**
	 * Sets the bandwidth value used before the first measurement.
	 * 
	 * @param typicalInitialBandwidth
	 *            The value used before the first measurement was calculated, should always be a positive number that
	 *            should not exceed {@linkplain Integer.MAX_VALUE}.
	 */
	public void setTypicalInitialBandwidth(int typicalInitialBandwidth) {
		_typicalInitialBandwidth = typicalInitialBandwidth;
	}

	/**
	 * Sets the weight that is used to adjust spike values. This eliminates the impact of the spike values based on this
	 * value considering the current average as well.
	 * 
	 * @param spikeWeight
	 *            The value for the spike weight with a range of 0 to 1.f where if set to 1.f would have no impact while
	 *            0 eliminates the impact of the actual spike value.
	 */
	public void setSpikeWeight(float spikeWeight) {
		_spikeWeight = spikeWeight;
	}

	/**
	 * Sets the number of spikes that need to be hit in order to consider the last spike is actually a change in
	 * network traffic speed and not a glitch.
	 * 
	 * @param spikesCount
	 *            The number of spikes needed before the spikes are taken into the average.
	 */
	public void setSpikesCount(int spikesCount) {
		_spikesCount = spikesCount;
	}

	/**
	 * Sets the percentage over the current average that is used to detect whether the last measured bandwidth value
	 * represents a spike.
	 * 
	 * @param spikeDeviation
	 *            The percentage over the current bandwidth calculation.
	 */
	public void setSpikeDeviation(int spikeDeviation) {
		_spikeDeviation = spikeDeviation;
	}

	/**
	 * Sets the number of drops that need to be hit in order to consider the last drop is actually a change in
	 * network traffic speed and not a glitch.
	 * 
	 * @param dropsCount
	 *            The number of drops needed before the drops are taken into the average.
	 */
	public void setDropsCount(int dropsCount) {
		_dropsCount = dropsCount;
	}

	/**
	 * Sets the percentage under the current average that is used to detect whether the last measured bandwidth value
	 * represents a drop.
	 * 
	 * @param dropDeviation
	 *            The percentage under the current bandwidth calculation.
	 */
	public void setDropDeviation(int dropDeviation) {
		_dropDeviation = dropDeviation;
	}

	/**
	 * Reverts all statistics to their initial state.
	 */
	public void reset() {
		// A zero average makes the next sample seed the history from _typicalInitialBandwidth
		// again. The configured thresholds and counts are kept.
		_currentAverage = 0;
		_lastAverages.clear();
		_drops.clear();
		_spikes.clear();
	}

	@SuppressWarnings("synthetic-access")
	private enum ValueType {
		NORMAL, SPIKE, DROP
	}

	/**
	 * _type is mutable because a drop is promoted to NORMAL in place when it becomes the new
	 * history.
	 */
	@SuppressWarnings("synthetic-access")
	private static class BandwidthAverage {
		private long _value;
		private ValueType _type;

		private BandwidthAverage(long value, ValueType type) {
			_value = value;
			_type = type;
		}
	}
}
