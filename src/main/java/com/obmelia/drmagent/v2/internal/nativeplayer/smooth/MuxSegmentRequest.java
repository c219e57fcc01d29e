/*
 * Bundles the inputs for muxing one segment: the audio-only flag, first video and audio
 * timestamps, chunk index, decrypted chunks and private data per track.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;

public class MuxSegmentRequest {
	private boolean _audioOnly;
	private long _videoStartTimestamp;
	private long _audioStartTimestamp;
	private int _index;
	private byte[] _videoPrivateData;
	private byte[] _audioPrivateData;
	private Object[] _decryptedAudioChunks;
	private Object[] _decryptedVideoChunks;

	/**
	 * Each call overwrites every field; the arrays are stored by reference, not copied.
	 */
	public void setMuxSegmentRequest(
			boolean isAudioOnly, long firstVideoTimestamp,
			long firstAudioTimestamp, int chunkIndex, DataChunk[] decryptedVideo, byte[] videoPrivateData,
			DataChunk[] decryptedAudio, byte[] audioPrivateData) {
		_audioOnly = isAudioOnly;
		_videoStartTimestamp = firstVideoTimestamp;
		_audioStartTimestamp = firstAudioTimestamp;
		_index = chunkIndex;
		_decryptedAudioChunks = decryptedAudio;
		_videoPrivateData = videoPrivateData;
		_decryptedVideoChunks = decryptedVideo;
		_audioPrivateData = audioPrivateData;
	}
}
