// Stand-in for the player library's DefaultUriDataSource: opens file://, plain paths and asset:/// URIs from
// the device and everything else over HTTP through DefaultHttpDataSource.
package com.obmelia.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class DefaultUriDataSource implements UriDataSource {

  private final Context context;
  private final TransferListener listener;
  private final DefaultHttpDataSource httpDataSource;
  private UriDataSource dataSource;
  private RandomAccessFile file;
  private InputStream asset;
  private String uri;
  private long bytesRemaining;

  public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
    this.context = context;
    this.listener = listener;
    this.httpDataSource = new DefaultHttpDataSource(userAgent, null, listener);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    String scheme = dataSpec.uri.getScheme();
    uri = dataSpec.uri.toString();
    if ("http".equals(scheme) || "https".equals(scheme)) {
      dataSource = httpDataSource;
      return httpDataSource.open(dataSpec);
    }
    // Every scheme except http and https is read from the device in this stub, so a content URI or
    // any other scheme is opened as a file path. The library's DefaultUriDataSource reads content
    // URIs through the ContentResolver and sends schemes it does not handle locally over HTTP.
    dataSource = null;
    String path = dataSpec.uri.getPath();
    long length;
    boolean isAsset = "asset".equals(scheme) || (path != null && path.startsWith("/android_asset/"));
    if (isAsset) {
      String assetPath = path.startsWith("/android_asset/") ? path.substring(15) : path.substring(1);
      asset = context.getAssets().open(assetPath);
      long skipped = asset.skip(dataSpec.position);
      if (skipped < dataSpec.position) {
        throw new IOException("Asset shorter than position " + dataSpec.position);
      }
      length = dataSpec.length != -1 ? dataSpec.length : asset.available();
    } else {
      file = new RandomAccessFile(path, "r");
      file.seek(dataSpec.position);
      length = dataSpec.length != -1 ? dataSpec.length : file.length() - dataSpec.position;
    }
    bytesRemaining = length;
    if (listener != null) {
      listener.onTransferStart();
    }
    return length;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    if (dataSource != null) {
      return dataSource.read(buffer, offset, readLength);
    }
    if (bytesRemaining == 0) {
      return -1;
    }
    int toRead = (int) Math.min(readLength, bytesRemaining);
    int read = file != null ? file.read(buffer, offset, toRead) : asset.read(buffer, offset, toRead);
    if (read > 0) {
      bytesRemaining -= read;
      if (listener != null) {
        listener.onBytesTransferred(read);
      }
    }
    return read;
  }

  @Override
  public void close() throws IOException {
    if (dataSource != null) {
      try {
        dataSource.close();
      } finally {
        dataSource = null;
      }
      return;
    }
    try {
      if (file != null) {
        file.close();
      }
      if (asset != null) {
        asset.close();
      }
    } finally {
      boolean wasOpen = file != null || asset != null;
      file = null;
      asset = null;
      if (wasOpen && listener != null) {
        listener.onTransferEnd();
      }
    }
  }

  @Override
  public String getUri() {
    return dataSource != null ? dataSource.getUri() : uri;
  }
}
