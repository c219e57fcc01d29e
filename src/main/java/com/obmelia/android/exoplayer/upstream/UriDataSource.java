package com.obmelia.android.exoplayer.upstream;

/**
 * A {@link DataSource} for reading from URIs.
 */
public interface UriDataSource extends DataSource {

  /**
   * When the source is open, returns the URI from which data is being read. The URI may change
   * as a result of HTTP redirection. If {@link #open(DataSpec)} fails, should return the URI from
   * which data is being read the last time {@link #open(DataSpec)} was called.
   * <p>
   * May be null if the data source has not been opened.
   *
   * @return The URI, or null.
   */
  String getUri();

}
