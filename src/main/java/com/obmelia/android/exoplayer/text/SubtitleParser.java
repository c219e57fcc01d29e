package com.obmelia.android.exoplayer.text;

import java.io.IOException;
import java.io.InputStream;

/**
 * A parser of subtitle.
 */
public interface SubtitleParser {

  /**
   * @return Whether this parser can parse subtitle of the given mime type.
   */
  boolean canParse(String mimeType);

  /**
   * Parses an input stream containing subtitle, yielding a {@link Subtitle} when complete.
   *
   * @param inputStream The raw subtitle data.
   * @return The parsed {@link Subtitle}.
   */
  Subtitle parse(InputStream inputStream) throws IOException;

}
