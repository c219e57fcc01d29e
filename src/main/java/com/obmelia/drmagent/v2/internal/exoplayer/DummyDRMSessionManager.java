/*
 * Stands in for a DRM session manager that does no session work: open and close do nothing, the
 * state always reports opened-with-keys, no secure decoder is required and no error is reported.
 * Each getMediaCrypto call builds a MediaCrypto for a fixed scheme UUID with an empty byte array,
 * returning null when that construction throws.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.annotation.TargetApi;
import android.media.MediaCrypto;
import android.media.MediaCryptoException;

import com.obmelia.android.exoplayer.drm.DrmInitData;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;

import java.util.UUID;

@TargetApi(16)
public class DummyDRMSessionManager implements DrmSessionManager {

    @Override
    public void open(final DrmInitData drmInitData) {
        // Nothing to do
    }

    @Override
    public void close() {
        // Nothing to do
    }

    @Override
    public int getState() {
        // opened with keys
        return 4;
    }

    @Override
    public MediaCrypto getMediaCrypto() {

        MediaCrypto mediaCrypto = null;

        try {
            // A new object is made on every call; none is kept or released by this class.
            mediaCrypto = new MediaCrypto(
                    UUID.fromString("9A04F079-9840-4286-AB92-E65BE0885F95"),
                    new byte[0]
            );
        }
        catch (MediaCryptoException e) {
            // Well, we'll return null
        }
        return mediaCrypto;
    }

    @Override
    public boolean requiresSecureDecoderComponent(final String mimeType) {
        return false;
    }

    @Override
    public Exception getError() {
        return null;
    }
}
