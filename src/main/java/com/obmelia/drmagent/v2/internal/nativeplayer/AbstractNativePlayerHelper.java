/*
 * Prepares DRM content for a native player, optionally routing it through a local proxy, and
 * defines the lifecycle subclasses plug into. The constructor stores the URL, header infos and
 * UUID. initialize sets up the request handler when the proxy is used and then runs the subclass
 * hook; start runs the subclass start, then starts the proxy and returns its local root URL. stop
 * and shutdown act only after a successful initialize, and shutdown clears every URL mapping under
 * the UUID. mapRootPlaylist parses an HLS playlist through a delegating callback and registers it,
 * plus its variant and media playlists, with URLMapper, filtering variants by the selected video
 * quality levels. It then stores the root target that getRootURL turns into a proxy URL.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMContentType;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionsParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.DelegatingPlaylistParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.MediaPlaylistType;
import com.obmelia.drmagent.v2.internal.media.playlist.ParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class AbstractNativePlayerHelper implements NativePlayerHelper {

    public static String TAG = AbstractNativePlayerHelper.class.getSimpleName();

    protected DRMContentImpl _drmContent;

    /**
     * Stays 1 with the three-argument constructor; the five-argument constructor replaces it with
     * the configured value. It is handed to each delegating parser callback.
     */
    private float _hlsBandwidthMultiplier = 1f;

    protected URL _url;

    protected List<DRMHeaderInfo> _drmHeaderInfos;

    protected UUID _uuid;

    private boolean _useKeyExtensions;

    /**
     * Target of the mapped root playlist, set by mapRootPlaylist and turned into a local URL by
     * getRootURL.
     */
    protected String _rootTarget;

    /**
     * Null means no explicit selection: getSelectedVideoQualityLevels then fills it with every
     * available level, and excludeVideoQualityLevel keeps all variants.
     */
    private ArrayList<DRMContent.VideoQualityLevel> _selectedVideoQualityLevels;

    /**
     * Built on the first getRootURL call and reused afterwards.
     */
    private URL _localURL;

    protected ProxyClass _proxyClass;

    /**
     * When true, mapPlaylist recurses into each variant and media playlist it maps.
     */
    protected boolean _loadVariantPlaylists = false;
    
    private DRMContent.AudioTrack _audioTrack = DRMContent.DEFAULT_AUDIO_TRACK;
    
    private DRMContent.AudioQualityLevel _audioQualityLevel = DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL;
    
    private DRMContent.SubtitleTrack _subtitleTrack = DRMContent.NO_SUBTITLE_TRACK;

    /** Whether proxy is being used in this setup request or not. */
    protected boolean _usingProxy = false;

    /** Whether initialize was called once before or not. */
    protected boolean _initialized = false;
    
    protected AbstractNativePlayerHelper(URL url, List<DRMHeaderInfo> drmHeaderInfos, UUID uuid) {
        DRMUtilities.DEFENSE("url", url);
        DRMUtilities.DEFENSE("uuid", uuid);
        DRMUtilities.DEFENSE("drmHeaderInfos", drmHeaderInfos);

        DRMUtilities.d(TAG, "URL: " + url);
        DRMUtilities.d(TAG, "Handles: " + drmHeaderInfos);
        DRMUtilities.d(TAG, "UUID: " + uuid);

        this._url = url;
        this._drmHeaderInfos = drmHeaderInfos;
        this._uuid = uuid;
    }

    protected AbstractNativePlayerHelper(URL url, List<DRMHeaderInfo> drmHeaderInfos, UUID uuid,
            ProxyClass proxyClass, boolean useKeyExtensions) 
    {

        // Chains to the three-argument constructor so its argument checks and logging run first.
        this(url, drmHeaderInfos, uuid);

        this._useKeyExtensions = useKeyExtensions;
        this._proxyClass = proxyClass;
        // Proxy use defaults to whether a proxy was supplied; setUsingProxy can change this before
        // initialize.
        this._usingProxy = (proxyClass != null);

        this._hlsBandwidthMultiplier = ConfigurationHelper.getValue(ConfigurationHelper.HttpLiveStreaming.BANDWIDTH_MULTIPLIER);
    }

    /**
     * Use this method to choose whether proxy will be used or not at start time.
     * <p>
     * By default, this value IS {@code true} only if a proxy-class was passed to the constructor.
     * By passing {@code false} here, the proxy won't be used.
     * 
     * @param usingProxy
     *            the boolean flag telling if the proxy should be used or not.
     */
    @SuppressWarnings("unused")
    public void setUsingProxy(boolean usingProxy) {
        this._usingProxy = usingProxy;
    }

    /**
     * Synchronized, so concurrent initialize calls run one after another.
     */
    final public synchronized void initialize() throws Exception {
        long t1 = System.currentTimeMillis();

        // The request handler is set up before internalInitialize, so the subclass hook already
        // sees it in place.
        if (_usingProxy) {
            setupRequestHandler();
        }

        internalInitialize();
        
        if (DRMUtilities.isLoggableD()) {
            long initializeTime = System.currentTimeMillis() - t1;
            DRMUtilities.d(TAG, "Initialization completed in %d ms", initializeTime);
            DRMUtilities.d(TAG, "  Using Proxy:         %s.", _usingProxy);
        }
        // Set only when both steps finish without throwing; otherwise stop and shutdown stay
        // no-ops.
        _initialized = true;        
    }

    protected void internalInitialize() throws Exception {
        // not required by default
    }
    
    final public void stop() {
        // Calling stop before initialize does nothing.
        if (_initialized)
        {
            long t1 = System.currentTimeMillis();
        
            // Stopping is split into two phases around stopInternal: the proxy is told to begin
            // stopping first and is fully stopped only after the subclass has torn down.
            if (_usingProxy) {
                DRMUtilities.d(TAG, "Initiating stopping of proxy");
                _proxyClass.initiateStop();
                DRMUtilities.d(TAG, "Stopping of proxy initiated");
            }
        
            stopInternal();
        
            if (_usingProxy) {
                long t2 = System.currentTimeMillis();
                DRMUtilities.d(TAG, "Stopping proxy proper");
                _proxyClass.stop();
                DRMUtilities.d(TAG, "Proxy properly stopped (" + (System.currentTimeMillis() - t2) + "ms)");
            }
        
            DRMUtilities.d(TAG, "Stop completed in " + (System.currentTimeMillis() - t1));
        }
    }

    protected void stopInternal() {
    }

    @SuppressWarnings("unused")
    final public void shutdown() {
        
        if (_initialized)
        {
            DRMUtilities.d(TAG, "Shutdown requested");
            // Removes all URL mappings registered under this UUID before the subclass shutdown
            // hook runs.
            URLMapper.clear(_uuid);

            shutdownInternal();

            DRMUtilities.d(TAG, "Shutdown complete");

            // Selections become null rather than their defaults, so the getters return null after
            // shutdown until new values are set.
            _audioTrack = null;
            _audioQualityLevel = null;
            _proxyClass = null;
            _selectedVideoQualityLevels = null;
            _drmContent = null;
            _initialized = false;
        }
    }

    @Override
    public void seekOccurred( int timeStamp ) {
        // Not Needed by Default 
    }

    @Override
    public void setAudioTrack( DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel ) {
        
        // Fields are stored before the hook runs, so audioTrackSet sees the new values through the
        // getters as well.
        this._audioTrack = audioTrack;
        this._audioQualityLevel = audioQualityLevel;
        
        audioTrackSet(audioTrack, audioQualityLevel);
    }

    protected void audioTrackSet(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel) {
        // Not required by default
    }
    
    public void setSubtitleTrack( DRMContent.SubtitleTrack subtitleTrack ) {
        
        this._subtitleTrack = subtitleTrack;
        
        subtitleTrackSet(subtitleTrack);
    }

    protected void subtitleTrackSet(DRMContent.SubtitleTrack subtitleTrack) {
        // Not required by default
    }
    
    public DRMContent.AudioQualityLevel getAudioQualityLevel()
    {
        return _audioQualityLevel;
    }
    
    @Override
    public DRMContent.AudioTrack getAudioTrack()
    {
        return _audioTrack;
    }

    public DRMContent.SubtitleTrack getSubtitleTrack()
    {
        return _subtitleTrack;
    }

    @Override
    public List<DRMContent.VideoQualityLevel> getVideoQualityLevels() throws Exception {
        
        return getVideoQualityLevelsInternal();
    }
    
    protected List<DRMContent.VideoQualityLevel> getVideoQualityLevelsInternal() throws Exception {
        return Collections.emptyList();
    }
    
    protected List<DRMContent.AudioTrack> getAudioTracksInternal() throws Exception {
        // By default one single audio track is reported.
        return Arrays.asList(DRMContent.SINGLE_AUDIO_TRACK);
    }

    protected List<DRMContent.SubtitleTrack> getSubtitleTracksInternal() throws Exception {
        return Collections.emptyList();
    }

    final public void applySelector( String selectorName, String value )
    {
        applySelectorInternal( selectorName, value );
    }

    protected void applySelectorInternal( String selectorName, String value )
    {
        // Do nothing by default
    }
    
    @Override
    public void setVideoQualityLevels(List<DRMContent.VideoQualityLevel> videoQualityLevels) {
        // Copies the list, so later changes to the caller's list do not alter the selection; a
        // null argument throws NullPointerException from the ArrayList constructor.
        this._selectedVideoQualityLevels = new ArrayList<DRMContent.VideoQualityLevel>(videoQualityLevels);
    }

    @Override
    public List<DRMContent.VideoQualityLevel> getSelectedVideoQualityLevels() throws Exception {
        // On first use without an explicit selection, this copies all levels from
        // getVideoQualityLevels. That list is empty unless a subclass overrides
        // getVideoQualityLevelsInternal.
        if (_selectedVideoQualityLevels == null) {
            this._selectedVideoQualityLevels = new ArrayList<DRMContent.VideoQualityLevel>(getVideoQualityLevels());
        }
        return _selectedVideoQualityLevels;
    }
    
    @Override
    @SuppressWarnings("unused")
    final public List<DRMContent.AudioTrack> getAudioTracks() throws Exception {
        
        return getAudioTracksInternal();
    }
    
    @SuppressWarnings("unused")
    final public List<DRMContent.SubtitleTrack> getSubtitleTracks() throws Exception {
        
        return getSubtitleTracksInternal();
    }

    
    protected void shutdownInternal() {
    }

    @Override
    final public URL start() throws Exception {
        // The subclass start runs before the proxy is started.
        startInternal();

        URL url = null;
        if (_usingProxy) {

            DRMUtilities.d(TAG, "Starting proxy");
            _proxyClass.start();
            DRMUtilities.v(TAG, "Proxy started with local URL: " + getRootURL());

            // Without a proxy, null is returned.
            url = getRootURL();
        }

        return url;

    }

    final protected boolean isUsingProxy() {
        return this._usingProxy;
    }

    protected void startInternal() throws Exception {
        // not required by default
    }

    public boolean isLive() {
        return false;
    }

    public final URL getRootURL() {
        // The proxy URL is created from _rootTarget once and is not rebuilt if the target changes
        // later.
        if (_localURL == null) {
            this._localURL = this._proxyClass.createURL(_rootTarget);
        }

        DRMUtilities.v(TAG, "Retrieving root URL: " + this._localURL);
        return this._localURL;
    }

    /**
     * Maps the provided [root] playlist and updates the {@link #_rootTarget} accordingly.
     * 
     * @param playList
     *            The root playlist to map
     */
    final protected void mapRootPlaylist(PlayList playList) throws Exception {
        // mapPlaylist registers every playlist and returns the target of the root playlist only.
        String rootTarget = mapPlaylist(playList);
        setRootTarget(rootTarget);
    }

    /**
     * @brief Determines if a video quality level should be excluded
     * @param allowedVideoQualityLevels
     *            The list of quality levels that shouldn't be excluded
     * @param variantPlaylist
     *            The variant playlist to check
     * @return {@code True} if the playlist should be excluded
     */
    public static boolean excludeVideoQualityLevel(
            List<DRMContent.VideoQualityLevel> allowedVideoQualityLevels, PlayList variantPlaylist) {

        boolean exclude = false;

        DRMUtilities.d(TAG, "Evaluating playlist with bitrate %d", variantPlaylist.getBandwidth());
        DRMUtilities.d(TAG, "Video Quality Levels: " + allowedVideoQualityLevels);

        // A null or empty list excludes nothing. For example, with allowed bitrates 800000 and
        // 1500000, a variant with bandwidth 1500000 is kept and one with 2500000 is excluded.
        if( allowedVideoQualityLevels!=null && allowedVideoQualityLevels.isEmpty()==false ) {

            // If variant bitrate that is not in the variants selected to be mapped then it should
            // be excluded
            exclude = true;

            for (DRMContent.VideoQualityLevel selectedVideoQualityLevel : allowedVideoQualityLevels) {
                // The match requires exact equality between the variant's bandwidth and the
                // level's bitrate.
                if (variantPlaylist.getBandwidth() == selectedVideoQualityLevel.mBitRate) {
                    exclude = false;
                    break;
                }
            }
        }
        
        return exclude;
    }

    /**
     * Maps the given [root] playlist and its associated variant and media playlists.
     * 
     * @param playList
     *            the playlist to parse
     * @return the mapped target of the given playlist
     */
    private String mapPlaylist(PlayList playList) throws Exception 
    {
        if (_selectedVideoQualityLevels != null)
        {
            DRMUtilities.v(TAG, "Selected video quality levels: %s", _selectedVideoQualityLevels );
        }

        DelegatingPlaylistParserCallback delegating = createDelegatingPlaylistParserCallback(_uuid);
        // The selection is passed to the playlist before parse so it applies during parsing.
        playList.setSelectedVideoQualityLevels(_selectedVideoQualityLevels);

        playList.parse(delegating);
        // Read only after parse, because the callback produces the mapped bytes while parsing.
        byte mappedPlaylist[] = delegating.getMappedPlaylist();

        if (DRMUtilities.isLoggableV()) {
            DRMUtilities.v(TAG, "Mapped root playlist: " + new String(mappedPlaylist));
        }

        // The root is registered with its mapped bytes. The cacheable flag is true only for
        // non-live playlists, and the entry type is PLAYLIST for variant playlists, otherwise
        // ROOT_PLAYLIST.
        String rootPlaylistTarget = URLMapper.mapURL(_uuid, playList.getURL().toString(),
                playList.isVariantPlayList() ? URLMapper.MappedEntryType.PLAYLIST
                        : URLMapper.MappedEntryType.ROOT_PLAYLIST, "m3u8", !playList.isLive(), mappedPlaylist,
                DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType(), -1, -1.0F, playList.getBandwidth()).mTarget;

        // If this playlist is a master playlist, map its variant playlists.
        for (PlayList variantPlaylist : playList.getVariantPlayLists()) 
        {

            // Bitrate filtering applies only to HLS content; for other formats every variant is
            // mapped.
            if (_drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING) 
            {
                // If in a list of playlist variants for HLS bitrate switching the
                // playlist should be excluded then do not map the variant playlist
                DRMUtilities.d(TAG, "Looking at playlist with bitrate: %d", variantPlaylist.getBandwidth());

                if (excludeVideoQualityLevel(_selectedVideoQualityLevels, variantPlaylist)) 
                {
                    DRMUtilities.d(TAG, "Omitting not selected video quality level %d", variantPlaylist.getBandwidth());
                    continue;
                }
                else
                {
                    DRMUtilities.d(TAG, "Including selected video quality level %d", variantPlaylist.getBandwidth());
                }
            }

            DRMUtilities.d(TAG, "Mapping variant playlist");
            // Variant entries are registered with null content, carrying only URL, type and
            // bandwidth; the actual bitrate is set on the entry afterwards.
            URLMapper.MappedEntry entry = URLMapper.mapURL(_uuid, variantPlaylist.getURL().toString(),
                    variantPlaylist.isVariantPlayList() ? URLMapper.MappedEntryType.PLAYLIST
                            : URLMapper.MappedEntryType.ROOT_PLAYLIST, "m3u8", !(variantPlaylist.isLive()),
                    null, DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType(), -1, -1.0F,
                    variantPlaylist.getBandwidth());
            entry.mActualBandwidth = variantPlaylist.getActualBitrate();
            String variantPlaylistTarget = entry.mTarget;
            DRMUtilities.d(TAG, "Variant playlist mapped: %s -> %s", variantPlaylistTarget, variantPlaylist.getURL().toString());

            if (_loadVariantPlaylists) {
                DRMUtilities.d(TAG, "Actively mapping variant playlist as well");
                // Recursing parses the variant and maps its own variants and media playlists the
                // same way.
                mapPlaylist(variantPlaylist);
            }
        }
        
        DRMUtilities.d(TAG, "Done mapping variant playlists");

        // Map the playlists for the different audio tracks/subtitles
        for (PlayList mediaPlayList : playList.getMediaPlayLists()) {

            boolean allowed = true;
            // In download-and-play mode, only the audio playlist matching the current audio track
            // is mapped. For example, with English selected, a French audio playlist is skipped,
            // while subtitle playlists are always mapped.
            if (isDownloadAndPlay() && mediaPlayList.getMediaPlayListType() == MediaPlaylistType.AUDIO )
            {
                // When downloading exclude the audio track that was not selected
                if ( !mediaPlayList.getAudioTrack().equals(getAudioTrack()))
                {
                    allowed = false;
                }
            }
            
            if (allowed) {
                DRMUtilities.d(TAG, "Mapping media playlist");
                URLMapper.MappedEntry entry = URLMapper.mapURL(_uuid, mediaPlayList.getURL().toString(),
                        mediaPlayList.isVariantPlayList() ? URLMapper.MappedEntryType.PLAYLIST
                                : URLMapper.MappedEntryType.ROOT_PLAYLIST, "m3u8",
                        !(mediaPlayList.isLive()), null,
                        DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType(), -1, -1.0F,
                        mediaPlayList.getBandwidth());
                entry.mActualBandwidth = mediaPlayList.getActualBitrate();
                String variantPlaylistTarget = entry.mTarget;
                DRMUtilities.d(TAG, "Media playlist mapped: %s -> %s", variantPlaylistTarget, mediaPlayList
                        .getURL().toString());

                if (_loadVariantPlaylists) {
                    DRMUtilities.d(TAG, "Actively mapping media playlist as well");
                    mapPlaylist(mediaPlayList);
                }
            }
        }
        
        DRMUtilities.d(TAG, "Done mapping media playlists");

        // The root target is returned so mapRootPlaylist can store it.
        return rootPlaylistTarget;
    }

    /**
     * Use this method to enable or disable active mapping of variant playlists (HLS).
     * <p>
     * If {@code true}, variant and media playlists are parsed & mapped together with the playlist
     * referencing them.
     * <p>
     * By default, this boolean is set to <code>false</code>.
     * 
     * @param enable
     *            tells if the variant playlists must be actively mapped.
     */
    public void setActivelyLoadVariantPlaylists(boolean enable) {
        this._loadVariantPlaylists = enable;
    }
    
    boolean mDownloadEnabled = false;
    
    public final void enableDownload() throws IOException {
        // Only sets the flag, which changes how mapPlaylist treats audio playlists; nothing in
        // this class clears it.
        this.mDownloadEnabled = true;
    }
    
    public boolean isDownloadAndPlay()
    {
        return mDownloadEnabled;
    }

    abstract protected boolean rewriteExtInfFloatingPointNumbers();

    /**
     * To specify how we should parse incoming playlists.
     * 
     * @return the parser callback implementation.
     */
    abstract protected ParserCallback createMasterParserCallback();

    final public DelegatingPlaylistParserCallback createDelegatingPlaylistParserCallback(
            UUID uuid) {
        ParserCallback parserCallback;
        if (_useKeyExtensions) {
            createMasterParserCallback();
            // With key extensions enabled, the delegate is a KeyExtensionsParserCallback;
            // updateKeyExtensions depends on this when it casts the delegate back.
            parserCallback = new KeyExtensionsParserCallback();
        } else {
            parserCallback = createMasterParserCallback();
        }

        DelegatingPlaylistParserCallback delegating = new DelegatingPlaylistParserCallback(uuid,
                parserCallback);
        delegating.setRewriteExtInfFloatingPointNumbers(rewriteExtInfFloatingPointNumbers());

        // The video quality selection is given to the callback only for HLS content.
        if (_drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING) {
            delegating.setSelectedVideoQualityLevels(_selectedVideoQualityLevels);
        }
        delegating.setBandwidthMultiplier(this._hlsBandwidthMultiplier);

        return delegating;
    }

    /** In case using key extensions, update the key extension manager. */
    public void updateKeyExtensions(UUID uuid, DelegatingPlaylistParserCallback delegating) {
        if (_useKeyExtensions) {
            DRMUtilities.d(TAG, "Using key extensions, will evaluate update of key extension information");
            // The cast holds for callbacks built by createDelegatingPlaylistParserCallback while
            // key extensions are enabled; a callback built with a different delegate would throw
            // ClassCastException.
            KeyExtensionsParserCallback keyExtensionsParserCallback = (KeyExtensionsParserCallback) delegating
                    .getDelegatedParserCallback();

            // The key extension manager is updated only when parsing found key extensions.
            if (keyExtensionsParserCallback.hasKeyExtensions()) {
                DRMUtilities.d(TAG, "Found key extensions, will update key extension manager");
                this._drmContent.getKeyExtensionManager().update(uuid,
                        keyExtensionsParserCallback.getKeyExtensionInformation());
            } else {
                DRMUtilities.d(TAG, "Found key extensions, will update key extension manager");
            }
        } else {
            DRMUtilities.d(TAG, "Key extensions are not used: no update required.");
        }
    }

    /**
     * The setup from player-side the request handler to intercept player requests when needed.
     * <p>
     * Only called when the proxy is used.
     */
    abstract protected void setupRequestHandler();

    public abstract String getLazyVariantPlaylist(URLMapper.MappedEntry entry,
            ParserCallback master)
            throws Exception;

    private void setRootTarget(String rootTarget) {
        this._rootTarget = rootTarget;
    }

    @SuppressWarnings("unused")
    public void signalPlaylistRequest(URLMapper.MappedEntry mappedEntry) throws Exception {
        // Not implemented by default
    }

    public int getPlaylistThroughput() {
        return 0;
    }

    public void signalBitrateSwitch(int oldBitrate, int newBitrate) {
        this._drmContent.signalBitrateSwitch(oldBitrate, newBitrate);
    }

    public long getFirstHandle() {
        long handle = 0;

        // Returns the native handle of the first header info, or 0 when the list is empty.
        if (_drmHeaderInfos != null && _drmHeaderInfos.size() > 0) {
            DRMHeaderInfo headerInfo = _drmHeaderInfos.get(0);
            handle = headerInfo.getNativeHandlePointer();
        } else {
            DRMUtilities.v(TAG,
                    "The native handles is empty for content %s, this should be CLEARTEXT content",
                    _url);
        }

        return handle;
    }
}
