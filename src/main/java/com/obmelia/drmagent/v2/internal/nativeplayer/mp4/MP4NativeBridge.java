/*
 * Wraps a native MP4 split context that lives inside an MP4Manifest, and uses it to build
 * manifests and fetch variant playlists, fragments, TS segments, key identifiers, license URLs and
 * subtitles. Each native call is bracketed: HTTP caching is switched on for HTTP URIs, the native
 * HTTP request context is seeded with the manifest's URLs, and a finally block tears the context
 * down (keeping the last redirect) and undoes the caching. Playlist, fragment, segment, license
 * and subtitle calls reserve the context on the manifest's monitor and unreserve it afterwards.
 * releaseMP4SplitContext waits until no reservations remain, then zeroes the pointer and frees the
 * native memory.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import android.util.Pair;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.NativeErrorCode;
import com.obmelia.drmagent.v2.internal.media.SubtitleManager;
import com.obmelia.drmagent.v2.internal.media.TTMLExtractor;
import com.obmelia.drmagent.v2.internal.media.TTMLParser;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.utils.URLHelper;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Provides access to native MP4 functionality
 */
public class MP4NativeBridge {

    private static String TAG = "MP4NativeBridge";
    public static int sMinumumFragmentLength = 0;
    public static boolean sForceURIResolving = false;

    /**
     * Creates an MP4Manifest for the given URI, creating its native context and parsing the client manifest
     * @param uri
     * @param contentFormat
     * @param useInMemoryCacheOnly
     * @param minimumFragmentLength
     * @return the created manifest
     * @throws Exception
     */
    public static synchronized MP4Manifest createMP4Manifest(URI uri, DRMContentFormat contentFormat, boolean useInMemoryCacheOnly, int minimumFragmentLength) throws Exception {

        // The manifest exists before any native work because nativeCreateMP4Context receives it,
        // and the context pointer read back from it afterwards is what the client manifest
        // retrieval below uses.
        MP4Manifest mf = new MP4Manifest(uri, contentFormat, useInMemoryCacheOnly);

        // Stays null only if the native retrieval returns null; a throwing native call propagates
        // instead. With null the manifest is returned without being parsed.
        byte[] manifestData = null;

        DRMUtilities.d(TAG, "Creating MP4 context");
        DRMUtilities.d(TAG, "  URI:          " + uri.toString());

        boolean isHTTPScheme = DRMUtilities.isHTTPScheme(mf.getURI());

        // Caching is enabled here and disabled in the finally block with the same two flags, so
        // the thread's caching state is restored even when context creation throws; non-HTTP URIs
        // touch neither call.
        enableHTTPCachingForThread(isHTTPScheme, useInMemoryCacheOnly);

        setupNativeHTTPRequestContext(mf);

        try {
            // This path passes the URLHelper form of the URI, while createMP4SplitContext passes
            // mf.getURIString() for the same native call.
            String uriStr = URLHelper.convertToString(uri, true);

            nativeCreateMP4Context(uriStr, mf.isPIFF(), minimumFragmentLength, mf);

            DRMUtilities.d(TAG, "MP4 context creation completed: 0x%x)", mf.getMP4SplitContextPtr());

            manifestData = nativeRetrieveClientManifest(mf.getMP4SplitContextPtr());

        } finally {
            // Teardown runs in the reverse order of setup: the request context (and any redirect
            // it recorded) is handled before caching is switched off.
            tearDownNativeHTTPRequestContext(mf);

            disableHTTPCachingForThread(isHTTPScheme, useInMemoryCacheOnly);
        }

        // Parsing happens after the finally block, so the HTTP request context has already been
        // reset and caching disabled when the manifest bytes are interpreted.
        if (manifestData != null) {
            mf.parse(manifestData);
        }

        return mf;
    }

