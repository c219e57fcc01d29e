// Stand-in for the player library's DataSpec: where to read (uri, position, length). A data class that
// keeps what it is given.
package com.obmelia.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {

  public static final int FLAG_ALLOW_GZIP = 1;

  public final Uri uri;
  public final long absoluteStreamPosition;
  public final long position;
  /** -1 when unbounded. */
  public final long length;
  public final String key;
  public final int flags;

  public DataSpec(Uri uri) {
    this(uri, 0, -1, null);
  }

  public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key) {
    this(uri, absoluteStreamPosition, absoluteStreamPosition, length, key, 0);
  }

  public DataSpec(Uri uri, long absoluteStreamPosition, long position, long length, String key, int flags) {
    this.uri = uri;
    this.absoluteStreamPosition = absoluteStreamPosition;
    this.position = position;
    this.length = length;
    this.key = key;
    this.flags = flags;
  }

  @Override
  public String toString() {
    return "DataSpec[" + uri + ", " + position + ", " + length + "]";
  }
}
