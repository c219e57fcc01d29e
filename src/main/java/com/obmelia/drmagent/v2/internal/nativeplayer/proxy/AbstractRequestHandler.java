/*
 * Serves proxy requests for entries registered in URLMapper. resolveURL returns the mapped
 * absolute URL for a target. getContentResponse builds a ContentResponse from a MappedEntry,
 * copying its content type and any byte range, then dispatches on the entry type: media segments
 * go to the subclass, and playlists are served from the entry's stored content, which is fetched
 * again and rewritten through the native player helper when it is not cached. The last requested
 * bitrate is kept across calls so that bitrate switches can be reported to the helper.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.media.playlist.DelegatingPlaylistParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper.MappedEntry;

import java.net.URL;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.d;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.e;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.isLoggableV;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.v;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.w;

/**
 * See {@link RequestHandler} for documentation.
 */
public abstract class AbstractRequestHandler implements RequestHandler {

    public static String TAG = AbstractRequestHandler.class.getSimpleName();

    /**
     * Bitrate of the previous playlist request. It starts at 0, so the first playlist request with
     * a non-zero bitrate is reported as a switch up from 0.
     */
    private int _lastRequestedBitrate = 0;

    /**
     * Supplies playlist text, key extensions, throughput and bitrate-switch notifications for the
     * playlist path.
     */
    private AbstractNativePlayerHelper _nativePlayerHelper;

    public AbstractRequestHandler(final AbstractNativePlayerHelper nativePlayerHelper) {
        _nativePlayerHelper = nativePlayerHelper;
    }

    @Override
    public String resolveURL(final String initialTarget) {
        String url;
        // Lookup uses the target string exactly as given. A miss returns null, logs a warning and
        // dumps the mapper's contents to help diagnose the missing mapping.
        MappedEntry mappedURL = URLMapper.getMappedEntry(initialTarget);
        if (mappedURL != null) {
            url = mappedURL.mURL;
        } else {
            url = null;
            w(TAG, "Could not resolve URL for %s", initialTarget);

            URLMapper.dumpContent();
        }
        return url;
    }

    @Override
    public ContentResponse getContentResponse(final MappedEntry mappedEntry) {

        try {
            if (isLoggableV()) {
                v(TAG, "Mapped entry: " + mappedEntry.mMappedEntryType);
                v(TAG, "Entry details: " + mappedEntry);
            }

            ContentResponse contentResponse = new ContentResponse();
            contentResponse.mContentType = mappedEntry.mContentType;


            // Range fields are copied only when the entry has a range. Otherwise they stay 0,
            // which ContentResponse.hasByteRange reads as no range.
            if (mappedEntry.hasByteRange()) {
                contentResponse.mByteRangeLen = mappedEntry.mByteRangeLen;
                contentResponse.mByteRangeStart = mappedEntry.mByteRangeStart;
            }

            // Any other entry type falls to default, which returns a response carrying only the
            // content type and range.
            switch (mappedEntry.mMappedEntryType) {
                case MEDIA_SEGMENT: {
                    handleMediaSegment(mappedEntry, contentResponse);
                    break;
                }
                case ROOT_PLAYLIST:
                case PLAYLIST: {
                    handlePlaylistRequest(mappedEntry, contentResponse);
                    break;
                }
                default: {
                    // Do nothing
                }
            }

            return contentResponse;

        } catch (DRMAgentException e) {
            // A DRMAgentException already carries a DRMError, so it is rethrown unchanged to keep
            // that error.
            e(TAG, "DRM exception while retrieving payload: " + e.getMessage(), e);
            throw e;
        } catch (Throwable t) {
            e(TAG, "Error retrieving payload: " + t.getMessage(), t);
            // Every other failure, including MalformedURLException and parse errors from the
            // playlist path, is reduced to its message under UNEXPECTED_CONTENT_ERROR.
            throw new DRMAgentException(t.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR);
        }
    }

    /**
     * Fills the response for a media segment. It is called after the content type and byte range
     * have already been set.
     */
    protected abstract void handleMediaSegment(MappedEntry mappedEntry, ContentResponse contentResponse);

