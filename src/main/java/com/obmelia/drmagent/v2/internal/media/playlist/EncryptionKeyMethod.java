package com.obmelia.drmagent.v2.internal.media.playlist;

/**
 * EncryptionKeyMethod - the encryption methods of an encryption key.
 *
 */
public enum EncryptionKeyMethod {
  /**
   * NONE - no encryption.
   */
  NONE,

  /**
   * AES_128 - AES encryption with 128-bit key
   */
  AES_128
}
