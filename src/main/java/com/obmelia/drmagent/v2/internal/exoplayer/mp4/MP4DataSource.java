/*
 * Serves one media fragment per open call: open asks the native bridge for the fragment named by
 * the request URI's path, read copies its bytes out in order, and close returns the fragment
 * buffer to the shared byte-buffer pool. The buffer, its valid length and a read cursor are
 * instance state, so an instance serves one request at a time and open must precede read.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.mp4;

import android.util.Pair;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MP4DataSource implements DataSource {
    private String TAG = "MP4DataSource";
    private String target;
    /**
     * Read cursor: bytes of the current fragment already copied out.
     */
    private int index = 0;
    private DRMContentImpl _drmContent;
    private MP4Manifest _mp4Manifest;
    /**
     * Fragment buffer paired with its valid byte count; the count, not the buffer's capacity,
     * bounds reading.
     */
    private Pair<ByteBuffer, Integer> _fragmentData;

    public MP4DataSource(DRMContentImpl drmContent) {
        _drmContent = drmContent;
        _mp4Manifest = drmContent.getMP4Manifest();
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Clearing the previous request's state first means a failed fetch leaves no stale
        // fragment behind.
        _fragmentData = null;
        index = 0;
        target = dataSpec.uri.getPath();

        long result = 0;

        // For download-and-play content, HTTP caching is on for this thread only around the native
        // fetch; the finally block turns it off even when retrieval throws.
        if (_drmContent.isDownloadAndPlay()) {
            DRMAgentNativeBridge.enableHTTPCachingForThread();
        }

        try {
            _fragmentData = MP4NativeBridge.retrieveFragment(_mp4Manifest, target, true);
            // Puts the position at 0 so the relative get calls in read start at the fragment's
            // first byte.
            _fragmentData.first.rewind();
            result = _fragmentData.second.intValue();
        } catch (DRMAgentException e) {
            DRMUtilities.e(TAG, "Error while retrieving fragment: " + e.getMessage() + " (" + e.getDRMError() + ")", e);
            throw new IOException("Error while retrieving fragment: " + e.getMessage(), e);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            DRMUtilities.e(TAG, "Error while retrieving fragment: " + e.getMessage(), e);
            throw new IOException("Error while retrieving fragment: " + e.getMessage(), e);
        } finally {
            if (_drmContent.isDownloadAndPlay()) {
                DRMAgentNativeBridge.disableHTTPCachingForThread();
            }
        }

        return result;
    }

    @Override
    public void close() throws IOException {
        if (_fragmentData != null) {
            if (_fragmentData.first != null) {
                ObjectPool.getByteBufferObjectPool().releaseObject(_fragmentData.first);
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int bytesRead;
        // Example: a 1000-byte fragment read with readLength 4096 yields 1000, then -1 on the next
        // call.
        if (index >= _fragmentData.second.intValue()) {
            bytesRead = -1;
        } else {
            bytesRead = Math.min(readLength, _fragmentData.second - index);

            _fragmentData.first.get(buffer, offset, bytesRead);
            index += bytesRead;
        }
        return bytesRead;
    }
}
