package com.obmelia.android.exoplayer.upstream.cache;

/**
 * Determines whether cache eviction is necessary and selects which {@link CacheSpan}s to evict.
 *
 */
public interface CacheEvictor extends Cache.Listener {

  /**
   * Called whenever a file is started to be accessed in the cache.
   *
   * @param key The key of the accessed file.
   * @param position The starting position in the file.
   * @param maxLength The maximum length of the region which could be accessed.
   */
  void onStartFile(Cache cache, String key, long position, long maxLength);

}