    /**
     * If the native side followed redirects, only the last entry is kept, e.g. redirects [A, B]
     * make B the manifest's redirect target. A malformed entry is ignored and leaves the earlier
     * target. reset() runs in every case so the next call starts without leftover URLs.
     */
    private static void tearDownNativeHTTPRequestContext(MP4Manifest mf) {
        DRMAgentNativeBridge.NativeHTTPRequestContext ctx = DRMAgentNativeBridge.getNativeHTTPRequestContext();
        if (ctx.hasRedirects()) {
            try {
                mf.setRedirectedTo(new URI(ctx._redirects.get(ctx._redirects.size() - 1)));
            } catch (URISyntaxException ignored) {
            }
        }
        ctx.reset();
    }

    /**
     * The original URL is always recorded; the override with the manifest's actual URL string is
     * set only for HTTP URIs, so for other schemes the override keeps whatever the last reset
     * left.
     */
    private static void setupNativeHTTPRequestContext(MP4Manifest mf) {

        DRMAgentNativeBridge.NativeHTTPRequestContext ctx = DRMAgentNativeBridge.getNativeHTTPRequestContext();
        ctx._originalURL = mf.getURIString();

        if (DRMUtilities.isHTTPScheme(mf.getURI())) {
            ctx._urlOverride = mf.getActualURLStr();
        }
    }

    /**
     * Takes the last path segment and swaps its extension for "ism", e.g. "/v/movie.mp4" gives
     * "movie.ism". With no dot, lastIndexOf returns -1, substring(0, 0) is empty and the result is
     * just "ism"; a path ending in "/" also yields "ism". The result is only logged.
     */
    private static String getFileName(URI uri) {
        String uriFileName;

        if (DRMUtilities.isHTTPScheme(uri)) {
            String uriPath = uri.getPath();
            uriFileName = uriPath.substring(uriPath.lastIndexOf("/") + 1);
        } else {
            String uriPath = uri.getPath();
            uriFileName = uriPath.substring(uriPath.lastIndexOf("/") + 1);
        }

        uriFileName = uriFileName.substring(0, uriFileName.lastIndexOf(".") + 1) + "ism";
        return uriFileName;
    }

    /**
     * Must be called with the same flags that were passed to enableHTTPCachingForThread, so the
     * matching in-memory or full variant is turned off.
     */
    private static void disableHTTPCachingForThread(boolean isHTTPScheme, boolean useInMemoryOnly) {
        if (isHTTPScheme) {
            // Disable caching
            if (useInMemoryOnly) {
                DRMAgentNativeBridge.disableInMemoryHTTPCachingForThread();
            } else {
                DRMAgentNativeBridge.disableHTTPCachingForThread();
            }
        }
    }

    /**
     * Chooses between in-memory-only and full HTTP caching; schemes other than HTTP get no caching
     * change at all.
     */
    private static void enableHTTPCachingForThread(boolean isHTTPScheme, boolean useInMemoryOnly) {
        // Setup caching for HTTP connections
        if (isHTTPScheme) {
            if (useInMemoryOnly) {
                DRMAgentNativeBridge.enableInMemoryHTTPCachingForThread();
            } else {
                DRMAgentNativeBridge.enableHTTPCachingForThread();
            }
        }
    }

