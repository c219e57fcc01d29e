/*
 * Runs a native local HTTP server whose requests are passed to handle. handle maps each path
 * through URLMapper, gets content from the RequestHandler and converts the ContentResponse into a
 * ResponseHolder for the native layer. start must run before createURL, because the base URL
 * embeds the port that start reads back, and setRequestHandler must be called before requests
 * arrive. Shutdown has two steps: initiateStop marks the proxy as shutting down and interrupts the
 * thread currently inside handle, then stop releases the native server. The executing thread is
 * guarded by _weakReferenceLock rather than the object monitor that start, stop and handle hold,
 * so initiateStop can run while handle is busy.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import android.os.Build;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.NativeLayerException;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper.MappedEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import static com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge.nativeErrorCallback;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.DISABLE_NATIVE_CALLS;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.d;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.e;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.getPlayerType;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.isLoggableD;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.v;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.w;
import static com.obmelia.drmagent.v2.internal.PlayerType.NXP_LIFEVIBES;

public class ProxyClass implements NativeResponseHandler {

    final static String TAG = "ProxyClass";

    /**
     * Native server handle, where 0 means no server is running.
     */
    private long _handle;
    private int _bufferSize;
    /**
     * Passed into the configuration, then replaced by whatever port the configuration holds after
     * start.
     */
    private int _port = 0;
    private int _decryptBufferSizeMultiplier;
    private URL _proxiedURL;
    private final UUID _uuid;
    private boolean _useSSL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    /**
     * Set by initiateStop and cleared by start. While it is set, handle returns null at once and
     * DRM errors are not reported to the native layer.
     */
    private boolean _shuttingDown;
    private boolean _localhostOnly = true;

    private DRMAgentImpl _drmAgent;
    /**
     * Built on the first createURL and reused after that, so it keeps the port that was current at
     * that moment.
     */
    private URL _baseURL;

    /**
     * A weak reference, so a finished thread can be collected even if it is still registered here.
     */
    public WeakReference<Thread> _currentExecutingThread;
    public Lock _weakReferenceLock = new ReentrantLock();

    private boolean _downloadAndPlay = false;

    private RequestHandler _requestHandler;

    public ProxyClass(DRMAgentImpl drmAgent, URL proxiedURL, UUID uuid, int bufferSize, int decryptBufferSizeMultiplier, boolean downloadAndPlay) {
        _drmAgent = drmAgent;
        _proxiedURL = proxiedURL;
        _uuid = uuid;

        _bufferSize = bufferSize;
        _decryptBufferSizeMultiplier = decryptBufferSizeMultiplier;

        _downloadAndPlay = downloadAndPlay;
    }

    public void initiateStop() {
        v(TAG, "Initiating stop, will attempt lock");

        // Uses the lock instead of synchronized, so this does not wait for a handle call that
        // holds the monitor.
        _weakReferenceLock.lock();

        try {
            // Repeat calls return without interrupting again.
            if (_shuttingDown) {
                w(TAG, "Shutdown already initiated, will return");

                return;
            }

            _shuttingDown = true;

            if (_currentExecutingThread != null) {
                Thread thread = _currentExecutingThread.get();

                if (thread != null) {
                    v(TAG, "Executing thread found, interrupting");
                    // The thread may already have finished if the weak reference was cleared,
                    // which is why the null check comes first.
                    thread.interrupt();
                }
            }
        } finally {
            _weakReferenceLock.unlock();
        }
    }

    /**
     * After the first call _handle is 0, so later calls only log a warning.
     */
    public synchronized void stop() {
        if (_handle != 0) {
            v(TAG, "Stop called and HTTPD exists, will stop that");
            nativeStopHTTPD(_handle);
            v(TAG, "HTTPD stopped");

            _handle = 0;
        } else {
            w(TAG, "Stop called but the handle is gone");
        }
    }

    public synchronized void start() throws Exception {
        NativeProxyConfiguration nativeProxyConfiguration = new NativeProxyConfiguration();

        nativeProxyConfiguration._useSSL = _useSSL;

        nativeProxyConfiguration._bufferSize = _bufferSize;
        nativeProxyConfiguration._decryptBufferSizeMultiplier = _decryptBufferSizeMultiplier;
        nativeProxyConfiguration._localhostOnly = _localhostOnly;
        nativeProxyConfiguration._url = _proxiedURL.toString();
        nativeProxyConfiguration._uuid = _uuid.toString();
        nativeProxyConfiguration._port = _port;

        // Only activate SSL certificate validation if API level 12 or above AND the player is NXP_LIFEVIBES
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && getPlayerType() == NXP_LIFEVIBES) {
            nativeProxyConfiguration._sslClientValidation = true;
        }

        try {
            // With native calls disabled, the port and handle read back are whatever the
            // configuration already held.
            if (!DISABLE_NATIVE_CALLS) {
                nativeStartHTTPD(_drmAgent.getDAANDContextPtr(), this, nativeProxyConfiguration);
            }
            _port = nativeProxyConfiguration._port;
            _handle = nativeProxyConfiguration._handle;
            v(TAG, "HTTPD port: " + _port);
            v(TAG, "HTTPD handle: " + _handle);

            // Clears any earlier shutdown so that a restarted proxy serves requests again.
            _shuttingDown = false;

        } catch (NativeLayerException nle) {
            // The native layer's DRMError is kept on the wrapping exception.
            throw new DRMAgentException("Error when starting proxy", nle.getDRMError());
        }

    }

    public URL createURL(String path) {
        v(TAG, "Creating URL for path: " + path);

        try {

            if (_baseURL == null) {

                StringBuilder sb = new StringBuilder(50);
                sb.append(_useSSL ? "https" : "http");
                sb.append("://");
                sb.append("127.0.0.1:");
                sb.append(_port);
                sb.append("/");

                _baseURL = new URL(sb.toString());
            }

            String resolvedPath = path;

            if (resolvedPath.indexOf('/') == 0) {
                resolvedPath = resolvedPath.substring(1);
            }

            URL url = _baseURL.toURI().resolve(resolvedPath).toURL();

            v(TAG, "Created URL: " + url);

            return url;

        } catch (Exception e) {
            // Any failure surfaces as an unchecked RuntimeException that keeps the cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized ResponseHolder handle(String url) throws IOException {
        ResponseHolder payload = null;

        d(TAG, "Received request for %s", url);

        if (_shuttingDown) {
            w(TAG, "Shutting down, will bail");
            return payload;
        }

        MappedEntry mappedEntry = null;

        _weakReferenceLock.lock();

        try {
            // Registers this thread so that initiateStop can interrupt it.
            _currentExecutingThread = new WeakReference<Thread>(Thread.currentThread());
        } finally {
            _weakReferenceLock.unlock();
        }

        try {

            d(TAG, "Received request for target: " + url);

            // Normalize the target to a single leading slash
            while (url.startsWith("/")) {
                url = url.substring(1);
            }

            url = "/" + url;

            // Retrieve the mapped entry for the given target
            mappedEntry = URLMapper.getMappedEntry(url);
            if (mappedEntry == null) {
                String msg = "No URL mapped for target " + url;
                e(TAG, msg);

                // An unmapped path reports UNEXPECTED_CONTENT_ERROR with no URL and returns null.
                // The finally block still unregisters the thread.
                nativeErrorCallback(DRMError.UNEXPECTED_CONTENT_ERROR, null);
                return payload;
            }

            // Retrieve the content from the request handler
            payload = new ResponseHolder();

            long sreq = System.currentTimeMillis();

            // _requestHandler must have been set with setRequestHandler by this point.
            RequestHandler.ContentResponse contentResponse = _requestHandler.getContentResponse(mappedEntry);

            long ereq = System.currentTimeMillis();

            // A null response returns null without a native error callback.
            if (contentResponse == null) {
                String msg = "Null response received from request handler, will null also here";
                e(TAG, msg);
                return null;
            }

            d(TAG, "Content response retrieved in %d millisecond(s)", (ereq - sreq));

            // Local content is always unencrypted with status 200. Target bandwidth is the
            // playlist throughput, or 0 in download-and-play mode.
            if (contentResponse.mNoProxyingRequired) {

                v(TAG, "Serving local content");

                payload.mStatus = 200;
                payload.mContentLength = contentResponse.mContentLength;
                payload.mOriginalContentLength = contentResponse.mContentLength;
                payload.mIndex = mappedEntry.mMediaSequenceNumber;
                payload.mBitrate = mappedEntry.mActualBandwidth;
                payload.mContentType = contentResponse.mContentType;
                payload.mDataReference = 0;
                payload.mEncrypted = false;
                payload.mTargetBandwidth = _downloadAndPlay ? 0 : contentResponse.mThroughPut;

                // Byte data is wrapped in a stream and sets both lengths. Without bytes, the
                // native data reference and release flag are passed on instead.
                if (contentResponse.mData != null) {

                    byte[] d = contentResponse.mData;
                    payload.mInputStream = new ByteArrayInputStream(d);

                    payload.mOriginalContentLength = d.length;
                    payload.mContentLength = d.length;

                } else {

                    payload.mDataReference = contentResponse.mDataReference;
                    payload.mReleaseBuffer = contentResponse.mReleaseBuffer;
                }

            } else {
                // Common stuffs
                if (contentResponse.mInputStream != null) {

                    payload.mStatus = 200;
                    payload.mInputStream = contentResponse.mInputStream;
                    payload.mContentLength = contentResponse.mContentLength;
                    payload.mOriginalContentLength = contentResponse.mOriginalContentLength;
                    payload.mContentType = contentResponse.mContentType;
                    payload.mEncrypted = contentResponse.mEncrypted;
                    payload.mIndex = mappedEntry.mMediaSequenceNumber;
                    payload.mBitrate = mappedEntry.mActualBandwidth;
                }

            }


            // Header is optional
            if (contentResponse.mHeader != null) {
                payload.mHeader = contentResponse.mHeader;
                payload.mHeaderLength = contentResponse.mHeaderLength;
            }

            // The IV is copied only when one is present, while mUseKrypton is always copied.
            if (contentResponse.mIV != null) {
                payload.mIV = contentResponse.mIV;
                payload.mIvLength = contentResponse.mIvLength;
            }

            payload.mUseKrypton = contentResponse.mUseKrypton;

            if (isLoggableD()) {
                d(TAG, "Status: " + payload.mStatus);
                d(TAG, "Content Type: " + payload.mContentType);
                d(TAG, "Content Length: " + payload.mContentLength);
                d(TAG, "Original Content Length: " + payload.mOriginalContentLength);
                v(TAG, "Encrypted: " + payload.mEncrypted);
                v(TAG, "Target Bandwidth: " + payload.mTargetBandwidth);
                v(TAG, "Data Reference: " + payload.mDataReference);
                v(TAG, "Header length : " + payload.mHeaderLength);
                v(TAG, "IV length : " + payload.mIvLength);
                v(TAG, "Use Krypton : " + payload.mUseKrypton);
            }
        } catch (DRMAgentException dae) {

            e(TAG, "DRM exception while handling request: " + dae.getMessage(), dae);

            // Errors that arrive during shutdown, such as those caused by the interrupt, are not
            // reported. A missing DRMError defaults to UNEXPECTED_CONTENT_ERROR.
            if (!_shuttingDown) {

                DRMError error = dae.getDRMError();

                if (error == null) {
                    error = DRMError.UNEXPECTED_CONTENT_ERROR;
                }

                nativeErrorCallback(error, null);
            }

            payload = null;

        } catch (Throwable t) {

            e(TAG, "Error handling request: " + t.getMessage(), t);

            // Non-DRM failures are reported together with the entry's URL.
            nativeErrorCallback(DRMError.UNEXPECTED_CONTENT_ERROR, new URL(mappedEntry.mURL));

            payload = null;

        } finally {
            // Unregister the current thread from the proxy
            _weakReferenceLock.lock();
            try {
                // Runs on every exit from the try, including the early returns, so a later
                // initiateStop never interrupts a thread that has left handle.
                _currentExecutingThread.clear();
                _currentExecutingThread = null;
            } finally {
                _weakReferenceLock.unlock();
            }
        }

        return payload;
    }

    public void setRequestHandler(final RequestHandler requestHandler) {
        _requestHandler = requestHandler;
    }

    public void setPausedState(boolean paused) {
        d(TAG, "Setting playback state to: " + (paused ? "paused" : "playing"));
        // The paused flag is forwarded straight to the native layer, and the boolean result is not
        // used.
        nativeSetPausedState(paused);
    }

    private native boolean nativeSetPausedState(boolean paused);

    /**
     * Fills in the configuration's port and handle, which start reads back afterwards.
     */
    private native void nativeStartHTTPD(long handle, NativeResponseHandler responseHandler, NativeProxyConfiguration configHolder);

    private native int nativeStopHTTPD(long handle);
}
