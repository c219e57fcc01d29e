// Stand-in for the player library's DefaultHttpDataSource: reads a DataSpec's range over HTTP(S) with
// HttpURLConnection (real network reads), checks the status and the content type, and reports the
// transfer to its TransferListener.
package com.obmelia.android.exoplayer.upstream;

import com.obmelia.android.exoplayer.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements HttpDataSource {

  public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
  public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;
  private static final int MAX_REDIRECTS = 20;

  private final String userAgent;
  private final Predicate<String> contentTypePredicate;
  private final TransferListener listener;
  private final int connectTimeoutMillis;
  private final int readTimeoutMillis;
  private final boolean allowCrossProtocolRedirects;

  private DataSpec dataSpec;
  private HttpURLConnection connection;
  private InputStream inputStream;
  private boolean opened;
  private long bytesToRead;
  private long bytesRead;

  public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate) {
    this(userAgent, contentTypePredicate, null);
  }

  public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate, TransferListener listener) {
    this(userAgent, contentTypePredicate, listener, DEFAULT_CONNECT_TIMEOUT_MILLIS, DEFAULT_READ_TIMEOUT_MILLIS);
  }

  public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate, TransferListener listener,
      int connectTimeoutMillis, int readTimeoutMillis) {
    this(userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis, false);
  }

  public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate, TransferListener listener,
      int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    this.userAgent = userAgent;
    this.contentTypePredicate = contentTypePredicate;
    this.listener = listener;
    this.connectTimeoutMillis = connectTimeoutMillis;
    this.readTimeoutMillis = readTimeoutMillis;
    this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
  }

  @Override
  public String getUri() {
    return connection == null ? null : connection.getURL().toString();
  }

  @Override
  public long open(DataSpec dataSpec) throws HttpDataSourceException {
    this.dataSpec = dataSpec;
    this.bytesRead = 0;
    try {
      connection = makeConnection(dataSpec);
    } catch (IOException e) {
      throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e, dataSpec);
    }

    int responseCode;
    try {
      responseCode = connection.getResponseCode();
    } catch (IOException e) {
      closeConnection();
      throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e, dataSpec);
    }
    if (responseCode < 200 || responseCode > 299) {
      closeConnection();
      throw new InvalidResponseCodeException(responseCode, dataSpec);
    }

    String contentType = connection.getContentType();
    if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
      closeConnection();
      // A plain HttpDataSourceException here; ExoPlayer throws its InvalidContentTypeException
      // subclass.
      throw new HttpDataSourceException("Invalid content type: " + contentType, dataSpec);
    }

    long contentLength = connection.getContentLengthLong();
    // If the server ignores Range and answers 200, this stub reads from byte 0 for the full
    // length; ExoPlayer's DefaultHttpDataSource skips position bytes first and takes them off the
    // length.
    bytesToRead = dataSpec.length != -1 ? dataSpec.length : contentLength;

    try {
      inputStream = connection.getInputStream();
    } catch (IOException e) {
      closeConnection();
      throw new HttpDataSourceException(e, dataSpec);
    }

    opened = true;
    if (listener != null) {
      listener.onTransferStart();
    }
    return bytesToRead;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
    if (readLength == 0) {
      return 0;
    }
    if (bytesToRead != -1) {
      long remaining = bytesToRead - bytesRead;
      if (remaining == 0) {
        return -1;
      }
      readLength = (int) Math.min(readLength, remaining);
    }
    int read;
    try {
      read = inputStream.read(buffer, offset, readLength);
    } catch (IOException e) {
      throw new HttpDataSourceException(e, dataSpec);
    }
    if (read == -1) {
      if (bytesToRead != -1 && bytesToRead != bytesRead) {
        throw new HttpDataSourceException("Stream ended early: " + bytesRead + "/" + bytesToRead, dataSpec);
      }
      return -1;
    }
    bytesRead += read;
    if (listener != null) {
      listener.onBytesTransferred(read);
    }
    return read;
  }

  @Override
  public void close() throws HttpDataSourceException {
    try {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          throw new HttpDataSourceException(e, dataSpec);
        }
      }
    } finally {
      inputStream = null;
      closeConnection();
      if (opened) {
        opened = false;
        if (listener != null) {
          listener.onTransferEnd();
        }
      }
    }
  }

  /** Bytes read since the last open. */
  protected final long bytesRead() {
    return bytesRead;
  }

  private HttpURLConnection makeConnection(DataSpec dataSpec) throws IOException {
    URL url = new URL(dataSpec.uri.toString());
    for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
      HttpURLConnection c = (HttpURLConnection) url.openConnection();
      c.setConnectTimeout(connectTimeoutMillis);
      c.setReadTimeout(readTimeoutMillis);
      // Redirects are always followed by hand here; when cross-protocol ones are not allowed,
      // ExoPlayer lets HttpURLConnection follow redirects, so a cross-protocol one fails as a bad
      // response code, not an IOException.
      c.setInstanceFollowRedirects(false);
      if (dataSpec.position != 0 || dataSpec.length != -1) {
        String range = "bytes=" + dataSpec.position + "-";
        if (dataSpec.length != -1) {
          range += (dataSpec.position + dataSpec.length - 1);
        }
        c.setRequestProperty("Range", range);
      }
      if (userAgent != null) {
        c.setRequestProperty("User-Agent", userAgent);
      }
      if ((dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) == 0) {
        c.setRequestProperty("Accept-Encoding", "identity");
      }
      c.connect();
      int code = c.getResponseCode();
      // 305 and 306 count as redirects here; ExoPlayer follows by hand only 300 to 303, 307 and
      // 308.
      if (code < 300 || code > 308 || code == 304) {
        return c;
      }
      String location = c.getHeaderField("Location");
      c.disconnect();
      if (location == null) {
        throw new IOException("Redirect without location: " + url);
      }
      URL next = new URL(url, location);
      if (!next.getProtocol().equals(url.getProtocol()) && !allowCrossProtocolRedirects) {
        throw new IOException("Disallowed cross-protocol redirect: " + url + " -> " + next);
      }
      url = next;
    }
    throw new IOException("Too many redirects: " + dataSpec.uri);
  }

  private void closeConnection() {
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
  }
}
