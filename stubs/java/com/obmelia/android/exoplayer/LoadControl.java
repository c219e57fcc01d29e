// Stand-in for the player library's LoadControl: owns the buffer memory that sample sources load into.
package com.obmelia.android.exoplayer;

import com.obmelia.android.exoplayer.upstream.Allocator;

public interface LoadControl {

  Allocator getAllocator();
}
