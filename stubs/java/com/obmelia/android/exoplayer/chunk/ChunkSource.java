// Stand-in for the player library's ChunkSource: media cut into chunks (segments or fragments), each read
// from a DataSource. ChunkSampleSource loads them in order.
package com.obmelia.android.exoplayer.chunk;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

public interface ChunkSource {

  /** Loads the playlist or manifest when needed; true once the chunks are known. */
  boolean prepare() throws IOException;

  /** Duration in microseconds, or -1 when not known (live). */
  long getDurationUs();

  /** Refreshes a live playlist or manifest when due. */
  void continueBuffering(long positionUs) throws IOException;

  int getChunkCount();

  /** Index of the chunk holding timeUs (the last one when past the end), -1 when there is none. */
  int getChunkIndex(long timeUs);

  long getChunkStartTimeUs(int index);

  long getChunkEndTimeUs(int index);

  /** Where to read chunk index; may switch format (the chosen one is then getFormat()). */
  DataSpec getChunkDataSpec(int index);

  /** The format of the chunk last handed out by getChunkDataSpec. */
  Format getFormat();

  DataSource getDataSource();
}
