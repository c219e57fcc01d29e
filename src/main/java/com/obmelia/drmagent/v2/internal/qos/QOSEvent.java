/*
 * Carries quality-of-service observations tagged with a playback session ID, a URI and a type tag.
 * Each nested subclass fixes the tag in its super call and adds one payload, and QOSManagerImpl
 * switches on the tag to cast the event back to its subclass.
 */
package com.obmelia.drmagent.v2.internal.qos;

import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.net.URI;
import java.util.UUID;

public class QOSEvent
{
	public enum QOSEventType
	{
		BITRATE_SWITCH,
		DOWNLOAD,
		ERROR
	}
	
	/**
	 * Package-private so the manager in this package can read these fields directly.
	 */
	UUID _sessionID;
	
	URI _uri;
	
	QOSEventType _qosEventType;

	public QOSEvent(UUID sessionID, URI playbackURI, QOSEventType qosEventType)
	{
		_uri = playbackURI;
		_sessionID = sessionID;
		_qosEventType = qosEventType;
	}

	public static class MediaFragmentDownloadedEvent
	extends QOSEvent
	{
		public QOSInfo.MediaFragmentDownload mMediaFragmentDownload;

		/**
		 * Leaves mMediaFragmentDownload null, so the caller must set it before ingestion, because
		 * the manager dereferences it.
		 */
		public MediaFragmentDownloadedEvent(UUID sessionID, URI playbackURI)
		{
			super(sessionID, playbackURI, QOSEventType.DOWNLOAD);
		}
	}

	public static class BitrateSwitchEvent
	extends QOSEvent
	{
		public QOSInfo.BitrateSwitch _bitrateSwitch;
		
		public BitrateSwitchEvent(UUID sessionID, URI playbackURI, QOSInfo.BitrateSwitch bitrateSwitch)
		{
			super(sessionID, playbackURI, QOSEventType.BITRATE_SWITCH);
			_bitrateSwitch = bitrateSwitch;
		}
	}

	public static class ErrorEvent
	extends QOSEvent
	{
		public QOSInfo.Error _error;
		
		public ErrorEvent(UUID sessionID, URI playbackURI, QOSInfo.Error error)
		{
			super(sessionID, playbackURI, QOSEventType.ERROR);
			_error = error;
		}
	}
}
