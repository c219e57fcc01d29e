// Stand-in for the player library's Allocation: a slice of a byte array handed out by an Allocator.
package com.obmelia.android.exoplayer.upstream;

public final class Allocation {

  public final byte[] data;
  public final int offset;

  public Allocation(byte[] data, int offset) {
    this.data = data;
    this.offset = offset;
  }
}
