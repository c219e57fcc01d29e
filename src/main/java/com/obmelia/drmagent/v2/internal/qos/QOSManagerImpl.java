/*
 * Aggregates QOS events into per-session playback statistics and one shared set of network
 * statistics. ingestEvent dispatches on the event's type tag to a handler. Every handler fetches
 * or creates the session's PlaybackStatistics and appends its payload, and download events also
 * update the network counters. Two locks guard the two pieces of shared state separately: one for
 * the session map and one for the network statistics object. One enabled flag gates ingestion and
 * network statistics reads, and dumpDownloadStatistics writes both kinds of statistics to the
 * verbose log.
 */
package com.obmelia.drmagent.v2.internal.qos;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.qos.QOSManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class QOSManagerImpl
implements QOSManager
{
	/**
	 * Keyed by session ID, with at most one statistics object per session, created lazily on the
	 * first event for it.
	 */
	private Map<UUID, QOSInfo.PlaybackStatistics> _playbackStatistics = new HashMap<>();
	
	/**
	 * Guards every read and write of _playbackStatistics, not only adds.
	 */
	private Lock _playbackStatisticsAddLock = new ReentrantLock();
	
	/**
	 * Guards _networkStatistics, including its replacement in clearNetworkStatistics.
	 */
	private Lock _networkStatisticsAddLock = new ReentrantLock();
	
	private QOSInfo.NetworkStatistics _networkStatistics = new QOSInfo.NetworkStatistics();
	
	/**
	 * Read in ingestEvent and getNetworkStatistics; changing it never clears statistics already
	 * stored.
	 */
	private boolean _qosEnabled = true;
	
	public void ingestEvent(QOSEvent qosEvent)
	{
		// When disabled, the event is dropped silently, so nothing observed while off can be
		// recovered later.
		if (_qosEnabled)
		{
			// Each cast relies on the tag matching the subclass whose constructor set it; a plain
			// QOSEvent built with tag ERROR would fail its cast with ClassCastException.
			switch (qosEvent._qosEventType)
			{
			case ERROR:
				handleErrorEvent((QOSEvent.ErrorEvent) qosEvent);
			break;
			case BITRATE_SWITCH:
				handleBitrateSwitchEvent((QOSEvent.BitrateSwitchEvent)qosEvent);
			break;
			case DOWNLOAD:
				handleDownloadEvent((QOSEvent.MediaFragmentDownloadedEvent)qosEvent);
			break;
			
			default:
				throw new IllegalArgumentException("Unhandled event type: " + qosEvent._qosEventType);
			}
		}
	}
	
	private void handleErrorEvent(QOSEvent.ErrorEvent errorEvent)
	{
		QOSInfo.PlaybackStatistics playbackStatistics = getOrCreatePlaybackStatistics(errorEvent._sessionID, errorEvent._uri);

		playbackStatistics.mErrors.add(errorEvent._error);
	}
	
	private void handleDownloadEvent(QOSEvent.MediaFragmentDownloadedEvent mediaFragmentDownloadedEvent)
	{
		QOSInfo.PlaybackStatistics playbackStatistics = getOrCreatePlaybackStatistics(mediaFragmentDownloadedEvent._sessionID, mediaFragmentDownloadedEvent._uri);
		
		// A client type matching neither case is added to no list, yet updateNetworkStatistics
		// below still counts it as outbound through its non-CDN branch.
		switch (mediaFragmentDownloadedEvent.mMediaFragmentDownload.mDownloadClientType)
		{
		case PLAYER:
			playbackStatistics.mSegmentsDownloadedByPlayer.add(mediaFragmentDownloadedEvent.mMediaFragmentDownload);
			break;
		case CDN:
			playbackStatistics.mSegmentsDownloadedFromCDN.add(mediaFragmentDownloadedEvent.mMediaFragmentDownload);
			break;
		}
		
		updateNetworkStatistics(mediaFragmentDownloadedEvent.mMediaFragmentDownload.mDownloadClientType, mediaFragmentDownloadedEvent.mMediaFragmentDownload);
	}
	
	private void updateNetworkStatistics(QOSInfo.DownloadClientType downloadClientType, QOSInfo.MediaFragmentDownload mediaFragmentDownload)
	{
		_networkStatisticsAddLock.lock();
		try
		{
			// CDN downloads count as inbound traffic; any other client type counts as outbound.
			if (downloadClientType == QOSInfo.DownloadClientType.CDN)
			{
				final List<QOSInfo.DownloadedDataFragment> downloadedDataFragments = mediaFragmentDownload.mMediaFragment.getDownloadedDataFragments();
				// Inbound bytes are the sum of the received data fragments, while the rate below
				// uses the fragment's own mDataSize.
				final long downloadedDataSize = calculateDataSize(downloadedDataFragments);
				
				_networkStatistics.mLastNumberOfBytesIn = downloadedDataSize;
				_networkStatistics.mTotalNumberOfBytesIn += downloadedDataSize;
	
				_networkStatistics.mLastDownloadDurationIn = mediaFragmentDownload.mMediaFragment.mDuration;
				_networkStatistics.mTotalDownloadDurationIn += mediaFragmentDownload.mMediaFragment.mDuration;
				
				// Skips only the rate update when the duration is zero, which avoids a division by
				// zero; the byte and duration totals above are still updated.
				if (mediaFragmentDownload.mMediaFragment.mDuration != 0)
				{
					// Averages the new rate with the old one, so the newest sample gets half the
					// weight and older ones halve again each time. The integer division runs
					// before the multiply: 5000 bytes over duration 2 gives 2500 * 1000 =
					// 2,500,000, and from an average of 0 the result is 1,250,000, while 999 over
					// 1000 gives a rate of 0.
					_networkStatistics.mAverageBytesPerSecondIn = (_networkStatistics.mAverageBytesPerSecondIn + (mediaFragmentDownload.mMediaFragment.mDataSize / mediaFragmentDownload.mMediaFragment.mDuration) * 1000L) / 2;
				}
			}
			else
			{
				// Note that we don't take the data fragments here into account.
	
				_networkStatistics.mLastNumberOfBytesOut = mediaFragmentDownload.mMediaFragment.mDataSize;
				_networkStatistics.mTotalNumberOfBytesOut += mediaFragmentDownload.mMediaFragment.mDataSize;
				
				_networkStatistics.mLastDownloadDurationOut = mediaFragmentDownload.mMediaFragment.mDuration;
				_networkStatistics.mTotalDownloadDurationOut += mediaFragmentDownload.mMediaFragment.mDuration;
				
				if (mediaFragmentDownload.mMediaFragment.mDuration != 0)
				{
					_networkStatistics.mAverageBytesPerSecondOut = (_networkStatistics.mAverageBytesPerSecondOut + (mediaFragmentDownload.mMediaFragment.mDataSize / mediaFragmentDownload.mMediaFragment.mDuration) * 1000L) / 2;
				}
			}
		}
		finally
		{
			_networkStatisticsAddLock.unlock();
		}
	}
	

	/**
	 * Returns 0 for an empty list.
	 */
	private long calculateDataSize(List<QOSInfo.DownloadedDataFragment> downloadedDataFragments)
	{
		long dataSize = 0;
		
		for (final QOSInfo.DownloadedDataFragment downloadedDataFragment : downloadedDataFragments)
		{
			dataSize += downloadedDataFragment.mDataSize;
		}
		
		return dataSize;
	}
	
	private void handleBitrateSwitchEvent(QOSEvent.BitrateSwitchEvent bitrateSwitchEvent)
	{
		QOSInfo.PlaybackStatistics playbackStatistics = getOrCreatePlaybackStatistics(bitrateSwitchEvent._sessionID, bitrateSwitchEvent._uri);
		
		playbackStatistics.mBitrateSwitches.add(bitrateSwitchEvent._bitrateSwitch);
	}
	
	/**
	 * The lock covers only the lookup and insert, so two threads handling the first events of one
	 * session still share one object. The stored URI comes from whichever event created the entry,
	 * and later URIs for the same session are ignored. Callers append to the returned object's
	 * lists after the lock is released.
	 */
	private QOSInfo.PlaybackStatistics getOrCreatePlaybackStatistics(UUID sessionID, URI playbackURI)
	{
		QOSInfo.PlaybackStatistics playbackStatistics;
		
		_playbackStatisticsAddLock.lock();
		try
		{
			playbackStatistics = _playbackStatistics.get(sessionID);
			
			if (playbackStatistics == null)
			{
				playbackStatistics = new QOSInfo.PlaybackStatistics(sessionID, playbackURI);
				_playbackStatistics.put(sessionID, playbackStatistics);
			}
		}
		finally
		{
			_playbackStatisticsAddLock.unlock();
		}
		
		return playbackStatistics;
	}
	
	public List<UUID> getSessionIdentifiers()
	{
		_playbackStatisticsAddLock.lock();
		try
		{
			// Copies the keys under the lock so the caller can iterate without holding it; the
			// order follows the HashMap and is unspecified.
			return new ArrayList<UUID>(_playbackStatistics.keySet());
		}
		finally
		{
			_playbackStatisticsAddLock.unlock();
		}
	}
	
	public QOSInfo.PlaybackStatistics getPlaybackStatistics(UUID sessionID)
	{
		_playbackStatisticsAddLock.lock();
		try
		{
			// Returns null for an unknown or cleared session, otherwise the live object that later
			// events keep appending to; unlike network statistics, it stays readable while QOS is
			// disabled.
			return _playbackStatistics.get(sessionID);
		}
		finally
		{
			_playbackStatisticsAddLock.unlock();
		}
	}
	
	public QOSInfo.NetworkStatistics getNetworkStatistics()
	{
		_networkStatisticsAddLock.lock();
		try
		{
			// Returns the live shared object, not a copy, so callers see later updates; returns
			// null whenever QOS is disabled.
			return _qosEnabled ? _networkStatistics : null;
		}
		finally
		{
			_networkStatisticsAddLock.unlock();
		}
	}
	
	public void clearNetworkStatistics()
	{
		_networkStatisticsAddLock.lock();
		try
		{
			// Replaces the object rather than resetting it, so a reference obtained earlier from
			// getNetworkStatistics keeps its old counts and stops receiving updates.
			_networkStatistics = new QOSInfo.NetworkStatistics();
		}
		finally
		{
			_networkStatisticsAddLock.unlock();
		}
	}

	@Override
	public boolean isQOSEnabled()
	{
		return _qosEnabled;
	}

	@Override
	public void clearPlaybackStatistics()
	{
		_playbackStatisticsAddLock.lock();
		try
		{
			// Drops every session; the next event for a session starts a fresh statistics object.
			_playbackStatistics.clear();
		}
		finally
		{
			_playbackStatisticsAddLock.unlock();
		}
	}

	@Override
	public void clearPlaybackStatistics(UUID sessionID)
	{
		_playbackStatisticsAddLock.lock();
		try
		{
			// Value is not necessary here.
			_playbackStatistics.remove(sessionID);
		}
		finally
		{
			_playbackStatisticsAddLock.unlock();
		}
	}

	/**
	 * Enables or disables QOS. When this value is 'false', no internal statistics will be updated,
	 * and any calls to {@link QOSManager#getNetworkStatistics()} will return <code>null</code>.
	 * <P>
	 * The default value is 'true'.
	 * 
	 * @param qosEnabled 'true' to enable, 'false' to disable.
	 */
	public void setQoSEnabled(boolean qosEnabled)
	{
		// Stored statistics are kept, so re-enabling resumes counting from the retained values.
		_qosEnabled = qosEnabled;
	}

	public void dumpDownloadStatistics(String TAG, UUID sessionID)
	{
        // All work, including taking both locks through the getters, is skipped unless verbose
        // logging is on.
        if (DRMUtilities.isLoggableV())
        {
        	{
	    		// Takes and releases the session lock on its own, separately from the network lock
	    		// below, so the two halves of the dump are not one consistent snapshot.
	    		QOSInfo.PlaybackStatistics pbs = getPlaybackStatistics(sessionID);
	    		
	    		if (pbs != null)
	    		{
			        DRMUtilities.v(TAG, "Playback Statistics");
			        DRMUtilities.v(TAG, "  URI:                           %s", pbs.mURI);
			        DRMUtilities.v(TAG, "  UUID:                          %s", pbs.mSessionID);
			        DRMUtilities.v(TAG, "  Number of Bitrate Switches:    %d", pbs.mBitrateSwitches.size());
			        DRMUtilities.v(TAG, "  Bitrate Switches:              %s", formatBitrateSwitches(pbs.mBitrateSwitches));
			        DRMUtilities.v(TAG, "  Segment Downloadeds by Player");
			        DRMUtilities.v(TAG, "     Number of Segments:         %d", pbs.mSegmentsDownloadedByPlayer.size());
			        DRMUtilities.v(TAG, "     Segments:                   %s", formatSegmentsDownloaded(pbs.mSegmentsDownloadedByPlayer));
			        DRMUtilities.v(TAG, "  Segment Downloadeds from CDN");
			        DRMUtilities.v(TAG, "     Number of Segments:         %d", pbs.mSegmentsDownloadedFromCDN.size());
			        DRMUtilities.v(TAG, "     Segments");
			        
					// Player segments are logged on one line, but each CDN segment is expanded
					// field by field together with its data fragments.
					for (QOSInfo.MediaFragmentDownload mfd : pbs.mSegmentsDownloadedFromCDN)
					{
						DRMUtilities.v(TAG, "       Media Fragment @ %d",mfd.mMediaFragment.mTimestamp);
						DRMUtilities.v(TAG, "         Bitrate:                %d",mfd.mMediaFragment.mBitrate);
						DRMUtilities.v(TAG, "         Position:               %d",mfd.mMediaFragment.mPosition);
						DRMUtilities.v(TAG, "         Timestamp:              %d",mfd.mMediaFragment.mTimestamp);
						DRMUtilities.v(TAG, "         Index:                  %d",mfd.mMediaFragment.mIndex);
						DRMUtilities.v(TAG, "         Duration:               %d",mfd.mMediaFragment.mDuration);
						DRMUtilities.v(TAG, "         Data Size:              %d",mfd.mMediaFragment.mDataSize);
						DRMUtilities.v(TAG, "         Number of fragments:    %d",mfd.mMediaFragment.mDownloadedDataFragments.size());
						DRMUtilities.v(TAG, "         Data Fragments:         %s",formatDataFragments(mfd.mMediaFragment.mDownloadedDataFragments));
					}
	    		}
        	}

        	{
	    		// Null when QOS is disabled, in which case only the session part is logged.
	    		QOSInfo.NetworkStatistics ns = getNetworkStatistics();
	    		
	    		if (ns != null)
	    		{
					DRMUtilities.v(TAG, "Network Statistics");
					DRMUtilities.v(TAG, "  Inbound traffic (from CDN)");
					DRMUtilities.v(TAG, "    Total Number of Bytes:     %d",ns.mTotalNumberOfBytesIn);
					DRMUtilities.v(TAG, "    Last Download Data Size:   %d",ns.mLastNumberOfBytesIn);
					DRMUtilities.v(TAG, "    Last Download Duration:    %d",ns.mLastDownloadDurationIn);
					DRMUtilities.v(TAG, "    Average Bytes Per Second:  %d",ns.mAverageBytesPerSecondIn);

	        		DRMUtilities.v(TAG, "  Outbound traffic (to Player)");
					
					DRMUtilities.v(TAG, "    Total Number of Bytes:     %d",ns.mTotalNumberOfBytesOut);
					DRMUtilities.v(TAG, "    Last Download Data Size:   %d",ns.mLastNumberOfBytesOut);
					DRMUtilities.v(TAG, "    Last Download Duration:    %d",ns.mLastDownloadDurationOut);
					DRMUtilities.v(TAG, "    Average Bytes Per Second:  %d",ns.mAverageBytesPerSecondOut);
	    		}
        	}
        }
	}
	
	/**
	 * Renders each fragment as six slash-separated fields, with ", " between fragments; an empty
	 * list yields an empty string.
	 */
	private String formatDataFragments(List<QOSInfo.DownloadedDataFragment> fragments)
	{
		final StringBuilder sb = new StringBuilder();
		
		for (Iterator<QOSInfo.DownloadedDataFragment> it = fragments.iterator(); it.hasNext(); )
		{
			final QOSInfo.DownloadedDataFragment d = it.next();
			
			sb.append(d.mDataSize).append('/');
			sb.append(d.mTotalDuration).append('/');
			sb.append(d.mStartTime).append('/');
			sb.append(d.mEndTime).append('/');
			sb.append(d.mDurationInIO).append('/');
			sb.append(d.mDurationUntilData);
			
			if (it.hasNext())
			{
				sb.append(", ");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Uses the same layout as formatDataFragments, with
	 * bitrate/index/position/timestamp/size/duration for each download.
	 */
	private String formatSegmentsDownloaded(List<QOSInfo.MediaFragmentDownload> downloads)
	{
		final StringBuilder sb = new StringBuilder();
		
		for (Iterator<QOSInfo.MediaFragmentDownload> it = downloads.iterator(); it.hasNext(); )
		{
			final QOSInfo.MediaFragmentDownload d = it.next();
			
			sb.append(d.mMediaFragment.mBitrate).append('/');
			sb.append(d.mMediaFragment.mIndex).append('/');
			sb.append(d.mMediaFragment.mPosition).append('/');
			sb.append(d.mMediaFragment.mTimestamp).append('/');
			sb.append(d.mMediaFragment.mDataSize).append('/');
			sb.append(d.mMediaFragment.mDuration);
			
			if (it.hasNext())
			{
				sb.append(", ");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Renders each switch as newBitrate@position: a switch to 800000 at position 0 followed by one
	 * to 1200000 at 5000 gives "800000@0, 1200000@5000".
	 */
	private String formatBitrateSwitches(List<QOSInfo.BitrateSwitch> bitrateSwitches)
	{
		final StringBuilder sb = new StringBuilder();
		
		for (Iterator<QOSInfo.BitrateSwitch> it = bitrateSwitches.iterator(); it.hasNext(); )
		{
			final QOSInfo.BitrateSwitch d = it.next();
			
			sb.append(d.mNewBitrate).append('@');
			sb.append(d.mPosition);
			
			if (it.hasNext())
			{
				sb.append(", ");
			}
		}
		
		return sb.toString();
	}
}