    /**
     * The helper is notified before any work is done. The bitrate-switch check follows, then the
     * content is filled from cache or a fresh fetch, and the response is marked for local serving.
     */
    protected void handlePlaylistRequest(final MappedEntry mappedEntry, final ContentResponse contentResponse) throws Exception {
        signalPlaylistRequest(mappedEntry);

        long startMillis = System.currentTimeMillis();

        int bitrate;

        // An mActualBandwidth of 0 falls back to the advertised mBandwidth. For example, actual 0
        // with bandwidth 800000 gives 800000, while actual 750000 gives 750000.
        if (mappedEntry.mActualBandwidth == 0) {
            bitrate = mappedEntry.mBandwidth;
        } else {
            bitrate = mappedEntry.mActualBandwidth;
        }

        // Example: last 800000, new 1200000 logs "up", signals (800000, 1200000) and stores
        // 1200000. Equal values signal nothing.
        if (_lastRequestedBitrate != bitrate) {
            d(TAG, "Bitrate switch detected: %d -> %d (%s)", _lastRequestedBitrate, bitrate, bitrate > _lastRequestedBitrate ? "up" : "down");
            _nativePlayerHelper.signalBitrateSwitch(_lastRequestedBitrate, bitrate);
            _lastRequestedBitrate = bitrate;
        }

        // Stored content is reused only when the entry is cacheable and non-empty. Otherwise
        // prepareVariantPlaylist replaces both mContent and mCacheable.
        if (mappedEntry.mCacheable && (mappedEntry.mContent != null) && (mappedEntry.mContent.length > 0)) {
            // Fine
        } else {
            prepareVariantPlaylist(mappedEntry, mappedEntry.mTarget);
        }

        contentResponse.mData = mappedEntry.mContent;
        // Null data gives a content length of 0 rather than failing.
        contentResponse.mContentLength = (contentResponse.mData == null) ? 0 : contentResponse.mData.length;
        // Tells ProxyClass.handle to serve these bytes itself instead of treating them as a
        // proxied stream.
        contentResponse.mNoProxyingRequired = true;
        contentResponse.mThroughPut = getPlaylistThroughput();

        if (isLoggableV()) {
            v(TAG, "Playlist retrieved and prepared in [%d] ms.", (System.currentTimeMillis() - startMillis));
            v(TAG, "Cacheable: %s", (mappedEntry.mCacheable ? "yes" : "no"));

            v(TAG, "Playlist : %s", ((mappedEntry.mContent == null) ? "null" : new String(mappedEntry.mContent)));
        }
    }

    /**
     * Called prior to preparing the playlist response. Give sub-classes the ability to do other operations before we start computing the actual response.
     */
    protected void signalPlaylistRequest(final MappedEntry mappedEntry) throws Exception {
        if (_nativePlayerHelper != null) {
            _nativePlayerHelper.signalPlaylistRequest(mappedEntry);
        }
    }

    protected int getPlaylistThroughput() {
        // Returns 0 when there is no helper.
        return (_nativePlayerHelper != null) ? _nativePlayerHelper.getPlaylistThroughput() : 0;
    }

    /**
     * Retrieve and store a local copy of the current variant playlist.
     *
     * @param mappedEntry <code>MappedEntry</code> for which we now store up information.
     * @param initialURL  The URL used for initial retrieval of playlist
     */
    private final void prepareVariantPlaylist(final MappedEntry mappedEntry, final String initialURL) throws Exception {
        int bandwidth;

        // Uses the same actual-then-advertised choice as handlePlaylistRequest. Here the result is
        // used only for the log line.
        if (mappedEntry.mActualBandwidth == 0) {
            bandwidth = mappedEntry.mBandwidth;
        } else {
            bandwidth = mappedEntry.mActualBandwidth;
        }

        d(TAG, "Preparing playlist for: %s (%s/%d), retrieving again", initialURL, mappedEntry.mURL, bandwidth);

        boolean canCache;
        // The callback is keyed by the entry's UUID. It collects the rewritten playlist, key data
        // and a cacheability decision.
        DelegatingPlaylistParserCallback delegatingPlaylistParserCallback = _nativePlayerHelper.createDelegatingPlaylistParserCallback(mappedEntry.mUUID);

        String retrievedVariantPlaylist = _nativePlayerHelper.getLazyVariantPlaylist(mappedEntry, delegatingPlaylistParserCallback);

        // Let the delegating playlist parser callback determine if this is a cacheable playlist or not
        canCache = delegatingPlaylistParserCallback.canCache();

        // When text was retrieved, the playlist's liveness overrides the callback's decision:
        // non-live playlists become cacheable, live ones do not. When nothing was retrieved, the
        // callback's decision stands.
        if (retrievedVariantPlaylist != null) {
            // A malformed mURL throws here, and getContentResponse turns that into
            // UNEXPECTED_CONTENT_ERROR.
            PlayList playList = new PlayList(new URL(mappedEntry.mURL), retrievedVariantPlaylist);
            playList.setCaptureMediaSegments(false);
            playList.parse(delegatingPlaylistParserCallback);

            if (!playList.isLive()) {
                canCache = true;
            } else {
                canCache = false;
            }
        }

        // Make sure to store any key/iv inside the UUID <-> Key Extensions map
        _nativePlayerHelper.updateKeyExtensions(mappedEntry.mUUID, delegatingPlaylistParserCallback);

        // The served content is the callback's mapped playlist, not the raw text that was
        // retrieved.
        mappedEntry.mContent = delegatingPlaylistParserCallback.getMappedPlaylist();
        mappedEntry.mCacheable = canCache;
    }
}
