package com.obmelia.android.exoplayer.metadata;

import java.io.IOException;

/**
 * A parser of metadata, given the mime type of sample data containing metadata.
 */
public interface MetadataParser<T> {

  /**
   * @return Whether this parser can parse metadata of the given mime type.
   */
  boolean canParse(String mimeType);

  /**
   * Parses metadata from a data block.
   *
   * @return The parsed metadata.
   */
  T parse(byte[] data, int size) throws IOException;

}
