// Stand-in for the player library's HttpDataSource: a UriDataSource over HTTP, with its exception type.
package com.obmelia.android.exoplayer.upstream;

import java.io.IOException;

public interface HttpDataSource extends UriDataSource {

  /** Thrown when an HTTP read fails. */
  class HttpDataSourceException extends IOException {

    public final DataSpec dataSpec;

    public HttpDataSourceException(String message, DataSpec dataSpec) {
      super(message);
      this.dataSpec = dataSpec;
    }

    public HttpDataSourceException(IOException cause, DataSpec dataSpec) {
      super(cause);
      this.dataSpec = dataSpec;
    }

    public HttpDataSourceException(String message, IOException cause, DataSpec dataSpec) {
      super(message, cause);
      this.dataSpec = dataSpec;
    }
  }

  /** Thrown when the server answers with a status outside 2xx. */
  final class InvalidResponseCodeException extends HttpDataSourceException {

    public final int responseCode;

    public InvalidResponseCodeException(int responseCode, DataSpec dataSpec) {
      super("Response code: " + responseCode, dataSpec);
      this.responseCode = responseCode;
    }
  }
}
