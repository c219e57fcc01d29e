package com.obmelia.drmagent.v2.internal.exoplayer;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.pool.ByteBufferObjectPool;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
public class ExoplayerNativeBridge {

    public static native void queueInputBuffer(final long nativeHandle,
                                               final ByteBuffer byteBuffer,
                                               final long srcAddress,
                                               final long dstAddress,
                                               final byte[] iv,
                                               final ByteBuffer piffBuffer,
                                               final int numSubSamples,
                                               final int blockSize,
                                               final int dataType,
                                               final int decryptionFlags,
                                               final long initializationVector,
                                               final int offset,
                                               final boolean pushCrypto,
                                               final boolean hasPsshBox);

    public static byte[] UUID = new byte[] { 0x75, 0x75, 0x69, 0x64 };

    private static final byte[] PIFF_SAMPLE_ENCRYPTION_BOX_EXTENDED_TYPE = new byte[] {
            (byte) 0xa2, 0x39, 0x4f, 0x52, 0x5a, (byte) 0x9b, 0x4f, 0x14,
            (byte) 0xa2, 0x44, 0x6c, 0x42, 0x7c, 0x64, (byte) 0x8d, (byte) 0xf4 };

    /**
     * Builds a PIFF sample encryption box in a pooled buffer. The result has position 0 and its
     * limit at the end of the box.
     */
    public static ByteBuffer fabricateSampleEncryptionBox(final MediaCodec.CryptoInfo cryptoInfo) {
        boolean useSubSamples = usesSubSampleEncryption(cryptoInfo);
        ByteBufferObjectPool byteBufferObjectPoll = ObjectPool.getByteBufferObjectPool();
        // Calculate the size of the PIFF sample encryption box
        int size = 0;
        // Each sub-sample entry takes 6 bytes (a 2-byte clear count and a 4-byte encrypted count).
        // For example, 3 entries need 18 + 50 = 68 bytes.
        if (useSubSamples && cryptoInfo.numBytesOfClearData != null) {
            size = cryptoInfo.numBytesOfClearData.length * 6;
        }
        // room for the fixed part of the box: size, box fourcc, extended type,
        // flags, sample count, iv and sub sample count
        size += 50;
        // The fixed part written below is 4+4+16+4+4+8+2 = 42 bytes, inside the 50 reserved.
        ByteBuffer byteBuffer = byteBufferObjectPoll.acquireObject(size);

        // size (integer)
        byteBuffer.putInt(0);
        // box fourcc 'uuid'
        byteBuffer.put(UUID);
        // extended type of the PIFF sample encryption box
        byteBuffer.put(PIFF_SAMPLE_ENCRYPTION_BOX_EXTENDED_TYPE);
        // flags (integer) 0x2 - usesSubSampleEncryption
        int flags = 0;
        // The sub-sample flag is set only when entries are actually written below.
        if (useSubSamples) {
            flags += 0x2;
        }
        byteBuffer.putInt(0 + flags);
        // count (integer), only one IV
        byteBuffer.putInt(1);
        // iv (8 bytes)
        byteBuffer.put(cryptoInfo.iv, 0, 8);

        // The sub-sample count and each clear byte count are written as 16-bit values, so anything
        // above 32767 does not keep its value.
        if (useSubSamples) {
            // write number of sub samples in the piff info buffer
            byteBuffer.putShort((short) cryptoInfo.numSubSamples);
            for (int i = 0; i < cryptoInfo.numSubSamples; i++) {
                // write sub sample entry in the piff buffer
                byteBuffer.putShort((short) cryptoInfo.numBytesOfClearData[i]);
                byteBuffer.putInt(cryptoInfo.numBytesOfEncryptedData[i]);
            }
        }

        // write size of the piff sample encryption box
        int position = byteBuffer.position();
        // The absolute put fills in the placeholder at offset 0 without moving the position, which
        // equals the box length.
        byteBuffer.putInt(0, position);
        // reset / rewind the buffer for future reading
        ((Buffer) byteBuffer).rewind();
        ((Buffer) byteBuffer).limit(position);

         return byteBuffer;
    }

    private static boolean usesSubSampleEncryption(final MediaCodec.CryptoInfo cryptoInfo) {
        // A sub-sample table is needed as soon as any entry has clear bytes.
        for (int i = 0; i < cryptoInfo.numSubSamples; i++) {
            if (cryptoInfo.numBytesOfClearData[i] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sum of clear and encrypted bytes over all sub-samples. For example, clear {16, 0} and
     * encrypted {1000, 512} give 1528; with no sub-samples the result is 0.
     */
    public static int calculateBufferSize(final MediaCodec.CryptoInfo cryptoInfo) {
        int size = 0;

        for (int i = 0; i < cryptoInfo.numSubSamples; i++) {
            size += cryptoInfo.numBytesOfClearData[i];
            size += cryptoInfo.numBytesOfEncryptedData[i];
        }

        return size;
    }

    public static long resolveNativeHandle(final DRMContentImpl drmContent,
                                           final MediaCodec.CryptoInfo cryptoInfo) {
        // Unprotected content gets handle 0. Otherwise only the first header info's handle is
        // used.
        if (!drmContent.isProtected()) {
            return 0;
        }

        DRMHeaderInfo drmHeaderInfo = drmContent.getDRMHeaderInfos()
                .get(0);
        return drmHeaderInfo.getNativeHandlePointer();
    }
}
