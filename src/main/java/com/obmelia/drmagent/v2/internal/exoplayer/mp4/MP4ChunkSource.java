/*
 * Lets a chunk-based renderer walk the fragments of one track of a SmoothStreaming manifest.
 * prepare hands this object to the track selector, which calls back through fixedTrack or
 * adaptiveTrack. The first callback fixes the stream element and track indexes for good. Every
 * chunk query then reads that element of the manifest, and each chunk request becomes a DataSpec
 * read through the shared data source.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.mp4;

import android.net.Uri;

import com.obmelia.android.exoplayer.chunk.ChunkSource;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingTrackSelector;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

/**
 * Chunk source for CFF/PIFF content: the fragments of the first track the selector picks from the
 * manifest converted from the MP4 file. The fragment URLs are read through an MP4DataSource, which
 * takes them out of the MP4 file.
 */
public class MP4ChunkSource implements ChunkSource, SmoothStreamingTrackSelector.Output {

	private final SmoothStreamingManifest _manifest;
	private final SmoothStreamingTrackSelector _trackSelector;
	private final DataSource _dataSource;
	/**
	 * Stays -1 until a track is chosen. The guards in prepare, in both callbacks and in the
	 * chunk-count, chunk-index and format getters rely on it.
	 */
	private int _elementIndex = -1;
	private int _trackIndex;

	public MP4ChunkSource(SmoothStreamingManifest manifest, SmoothStreamingTrackSelector trackSelector, DataSource dataSource) {
		_manifest = manifest;
		_trackSelector = trackSelector;
		_dataSource = dataSource;
	}

	@Override
	public boolean prepare() throws IOException {
		if (_elementIndex == -1) {
			_trackSelector.selectTracks(_manifest, this);
		}
		// Returns true even when the selector reported nothing, which leaves zero chunks.
		return true;
	}

	@Override
	public void fixedTrack(SmoothStreamingManifest manifest, int element, int track) {
		// Only the first selection is played
		if (_elementIndex == -1) {
			_elementIndex = element;
			_trackIndex = track;
		}
	}

	@Override
	public void adaptiveTrack(SmoothStreamingManifest manifest, int element, int[] tracks) {
		// An empty list is ignored. Otherwise only its first track plays: tracks {3, 1} gives
		// track 3.
		if (_elementIndex == -1 && tracks.length > 0) {
			_elementIndex = element;
			_trackIndex = tracks[0];
		}
	}

	@Override
	public long getDurationUs() {
		return _manifest.isLive ? -1 : _manifest.durationUs;
	}

	@Override
	public void continueBuffering(long positionUs) {
		// The manifest of a file does not change
	}

	@Override
	public int getChunkCount() {
		return _elementIndex < 0 ? 0 : _manifest.streamElements[_elementIndex].chunkCount;
	}

	@Override
	public int getChunkIndex(long timeUs) {
		return _elementIndex < 0 ? -1 : _manifest.streamElements[_elementIndex].getChunkIndex(timeUs);
	}

	@Override
	public long getChunkStartTimeUs(int index) {
		// Unlike the getters above, this method and the next two index the element without a
		// guard, so they need a chosen track.
		return _manifest.streamElements[_elementIndex].getStartTimeUs(index);
	}

	@Override
	public long getChunkEndTimeUs(int index) {
		return _manifest.streamElements[_elementIndex].getEndTimeUs(index);
	}

	@Override
	public DataSpec getChunkDataSpec(int index) {
		return new DataSpec(Uri.parse(_manifest.streamElements[_elementIndex].buildRequestUri(_trackIndex, index)));
	}

	@Override
	public Format getFormat() {
		return _elementIndex < 0 ? null : _manifest.streamElements[_elementIndex].tracks[_trackIndex].format;
	}

	@Override
	public DataSource getDataSource() {
		return _dataSource;
	}
}
