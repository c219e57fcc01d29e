package com.obmelia.android.exoplayer.text.tx3g;

import com.obmelia.android.exoplayer.text.Cue;
import com.obmelia.android.exoplayer.text.Subtitle;
import com.obmelia.android.exoplayer.text.SubtitleParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A parser for quicktime (tx3g).
 * <p>
 * This parser reads a single cue text; styling is ignored.
 */
public final class Tx3gParser implements SubtitleParser {

  /**
   * Yields exactly one cue from the start of the stream. Bytes after the first length-prefixed
   * string are never read.
   */
  @Override
  public Subtitle parse(InputStream inputStream) throws IOException {
    DataInputStream dataInputStream  = new DataInputStream(inputStream);

    // Read the length-prefixed cue text
    String cueText = dataInputStream.readUTF();
    return new Tx3gSubtitle(new Cue(cueText));
  }

  @Override
  public boolean canParse(String mimeType) {
    // Matching is exact and case-sensitive. A null mime type returns false rather than throwing.
    return "application/x-quicktime-tx3g".equals(mimeType);
  }
}
