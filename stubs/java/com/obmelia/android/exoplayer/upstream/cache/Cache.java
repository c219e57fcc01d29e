// Stand-in for the player library's Cache: only its nested Listener type is referenced (CacheEvictor
// extends it); the project keeps its own download cache.
package com.obmelia.android.exoplayer.upstream.cache;

public interface Cache {

  /** Listener of cache events. */
  interface Listener {
  }
}
