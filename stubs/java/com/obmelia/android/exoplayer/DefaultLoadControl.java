// Stand-in for the player library's DefaultLoadControl: a LoadControl over the given Allocator.
package com.obmelia.android.exoplayer;

import com.obmelia.android.exoplayer.upstream.Allocator;

public final class DefaultLoadControl implements LoadControl {

  private final Allocator allocator;

  public DefaultLoadControl(Allocator allocator) {
    this.allocator = allocator;
  }

  @Override
  public Allocator getAllocator() {
    return allocator;
  }
}
