// Stand-in for the player library's DrmInitData: the scheme data a DRM session is opened with. The
// project's session managers take it as a type only.
package com.obmelia.android.exoplayer.drm;

import java.util.UUID;

public final class DrmInitData {

  public final UUID uuid;
  public final byte[] data;

  public DrmInitData(UUID uuid, byte[] data) {
    this.uuid = uuid;
    this.data = data;
  }
}
