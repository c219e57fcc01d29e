// Stand-in for the player library's SmoothStreamingChunkSource: takes the manifest from its ManifestFetcher
// (fetching it over HTTP when there is none yet, and refreshing a live one), lets the track selector pick
// the tracks, and hands out the fragments of the first selection, choosing the track per fragment with the
// FormatEvaluator.
package com.obmelia.android.exoplayer.smoothstreaming;

import android.net.Uri;
import android.os.SystemClock;

import com.obmelia.android.exoplayer.chunk.ChunkSource;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.chunk.FormatEvaluator;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SmoothStreamingChunkSource implements ChunkSource, SmoothStreamingTrackSelector.Output {

  private static final long LIVE_REFRESH_MS = 5000;

  private final ManifestFetcher<SmoothStreamingManifest> manifestFetcher;
  private final SmoothStreamingTrackSelector trackSelector;
  private final DataSource dataSource;
  private final FormatEvaluator formatEvaluator;
  private final long liveEdgeLatencyUs;

  private SmoothStreamingManifest manifest;
  private final List<int[]> selections = new ArrayList<>();
  private int elementIndex = -1;
  private int[] trackIndices;
  private Format[] formats;
  private Format currentFormat;

  public SmoothStreamingChunkSource(ManifestFetcher<SmoothStreamingManifest> manifestFetcher,
      SmoothStreamingTrackSelector trackSelector, DataSource dataSource, FormatEvaluator formatEvaluator,
      long liveEdgeLatencyMs) {
    this.manifestFetcher = manifestFetcher;
    this.trackSelector = trackSelector;
    this.dataSource = dataSource;
    this.formatEvaluator = formatEvaluator;
    this.liveEdgeLatencyUs = liveEdgeLatencyMs * 1000;
  }

  @Override
  public boolean prepare() throws IOException {
    if (manifest != null) {
      return true;
    }
    SmoothStreamingManifest current = manifestFetcher.getManifest();
    if (current == null) {
      manifestFetcher.requestRefresh();
      current = manifestFetcher.getManifest();
    }
    useManifest(current);
    return true;
  }

  private void useManifest(SmoothStreamingManifest newManifest) throws IOException {
    manifest = newManifest;
    selections.clear();
    trackSelector.selectTracks(manifest, this);
    if (selections.isEmpty()) {
      elementIndex = -1;
      return;
    }
    // Only the first selection is used in this stub. The library's SmoothStreamingChunkSource
    // keeps every selection the track selector reports as its own track, and the caller enables
    // one of them by index.
    int[] selection = selections.get(0);
    elementIndex = selection[0];
    trackIndices = Arrays.copyOfRange(selection, 1, selection.length);
    final SmoothStreamingManifest.StreamElement element = manifest.streamElements[elementIndex];
    formats = new Format[trackIndices.length];
    for (int i = 0; i < trackIndices.length; i++) {
      formats[i] = element.tracks[trackIndices[i]].format;
    }
    Arrays.sort(formats, new Comparator<Format>() {
      @Override
      public int compare(Format a, Format b) {
        return b.bitrate - a.bitrate;
      }
    });
    currentFormat = formats.length > 0 ? formats[0] : null;
  }

  @Override
  public void fixedTrack(SmoothStreamingManifest manifest, int element, int track) {
    selections.add(new int[] {element, track});
  }

  @Override
  public void adaptiveTrack(SmoothStreamingManifest manifest, int element, int[] tracks) {
    int[] selection = new int[tracks.length + 1];
    selection[0] = element;
    System.arraycopy(tracks, 0, selection, 1, tracks.length);
    selections.add(selection);
  }

  @Override
  public long getDurationUs() {
    return manifest == null || manifest.isLive ? -1 : manifest.durationUs;
  }

  @Override
  public void continueBuffering(long positionUs) throws IOException {
    if (manifest != null && manifest.isLive
        && SystemClock.elapsedRealtime() - manifestFetcher.getManifestLoadTimestamp() > LIVE_REFRESH_MS) {
      manifestFetcher.requestRefresh();
      useManifest(manifestFetcher.getManifest());
    }
  }

  @Override
  public int getChunkCount() {
    return elementIndex < 0 ? 0 : manifest.streamElements[elementIndex].chunkCount;
  }

  @Override
  public int getChunkIndex(long timeUs) {
    if (elementIndex < 0) {
      return -1;
    }
    SmoothStreamingManifest.StreamElement element = manifest.streamElements[elementIndex];
    if (manifest.isLive && element.chunkCount > 0) {
      // Live playback starts behind the live edge.
      long edgeUs = element.getEndTimeUs(element.chunkCount - 1) - liveEdgeLatencyUs;
      timeUs = Math.max(timeUs, edgeUs);
    }
    return element.getChunkIndex(timeUs);
  }

  @Override
  public long getChunkStartTimeUs(int index) {
    return manifest.streamElements[elementIndex].getStartTimeUs(index);
  }

  @Override
  public long getChunkEndTimeUs(int index) {
    return manifest.streamElements[elementIndex].getEndTimeUs(index);
  }

  @Override
  public DataSpec getChunkDataSpec(int index) {
    SmoothStreamingManifest.StreamElement element = manifest.streamElements[elementIndex];
    currentFormat = formatEvaluator.evaluate(formats);
    int track = 0;
    for (int i = 0; i < element.tracks.length; i++) {
      if (element.tracks[i].format == currentFormat) {
        track = i;
      }
    }
    return new DataSpec(Uri.parse(element.buildRequestUri(track, index)));
  }

  @Override
  public Format getFormat() {
    return currentFormat;
  }

  @Override
  public DataSource getDataSource() {
    return dataSource;
  }
}
