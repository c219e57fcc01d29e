// Stand-in for the player library's DrmSessionManager: the DRM session a renderer of protected media
// needs keys from.
package com.obmelia.android.exoplayer.drm;

import android.media.MediaCrypto;

public interface DrmSessionManager {

  int STATE_ERROR = 0;
  int STATE_CLOSED = 1;
  int STATE_OPENING = 2;
  int STATE_OPENED = 3;
  int STATE_OPENED_WITH_KEYS = 4;

  void open(DrmInitData drmInitData);

  void close();

  int getState();

  MediaCrypto getMediaCrypto();

  boolean requiresSecureDecoderComponent(String mimeType);

  Exception getError();
}
