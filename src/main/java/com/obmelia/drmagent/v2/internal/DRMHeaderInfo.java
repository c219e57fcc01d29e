package com.obmelia.drmagent.v2.internal;

/**
 * A DRM (protection) header of a content item, with its key identifier and track, and the native
 * content handle it is bound to while the content is in use. Handed to the native layer as an
 * array.
 */
public class DRMHeaderInfo {

    /** Key identifier; filled in from the content's CONTENT_ID once bound, if not known before. */
    public String keyId;

    public int trackId;

    public int ivSize;

    /** The protection header bytes, null when the header is read from the content location. */
    public byte[] headerData;

    /** Native content handle, 0 while unbound. */
    private long mNativeHandlePointer;

    public DRMHeaderInfo() {
    }

    public DRMHeaderInfo(byte[] headerData) {
        this.headerData = headerData;
    }

    public DRMHeaderInfo(String keyId, int trackId, int ivSize, byte[] headerData) {
        this.keyId = keyId;
        this.trackId = trackId;
        this.ivSize = ivSize;
        this.headerData = headerData;
    }

    public long getNativeHandlePointer() {
        return mNativeHandlePointer;
    }

    public void bind(long nativeHandlePointer) {
        mNativeHandlePointer = nativeHandlePointer;
    }

    public void unbind() {
        mNativeHandlePointer = 0;
    }

    public boolean isBound() {
        return mNativeHandlePointer != 0;
    }
}
