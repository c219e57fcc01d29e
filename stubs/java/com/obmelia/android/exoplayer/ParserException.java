// Stand-in for the player library's ParserException: a manifest or media parse failure.
package com.obmelia.android.exoplayer;

import java.io.IOException;

public class ParserException extends IOException {

  public ParserException(String message) {
    super(message);
  }

  public ParserException(String message, Throwable cause) {
    super(message, cause);
  }
}
