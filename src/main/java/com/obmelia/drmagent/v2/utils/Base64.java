package com.obmelia.drmagent.v2.utils;

import java.io.IOException;

/**
 * Base64 decoding of protocol data (protection headers, key extension data).
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Decode Base64 text; line breaks and other whitespace in it are ignored.
     *
     * @throws IOException if the text is not valid Base64
     */
    public static byte[] decode(String str) throws IOException {
        try {
            return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid Base64 data: " + e.getMessage(), e);
        }
    }
}
