/*
 * Builds and recognises an envelope file header, with every method static. buildHeader writes a
 * fixed little-endian layout around a caller-supplied header blob and IV into a byte array. The
 * two checks compare a buffer's first four bytes with the magic cookie.
 */
package com.obmelia.drmagent.v2.internal.keyextensions;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class EnvelopeFileHeaderBuilder {

    private static String TAG = "EnvelopeFileHeaderBuilder";

    private static final int CONSTANT_SIZE = 104;

    public static byte[] PLAYREADY_MAGIC_COOKIE = {0x50, 0x52, 0x45, 0x07};

    /**
     * The buffer must hold at least four bytes, or the indexing throws; later bytes are ignored.
     */
    public static boolean isEnvelopeHeaderInBuffer(byte[] envelopeHeader) {
        return envelopeHeader[0] == PLAYREADY_MAGIC_COOKIE[0] &&
               envelopeHeader[1] == PLAYREADY_MAGIC_COOKIE[1] &&
               envelopeHeader[2] == PLAYREADY_MAGIC_COOKIE[2] &&
               envelopeHeader[3] == PLAYREADY_MAGIC_COOKIE[3];
    }

    public static boolean isNonEnvelopeHeaderInBuffer(byte[] envelopeHeader) {
        return !isEnvelopeHeaderInBuffer(envelopeHeader);
    }

    public static byte[] buildHeader(byte[] rmHeader, byte[] iv) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        // Example: a 100-byte rmHeader gives envelopeHeaderSize 204 and envelopeSize 208, which is
        // the length of the returned array.
        int envelopeSize = CONSTANT_SIZE;
        envelopeSize += rmHeader.length;

        // envelope header size does not include the header size field so we now add 4 to the size
        int envelopeHeaderSize = envelopeSize;

        envelopeSize += 4;

        // write 4 bytes
        dataOutputStream.write(PLAYREADY_MAGIC_COOKIE);

        // write envelope header size
        DRMUtilities.writeLittleEndianInteger(dataOutputStream, envelopeHeaderSize);

        DRMUtilities.writeLittleEndianInteger(dataOutputStream, envelopeSize);

        // write 2 bytes
        DRMUtilities.writeLittleEndianShort(dataOutputStream, 2);

        // write 2 bytes
        DRMUtilities.writeLittleEndianShort(dataOutputStream, 1);

        // include encryption please
        DRMUtilities.writeLittleEndianInteger(dataOutputStream, 2);

        // write the IV padded or truncated to 24 bytes
        dataOutputStream.write(padOrTrunkToTwentyFourBytes(iv));

        DRMUtilities.writeLittleEndianShort(dataOutputStream, 0);
        // Counts every byte written after the second copy of this value: five shorts, rmHeader, 40
        // signature bytes and the final int, so 54 plus the header length.
        DRMUtilities.writeLittleEndianInteger(dataOutputStream, rmHeader.length + 54);
        DRMUtilities.writeLittleEndianInteger(dataOutputStream, rmHeader.length + 54);

        DRMUtilities.writeLittleEndianShort(dataOutputStream, 2);
        DRMUtilities.writeLittleEndianShort(dataOutputStream, 1);

        DRMUtilities.writeLittleEndianShort(dataOutputStream, rmHeader.length);
        dataOutputStream.write(rmHeader);

        DRMUtilities.writeLittleEndianShort(dataOutputStream, 3);
        DRMUtilities.writeLittleEndianShort(dataOutputStream, 40);

        byte[] signatureData = new byte[40];
        dataOutputStream.write(signatureData);

        // Unlike the other fields this uses big-endian writeInt, but a zero value gives the same
        // bytes either way.
        dataOutputStream.writeInt(0);

        dataOutputStream.flush();
        dataOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * A 16-byte IV becomes those 16 bytes followed by 8 zeros, a longer one keeps its first 24
     * bytes, and an exact 24-byte array is returned uncopied.
     */
    private static byte[] padOrTrunkToTwentyFourBytes(byte[] iv) {
        if (iv.length != 24) {
            byte[] tmp = new byte[24];

            System.arraycopy(iv, 0, tmp, 0, Math.min(iv.length, 24));
            iv = tmp;
        }

        return iv;
    }
}