    /**
     * Creates the MP4SplitContext for a given MP4Manifest instance
     * @param mf
     * @throws Exception
     */
    public static synchronized void createMP4SplitContext(MP4Manifest mf, boolean useInMemoryCacheOnly, int minimumFragmentLength) throws Exception {
        
        // A pointer of 0 means no native context yet. A non-zero pointer is only logged, so
        // repeated calls create the context once. Unlike createMP4Manifest, this path never
        // fetches or parses the client manifest.
        long mp4SplitContextPtr = mf.getMP4SplitContextPtr();

        if (mp4SplitContextPtr == 0) {

            URI uri = mf.getURI();
            String uriFileName = getFileName(uri);

            DRMUtilities.d(TAG, "Creating MP4 context");
            DRMUtilities.d(TAG, "  URI:          " + uri.toString());
            DRMUtilities.d(TAG, "  URI Filename: " + uriFileName);

            boolean isHTTPScheme = DRMUtilities.isHTTPScheme(mf.getURI());

            enableHTTPCachingForThread(isHTTPScheme, useInMemoryCacheOnly);

            setupNativeHTTPRequestContext(mf);

            try {
                nativeCreateMP4Context(mf.getURIString(), mf.isPIFF(), minimumFragmentLength, mf);

                DRMUtilities.d(TAG, "MP4Split context created @ 0x%x", mf.getMP4SplitContextPtr());
            } finally {
                tearDownNativeHTTPRequestContext(mf);

                disableHTTPCachingForThread(isHTTPScheme, useInMemoryCacheOnly);
            }
        } else {
            DRMUtilities.d(TAG, "MP4Split context already available @ 0x%x", mp4SplitContextPtr);
        }
    }

    /**
     * Returns whatever the native call produces, possibly null. Nesting order: reserve, enable
     * caching, seed the request context, native call, tear down, disable caching, unreserve.
     */
    public static synchronized String createVariantPlaylist(MP4Manifest mf, String name) {
        
        // Reserving sits outside the try, so when the context is no longer usable the
        // DRMAgentException propagates without a matching unreserve, keeping the reservation count
        // balanced.
        reserveContext(mf);
        
        try {
            String variantPlaylist = null;
            
            boolean isHTTPScheme = DRMUtilities.isHTTPScheme(mf.getURI());
            
            enableHTTPCachingForThread(isHTTPScheme, mf.useInMemoryCacheOnly());

            setupNativeHTTPRequestContext(mf);
            
            try {
                variantPlaylist = nativeRetrieveVariantPlaylist(mf.getMP4SplitContextPtr(), name);
            } finally {
                tearDownNativeHTTPRequestContext(mf);
                
                disableHTTPCachingForThread(isHTTPScheme, mf.useInMemoryCacheOnly());
            }
            
            return variantPlaylist;
        } finally {
            unreserveContext(mf);
        }
    }

    /**
     * Retrieves a MP4 fragment.
     * 
     * @param mf Manifest the fragment belongs to
     * @param name Fragment target
     * @param isHTTPScheme Flag passed on to the native fragment retrieval
     * 
     * @return Buffer holding the fragment and its length
     * @throws java.io.IOException
     */
    public static Pair<ByteBuffer, Integer> retrieveFragment(MP4Manifest mf, String name, boolean isHTTPScheme) throws IOException {

        // Same reserve-before-try pattern as createVariantPlaylist; note this path seeds the
        // request context but does not change HTTP caching.
        reserveContext(mf);
        
        try {
            setupNativeHTTPRequestContext(mf);

            try {

                Pair<ByteBuffer, Integer> fragment = null;

                try {
                	// For non-PIFF content every ".uvu" in the target becomes ".ism" before the
                	// native lookup, e.g. "movie.uvu/Fragments(video=0)" becomes
                	// "movie.ism/Fragments(video=0)".
                	if (!mf.isPIFF()) {
	                	name = name.replace(".uvu", ".ism");
                	}
                	
                    fragment = nativeRetrieveFragment(mf.getMP4SplitContextPtr(), name, isHTTPScheme);
                } catch (Exception e) {
                    // The interrupt flag is only checked for logging; it is neither cleared nor
                    // turned into a different exception. Every failure is rethrown as an
                    // IOException that keeps the original cause.
                    if (Thread.currentThread().isInterrupted()) {
                        DRMUtilities.e(TAG, "Interrupted during fragment retrieval");
                    }
                    
                    throw new IOException("Error during fragment retrieval: " + e.getMessage(), e);
                }

                // The pair holds a ByteBuffer and the number of valid bytes in it;
                // prepareSubtitles shows the handling: rewind, copy that many bytes, then return
                // the buffer to the ByteBuffer object pool.
                return fragment;

            } finally {
                tearDownNativeHTTPRequestContext(mf);
            }
        } finally {
            unreserveContext(mf);
        }
    }

