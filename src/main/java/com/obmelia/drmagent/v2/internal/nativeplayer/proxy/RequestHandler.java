package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;

import java.io.InputStream;

/**
 * Supplies the content that ProxyClass serves for each mapped request.
 */
public interface RequestHandler {

    /**
     * Either mNoProxyingRequired with mData or mDataReference, or an mInputStream for proxied
     * content. mEncrypted and mReleaseBuffer default to true.
     */
    class ContentResponse {

        public InputStream mInputStream;
        public boolean mEncrypted = true;

        /**
         * When the data is not held on the heap in <i>mData</i>, this can contain a pointer to the location of the data
         */
        public long mDataReference;
        public int mOriginalContentLength;
        public int mContentLength;
        public String mContentType;
        public boolean mNoProxyingRequired;
        public byte[] mData;
        public int mThroughPut;
        public boolean mReleaseBuffer = true;

        public byte[] mHeader;
        public int mHeaderLength;

        //byte-range related data
        public long mByteRangeStart;
        public long mByteRangeLen;

        public byte[] mIV;
        public int mIvLength;

        public boolean mUseKrypton = false;

        /**
         * A zero length means no byte range.
         */
        public boolean hasByteRange() {
            return (mByteRangeLen != 0);
        }

    }

    /**
     * If the caller only wants the fully resolved URL for a given target use this
     *
     * @param target Target URL for which the resolved URL are to be found
     * @return The absolute URL for the given target or null if it could not be resolved
     */
    String resolveURL(String target);

    /**
     * Retrieves the content for the given mapped entry, e.g. a media segment or a playlist.
     *
     * @param mappedEntry The MappedEntry for which content should be retrieved.
     * @return The response that will be delivered to the Native Layer
     */
    ContentResponse getContentResponse(URLMapper.MappedEntry mappedEntry);

}
