// Stand-in for the player library's DefaultAllocator: hands out fixed-size Allocations and keeps the
// released ones for reuse.
package com.obmelia.android.exoplayer.upstream;

import java.util.ArrayList;
import java.util.List;

public final class DefaultAllocator implements Allocator {

  private final int individualAllocationSize;
  private final List<Allocation> available = new ArrayList<>();
  private int allocatedCount;

  public DefaultAllocator(int individualAllocationSize) {
    if (individualAllocationSize <= 0) {
      throw new IllegalArgumentException("allocation size " + individualAllocationSize);
    }
    this.individualAllocationSize = individualAllocationSize;
  }

  @Override
  public synchronized Allocation allocate() {
    allocatedCount++;
    return available.isEmpty() ? new Allocation(new byte[individualAllocationSize], 0)
        : available.remove(available.size() - 1);
  }

  @Override
  public synchronized void release(Allocation allocation) {
    // Any Allocation is taken back here; ExoPlayer's DefaultAllocator first checks that its array
    // has the pool's allocation size.
    allocatedCount--;
    available.add(allocation);
    notifyAll();
  }

  @Override
  public synchronized void trim(int targetSize) {
    int targetCount = (targetSize + individualAllocationSize - 1) / individualAllocationSize;
    while (allocatedCount + available.size() > targetCount && !available.isEmpty()) {
      available.remove(available.size() - 1);
    }
  }

  @Override
  public synchronized int getTotalBytesAllocated() {
    return allocatedCount * individualAllocationSize;
  }

  @Override
  public synchronized void blockWhileTotalBytesAllocatedExceeds(int limit) throws InterruptedException {
    while (getTotalBytesAllocated() > limit) {
      wait();
    }
  }

  @Override
  public int getIndividualAllocationLength() {
    return individualAllocationSize;
  }
}
