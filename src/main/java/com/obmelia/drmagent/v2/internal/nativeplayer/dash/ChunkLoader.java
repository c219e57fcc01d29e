package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ChunkLoader {

  /**
   * Logging tag.
   */
  private static final String       TAG = "dash.ChunkLoader";

  /**
   * Core pool size of the executor service.
   */
  private static final int          CORE_POOL_SIZE = 3;

  /**
   * The thread executor service.
   */
  private ExecutorService           _executorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);


  /**
   * First error that occurred.
   */
  private DRMError                  _loadError;

  /**
   * The URL on which the first error occured.
   */
  private URL                       _loadErrorUrl;

  /**
   * Starting timestamp of last operation
   */
  private long                      _startTime;

  /**
   * Ending timestamp of last operation
   */
  private long                      _endTime;

  /**
   * The number of total bytes read.
   */
  private AtomicInteger             _totalRead = new AtomicInteger(0);

  /**
   * How many loaders are currently running
   */
  private final AtomicInteger       _runningLoaders = new AtomicInteger(0);

  /**
   * Constructor.
   */
  public ChunkLoader() {
  }

  /**
   * Queues one Loader per loadable on the three-thread pool and records the start time. Call
   * waitFor afterwards to block until every queued loader has finished.
   */
  public void start(List<? extends Loadable> loadables) {
    _startTime = System.currentTimeMillis();
    for (Loadable loadable : loadables) {
      _runningLoaders.incrementAndGet();
      _executorService.execute(new Loader(loadable));
    }
  }

  /**
   * Loads a single chunk on the caller's thread without touching the running-loader count. It
   * throws if any error has been recorded, including one from an earlier load.
   */
  public void load(Chunk loadable) {
    Loader loader = new Loader(loadable);
    loader.load();
    checkError();
  }

  /**
   * Waits until every loader started by start() has finished. It then shuts the pool down, so this
   * ChunkLoader cannot queue more work afterwards. Returns the elapsed milliseconds, at least 1.
   */
  public int waitFor() {
    synchronized (_runningLoaders) {
      try {
        // Wait that all chunks are loaded
        while (_runningLoaders.get() > 0) {
          _runningLoaders.wait();
        }
        // Shutdown thread pool
        _executorService.shutdown();
        // Waits at most 2000 ms and ignores the result.
        _executorService.awaitTermination(2000, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        // An interrupt is turned into GENERAL_DRM_ERROR, so checkError below reports it and
        // throws.
        this.cancel();
        // Operation was interrupted, cancel it and report an error
        DRMUtilities.d(TAG, "waitFor() was interrupted");
        _loadError = DRMError.GENERAL_DRM_ERROR;
      }
    }

    checkError();

    int elapsedMs = (int) (_endTime - _startTime);
    // Keeps the throughput division below from dividing by zero.
    if (elapsedMs == 0) elapsedMs = 1;
    // The 1000L forces long arithmetic. For example, 3,000,000 bytes * 1000 overflows int; in 1500
    // ms it gives 2,000,000 per second.
    DRMUtilities.v(TAG, "segment chunks loaded, %dbps (%db in %dms)", _totalRead.get() * 1000L / elapsedMs, _totalRead.get(), elapsedMs);
    return elapsedMs;
  }

  /**
   * Passes the recorded error and its URL to the native callback, then throws DRMAgentException.
   */
  private void checkError() {
    if (_loadError != null) {
      DRMUtilities.d(TAG, "load chunks failed");
      DRMAgentNativeBridge.nativeErrorCallback(_loadError, _loadErrorUrl);
      throw new DRMAgentException("loading of chunks failed");
    }
  }

  public int getReadSize() {
    return _totalRead.get();
  }

  /**
   * shutdown() stops new work but lets queued loaders run. This waits up to 2000 ms and swallows
   * an interrupt.
   */
  public void cancel() {
    // Shutdown thread pool
    try {
      _executorService.shutdown();
      _executorService.awaitTermination(2000, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e1) {
      // Cache operation was interrupted, silently cancel it
      DRMUtilities.d(TAG, "cancel() was interrupted");
    }
  }

  private class Loader implements Runnable {

    /**
     * The loadable object to load.
     */
    private Loadable        _loadable;

    private Loader(Loadable loadable) {
      _loadable = loadable;
    }

    /**
     * The loader that brings the count to zero records the end time and wakes waitFor. notifyAll
     * must be called while holding the counter's monitor.
     */
    @Override
    public void run() {
      load();
      if (_runningLoaders.decrementAndGet() == 0) {
        _endTime = System.currentTimeMillis();
        // Wake up caller
        synchronized (_runningLoaders) {
          _runningLoaders.notifyAll();
        }
      }
    }

    /**
     * storeData is called on both paths, so threads waiting in startLoading are always released.
     * Only the first error is kept here.
     */
    public void load() {
      try {
        if (_loadable.startLoading()) {
          RangedURL rangedUrl = _loadable.getLoadUrl();
          byte [] data = loadChunk(rangedUrl);
          _loadable.storeData(data);
        }
      }
      catch (Exception e) {
        DRMUtilities.e(TAG, "loading failed", e);
        _loadable.storeData(null);
        if (_loadError == null) {
          _loadError = DRMError.IO_HTTP_ERROR;
        }
      }
    }

    /**
     * A failed fetch is not thrown. The error and URL are recorded and null is returned, so the
     * caller stores null.
     */
    private byte []loadChunk(RangedURL url) throws IOException {
      byte [] chunkData = null;

      // Check if we are not in offline mode, in which case we should avoid any network traffic
      if (DRMUtilities.OFFLINE_MODE) {
        DRMUtilities.w(TAG, "In offline mode, will not download required data");
        if (_loadError == null) {
          _loadError = DRMError.IO_HTTP_OFFLINE_MODE_ERROR;
        }
        throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
      }

      // Fails with ClassCastException if the RangedURL holds a template string.
      URL chunkUrl = (URL) url._url;
      if (DRMUtilities.mHTTPConnectionHelper != null) {
        chunkUrl = DRMUtilities.mHTTPConnectionHelper.rewriteURL(HTTPConnectionHelper.RequestType.MEDIA_SEGMENT, chunkUrl);
      }

      DRMUtilities.v(TAG, "fetching %s (%s)", chunkUrl, url._range);
      // Fetch the content
      try {
        HttpDataRetriever.ContentRetrievalRequest request = new HttpDataRetriever.ContentRetrievalRequest(HttpDataRetriever.HttpMethod.GET, chunkUrl, 0);
        if (url._range != null) {
          // For example, "100-199" gives index 100 and numBytes 100. A range without a second part
          // such as "100-" throws and is caught below.
          String [] byteRange = url._range.split("-");
          request.index = Integer.parseInt(byteRange[0]);
          request.numBytes = Integer.parseInt(byteRange[1]) - request.index + 1;
        }
        HttpDataRetriever.ContentRetrievalResponse response = new HttpDataRetriever.ContentRetrievalResponse();
        HttpDataRetriever.retrieveContentForURL(request, response);
        chunkData = response.data;
        if (chunkData != null) {
          _totalRead.addAndGet(chunkData.length);
        }
      }
      catch (Exception e) {
        DRMUtilities.e(TAG, "Error occurred while fetching remote bytes: " + e.getMessage(), e);
        _loadError = DRMError.IO_HTTP_ERROR;
        _loadErrorUrl = chunkUrl;
      }
      return chunkData;
    }

  }

  /**
   * Contract between ChunkLoader and the object being loaded. Every startLoading call is followed
   * by exactly one storeData call, with null on failure.
   */
  public interface Loadable {
    /**
     * Called from a loader thread. For each call to this method, a subsequent call to {@link #storeData(byte[])} will
     * also been made.
     *
     * @return {@code true} if the loadable object should still be loaded.
     * @throws java.lang.InterruptedException If the thread is interrupted while waiting for a load in progress.
     */
    boolean startLoading() throws InterruptedException;

    RangedURL getLoadUrl();

    void storeData(byte [] data);
  }

}
