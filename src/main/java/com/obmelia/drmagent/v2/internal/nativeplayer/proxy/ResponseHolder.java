package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import java.io.InputStream;

/**
 * The answer to one request of the native HTTP proxy, read by the native layer: the status and
 * type of the content, where its bytes come from (a stream or a native buffer) and the data needed
 * to decrypt it.
 */
public class ResponseHolder {

    public int mStatus;

    public String mContentType;

    public int mContentLength;

    public int mOriginalContentLength;

    public InputStream mInputStream;

    /** Native pointer to the content when it is not read from mInputStream. */
    public long mDataReference;

    /** Whether the native layer frees the mDataReference buffer once served. */
    public boolean mReleaseBuffer;

    public byte[] mHeader;

    public int mHeaderLength;

    public byte[] mIV;

    public int mIvLength;

    public int mIndex;

    public int mBitrate;

    public int mTargetBandwidth;

    public boolean mEncrypted;

    public boolean mUseKrypton;
}
