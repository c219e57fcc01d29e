// Stand-in for the player library's UriLoadable: loads the whole body at a URI through a UriDataSource and
// parses it with a Parser into an object.
package com.obmelia.android.exoplayer.upstream;

import android.net.Uri;

import com.obmelia.android.exoplayer.ParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable<T> {

  /** Parses an object from the body loaded from a URI. */
  public interface Parser<T> {
    T parse(String connectionUrl, InputStream inputStream) throws ParserException, IOException;
  }

  private final String url;
  private final UriDataSource uriDataSource;
  private final Parser<T> parser;
  private volatile T result;

  public UriLoadable(String url, UriDataSource uriDataSource, Parser<T> parser) {
    this.url = url;
    this.uriDataSource = uriDataSource;
    this.parser = parser;
  }

  public T getResult() {
    return result;
  }

  /** Reads the body and parses it; the result is then available from getResult(). */
  public void load() throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String connectionUrl;
    try {
      uriDataSource.open(new DataSpec(Uri.parse(url)));
      byte[] buffer = new byte[16 * 1024];
      int read;
      while ((read = uriDataSource.read(buffer, 0, buffer.length)) != -1) {
        body.write(buffer, 0, read);
      }
      connectionUrl = uriDataSource.getUri();
    } finally {
      uriDataSource.close();
    }
    result = parser.parse(connectionUrl != null ? connectionUrl : url, new ByteArrayInputStream(body.toByteArray()));
  }
}
