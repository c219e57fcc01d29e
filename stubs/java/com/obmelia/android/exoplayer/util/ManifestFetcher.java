// Stand-in for the player library's ManifestFetcher: fetches a manifest over HTTP (through the
// HttpDataSource it is given) and parses it; refreshes on request and reports to its EventListener.
package com.obmelia.android.exoplayer.util;

import android.os.Handler;
import android.os.SystemClock;

import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;

public class ManifestFetcher<T> {

  /** Told about manifest loads. */
  public interface EventListener {
    void onManifestRefreshStarted();

    void onManifestRefreshed();

    void onManifestError(IOException e);
  }

  private final String manifestUri;
  private final HttpDataSource dataSource;
  private final UriLoadable.Parser<T> parser;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private volatile T manifest;
  private volatile long manifestLoadTimestamp;
  private volatile IOException error;

  public ManifestFetcher(String manifestUri, HttpDataSource dataSource, UriLoadable.Parser<T> parser) {
    this(manifestUri, dataSource, parser, null, null);
  }

  public ManifestFetcher(String manifestUri, HttpDataSource dataSource, UriLoadable.Parser<T> parser,
      Handler eventHandler, EventListener eventListener) {
    this.manifestUri = manifestUri;
    this.dataSource = dataSource;
    this.parser = parser;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  /** The last manifest loaded, or null when none has been loaded yet. */
  public T getManifest() {
    return manifest;
  }

  public long getManifestLoadTimestamp() {
    return manifestLoadTimestamp;
  }

  /** Loads the manifest now, on the calling thread; errors are kept and also thrown. */
  public synchronized void requestRefresh() throws IOException {
    notify(0, null);
    UriLoadable<T> loadable = new UriLoadable<T>(manifestUri, dataSource, parser);
    try {
      loadable.load();
    } catch (IOException e) {
      error = e;
      notify(2, e);
      throw e;
    }
    manifest = loadable.getResult();
    manifestLoadTimestamp = SystemClock.elapsedRealtime();
    error = null;
    notify(1, null);
  }

  public IOException getError() {
    return error;
  }

  private void notify(final int what, final IOException e) {
    if (eventHandler == null || eventListener == null) {
      return;
    }
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        if (what == 0) {
          eventListener.onManifestRefreshStarted();
        } else if (what == 1) {
          eventListener.onManifestRefreshed();
        } else {
          eventListener.onManifestError(e);
        }
      }
    });
  }
}
