package com.obmelia.drmagent.v2.internal.media.playlist;

import java.net.URI;

/**
 * Represents a EXT-X-KEY tag a M3U8 playlist. It represents the current encryption
 * parameters for media segments. 
 */
public class EncryptionKey {
  private String mInitVector;
  private String mMethod;
  private URI mURI;

  /**
   * Copies field references. String and URI are immutable, so sharing them cannot leak changes.
   */
  public EncryptionKey copy() {
    EncryptionKey copy = new EncryptionKey();
    copy.setMethod(this.mMethod);
    copy.setInitVector(this.mInitVector);
    copy.setURI(this.mURI);
    return copy;
  }

  /**
   * Set the encryption method associated with this encryption key.
   * 
   * @param method the encryption method
   */
  public void setMethod(String method) {
    mMethod = method;
  }

  /**
   * Get the encryption method associated with this encryption key.
   */
  public String getMethod() {
    return mMethod;
  }

  /**
   * Set the URI to retrieve the encryption key.
   * 
   * @param uri the URI to retrieve the key.
   */
  public void setURI(URI uri) {
    mURI = uri;
  }

  /**
   * Get the URI to retrieve the encryption key.
   */
  public URI getURI() {
    return mURI;
  }

  /**
   * Set the initialization vector used in encrypting the content.
   * 
   * @param vector the initialization vector
   */
  public void setInitVector(String vector) {
    mInitVector = vector;
  }

  /**
   * Get the initialization vector used in encrypting the content.
   */
  public String getInitVector() {
    return mInitVector;
  }

  /**
   * Convenience function, to find out whether this EXT-X-KEY tag represents encrypted content
   */
  public boolean isEncrypted() {
    // Only these two methods count as encrypted, compared case-insensitively. A null or any other
    // method gives false.
    return "AES-128".equalsIgnoreCase(mMethod) || "SAMPLE-128".equalsIgnoreCase(mMethod);
  }

}
