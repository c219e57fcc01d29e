package com.obmelia.android.exoplayer.upstream;

/**
 * Responsible for the allocation of buffers that media data can be loaded into.
 */
public interface Allocator {

  /**
   * @return The length of each {@link Allocation} returned by {@link #allocate()}.
   */
  int getIndividualAllocationLength();

  /**
   * @return The total number of bytes that are currently allocated.
   */
  int getTotalBytesAllocated();

  /**
   * Obtains an {@link Allocation}.
   *
   * @return The {@link Allocation}.
   */
  Allocation allocate();

  /**
   * Releases an {@link Allocation} back to the allocator.
   *
   * @param allocation The {@link Allocation} to release.
   */
  void release(Allocation allocation);

  /**
   * Trims allocations such the total number of bytes allocated is no more than {@code targetSize}.
   *
   * @param targetSize The target size in bytes.
   */
  void trim(int targetSize);

  /**
   * Sets a limit on {@link #getTotalBytesAllocated()}, blocking until the condition is satisfied
   * or the thread is interrupted.
   *
   * @param limit The limit to impose.
   * @throws InterruptedException If the thread is interrupted whilst blocked.
   */
  void blockWhileTotalBytesAllocatedExceeds(int limit) throws InterruptedException;

}
