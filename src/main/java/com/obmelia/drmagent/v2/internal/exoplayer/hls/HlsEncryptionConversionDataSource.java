/*
 * Stands between the player and an upstream DataSource, serving playlists as buffered plain bytes
 * and passing media bytes through a native conversion context. In open, a URL containing ".m3u8"
 * is served from cached PlayList data or fully downloaded by fetchPlainBytes. In headless mode the
 * playlist is also scanned for key extensions that update the KeyExtensionManager. Any other URL
 * selects a protection type from that manager, opens the upstream source and feeds chunks to
 * native code through fetchEncryptedBytes until a plain length is known. read then pulls converted
 * bytes, fetching more input when native code has none ready. Calls must go open, read, close. The
 * lifecycle callbacks set the shared shutdown flag and interrupt the thread that open recorded,
 * which makes the loops bail out.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import android.net.Uri;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionsParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.utils.Assertions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HlsEncryptionConversionDataSource implements DataSource, DRMContentImpl.DRMContentLifecycleListener
{
    private static final String TAG = "HlsEncryptionConversionDataSource";

    /**
     * Size of each upstream chunk handed to native code; fetchEncryptedBytes never asks for more
     * than this.
     */
    private static final int READ_BUFFER_SIZE = 256 * 1024;
    /**
     * Static, so it is shared by every instance: it is set once the first playlist has been
     * rewritten, and cleared by the constructor (when hacks are on) and by onRelease.
     */
    private static AtomicBoolean firstPlaylistServed = new AtomicBoolean(false);
    /**
     * The ordinal is what every native call receives as the protection type, so reordering these
     * constants changes the integers sent to native code.
     */
    private enum ProtectionType
    {
        ENVELOPE, KRYPTON, NONE
    }

    private final DataSource _dataSource;
    private final byte[] _readBuffer;
    /**
     * Handle returned by nativeConversionOpen; 0 means no context is open.
     */
    private long _nativeConversionContext;
    private long _nativeDaandContext;
    protected DRMContentImpl _drmContent;
    private DataSpec _dataSpec;
    private long _contentSize;
    /**
     * Upstream bytes still to read for the current media request, or -1 when the upstream length
     * is unknown.
     */
    private long _encryptedBytesAvailable;
    private long _openTime;
    /**
     * Non-null only while a playlist is being served; read uses this to pick buffered copying over
     * native conversion.
     */
    private byte[] _plainBytesReadBuffer;
    private int _plainBytesServed = 0;
    /**
     * Set before each upstream open so close also closes the upstream when open failed part way.
     */
    boolean _requiresCloseOnDataSource;
    /**
     * Guards _shutdown and _currentExecutingThread, which the loader thread in open and close and
     * the player thread in onMediaPlayerRelease both touch.
     */
    public Lock _weakReferenceLock = new ReentrantLock();
    public WeakReference<Thread> _currentExecutingThread;
    private boolean _shutdown;
    /**
     * Plain length reported by native code: 0 while still unknown, -1 when native code reports no
     * fixed length, otherwise the bytes not yet served.
     */
    private long _plainBytesAvailable;
    /**
     * Starts as ENVELOPE and goes back to it after each close, so a request without headless key
     * lookup uses ENVELOPE.
     */
    private ProtectionType _protectionType = ProtectionType.ENVELOPE;
    final boolean _useOctoshapeHacks;
    PlayList.OctoshapeURLRewriter _octoshapeURLRewriter;
    private boolean _usesHeadlessHLS;

    HlsEncryptionConversionDataSource(DataSource dataSource, DRMContentImpl drmContent)
    {
        _dataSource = dataSource;
        _drmContent = drmContent;
        _readBuffer = new byte[READ_BUFFER_SIZE];
        _nativeConversionContext = 0;
        // The agent's native context pointer is kept for every later native open and setup call.
        _nativeDaandContext = drmContent.getDRMAgentInstance().getDAANDContextPtr();
        nativeConversionSetup(_nativeDaandContext);
        _usesHeadlessHLS = drmContent.getDRMAgentInstance().getDRMAgentConfiguration().useHeadlessHLS();
        // Registering here lets a player release reach this instance even while a download blocks.
        drmContent.addDRMContentLifecycleListener(this);

        _useOctoshapeHacks = ConfigurationHelper.getValue(ConfigurationHelper.HttpLiveStreaming.Extensions.USE_OCTOSHAPE_HACKS);
        if (_useOctoshapeHacks)
        {
            // A new instance makes the next playlist it fetches count as the first one again.
            firstPlaylistServed.set(false);
            _octoshapeURLRewriter = new PlayList.OctoshapeURLRewriter();
            _octoshapeURLRewriter._peek = false;
        }
    }

    /**
     * Sets _shutdown so any later open refuses to start, then interrupts the thread now inside
     * open or read so its interrupt checks end the transfer.
     */
    @Override
    public void onMediaPlayerRelease()
    {
        _weakReferenceLock.lock();
        try
        {
            _shutdown = true;
            if (_currentExecutingThread != null)
            {
                Thread t = _currentExecutingThread.get();
                if (t != null)
                {
                    DRMUtilities.v(TAG, "Executing thread found, interrupting");
                    t.interrupt();
                }
            }
        }
        finally
        {
            _weakReferenceLock.unlock();
        }
    }

    /**
     * Clearing the shared flag makes the first playlist of the next content be rewritten as a
     * first playlist.
     */
    @Override
    public void onRelease()
    {
        firstPlaylistServed.set(false);
    }

    /**
     * Reads the whole upstream response into memory, storing it in _plainBytesReadBuffer and
     * _contentSize and returning its length; the first read asks for 8 KiB and later ones for 16
     * KiB into a pooled 16 KiB array, so reads of 8192 and 11808 bytes followed by -1 give 20000.
     */
    private int fetchPlainBytes(DataSpec dataSpec)
        throws IOException
    {
        DRMUtilities.v(TAG, "Downloading playlist for: " + dataSpec.uri);

        _requiresCloseOnDataSource = true;
        int plainBytesToRead = (int) _dataSource.open(dataSpec);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int totalBytesRetrieved = 0;
        int plainBytesRead = 0;
        int offset = 0;
        int writeLength = 8 * 1024;

        byte[] bytesRead = ObjectPool.getByteArrayObjectPool().acquireObject(16 * 1024);

        try
        {
            plainBytesRead = _dataSource.read(bytesRead, totalBytesRetrieved, writeLength);

            while (plainBytesRead != -1)
            {
                offset += plainBytesRead;
                totalBytesRetrieved += plainBytesRead;
                bos.write(bytesRead, 0, plainBytesRead);
                plainBytesRead = _dataSource.read(bytesRead, 0, 16 * 1024);
            }

            _plainBytesReadBuffer = bos.toByteArray();
            _contentSize = offset;

            // Validate that the buffered data matches the number of bytes read.
            Assertions.checkArgument(totalBytesRetrieved == _plainBytesReadBuffer.length);
        }
        finally
        {
            // The pooled array goes back to the pool even when a read throws.
            ObjectPool.getByteArrayObjectPool().releaseObject(bytesRead);
        }

        return totalBytesRetrieved;
    }

    /**
     * Reads one chunk from upstream and hands it to native code, returning the count read, or -1
     * when nothing is left or the thread is interrupted; with 100000 bytes remaining it asks for
     * 100000, with 300000 it asks for 262144.
     */
    private int fetchEncryptedBytes()
        throws IOException
    {
        // If size of media is unspecified (-1), always read READ_BUFFER_SIZE until we have reached EOF.
        int lengthToRead = (_encryptedBytesAvailable == -1L) ? _readBuffer.length
            : (int) Math.min(_encryptedBytesAvailable, _readBuffer.length);

        final int readLength;
        // A known length counted down to zero means the request is fully read.
        if (lengthToRead <= 0)
        {
            readLength = -1;
        }
        else
        {
            // We have data to read
            if (Thread.currentThread().isInterrupted())
            {
                DRMUtilities.v(TAG, "Interrupted while fetching encrypted bytes, will error out");
                // Closing here resets the state, so a later read sees no plain bytes and returns
                // -1.
                closeNativeConversionContext();
                readLength = -1;
            }
            else
            {
                readLength = _dataSource.read(_readBuffer, 0, lengthToRead);

                if (readLength > 0)
                {
                    // Only a known length is counted down; an unknown one stays -1 and reading
                    // goes on until upstream returns -1.
                    if (_encryptedBytesAvailable != -1L)
                    {
                        _encryptedBytesAvailable -= readLength;
                    }

                    nativeConversionAddBytes(_nativeConversionContext,
                    _readBuffer, 0, readLength, _protectionType.ordinal());
                }
            }
        }

        return readLength;
    }

    /**
     * Returns the playlist's byte count, or for media the plain length that native code resolved
     * (which can be -1), and leaves the instance ready for read.
     */
    @Override
    public long open(DataSpec dataSpec)
        throws IOException
    {
        _dataSpec = dataSpec;
        _openTime = System.currentTimeMillis();

        String targetURL = _dataSpec.uri.toString();
        DRMUtilities.v(TAG, "Downloading requested for: " + targetURL);

        _weakReferenceLock.lock();
        try
        {
            // The thread is recorded before the shutdown check, so a release arriving after this
            // block can still interrupt this thread.
            _currentExecutingThread = new WeakReference<Thread>(Thread.currentThread());
            if (_shutdown)
            {
                DRMUtilities.w(TAG, "Shutdown in background, will not open connection");
                throw new IOException("Shutdown in background, will not open connection");
            }
        }
        finally
        {
            _weakReferenceLock.unlock();
        }
        ensureNotInterrupted();

        byte[] protectionHeader = null;
        byte[] ivData = null;
        long plainBytes = 0;
        int protectionHeaderLength = 0;

        // Any URL containing ".m3u8" is treated as a playlist and served as plain bytes.
        if (targetURL.contains(".m3u8"))
        {
            PlayList playList = _drmContent.getPlayList();

            // When the root PlayList is not a variant playlist, the requested URL is looked up
            // among its children.
            if (playList.isVariantPlayList() == false)
            {
                PlayList subList = playList.getPlayListByURL(targetURL);
                playList = subList;
            }

            // For non-live content an already parsed playlist is served from its stored bytes with
            // no network request.
            if (_drmContent.isLive() == false && playList.isParsed())
            {
                _plainBytesReadBuffer = playList.getData();
                plainBytes = _plainBytesReadBuffer.length;
                _contentSize = plainBytes;
            }
            else
            {
                Boolean useOctoshapeHacks = ConfigurationHelper.getValue(ConfigurationHelper.HttpLiveStreaming.Extensions.USE_OCTOSHAPE_HACKS);

                // getAndSet returns the previous value, so only the very first playlist after a
                // reset is rewritten with _longPlaylist false and every later one with true.
                if (useOctoshapeHacks)
                {
                    // Tell the URL Writer if this is the very first playlist
                    boolean firstPlaylistServedAlready = firstPlaylistServed.getAndSet(true);
                    _octoshapeURLRewriter._longPlaylist = firstPlaylistServedAlready;
                    URL octoshapeURL = _octoshapeURLRewriter.rewrite(new URL(targetURL));
                    // Recreate the dataspec
                    _dataSpec = new DataSpec(Uri.parse(octoshapeURL.toString()),
                        _dataSpec.absoluteStreamPosition,
                        _dataSpec.position,
                        _dataSpec.length,
                        _dataSpec.key,
                        _dataSpec.flags);
                }

                // The downloaded bytes are stored on the PlayList so later parses and non-live
                // opens can reuse them.
                plainBytes = fetchPlainBytes(_dataSpec);

                // Set data to playlist
                playList.setData(_plainBytesReadBuffer);
            }

            // In headless mode the playlist is parsed again with a callback that gathers key
            // extensions, and any found are registered under this session and playlist URL.
            if (_usesHeadlessHLS && plainBytes != -1)
            {
                try
                {
                    KeyExtensionsParserCallback keParser = new KeyExtensionsParserCallback();
                    playList.parse(keParser);
                    if (keParser.hasKeyExtensions())
                    {
                        // Update our keyextension manager if the result was a positive
                        _drmContent.getKeyExtensionManager().update(_drmContent.getSessionID(),
                            keParser.getKeyExtensionInformation(), targetURL);
                    }
                }
                catch (DRMAgentException dae)
                {
                    // DRMAgentException passes through unchanged, while any other failure is
                    // wrapped as UNEXPECTED_CONTENT_ERROR with its message and cause.
                    throw dae;
                }
                catch (Exception e)
                {
                    throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
                }
            }
        }
        else
        {
            if (_usesHeadlessHLS)
            {
                // For ranged requests, append the byte offset to the key lookup URL
                if (_dataSpec.length != -1L)
                {
                    // A ranged request looks up keys by URL plus start offset, so "seg.ts" at
                    // position 376 becomes "seg.ts@376".
                    targetURL += "@" + _dataSpec.position;
                }

                KeyExtensionManager.KeyInformation ki = _drmContent.getKeyExtensionManager().getKeyInformation(targetURL);

                if (ki != null)
                {
                    // Only key information with useKrypton sets a header and IV; other key
                    // information leaves the protection type as it is.
                    if (ki.useKrypton)
                    {
                        _protectionType = ProtectionType.KRYPTON;
                        protectionHeader = ki.drmHeader;
                        protectionHeaderLength = ki.drmHeader.length;
                        ivData = ki.iv;

                        // The header must be non-empty and the IV exactly 16 bytes, and both are
                        // checked before any network request.
                        if (protectionHeader.length <= 0)
                        {
                            throw new DRMAgentException("Invalid length for drmheader.", DRMError.DRM_INVALID_HEADER);
                        }

                        if (ivData.length != 16)
                        {
                            throw new DRMAgentException("Invalid length for IV - it must be 16 bytes; received " +
                                ivData.length + ".", DRMError.DRM_INVALID_KEY_MATERIAL);
                        }
                    }
                }
                else
                {
                    // Without key information the bytes are passed to native code with protection
                    // type NONE.
                    DRMUtilities.e(TAG, "Could not find key information for " + targetURL);
                    _protectionType = ProtectionType.NONE;
                }
            }

            try
            {
                _requiresCloseOnDataSource = true;
                _encryptedBytesAvailable = _dataSource.open(_dataSpec);
                // For a headless ".ts" request a known length is cut down to whole 188-byte
                // packets (1000 becomes 940, since 1000 % 188 is 60); an unknown length of -1 is
                // left alone.
                if ((_encryptedBytesAvailable % 188) != 0 && _encryptedBytesAvailable != -1L)
                {
                    // We got a bad size
                    if (_dataSpec.uri.toString().contains(".ts") && _usesHeadlessHLS)
                    {
                        // Truncate to the largest multiple of the 188 byte TS packet size
                        DRMUtilities.d(TAG, "Content is not a multiple of 188, simply reducing size ...");
                        _encryptedBytesAvailable = _encryptedBytesAvailable - (_encryptedBytesAvailable % 188);
                    }
                }
                _contentSize = _encryptedBytesAvailable;
            }
            catch (IOException iox)
            {
                DRMUtilities.e(TAG, "Error while opening datasource: " + iox.getMessage(), iox);
                throw iox;
            }

            // Checked again after a possibly slow upstream open, before a native context is
            // created.
            ensureNotInterrupted();

            // The header and IV are null, with header length 0, unless the KRYPTON branch above
            // filled them.
            _nativeConversionContext = nativeConversionOpen(_nativeDaandContext,
                _encryptedBytesAvailable, protectionHeader, protectionHeaderLength,
                _protectionType.ordinal(), ivData);

            // Chunks are fed until native code reports a nonzero plain length; an empty read loops
            // again, while upstream running out first is an error.
            do
            {
                ensureNotInterrupted();
                int readLength = fetchEncryptedBytes();
                ensureNotInterrupted();

                if (readLength >= 0)
                {
                    _plainBytesAvailable = nativeConversionResolveLen(_nativeConversionContext,
                        _protectionType.ordinal());
                }
                else
                {
                    DRMUtilities.e(TAG, "Encrypted data ended before the plain length was known");
                    throw new IOException("Encrypted data ended before the plain length was known");
                }
            }
            while (_plainBytesAvailable == 0);

            plainBytes = _plainBytesAvailable;
        }
        return plainBytes;
    }

    /**
     * Prepares the IV to return the specified byte range.
     *
     * @param dataSpec The {@link DataSpec} that specifies the bytes to return.
     * @param ivData   The uncorrected initialization vector data.
     * @return The corrected initialization vector data.
     */
    private byte[] prepareIVForRange(DataSpec dataSpec, byte[] ivData)
    {
        // Only a request that starts later than 0 or has a bounded length changes the IV; a full
        // request keeps the original array.
        if ((dataSpec.position != 0) || (dataSpec.length != -1L))
        {
            // The DataSpec specifies a subset of the content, so adapt the
            // IV accordingly.

            // Copy first 8 bytes to new array
            byte[] ivDataBase = Arrays.copyOfRange(ivData, 0, 8);

            // Use bytes 8-15 as a counter directly and add the start position to it.
            byte[] bytesCounter = Arrays.copyOfRange(ivData, 8, 16);
            ByteBuffer bb = ByteBuffer.wrap(bytesCounter);
            bb.order(ByteOrder.BIG_ENDIAN);

            // Bytes 8 to 15 are read as a big-endian counter and the byte position is added, so a
            // counter of 5 and position 376 give 381 while bytes 0 to 7 are kept.
            long counter = bb.getLong();
            counter += dataSpec.position;
            ((Buffer) bb).position(0);
            bb.putLong(counter);
            byte[] bytesCounterNew = bb.array();

            // Concatenate original first eight bytes of IV with new counter.
            byte[] newIV = Arrays.copyOf(ivDataBase, 16);
            System.arraycopy(bytesCounterNew, 0, newIV, 8, 8);
            ivData = newIV;
        }

        return ivData;
    }

    /**
     * isInterrupted leaves the flag set, so each later check in the same request also fails and
     * the IOException surfaces to the caller.
     */
    private void ensureNotInterrupted() throws IOException
    {
        if (Thread.currentThread().isInterrupted())
        {
            DRMUtilities.v(TAG, "Interrupted during download, will bail");
            throw new IOException("Interrupted during download, will bail");
        }
    }

    /**
     * The nested finally blocks free the native context even when the upstream close throws, and
     * they drop the recorded thread last.
     */
    @Override
    public void close()
        throws IOException
    {
        DRMUtilities.d(TAG, "Closing %s (%d of %d bytes after %d ms)",
            _dataSpec == null ? "Not Available" : _dataSpec.uri.toString(),
            _plainBytesServed,
            _contentSize,
            (System.currentTimeMillis() - _openTime));

        try
        {
            try
            {
                if (_dataSource != null && _requiresCloseOnDataSource)
                {
                    _dataSource.close();
                }
            }
            finally
            {
                closeNativeConversionContext();
            }
        }
        finally
        {
            _weakReferenceLock.lock();
            try
            {
                _currentExecutingThread.clear();
                _currentExecutingThread = null;
            }
            finally
            {
                _weakReferenceLock.unlock();
            }
        }
    }

    /**
     * Resets every per-request field so the instance can be opened again, and is also used to end
     * a request on interrupt.
     */
    private void closeNativeConversionContext()
    {
        // Clean up when we leave
        _plainBytesReadBuffer = null;
        _plainBytesServed = 0;

        _dataSpec = null;
        _contentSize = 0;
        _encryptedBytesAvailable = 0;
        _plainBytesAvailable = 0;

        if (_nativeDaandContext != 0)
        {
            // The native close receives the current protection type, so the reset to ENVELOPE must
            // come after this call.
            nativeConversionClose(_nativeConversionContext, _protectionType.ordinal());
            _nativeConversionContext = 0;
        }

        // Clearing the close flag here stops close from closing the upstream a second time after
        // an interrupt has already ended the request.
        _protectionType = ProtectionType.ENVELOPE;
        _requiresCloseOnDataSource = false;
    }

    /**
     * Works in two modes: while a playlist buffer is held it copies from that buffer and returns
     * -1 once nothing is left; otherwise it asks native code for converted bytes. When none are
     * ready it fetches more input and retries, throwing "BAD BUFFERING" if input runs out first.
     * With neither buffer nor plain bytes left it returns -1.
     */
    @Override
    public int read(byte[] buffer, int offset, int readLength)
        throws IOException
    {
        int readResult = -1;

        // If we have not yet read encrypted data ...
        if (_plainBytesReadBuffer != null)
        {
            // ... we return plain data we already fetched

            // Determine number of bytes remaining in buffer...
            int bytesWritable = Math.min(_plainBytesReadBuffer.length - _plainBytesServed, readLength);

            // ...and return the smallest of requested length and bytes remaining
            System.arraycopy(_plainBytesReadBuffer, _plainBytesServed,
                buffer, offset, bytesWritable);
            _plainBytesServed += bytesWritable;

            // A copy of zero bytes signals the end of the playlist, which also happens when
            // readLength is 0.
            if (bytesWritable == 0)
            {
                readResult = -1;
            }
            else
            {
                readResult = bytesWritable;
            }
        }
        else if (_plainBytesAvailable == -1L || _plainBytesAvailable > 0)
        {
            do
            {
                // Request decrypted data
                if (Thread.currentThread().isInterrupted())
                {
                    // An interrupt ends the read quietly with -1 after releasing the native
                    // context, rather than throwing.
                    DRMUtilities.v(TAG, "Interrupted while reading, will return no data (read)");
                    closeNativeConversionContext();
                    return -1;
                }

                int bytesWritable = nativeConversionRead(_nativeConversionContext, buffer, offset, readLength,
                    _protectionType.ordinal());

                // A negative native result means no converted bytes were ready, so the loop
                // fetches another chunk and tries again.
                if (bytesWritable >= 0)
                {
                    if (_plainBytesAvailable != -1L)
                    {
                        _plainBytesAvailable -= bytesWritable;
                        _plainBytesServed += bytesWritable;
                    }
                    return bytesWritable;
                }

                // Verify we are still running
                if (Thread.currentThread().isInterrupted())
                {
                    DRMUtilities.v(TAG, "Interrupted while reading, will return no data (read)");
                    closeNativeConversionContext();
                    return -1;
                }
            } while (fetchEncryptedBytes() > 0);

            // Reached only when upstream ended or was interrupted while native code still had no
            // output for this call.
            DRMUtilities.e(TAG, "FAILED TO READ FROM ENCRYPTED SOURCE: "
                + (_dataSpec == null ? "Not Available" : _dataSpec.uri.toString()));
            DRMUtilities.e(TAG, "ENC AVAIL:   " + _encryptedBytesAvailable);
            DRMUtilities.e(TAG, "PLAIN AVAIL: " + _plainBytesAvailable);
            throw new IOException("BAD BUFFERING");
        }
        return readResult;
    }

    private native void nativeConversionSetup(long drmAgentContextPtr);

    private native void nativeConversionClose(long conversionContext, int protectionTypeOrdinal);

    /**
     * Returns the converted bytes written into dst, or a negative value when it needs more input
     * from nativeConversionAddBytes.
     */
    private native int nativeConversionRead(long conversionContext, byte[] dst, int dstOffset, int readLength, int protectionTypeOrdinal);

    private native long nativeConversionOpen(long drmAgentContextPtr, long len, byte[] key, int keyLen,
                                             int protectionTypeOrdinal, byte[] iv);

    /**
     * Returns 0 until enough input has been added to know the plain length.
     */
    private native long nativeConversionResolveLen(long conversionContext, int protectionTypeOrdinal);

    private native void nativeConversionAddBytes(long conversionContext, byte[] src, int offset, int readLength, int protectionTypeOrdinal);
}