    /**
     * Releases an MP4 split context
     * 
     * @param mf Manifest instance
     */
    public static void releaseMP4SplitContext(MP4Manifest mf) {
        
        // Uses the manifest itself as the monitor, the same one reserveContext and
        // unreserveContext lock. wait() releases it, so unreservers can enter and call notify().
        synchronized (mf) {
            
            // Signal that we want to dealloc this context
            mf.prepareContextShutdown();
            
            // Wait until all other parts can release their contexts
            int reservations;
            // The count is re-read after every wake-up because notify() follows each single
            // unreserve. An InterruptedException is only logged and the loop keeps waiting, so
            // interruption never skips the wait.
            while ((reservations = mf.getContextReservations()) != 0) {
                DRMUtilities.v(TAG, "Waiting for %d reservation(s) to be released", reservations);
                
                try {
                    mf.wait();
                } catch (InterruptedException iex) {
                    DRMUtilities.e(TAG, "Error while waiting for context to be released");
                }
            }

            // Then perform our cleanup
            long mp4SplitContextPtr = mf.getMP4SplitContextPtr();

            // The pointer is zeroed before nativeCleanup, so a second release finds 0 and does not
            // free the same context twice. The native return code is not checked.
            if (mp4SplitContextPtr != 0) {
                mf.setMP4SplitContextPtr(0);
                
                DRMUtilities.d(TAG, "Releasing MP4 context @ %d", mp4SplitContextPtr);
                nativeCleanup(mp4SplitContextPtr);
            }
        }
    }
    
    /**
     * Reserves only while contextStillUsable() holds on the manifest; otherwise it throws
     * DRMAgentException with INVALID_STATE. The exception needs no throws clause, so callers get
     * it as an unchecked exception.
     */
    public static void reserveContext(MP4Manifest mf) {
        
        synchronized (mf) {
            if (mf.contextStillUsable()) {
                mf.reserveContext();
                
            } else {
                throw new DRMAgentException("No context available to reserve", DRMError.INVALID_STATE);
            }
        }
    }
    
    /**
     * notify() wakes at most one thread waiting on the manifest, which is how a blocked
     * releaseMP4SplitContext rechecks the reservation count after each release.
     */
    public static void unreserveContext(MP4Manifest mf) {

        synchronized (mf) {
            mf.unreserveContext();
            mf.notify();
        }
    }

