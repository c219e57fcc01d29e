// Stand-in for the player library's ExtractorSampleSource, for progressive MP4: it reads the file through
// its DataSource (real reads; nothing is decoded), takes the duration from the movie header (moov/mvhd)
// and keeps reading ahead of the playback position in proportion to the file's length.
package com.obmelia.android.exoplayer.extractor;

import android.net.Uri;

import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.upstream.Allocator;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ExtractorSampleSource implements SampleSource {

  private static final long BUFFER_AHEAD_US = 15000000L;
  private static final int MAX_MOOV_SIZE = 16 * 1024 * 1024;

  private final Uri uri;
  private final DataSource dataSource;
  /**
   * allocator, requestedBufferSize and extractors are stored but never read, unlike the library,
   * which holds samples in the allocator and sniffs the input with the given extractors.
   */
  private final Allocator allocator;
  private final int requestedBufferSize;
  private final Extractor[] extractors;
  private final byte[] buffer = new byte[64 * 1024];

  private boolean prepared;
  private boolean opened;
  private boolean endOfInput;
  private long length = -1;
  private long bytesRead;
  private long durationUs = TrackRenderer.UNKNOWN_TIME_US;

  public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
      Extractor... extractors) {
    this.uri = uri;
    this.dataSource = dataSource;
    this.allocator = allocator;
    this.requestedBufferSize = requestedBufferSize;
    this.extractors = extractors;
  }

  @Override
  public boolean prepare(long positionUs) throws IOException {
    if (prepared) {
      return true;
    }
    // This blocks on the calling thread until the moov box is read and always returns true,
    // whereas the library prepares on a Loader thread and returns false until its extractor knows
    // the tracks.
    open();
    // Walk the top-level boxes until the movie box; its header gives the duration.
    while (!endOfInput && durationUs == TrackRenderer.UNKNOWN_TIME_US) {
      byte[] header = readFully(8);
      if (header == null) {
        break;
      }
      ByteBuffer box = ByteBuffer.wrap(header);
      long size = box.getInt() & 0xFFFFFFFFL;
      String type = new String(header, 4, 4, "ISO-8859-1");
      long headerSize = 8;
      if (size == 1) {
        byte[] large = readFully(8);
        if (large == null) {
          break;
        }
        size = ByteBuffer.wrap(large).getLong();
        headerSize = 16;
      }
      if (size == 0) {
        break; // box runs to the end of the file
      }
      long bodySize = size - headerSize;
      if ("moov".equals(type) && bodySize <= MAX_MOOV_SIZE) {
        byte[] moov = readFully((int) bodySize);
        if (moov == null) {
          break;
        }
        durationUs = findDuration(moov);
        break;
      }
      skip(bodySize);
    }
    prepared = true;
    return true;
  }

  @Override
  public Format getFormat() {
    return null;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public void continueBuffering(long positionUs) throws IOException {
    if (!prepared || endOfInput) {
      return;
    }
    long buffered = getBufferedPositionUs();
    if (buffered != TrackRenderer.END_OF_TRACK_US && buffered <= positionUs + BUFFER_AHEAD_US) {
      read(buffer.length);
    }
  }

  @Override
  public long getBufferedPositionUs() {
    if (endOfInput) {
      return TrackRenderer.END_OF_TRACK_US;
    }
    if (length <= 0 || durationUs == TrackRenderer.UNKNOWN_TIME_US) {
      return 0;
    }
    return durationUs * bytesRead / length;
  }

  /**
   * The library's source restarts loading from the seek position when the media is seekable; this
   * stub ignores the seek.
   */
  @Override
  public void seekToUs(long positionUs) {
    // The file is read once from the start; what is read stays buffered.
  }

  @Override
  public void release() {
    if (opened) {
      opened = false;
      try {
        dataSource.close();
      } catch (IOException e) {
        // Nothing more to read anyway.
      }
    }
  }

  private void open() throws IOException {
    if (!opened) {
      length = dataSource.open(new DataSpec(uri));
      opened = true;
    }
  }

  private int read(int max) throws IOException {
    int read = dataSource.read(buffer, 0, Math.min(max, buffer.length));
    if (read == -1) {
      endOfInput = true;
      release();
      return -1;
    }
    bytesRead += read;
    return read;
  }

  private void skip(long count) throws IOException {
    while (count > 0) {
      int read = read((int) Math.min(count, buffer.length));
      if (read == -1) {
        return;
      }
      count -= read;
    }
  }

  private byte[] readFully(int count) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(count);
    while (out.size() < count) {
      int read = read(count - out.size());
      if (read == -1) {
        return null;
      }
      out.write(buffer, 0, read);
    }
    return out.toByteArray();
  }

  /** Duration from the mvhd box inside a moov body (version 0 or 1). */
  private static long findDuration(byte[] moov) {
    ByteBuffer data = ByteBuffer.wrap(moov);
    while (data.remaining() >= 8) {
      int start = data.position();
      long size = data.getInt() & 0xFFFFFFFFL;
      byte[] type = new byte[4];
      data.get(type);
      if (type[0] == 'm' && type[1] == 'v' && type[2] == 'h' && type[3] == 'd') {
        int version = data.get() & 0xFF;
        data.position(data.position() + 3);
        long timescale;
        long duration;
        if (version == 1) {
          data.position(data.position() + 16);
          timescale = data.getInt() & 0xFFFFFFFFL;
          duration = data.getLong();
        } else {
          data.position(data.position() + 8);
          timescale = data.getInt() & 0xFFFFFFFFL;
          duration = data.getInt() & 0xFFFFFFFFL;
        }
        return timescale == 0 ? TrackRenderer.UNKNOWN_TIME_US : duration * 1000000L / timescale;
      }
      if (size < 8 || start + size > moov.length) {
        break;
      }
      data.position((int) (start + size));
    }
    return TrackRenderer.UNKNOWN_TIME_US;
  }
}
