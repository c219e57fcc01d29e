package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.media.playlist.AbstractParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.ParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.AbstractRequestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.RequestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Helper implementation to provide custom variant playlist(s) used the MP4 file handling Native code implementation of the DRM Agent.
 *
 */
public class MP4NativePlayerHelper
    extends AbstractNativePlayerHelper
{
    public static String TAG = "MP4NativePlayerHelper";

    //-----------------------------------------------------------------------------------------------------------------
    // Member variables
    //-----------------------------------------------------------------------------------------------------------------

    private final MP4Manifest _mp4Manifest;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------

    public MP4NativePlayerHelper( final List<DRMHeaderInfo> drmHeaderInfos, final URL url, final UUID uuid,
                                  final ProxyClass proxy, final MP4Manifest manifest )
        throws Exception
    {
        super( url, drmHeaderInfos, uuid, proxy, false );

        this._mp4Manifest = manifest;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Abstract method implementation
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    protected void internalInitialize()
        throws Exception
    {
        /**
         * Variant playlists are always actively loaded for this helper.
         */
        this.setActivelyLoadVariantPlaylists( true );

        DRMUtilities.d( TAG, ( "Initializing with URL: " + this._url ) );

        // This creates the native split context that every later MP4NativeBridge call on the
        // manifest relies on, and shutdownInternal releases it. The default selection that follows
        // needs at least one audio track with at least one quality level, otherwise get(0) throws.
        MP4NativeBridge.createMP4SplitContext( this._mp4Manifest,
                                               CacheManager.sUseInMemoryCache,
                                               MP4NativeBridge.sMinumumFragmentLength );

        /**
         * Select the first audio track and its first quality level as the default.
         */
        this.setAudioTrack( this._mp4Manifest.getAudioTracks().get( 0 ),
                            this._mp4Manifest.getAudioTracks().get( 0 ).getAudioQualityLevels().get( 0 ) );
    }

    /**
     * Nothing is generated without the proxy, so the root playlist stays unmapped in that case.
     */
    @Override
    protected void startInternal()
        throws Exception
    {
        /**
         * The variant playlist is only generated when requests go through the proxy.
         */
        if ( this.isUsingProxy() )
        {
            /**
             * Use the video quality level with the highest bitrate.
             */
            final DRMContent.VideoQualityLevel videoQualityLevel =
                SmoothStreamingHelper.getHighestVideoQualityLevel( this._mp4Manifest.getClientManifest() );

            /**
             * The name of the first audio track is used in the variant playlist name.
             */
            final DRMContent.AudioTrack firstAudioTrack = this._mp4Manifest.getAudioTracks().get( 0 );

            /**
             * The name of the variant playlist is the MP4 file name followed by the audio track and video stream
             * names, each with its bitrate.
             */
            final StringBuilder variantReference = new StringBuilder();
            // The name is built as file-audio%3Dbitrate-video%3Dbitrate.m3u8, where %3D is the
            // URL-encoded '='. For example "movie.ismv", "audio_eng" at 128000 and "video" at
            // 2000000 give "movie.ismv-audio_eng%3D128000-video%3D2000000.m3u8".
            variantReference.append( this._mp4Manifest.getFileName() );
            variantReference.append( '-' ).append( firstAudioTrack.mName );
            // The audio name and this bitrate both come from the first track.
            variantReference.append( "%3D" ).append( firstAudioTrack
                                                         .getAudioQualityLevels()
                                                         .get( 0 ).mBitRate );
            variantReference.append( '-' ).append( this._mp4Manifest.getClientManifest()
                                                                    .getVideoStreamIndex()
                                                                    .getName() );
            variantReference.append( "%3D" ).append( videoQualityLevel.mBitRate );
            variantReference.append( ".m3u8" );

            if ( this.isDownloadAndPlay() )
            {
                /**
                 * Enables HTTP caching for the creation of the variant playlist.
                 */
                DRMAgentNativeBridge.enableHTTPCachingForThread();
            }

            /**
             * Now call-out native code to create a variant playlist for the requested bitrate(s).
             */
            String playlist;

            // The finally block clears the per-thread caching flag even if the native call throws.
            // It does so even when caching was never enabled.
            try
            {
                playlist = MP4NativeBridge.createVariantPlaylist( this._mp4Manifest,
                                                                  variantReference.toString() );
            }
            finally
            {
                /**
                 * Disables HTTP caching - this is done immediately in order to not affect future use of the
                 * same thread.
                 */
                DRMAgentNativeBridge.disableHTTPCachingForThread();
            }

            if ( playlist == null )
            {
                throw new DRMAgentException( "Error while retrieving variant playlist data" );
            }

            // The content URL serves as the base, so relative entries in the generated playlist
            // resolve against it.
            final PlayList parsed = new PlayList( this._url, playlist );

            /**
             * The mapping of the root playlist is set explicitly here.
             */
            this.mapRootPlaylist( parsed );
        }
    }

    @Override
    protected List<DRMContent.VideoQualityLevel> getVideoQualityLevelsInternal()
        throws Exception
    {
        // Exactly one level is always reported, whatever the manifest holds, while startInternal
        // picks the highest bitrate level for the playlist.
        return Arrays.asList( DRMContent.SINGLE_VIDEO_QUALITY_LEVEL );
    }

    @Override
    protected List<DRMContent.SubtitleTrack> getSubtitleTracksInternal()
        throws Exception
    {
        return this._mp4Manifest.getSubtitles();
    }

    @Override
    protected List<DRMContent.AudioTrack> getAudioTracksInternal()
        throws Exception
    {
        return this._mp4Manifest.getAudioTracks();
    }

    /**
     * Selecting a track needs no work here, because handleMediaSegment reads the current track for
     * every segment request.
     */
    @Override
    protected void audioTrackSet( final DRMContent.AudioTrack audioTrack,
                                  final DRMContent.AudioQualityLevel qualityLevel )
    {
        // nothing to do here
    }

    @Override
    protected void stopInternal()
    {
        // Stopping only logs. The native context stays alive until shutdownInternal.
        DRMUtilities.d( TAG, "Stopping operations : " + this._mp4Manifest.getMP4SplitContextPtr() );
    }

    @Override
    protected void shutdownInternal()
    {
        // After this, no MP4NativeBridge call may use the manifest's context.
        MP4NativeBridge.releaseMP4SplitContext( this._mp4Manifest );
    }

    @Override
    public String getLazyVariantPlaylist( final URLMapper.MappedEntry entry, final ParserCallback callback )
        throws Exception
    {
        /**
         * Enables HTTP caching for the creation of the variant playlist.
         */
        if ( this.isDownloadAndPlay() )
        {
            DRMAgentNativeBridge.enableHTTPCachingForThread();
        }

        try
        {
            final URL url = new URL( entry.mURL );

            /**
             * The variant playlist name is the last part of the path.
             * @see #startInternal()
             */
            final String path = url.getPath();
            final int pos = path.lastIndexOf( "/" );

            // When the path has no '/', lastIndexOf gives -1 and substring(0) keeps the whole
            // path. "/a/b/x-y.m3u8" yields "x-y.m3u8", the same form of name that startInternal
            // builds.
            final String variantFileName = path.substring( pos + 1 );

            DRMUtilities.v( TAG, "Prepare variant playlist: " + variantFileName );
            DRMUtilities.v( TAG, "Creating playlist from PIFF: " + variantFileName );

            final String playlist =
                MP4NativeBridge.createVariantPlaylist( this._mp4Manifest, variantFileName );

            // A null result becomes a DRMAgentException, and the finally block still clears the
            // caching flag.
            if ( playlist == null )
            {
                throw new DRMAgentException( "Error while retrieving variant playlist data" );
            }

            DRMUtilities.d( TAG, "Playlist generated: " + playlist );

            final PlayList parsed = new PlayList( url, playlist );
            parsed.parse( callback );
        }
        finally
        {
            // This runs on every exit, even when caching was not enabled for download and play.
            DRMAgentNativeBridge.disableHTTPCachingForThread();
        }

        /**
         * No suggested URL to return.
         */

        return null;
    }

    /**
     * Returns true because the natively generated playlists carry EXTINF durations that are
     * subject to this rewriting.
     */
    @Override
    public boolean rewriteExtInfFloatingPointNumbers()
    {
        return true;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Internal code
    //-----------------------------------------------------------------------------------------------------------------

    public static AbstractNativePlayerHelper create( final DRMContentImpl clientDRMContentClassImpl,
                                                     final List<DRMHeaderInfo> drmHeaderInfos,
                                                     final URL url, final UUID uuid,
                                                     final int maxCacheSize,
                                                     final MP4Manifest mp4Manifest,
                                                     final boolean startProxy )
        throws Exception
    {
        DRMUtilities.d( TAG, "Initializing" );

        final ProxyClass proxy;

        // When startProxy is false, proxy stays null.
        if ( startProxy )
        {
            proxy = new ProxyClass( clientDRMContentClassImpl.getDRMAgentInstance(), url, uuid, maxCacheSize,
                                    1,
                                    clientDRMContentClassImpl.isDownloadAndPlay() );
        }
        else
        {
            proxy = null;
        }

        final MP4NativePlayerHelper nativePlayerHelper =
            new MP4NativePlayerHelper( drmHeaderInfos, url, uuid, proxy, mp4Manifest );

        // The content is assigned before initialize() so that it is available to initialization
        // and later to subtitle preparation.
        nativePlayerHelper._drmContent = clientDRMContentClassImpl;

        /**
         * Invoke initialization to allow the code to perform any work required to bootstrap itself.
         */
        nativePlayerHelper.initialize();

        DRMUtilities.d( TAG, "Initialized" );

        return nativePlayerHelper;
    }

    @Override
    public String toString()
    {
        return "PIFFNativePlayerHelper{" +
            "_mp4Manifest=" + _mp4Manifest +
            "} " + super.toString();
    }

    @Override
    protected ParserCallback createMasterParserCallback()
    {
        /**
         * Only variant playlists containing video are accepted.
         */
        return new AbstractParserCallback()
        {
            @Override
            public PlayList variantPlaylistFound( final PlayList playList )
            {
                /**
                 * Check that the CODECS attribute, if present, contains the avc (video) codec type and the
                 * mp4a (audio) codec type and if the playlist is to be filtered out or not.
                 */

                final Map<String, PlayList.PlayListAttribute> attributes = playList.getAttributes();

                // Playlists without a CODECS attribute are dropped as well, because they fall
                // through to the null return. The checks are substring matches, so a value such as
                // "avc1.4d401e,mp4a.40.2" passes both.
                if ( attributes.containsKey( "CODECS" ) )
                {
                    final PlayList.PlayListAttribute codecsAttribute = attributes.get( "CODECS" );

                    if ( codecsAttribute.mValue.contains( "avc" ) )
                    {
                        if ( !codecsAttribute.mValue.contains( "mp4a" ) )
                        {
                            DRMUtilities.w( TAG, "Playlist does not contain any audio stream based on its attributes- will " +
                                "proceed but there will be no audio: %s", attributes );
                        }

                        return super.variantPlaylistFound( playList );
                    }
                    else
                    {
                        DRMUtilities.d( TAG, "Dropping non-video stream playlist based on its attributes: %s",
                                        attributes );
                    }
                }

                // Returning null excludes the playlist from the master playlist.
                return null;
            }
        };
    }

    @Override
    protected void setupRequestHandler()
    {
        // Each request handler holds this helper and reads its current audio and subtitle
        // selection per request.
        this._proxyClass.setRequestHandler( new PIFFProxyRequestHandler( this ) );
    }

    /**
     * Implementation of the generic request handler which creates TS segments from the MP4 content upon segments
     * being requested.
     *
     */
    class PIFFProxyRequestHandler
        extends AbstractRequestHandler
    {
        //------------------------------------------------------------------------------------------------------------------
        // Member variables
        //------------------------------------------------------------------------------------------------------------------

        private String TAG = "PIFFProxyRequestHandler";

        //------------------------------------------------------------------------------------------------------------------
        // Constructors
        //------------------------------------------------------------------------------------------------------------------

        public PIFFProxyRequestHandler( final AbstractNativePlayerHelper nativePlayerHelper )
        {
            super( nativePlayerHelper );
        }

        //------------------------------------------------------------------------------------------------------------------
        // Abstract method implementation
        //------------------------------------------------------------------------------------------------------------------

        @Override
        protected void handleMediaSegment( final URLMapper.MappedEntry me,
                                           final RequestHandler.ContentResponse contentHolder )
        {
            try
            {
                final URL url = new URL( me.mURL );

                /**
                 * Take the tail of the path without keeping any folder name(s).
                 */
                final String path = url.getPath();
                final int pos = path.lastIndexOf( "/" );

                final String variantFileName = path.substring( pos + 1 );

                // The sequence number and start time are logged only. The segment is identified by
                // the file name alone.
                DRMUtilities.d( TAG, "Retrieving segment reference for: %s (@ %d - %f)", variantFileName,
                                me.mMediaSequenceNumber, me.mStartsAt );

                /**
                 * In download and play mode, wait for an ongoing download of the same segment to finish so that
                 * its data can be served from the cache.
                 */

                if ( MP4NativePlayerHelper.this.isDownloadAndPlay() )
                {
                    DRMUtilities.d( TAG,
                                    "In download and play mode, will check if we need to wait for an ongoing download" );

                    // The lookup key must be built exactly like the key under which the download
                    // registers its entry. Otherwise isInProgress never matches and no waiting
                    // happens.
                    final String link = "GET: " + me.mURL.toString();
                    final String cacheName =
                        CacheManager.makeCacheName( MP4NativePlayerHelper.this._url.toString(), link, null );

                    if ( CacheManager.isInProgress( cacheName ) )
                    {
                        DRMUtilities.v( TAG, "Download in progress, will wait a little ... " );

                        /**
                         * Check repeatedly, 100 msec. apart, for a limited number of times.
                         */
                        int count = 50;

                        final long start = System.currentTimeMillis();

                        do
                        {
                            try
                            {
                                Thread.sleep( 100 );
                            }
                            catch ( final InterruptedException e )
                            {
                                DRMUtilities.e( TAG, ( "Interrupted while waiting for cached entry" + e.getMessage() ),
                                                e );

                                // The rethrown InterruptedException is caught by the outer catch
                                // for Exception below and reaches the caller as a
                                // DRMAgentException with UNEXPECTED_CONTENT_ERROR.
                                throw e;
                            }
                        }
                        while ( CacheManager.isInProgress( cacheName ) && ( count-- > 0 ) );

                        DRMUtilities.d( TAG, "Waited %d milliseconds", System.currentTimeMillis() - start );
                    }
                }

                // Caching is enabled only after the wait above, so the wait itself never runs with
                // caching on.
                if ( MP4NativePlayerHelper.this.isDownloadAndPlay() )
                {
                    /**
                     * Enables HTTP caching while the segment data is retrieved.
                     */
                    DRMAgentNativeBridge.enableHTTPCachingForThread();
                }

                try
                {
                    /**
                     * Perform any necessary processing of any available subtitles.
                     */
                    this.processSubtitles( me );

                    /**
                     * Retrieve the segment data for the current audio track.
                     */
                    final TSSegmentInfo infoNoMetaData =
                        MP4NativeBridge.retrieveTSSegment( _mp4Manifest,
                                                           MP4NativePlayerHelper.this.getAudioTrack(),
                                                           _drmHeaderInfos,
                                                           variantFileName,
                                                           _drmHeaderInfos.size() > 0, true );

                    DRMUtilities.v( TAG, ( "Segment data retrieved: " + infoNoMetaData._segmentSize + " byte(s), " +
                            "reference: " + infoNoMetaData._dataReference ) );

                    /**
                     * The data buffer must not be released by the response handling.
                     */
                    contentHolder.mReleaseBuffer = false;

                    /**
                     * The data reference identifies the data buffer which is to be retrieved.
                     */
                    contentHolder.mDataReference = infoNoMetaData._dataReference;
                    contentHolder.mContentLength = infoNoMetaData._segmentSize;
                    contentHolder.mNoProxyingRequired = true;

                    /**
                     * The data reference is now held by the content response only.
                     */
                    infoNoMetaData._dataReference = 0l;
                    // After this the segment info no longer refers to the buffer, so only the
                    // content response decides what happens to it.
                    infoNoMetaData._segmentSize = 0;
                }
                finally
                {
                    if ( MP4NativePlayerHelper.this.isDownloadAndPlay() )
                    {
                        /**
                         * Disables HTTP caching - this is done immediately in order to not affect future use of the
                         * same thread.
                         */
                        DRMAgentNativeBridge.disableHTTPCachingForThread();
                    }
                }
            }
            catch ( final DRMAgentException dae )
            {
                throw dae;
            }
            catch ( final Exception e )
            {
                throw new DRMAgentException( ( "Error occurred while retrieving segment: " + e.getMessage() ),
                                             DRMError.UNEXPECTED_CONTENT_ERROR, e );
            }
        }

        /**
         * Requests subtitle content from the MP4 file handling code.
         *
         * @param entry a mapped entry with the specific area and operation type to retrieve for.
         */
        private void processSubtitles( final URLMapper.MappedEntry entry )
        {
            try
            {
                final DRMContent.SubtitleTrack subtitleTrack = MP4NativePlayerHelper.this.getSubtitleTrack();

                /**
                 * Subtitles are only prepared if the content has subtitles and a track is selected.
                 */
                if ( MP4NativePlayerHelper.this._mp4Manifest.getClientManifest().hasSubtitles() &&
                    ( subtitleTrack != null ) )
                {
                    MP4NativeBridge.prepareSubtitles( MP4NativePlayerHelper.this._mp4Manifest,
                                                      MP4NativePlayerHelper.this._drmContent,
                                                      subtitleTrack, entry.mMediaSequenceNumber );
                }
            }
            catch ( final Exception e )
            {
                /**
                 * A subtitle failure does not affect the regular media content handling.
                 */

                DRMUtilities.e( TAG, "Error while preparing subtitles: " + e.getMessage(), e );
            }
        }
    }
}