    public static TSSegmentInfo retrieveTSSegment(MP4Manifest mf, DRMContent.AudioTrack audioTrack, List<DRMHeaderInfo> drmHeaderInfos, String targetName, boolean decryptContent, boolean createSegment) {

        reserveContext(mf);
        
        try {
            TSSegmentInfo segmentInfo = new TSSegmentInfo();

            DRMUtilities.v(TAG + "-" + Thread.currentThread().getName(), "Retrieving native TS segment:  target: %s mp4SplitContextPtr: 0x%x decrypt: %b createSegment: %b", targetName, mf.getMP4SplitContextPtr(), decryptContent, createSegment);

            // The first audio track counts as the default, and the comparison is by reference. For
            // another track the target is rewritten, e.g. file "movie", default "eng", requested
            // "fra": "movie-eng" becomes "movie-fra". An empty track list throws here, and the
            // finally block still unreserves.
            DRMContent.AudioTrack defaultAudioTrack = mf.getAudioTracks().get(0);
            if (defaultAudioTrack != audioTrack) {
                // Update targetName with new audio track
                targetName = targetName.replace(mf.getFileName() + "-" + defaultAudioTrack.mName, mf.getFileName() + "-" + audioTrack.mName);

                DRMUtilities.v(TAG + "-" + Thread.currentThread().getName(), "Actual target after audio rewrite: %s", targetName);
            }

            int result;

            setupNativeHTTPRequestContext(mf);

            try {
                // The header list is copied into an array for the native call. The native side
                // fills segmentInfo and reports status through the int result, which is mapped to
                // a DRMError below.
                result = nativeRetrieveTSSegment(mf.getMP4SplitContextPtr(), drmHeaderInfos.toArray(new DRMHeaderInfo[drmHeaderInfos.size()]), targetName, decryptContent, createSegment, mf.isPIFF(), segmentInfo);
            } finally {
                tearDownNativeHTTPRequestContext(mf);
            }

            DRMError drmError = NativeErrorCode.getDRMErrorFromNativeResult(result);

            DRMUtilities.v(TAG + "-" + Thread.currentThread().getName(), "Completed retrieving native TS segment:  mp4SplitContextPtr: 0x%x", mf.getMP4SplitContextPtr());
            
            // Four known errors are rethrown with their own DRMError. Every other non-success code
            // is logged and reported as UNEXPECTED_CONTENT_ERROR, with the raw result kept in the
            // message.
            switch (drmError) {
                case SUCCESS:
                    break;
                case NO_RIGHTS:
                    throw new DRMAgentException("No rights", drmError);
                case IO_HTTP_ERROR:
                    throw new DRMAgentException("HTTP error", drmError);
                case IO_NETWORK_ERROR:
                    throw new DRMAgentException("Network error", drmError);
                case POLICY_CHECK_FAILURE:
                    throw new DRMAgentException("Policy check failed", drmError);
                default:
                    DRMUtilities.e(TAG, "Error while retrieving media segment: " + result + " drmError: " + drmError);
                    throw new DRMAgentException("Error while retrieving media segment: " + result + " drmError: " + drmError, DRMError.UNEXPECTED_CONTENT_ERROR);
            }

            return segmentInfo;
        } finally {
            unreserveContext(mf);
        }
    }

    /**
     * Holds only the class lock and takes no reservation, so the pointer is passed to native code
     * as it is at call time, including 0.
     */
    public static synchronized List<MP4TrackInfo> retrieveAvailableKeyIdentifiers(MP4Manifest mp4Manifest) {
        DRMUtilities.v(TAG, "Retrieving list of available key identifiers");

        List<MP4TrackInfo> keyIdentifiers = nativeRetrieveAvailableKeyIdentifiers(mp4Manifest.getMP4SplitContextPtr());

        DRMUtilities.v(TAG, "List of available key identifiers retrieved: %s", keyIdentifiers);

        return keyIdentifiers;
    }

    /**
     * Builds the URL from the native base location and APID: the base location follows the fixed
     * "playready-license." host prefix and the APID becomes the path. If either is null the result
     * is null. If retrieval throws, CFF content falls back to the fixed host with no path, and
     * other content gets DRMAgentException with UNEXPECTED_CONTENT_ERROR.
     */
    public static synchronized URL retrieveLicenseAcquisitionLocationBaseURL(MP4Manifest mp4Manifest) {
        reserveContext(mp4Manifest);
        
        try {
            URL licenseAcquisitionUrl;
    
            try {
                String baseLocation = nativeRetrieveBaseLocation(mp4Manifest.getMP4SplitContextPtr());
                String apid = nativeRetrieveAPID(mp4Manifest.getMP4SplitContextPtr());
    
                if (apid != null && baseLocation != null) {
                    licenseAcquisitionUrl = new URL(String.format("http://playready-license.%s/%s", baseLocation, apid));
                } else {
                    licenseAcquisitionUrl = null;
                }
            } catch (Exception e) {
                if (mp4Manifest.isCFF()) {
                    try {
                        licenseAcquisitionUrl = new URL(String.format("http://playready-license/"));
                    } catch (Exception e2) {
                        throw new DRMAgentException("Error while retrieving license acquisition location URL", DRMError.UNEXPECTED_CONTENT_ERROR);
                    }
                } else {
                    throw new DRMAgentException("Error while retrieving license acquisition location URL", DRMError.UNEXPECTED_CONTENT_ERROR);
                }
            }
    
            return licenseAcquisitionUrl;
        } finally {
            unreserveContext(mp4Manifest);
        }
    }

