/*
 * Wraps a proxied HTTP input stream, forwarding reads, skips, mark and reset unchanged, and
 * reports download QoS when closed. setInternalInputStream must be called and the
 * QoSInformationHolder filled before use, because every stream method dereferences the inner
 * stream and close reads the holder's fields. On close the class builds a DownloadedDataFragment
 * from the holder's timestamps, attaches it to the holder's MediaFragment and signals the DRM
 * content that the segment was downloaded.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.qos.QOSInfo.DownloadedDataFragment;
import com.obmelia.drmagent.v2.qos.QOSInfo.MediaFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CustomInputStream extends InputStream {

    private static final String TAG = "CustomInputStream";

    /**
     * Set after construction through setInternalInputStream, not passed to the constructor.
     */
    private InputStream _internalInputStream;
    private QoSInformationHolder _qosInformationHolder;
    private DRMContentImpl _drmContent;


    public CustomInputStream(DRMContentImpl drmContent, QoSInformationHolder qosInformationHolder) {
        _drmContent = drmContent;
        _qosInformationHolder = qosInformationHolder;
    }


    public void setInternalInputStream(final InputStream internalInputStream) {
        _internalInputStream = internalInputStream;
    }

    @Override
    public int available() throws IOException {
        return _internalInputStream.available();
    }

    @Override
    public synchronized void mark(int readlimit) {
        _internalInputStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return _internalInputStream.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        _internalInputStream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return _internalInputStream.skip(byteCount);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return _internalInputStream.read(buffer, byteOffset, byteCount);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return _internalInputStream.read(buffer);
    }

    @Override
    public int read() throws IOException {
        return _internalInputStream.read();
    }

    @Override
    public void close() throws IOException {
        // InputStream.close does nothing, so all the real work happens below.
        super.close();

        DRMUtilities.v(TAG, "Closing proxied HTTP streams");

        // A failure to close the inner stream is only logged, so QoS reporting still runs.
        try {
            _internalInputStream.close();
        } catch (Exception e) {
            DRMUtilities.w(TAG, "Error occurred while closing input stream: " + e.getMessage());
        }

        DRMUtilities.v(TAG, "Proxied HTTP streams closed");

        // End time uses System.currentTimeMillis, so the holder's timestamps must come from the
        // same clock for the differences to be meaningful.
        long end = System.currentTimeMillis();
        MediaFragment mediaFragment = _qosInformationHolder._mediaFragment;

        // The data size is the holder's declared content length, not a count of bytes actually
        // read.
        mediaFragment.mDataSize = _qosInformationHolder._contentLength;
        mediaFragment.mDuration = end - _qosInformationHolder._requestStartTime;

        // Status is always recorded as 200. Example: request at 1000, response at 1150 and close
        // at 1900 give a total of 900 ms.
        DownloadedDataFragment downloadedDataFragment = new DownloadedDataFragment(_qosInformationHolder._contentType, _qosInformationHolder._contentLength, end - _qosInformationHolder._requestStartTime, 200, mediaFragment.mIndex);

        // _responseReceivedTime is on the same clock as _requestStartTime.
        downloadedDataFragment.mDurationUntilData = _qosInformationHolder._responseReceivedTime - _qosInformationHolder._requestStartTime;
        // With the same example, 150 ms until data plus 750 ms in IO adds up to the 900 ms total.
        downloadedDataFragment.mDurationInIO = end - _qosInformationHolder._responseReceivedTime;

        downloadedDataFragment.mEndTime = end;
        downloadedDataFragment.mStartTime = _qosInformationHolder._requestStartTime;

        // Range fields are set only when a non-zero length was recorded.
        if (_qosInformationHolder.hasByteRange()) {
            downloadedDataFragment.mRangeIndex = _qosInformationHolder._byteRangeStart;
            downloadedDataFragment.mRangeLength = _qosInformationHolder._byteRangeLen;
        }

        downloadedDataFragment.setURL(_qosInformationHolder._url);

        mediaFragment.addDownloadedDataFragment(downloadedDataFragment);
        _drmContent.signalMediaSegmentDownloaded(true, mediaFragment);
    }


    /**
     * Request details filled by the creator of the stream and read once when it is closed.
     */
    public static class QoSInformationHolder {
        public URL _url;
        public long _requestStartTime;
        public String _contentType;
        public int _contentLength;
        public MediaFragment _mediaFragment;
        public long _responseReceivedTime;

        public long _byteRangeStart;
        public long _byteRangeLen;

        public boolean hasByteRange() {
            // A zero length means no range, even when a start offset is set.
            return (_byteRangeLen != 0);
        }
    }
}
