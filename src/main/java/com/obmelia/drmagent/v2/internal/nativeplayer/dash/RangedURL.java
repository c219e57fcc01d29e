package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import java.net.URL;

/**
 * Wrapper class for URL with byte range.
 */
@SuppressWarnings("WeakerAccess")
class RangedURL {

  /**
   * Either a URL or a URL template.
   */
  public Object            _url;

  /**
   * Optional byte range in the form "start-end".
   */
  public String            _range;

  /**
   * The range is "start-end" or null for the whole resource.
   */
  public RangedURL(URL url, String range) {
    _url = url;
    _range = range;
  }

  /**
   * Leaves _range null. ChunkLoader casts _url to URL, so this form cannot be fetched directly.
   */
  public RangedURL(String urlTemplate) {
    _url = urlTemplate;
  }

  @Override
  public String toString() {
    return "RangedURL{" +
        "_url=" + _url +
        ", _range='" + _range + '\'' +
        '}';
  }
}