    /**
     * Like retrieveAvailableKeyIdentifiers, this neither reserves the context nor checks the
     * pointer before the native call.
     */
    public static synchronized String getFirstVideoTrackKeyIdentifier(MP4Manifest mp4Manifest) {
        return nativeRetrieveFirstVideoTrackKeyIdentifier(mp4Manifest.getMP4SplitContextPtr());
    }

    /**
     * The start time of the video chunk at chunkIndex selects the closest chunk in the named text
     * stream. Nothing happens if that text chunk was already retrieved; otherwise its fragment is
     * fetched, copied, split into TTML blobs, parsed and handed to the subtitle manager.
     */
    public static void prepareSubtitles(MP4Manifest mp4Manifest, DRMContentImpl drmContent, DRMContent.SubtitleTrack subtitleTrack, int chunkIndex) {
        SmoothStreamingManifest ism = mp4Manifest.getClientManifest();

        SmoothStreamingManifest.StreamIndex videoStreamIndex = ism.getVideoStreamIndex();
        SmoothStreamingManifest.Chunk videoChunk = videoStreamIndex.getChunks().get(chunkIndex);

        SmoothStreamingManifest.StreamIndex textStreamIndex = ism.getTextStreamIndexElementForTrackByName(subtitleTrack.mName);
        SmoothStreamingManifest.Chunk textChunk = SmoothStreamingHelper.findClosestChunkForTimestamp(textStreamIndex.getChunks(), videoChunk.getStartTime());

        SubtitleManager sm = drmContent.getSubtitleManager();

        if (!sm.isSubtitleFragmentRetrieved(textStreamIndex.getName(), textChunk.getStartTime())) {

            DRMUtilities.v(TAG, "Retrieving text fragment target: subtitleTrack: %s chunkIndex: %d", subtitleTrack, chunkIndex);

            // The target is built from the text stream's URL template, its first quality level,
            // and the chosen chunk's start time and index. The native fetch below always passes
            // true for isHTTPScheme, whatever the URI's scheme.
            String targetFragmentName = SmoothStreamingHelper.rewriteFragmentURLStr(textStreamIndex.getUrl(), textStreamIndex.getQualityLevels().get(0), textChunk.getStartTime(), textChunk.getIndex());

            DRMUtilities.v(TAG, "Prepared text fragment target: %s", targetFragmentName);

            Pair<ByteBuffer, Integer> fragmentBufferInfo;

            reserveContext(mp4Manifest);

            try {
                setupNativeHTTPRequestContext(mp4Manifest);

                try {
                    fragmentBufferInfo = nativeRetrieveFragment(mp4Manifest.getMP4SplitContextPtr(), targetFragmentName, true);
                } finally {
                    tearDownNativeHTTPRequestContext(mp4Manifest);
                }
            } finally {
                unreserveContext(mp4Manifest);
            }
            
            // Only the reported length is copied, since the pooled buffer may be larger. The
            // context is already unreserved here, so the copy works on the Java buffer alone.
            byte[] fragmentData = new byte[fragmentBufferInfo.second];
            
            // Casting to Buffer makes rewind() bind to the Buffer method that exists on every Java
            // version. The finally block returns the buffer to the pool even if the copy fails.
            try {
                ((Buffer) fragmentBufferInfo.first).rewind();
                fragmentBufferInfo.first.get(fragmentData);
            } finally {
                ObjectPool.getByteBufferObjectPool().releaseObject(fragmentBufferInfo.first);
            }

            List<TTMLExtractor.TTMLBlob> ttmlBlobs = TTMLExtractor.extractTTMLBlobs(fragmentData);

            List<Subtitle> subtitles;
            // The chunk start time is divided by 10000 as a long before parsing, e.g. 20000000
            // becomes 2000.
            subtitles = TTMLParser.parseSubtitles(subtitleTrack.mName, ttmlBlobs, textChunk.getStartTime() / 10000, true);

            // The chunk is marked as retrieved only after extraction and parsing succeed, so a
            // failure leaves it unmarked and a later call tries again.
            sm.markSubtitleFragmentRetrieved(textStreamIndex.getName(), textChunk.getStartTime());

            drmContent.getSubtitleManager().addSubtitles(subtitleTrack, subtitles, false);

        } else {
            DRMUtilities.v(TAG, "Text fragment already retrieved, will return empty list");
        }
    }

