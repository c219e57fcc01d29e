// Stand-in for the player library's DataSource (com.obmelia.android.exoplayer, an ExoPlayer 1.x fork):
// a source of bytes opened for a DataSpec. Written from the project's callers.
package com.obmelia.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

  /** Opens the source; returns the number of bytes that can be read, or C.LENGTH_UNBOUNDED (-1). */
  long open(DataSpec dataSpec) throws IOException;

  /** Reads up to readLength bytes; returns -1 at the end of the data. */
  int read(byte[] buffer, int offset, int readLength) throws IOException;

  void close() throws IOException;
}
