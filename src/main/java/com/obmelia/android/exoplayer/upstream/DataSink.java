package com.obmelia.android.exoplayer.upstream;

import java.io.IOException;

/**
 * A component to which streams of data can be written.
 */
public interface DataSink {

  /**
   * Opens the sink to write the specified {@code dataSpec}. Must not be called if the sink is open.
   *
   * @param dataSpec Defines the data to be written.
   * @return This sink, for convenience. Must not be null.
   * @throws IOException If an error occurs opening the sink.
   */
  public DataSink open(DataSpec dataSpec) throws IOException;

  /**
   * Writes {@code length} bytes from {@code buffer} starting at {@code offset}. Must not be called
   * if the sink is closed.
   *
   * @param buffer The buffer from which the bytes are to be written.
   * @param offset The offset within the buffer of the first byte to be written.
   * @param length The number of bytes to write.
   * @throws IOException If an error occurs writing to the sink.
   */
  public void write(byte[] buffer, int offset, int length) throws IOException;

  /**
   * Closes the sink. Must not be called if the sink is already closed.
   *
   * @throws IOException If an error occurs closing the sink.
   */
  public void close() throws IOException;

}
