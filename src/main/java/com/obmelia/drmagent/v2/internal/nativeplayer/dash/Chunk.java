package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

/**
 * Internal implementation of the chunk.
 */
@SuppressWarnings("WeakerAccess")
public class Chunk implements ChunkLoader.Loadable {

  /**
   * Data of the chunk (initially 'null'), will be set to non-null
   * when successfully fetched.
   */
  public byte []                  _data;

  /**
   * Sequence number of the chunk.
   */
  public int                      _sequence;

  /**
   * Indicates if chunk is currently being loaded.
   */
  private boolean                 _inProgress = false;

  /**
   * Location of the chunk.
   */
  public RangedURL                _location;

  public Chunk(RangedURL urlAndRange) {
    _location = urlAndRange;
  }


  @Override
  public RangedURL getLoadUrl() {
    return _location;
  }

  /**
   * Blocks while a load of this chunk is marked in progress, then returns true only if no data has
   * been stored, meaning the caller should fetch it.
   */
  @Override
  public synchronized boolean startLoading() throws InterruptedException {
    while (_inProgress) {
      wait();
    }
    _inProgress = (_data == null);
    return _inProgress;
  }

  @Override
  public synchronized void storeData(byte []data) {
    // Clearing the flag and calling notifyAll releases any thread waiting in startLoading. A null
    // argument leaves the chunk uncached.
    _data = data;
    _inProgress = false;
    notifyAll();
  }

  /**
   * True once data is stored or while a load is marked in progress, so callers do not schedule it
   * again.
   */
  public synchronized boolean isCached() {
    return (_data != null || _inProgress);
  }

}