    /**
     * Creation receives the manifest object itself; every other native method takes the context
     * pointer value read from the manifest at call time.
     */
    private native static void nativeCreateMP4Context(String uriStr, boolean isPIFF, int minimumFragmentLength, MP4Manifest mp4Manifest);
    private native static String nativeRetrieveVariantPlaylist(long mp4SplitManifestPtr, String name);
    private native static Pair<ByteBuffer, Integer> nativeRetrieveFragment(long mp4SplitManifestPtr, String name, boolean isHTTPScheme);
    private native static int nativeCleanup(long mp4SplitContextPtr);
    private static native int nativeRetrieveTSSegment(long mp4SplitContextPtr, DRMHeaderInfo[] drmHeaderInfos, String targetName, boolean decryptContent, boolean createSegment, boolean isPIFF, TSSegmentInfo tsSegmentInfo);
    private static native byte[] nativeRetrieveClientManifest(long mpSplitContextPtr);
    private static native String nativeRetrieveBaseLocation(long mp4SplitContextPtr);
    private static native List<MP4TrackInfo> nativeRetrieveAvailableKeyIdentifiers(long mp4SplitContextPtr);
    private static native String nativeRetrieveAPID(long mp4SplitContextPtr);
    private static native String nativeRetrieveFirstVideoTrackKeyIdentifier(long mp4SplitContextPtr);

    /**
     * Class that represents a MP4 track.
     */
    public static class MP4TrackInfo {

        /**
         * Per-track key data returned by nativeRetrieveAvailableKeyIdentifiers: key identifier
         * string, track number and IV size, all public and mutable.
         */
        public MP4TrackInfo(String kid, int trackID, int ivSize) {
            this.keyID = kid;
            this.trackID = trackID;
            this.ivSize = ivSize;
        }

        public String keyID;
        public int trackID;
        public int ivSize;

        /**
         * Appends Object.toString(), the class name and identity hash, so two equal instances
         * still print differently.
         */
        @Override public String toString() {
            return "MP4TrackInfo{" +
                "ivSize=" + ivSize +
                ", trackID=" + trackID +
                ", keyID='" + keyID + '\'' +
                "} " + super.toString();
        }

        /**
         * Two instances are equal when IV size, track ID and key ID all match; a null keyID equals
         * only another null keyID.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MP4TrackInfo)) return false;

            MP4TrackInfo that = (MP4TrackInfo) o;

            if (ivSize != that.ivSize) return false;
            if (trackID != that.trackID) return false;
            return !(keyID != null ? !keyID.equals(that.keyID) : that.keyID != null);
        }

        /**
         * Combines the same three fields as equals, using 31 as the multiplier, e.g. ivSize 8,
         * trackID 1, keyID null gives (8*31+1)*31 = 7719.
         */
        @Override public int hashCode() {
            int result = ivSize;
            result = 31 * result + trackID;
            result = 31 * result + (keyID != null ? keyID.hashCode() : 0);
            return result;
        }
    }
}
