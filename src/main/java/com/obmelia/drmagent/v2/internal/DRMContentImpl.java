/*
 * Wraps one piece of DRM-protected or clear content and drives its lifecycle from construction to
 * release. The constructors record the format, the scheme and either raw header bytes, a list of
 * header infos or a protected header file. For protected content, ensureBinding lazily turns those
 * headers into native DRM handles and counts each call; releaseNativeHandles gives one count back
 * and frees the handles when the count reaches zero. Playback starts through open or
 * retrieveMediaPlayer: they check rights, acquiring a license if needed, then call openContent.
 * openContent either hands the content to the native layer or builds a format-specific native
 * player helper, which all track, quality-level, live and subtitle queries then share. A static
 * fair lock, taken through getLock with a timeout, serialises binding, helper creation and state
 * changes across all instances, while a per-instance lock guards the handed-out media player.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMContentListener;
import com.obmelia.drmagent.v2.DRMContentState;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMPermission;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMRights.DRMRightsType;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.download.DownloadManagerImpl;
import com.obmelia.drmagent.v2.internal.download.DownloadNotificationListener;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.media.SubtitleManager;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.DelegatingMediaPlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.MediaPlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.dash.DashNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.hls.HLSNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.PlainMP4NativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest;
import com.obmelia.drmagent.v2.internal.qos.QOSEvent;
import com.obmelia.drmagent.v2.internal.qos.QOSManagerImpl;
import com.obmelia.drmagent.v2.internal.subtitles.SideloadedSubtitleManagerImpl;
import com.obmelia.drmagent.v2.internal.utils.Assertions;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;
import com.obmelia.drmagent.v2.utils.VideoQualityLevelHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Representation of a unique DRM-protected part of content
 */
public final class DRMContentImpl implements DRMContent {
    /**
     * Log tag used by every DRMUtilities logging call in this class and its inner classes.
     */
    public static final String TAG = "DRMContent";

    /**
     * Fair reentrant lock shared by every instance, so binding native handles, creating the native
     * player helper and changing the content state are serialised across all contents. getLock
     * acquires it with a 30 second timeout, and each acquisition in this class is paired with an
     * unlock of this lock in a finally block. Nested acquisitions by the same thread, such as
     * retrieveMediaPlayer then ensureBinding then openContent, only raise the hold count.
     */
    private static Lock mNativePlayerHelperLock = new ReentrantLock( true );
    /**
     * Process-wide tally of native DRM handles. It is raised by initialize and initializeFromBytes
     * and lowered by uninitialize; here it only feeds the verbose log lines that report how many
     * handles are held.
     */
    private static AtomicInteger NUM_NATIVE_HANDLES = new AtomicInteger();
    /**
     * Session identifier passed to the native player helpers, the URL mapper, nativeSetContent and
     * every QOS event. The non-native open path calls toString on it, so it must be set through
     * setSessionID before opening.
     */
    protected UUID mUUID;
    /**
     * Decides whether openContent builds a native player helper or hands the content straight to
     * the native layer. Download and Play and getSideloadedSubtitleManager also check it, and the
     * latter refuses this default value.
     */
    protected PlayerType mPlayerType = PlayerType.NEXPLAYER;
    /**
     * Buffer size passed to whichever native player helper setupNativePlayerHelper creates.
     */
    protected int mNativePlayerBufferSize = 1024;
    /**
     * Decrypt buffer multiplier; only the HLS helper receives it.
     */
    protected int mNativePlayerDecryptBufferSizeMultipler = 1;
    /**
     * Content location. The cache name, the native initialization path, the Download and Play HTTP
     * check and the QOS events are all derived from it, and it stays null with the header-bytes
     * constructor.
     */
    protected URI mUri;
    /**
     * Map handed out by getDRMContentSessionStore; it is created on the first request and never
     * cleared in this class.
     */
    private Map<String, Object> mSessionStore;
    /**
     * Identifier returned by the download manager when Download and Play is prepared online.
     * openContent uses it to start the download and release uses it to cancel the download.
     */
    private UUID mDownloadAndPlayUUID;
    private DRMScheme mDRMScheme;
    private DRMContentFormat mDRMContentFormat;
    /**
     * When set, URI-based native initialization uses this file's path instead of the path
     * component of mUri.
     */
    private File mProtectedHeaderFile;
    /**
     * Custom data forwarded to the key extension manager and attached to the synchronous license
     * request that ensureRightsExists issues.
     */
    private String mDRMContentCustomData;
    protected String mLaUrlOverride;
    /**
     * Lifecycle state, starting at CLOSED. ensureBinding moves it to INITIALIZED, and openContent
     * to OPEN, DOWNLOADING or OPEN_AND_DOWNLOADING. stopPlayback and the download callbacks move
     * it back to DOWNLOADING or CLOSED, and release moves it to RELEASING and then RELEASED.
     */
    private DRMContentState mDRMContentState = DRMContentState.CLOSED;
    private DRMContentListener mDRMContentListener;
    /**
     * Result of the last getDRMRights call that reached the rights evaluation. getCachedDRMRights
     * serves it and deleteRights clears it.
     */
    private DRMRights mCachedRights = null;
    private boolean mConsuming = false;
    /**
     * Guards mMediaPlayer. retrieveMediaPlayer takes it while already holding the static lock, and
     * getCurrentPosition waits at most five seconds for it.
     */
    private Lock mMediaPlayerLock = new ReentrantLock();
    /**
     * Set by enableDownloadAndPlay and never cleared in this class, so a second enable attempt is
     * rejected by ensureDownloadAndPlayCanBeEnabled.
     */
    private boolean mDownloadAndPlay;
    /**
     * Number of ensureBinding calls not yet matched by releaseNativeHandles, counted for protected
     * content only. Reaching zero frees the native handles, and release accepts at most one left
     * over.
     */
    private int mNativeHandleCount = 0;
    /**
     * Each listener gets onRelease during release and onMediaPlayerRelease from
     * signalReleaseMediaPlayer. Because this is a set, adding the same listener twice has no
     * further effect.
     */
    private Set<DRMContentLifecycleListener> _drmContentLifecycleListeners = new HashSet<DRMContentLifecycleListener>();
    /**
     * Created on first need by ensureSubtitleManager and shared with the sideloaded subtitle
     * manager and the subtitle callback handler.
     */
    private SubtitleManager mSubtitleManager;
    private boolean mEnableClosedCaptions;
    /**
     * Wraps mSubtitleManager. When it holds sideloaded tracks, the subtitle track query and the
     * track selection use it instead of the native helper.
     */
    private SideloadedSubtitleManagerImpl mSideloadedSubtitleManager;
    /**
     * Must be injected before release, signalBitrateSwitch or signalMediaSegmentDownloaded,
     * because each of them calls it without a null check.
     */
    private QOSManagerImpl mQOSManager;
    /**
     * Header infos whose native handles ensureBinding creates lazily. The first entry supplies the
     * handle used for metadata, constraint, challenge and content type calls.
     */
    private List<DRMHeaderInfo> mDRMHeaderInfos;
    private PlayList mPlayList;
    /**
     * The single media player handed out by retrieveMediaPlayer. Later calls return the same
     * instance until releaseMediaPlayer drops it once the binding count reaches zero.
     */
    private DelegatingMediaPlayer mMediaPlayer;
    /**
     * Headless HLS content is always reported as having valid rights, and its key extension
     * session is closed on release.
     */
    protected boolean mHeadlessHLS;
    /**
     * Supplies the native context pointer passed as the first argument of every native call, and
     * the download manager used for Download and Play.
     */
    private DRMAgentImpl mDRMAgent;
    private MP4Manifest mMP4Manifest;
    /**
     * Playback URI for native players, set when openContent initializes playback. It is the
     * helper's proxy root URL when a proxy is used, otherwise mUri; release clears it.
     */
    protected URI mNativePlayerUri;
    private KeyExtensionManager mKeyExtensionManager;
    private MediaDrmSessionHelper mMediaDrmSessionHelper;
    /**
     * Live flag cached after the native helper first answers. It stays null for PIFF, CFF and
     * PlayReady ASF, which are reported as not live without caching.
     */
    private Boolean mIsLive;
    private SubtitleManager.SubtitleCallbackHandler mSubtitleCallbackHandler;
    /**
     * Deduplicated video quality levels, cached on first retrieval; callers always receive a copy.
     */
    private List<VideoQualityLevel> mVideoQualityLevels;
    private DownloadManager.DownloadEventListener mDownloadEventListener;
    protected SmoothStreamingManifest mSmoothStreamingManifest;
    /**
     * The caller's original Download and Play request, used for logging in openContent. The copy
     * with resolved tracks is what goes to the download manager.
     */
    private DownloadAndPlayRequest mDownloadAndPlayRequest;

    // Dispatches listener events on the main thread
    private final Handler _drmListenerHandler;

    /**
     * Format-specific helper created once, under the static lock, by setupNativePlayerHelper. All
     * track, quality-level, live and subtitle queries share it, and release stops it, shuts it
     * down and clears it.
     */
    protected AbstractNativePlayerHelper mNativePlayerHelper;

    /**
     * Builds content from one raw DRM header and no content URI. The header becomes a one-element
     * fixed-size list, so ensureBinding never reaches its empty-list branch.
     */
    protected DRMContentImpl( DRMContentFormat drmContentFormat, DRMScheme drmScheme, byte[] drmHeader )
    {
        DRMUtilities.DEFENSE( "drmheader", drmHeader );
        DRMUtilities.DEFENSE( "drmScheme", drmScheme );
        DRMUtilities.DEFENSE( "drmContentFormat", drmContentFormat );

        mDRMScheme = drmScheme;
        mDRMContentFormat = drmContentFormat;
        DRMHeaderInfo drmHeaderInfo = new DRMHeaderInfo( drmHeader );
        mDRMHeaderInfos = Arrays.asList( drmHeaderInfo );

        _drmListenerHandler = new Handler( Looper.getMainLooper() );
    }

    /**
     * Shared by the URI-based constructors: it validates and stores the URI, scheme and format.
     * The calling constructor must set the header info list.
     */
    private DRMContentImpl( URI uri, DRMScheme drmScheme, DRMContentFormat drmContentFormat )
    {
        DRMUtilities.DEFENSE( "drmContentFormat", drmContentFormat );
        DRMUtilities.DEFENSE( "drmScheme", drmScheme );
        DRMUtilities.DEFENSE( "uri", uri );

        mUri = uri;
        mDRMScheme = drmScheme;
        mDRMContentFormat = drmContentFormat;

        _drmListenerHandler = new Handler( Looper.getMainLooper() );
    }

    /**
     * @param uri the content location
     * @param drmScheme the scheme used for protection
     * @param drmContentFormat the content format
     * @param drmHeaderInfos the headers that can be used to initialize the native DRM handle
     */
    protected DRMContentImpl( URI uri, DRMScheme drmScheme, DRMContentFormat drmContentFormat, List<DRMHeaderInfo> drmHeaderInfos )
    {
        this( uri, drmScheme, drmContentFormat );

        DRMUtilities.DEFENSE( "drmContentMetadata", drmHeaderInfos );

        this.mDRMHeaderInfos = drmHeaderInfos;
    }

    /**
     * Starts with an empty, growable header list. The first ensureBinding therefore initializes a
     * handle from the protected header file's path and appends a new header info for it.
     */
    protected DRMContentImpl( URI uri, DRMScheme drmScheme, DRMContentFormat drmContentFormat, File protectedHeaderFile )
    {
        this( uri, drmScheme, drmContentFormat );

        this.mDRMHeaderInfos = new ArrayList<>();

        DRMUtilities.DEFENSE( "protectedHeaderFile", protectedHeaderFile );

        this.mProtectedHeaderFile = protectedHeaderFile;
    }

    /**
     * Must be set before opening. The value decides which path openContent takes and which URI
     * getPlaybackURIInternal returns.
     */
    void setPlayerType( PlayerType playerType )
    {
        this.mPlayerType = playerType;
    }

    /**
     * Binds and opens without preparing playback. For non-native players the binding demands
     * protected content, so cleartext content fails with INVALID_STATE. openContent(false) returns
     * null and leaves the state at DOWNLOADING for Download and Play, otherwise at OPEN; the
     * binding count taken here stays held.
     */
    public void openWithoutPlayer()
        throws Exception
    {
        ensureBinding( !PlayerType.isNativePlayerType( this.mPlayerType ) );
        openContent( false );
    }

    public void setUseHeadlessHLS( boolean useHeadlessHLS )
    {
        // The assertion limits this to HLS content. The flag must be set before the native helper
        // exists, because setupNativePlayerHelper passes it to the HLS helper.
        Assertions.checkArgument( this.mDRMContentFormat == DRMContentFormat.HTTP_LIVE_STREAMING );
        this.mHeadlessHLS = useHeadlessHLS;
    }

    /**
     * Forwards the seek position to the native helper, which must already have been created by an
     * open or a track query.
     */
    public void seekOccured( int timeStamp )
    {
        mNativePlayerHelper.seekOccurred( timeStamp );
    }

    /**
     * Marks the subtitle manager as seeking while a seek runs and interrupts its handler once the
     * seek has finished. Without a subtitle manager this does nothing.
     */
    public void seekOccured( boolean seekStarted )
    {
        if (mSubtitleManager != null) {
            mSubtitleManager.setSeekingStatus( seekStarted );

            if (seekStarted == false) {
                mSubtitleManager.interruptSubtitleHandler();
            }
        }
    }

    void setNativePlayerDecryptBufferSizeMultipler( int buffer )
    {
        mNativePlayerDecryptBufferSizeMultipler = buffer;
    }

    void setNativePlayerBufferSize( int buffer )
    {
        mNativePlayerBufferSize = buffer;
    }

    @Override
    public UUID getSessionID()
    {
        return mUUID;
    }

    @Override
    public void setSessionID( UUID uuid )
    {
        DRMUtilities.DEFENSE( "uuid", uuid );

        mUUID = uuid;
    }

    @Override
    public UUID getDownloadAndPlayIdentifier()
    {
        return mDownloadAndPlayUUID;
    }

    @Override
    public Map<String, Object> getDRMContentSessionStore()
    {
        // Created lazily, so every later call returns the same map.
        if ( null == mSessionStore )
            mSessionStore = new HashMap<>();

        return mSessionStore;
    }

    /**
     * Rebinds the content location
     *
     * @param uri The new content url
     */
    public void setURI( URI uri )
    {
        // Only the field changes. Cache names, equals and hashCode follow the new URI, but an
        // already created native helper keeps the URL it was built with.
        this.mUri = uri;
    }

    public void setSmoothStreamingManifest( SmoothStreamingManifest smoothStreamingManifest )
    {
        this.mSmoothStreamingManifest = smoothStreamingManifest;
    }

    @Override
    public void setCustomData( String customData )
    {
        // The value is stored even when no key extension manager exists yet; ensureRightsExists
        // later attaches the stored value to license requests.
        mDRMContentCustomData = customData;

        if ( mKeyExtensionManager != null )
            mKeyExtensionManager.setCustomData( mDRMContentCustomData );
    }

    @Override
    public void setLaUrlOverride( String laUrlOverride )
    {
        // Stored for later use and pushed to the key extension manager only if one is already set.
        mLaUrlOverride = laUrlOverride;

        if ( mKeyExtensionManager != null )
            mKeyExtensionManager.setLaUrlOverride( mLaUrlOverride );
    }

    /**
     * Picks the URI a player should open. A native player behind a proxy needs the helper's root
     * URL, set by openContent, and gets INVALID_STATE before that. Every other combination returns
     * the original content URI.
     */
    private URI getPlaybackURIInternal()
    {
        if ( DRMUtilities.isLoggableV() )
        {
            DRMUtilities.v( TAG, "URI: " + mUri );
            DRMUtilities.v( TAG, "Player Type: " + mPlayerType );
            DRMUtilities.v( TAG, "Using proxy: " + ( PlayerType.usesProxy(mPlayerType) ? "yes" : "no" ) );
        }

        // Without a proxy the native player URI equals mUri, so here it is only logged.
        if ( PlayerType.isNativePlayerType(mPlayerType) && !PlayerType.usesProxy(mPlayerType) )
            DRMUtilities.v( TAG, "Native player URL: " + mNativePlayerUri );

        URI outUri;

        if ( PlayerType.isNativePlayerType(mPlayerType) && PlayerType.usesProxy(mPlayerType) )
        {
            if ( mNativePlayerUri == null )
                throw new DRMAgentException( "Native player in use, please use 'open' to prepare for play before retrieving the content URI",
                                             DRMError.INVALID_STATE );

            // Honeycomb 3.0 gets the URL with the httplive scheme
            if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB )
            {
                try
                {
                    outUri = URI.create( mNativePlayerUri.toURL().toString().replace( "http://", "httplive://" ) );

                    DRMUtilities.d( TAG, "Honeycomb 3.0 detected, rewritten URL: " + outUri );

                    return outUri;
                }
                catch ( MalformedURLException e )
                {
                    // fall back to the unmodified URL
                }
            }

            outUri = mNativePlayerUri;
        }
        else
        {
            outUri = mUri;
        }

        return outUri;
    }

    @Override
    public URI getOriginalContentURI()
    {
        return this.mUri;
    }

    @Override
    public DRMContentFormat getDRMContentFormat()
    {
        return this.mDRMContentFormat;
    }

    @Override
    public DRMScheme getDRMScheme()
    {
        return this.mDRMScheme;
    }

    @Override
    public DRMRights getDRMRights()
    {
        // Binding here demands protected content, so cleartext content fails with INVALID_STATE,
        // and the finally block always gives the binding back. Headless HLS returns VALID at once
        // without updating the cache. With a MediaDrm session helper, only "license installed or
        // not" is known: the result is VALID or NO_RIGHTS, with no dates. Otherwise the native
        // PLAY constraint supplies the status and optional dates.
        ensureBinding( true );

        try
        {
            DRMAgentNativeBridge.systemShakedown();

            if ( mDRMContentFormat == DRMContentFormat.HTTP_LIVE_STREAMING && mHeadlessHLS )
            {
                DRMUtilities.v( TAG, "Content is headless HLS, rights always there" );

                // headless HLS is always treated as having valid rights
                return new DRMRights( DRMRightsType.VALID );
            }

            Date startDate = null;
            Date endDate = null;

            DRMRightsType rightsTypeStatus = DRMRightsType.VALID;

            if ( mDRMScheme != DRMScheme.CLEARTEXT )
            {
                DRMUtilities.v( TAG, "Retrieving DRM rights status for: " + mUri );

                if ( mMediaDrmSessionHelper != null )
                {
                    // The license lookup is keyed by the content ID read from the first handle's
                    // metadata.
                    boolean licenseInstalled =
                        mMediaDrmSessionHelper.isLicenseInstalled( getMetaData( DRMMetaData.CONTENT_ID ) );

                    if ( !licenseInstalled )
                    {
                        rightsTypeStatus = DRMRightsType.NO_RIGHTS;
                    }
                }
                else
                {
                    // retrieve and evaluate the rights status
                    DRMConstraint constraint = getConstraint( DRMPermission.PLAY );

                    if ( constraint != null )
                    {
                        rightsTypeStatus = constraint.rightsStatus;

                        DRMUtilities.v( TAG, "Rights Status: " + rightsTypeStatus );

                        // The native layer leaves -1 in a date it does not have. Only other values
                        // become Date objects, and the Date constructor takes them as milliseconds
                        // since the epoch.
                        if ( constraint.startDate != -1 )
                            startDate = new Date( constraint.startDate );

                        if ( constraint.endDate != -1 )
                            endDate = new Date( constraint.endDate );
                    }
                    else
                    {
                        DRMUtilities.e( TAG, "Failed to retrieve rights status!" );
                        rightsTypeStatus = DRMRightsType.UNKNOWN;
                    }
                }
            }

            // Assigning and returning in one step keeps the cache equal to the last evaluated
            // result.
            return mCachedRights = new DRMRights( rightsTypeStatus, startDate, endDate );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public DRMRights getCachedDRMRights()
    {
        // Evaluates only when no result is cached. Headless HLS is never cached, so for it every
        // call evaluates again.
        return mCachedRights == null ? getDRMRights() : mCachedRights;
    }

    @Override
    public String getContentType()
    {
        // Binding demands protected content. Native metadata indices are the enum ordinal plus
        // one, so the first DRMMetaData constant maps to index 1.
        ensureBinding( true );

        try
        {
            return nativeGetMetaData( mDRMAgent.getDAANDContextPtr(), getFirstNativeHandle(), DRMMetaData.CONTENT_TYPE.ordinal() + 1 );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    /**
     * Retrieves the native pointer to the first DRMHeaderInfo
     */
    private long getFirstNativeHandle()
    {
        // Callers bind first, so the first header info holds a live native handle.
        return mDRMHeaderInfos.get( 0 ).getNativeHandlePointer();
    }

    @Override
    public String getMetaData( DRMMetaData drmMetaData )
    {
        // Headerless CFF content has no header-borne silent web initiator URL; the MP4 manifest's
        // license acquisition base URL is returned instead. isHeaderless binds again, raising the
        // count by one and lowering it again, and it is only evaluated when the first two
        // conditions hold.
        ensureBinding( true );

        try
        {
            if ( mDRMContentFormat == DRMContentFormat.CFF
                    && drmMetaData.equals( DRMMetaData.WEB_INITIATOR_URL_SILENT )
                    && isHeaderless() )
            {
                return this.mMP4Manifest.getLicenseAcquisitionLocationBaseURL().toString();
            }

            return nativeGetMetaData( mDRMAgent.getDAANDContextPtr(), getFirstNativeHandle(), drmMetaData.ordinal() + 1 );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    /**
     * Retrieve metadata based on native handle
     *
     * @param metaData requested metadata
     * @return value of requested metadata
     */
    private String getMetaData( long nativeHandlePointer, DRMMetaData metaData )
    {
        // Takes the handle explicitly because prepareDRMContentMetadata calls it while the header
        // list is still being bound.
        return nativeGetMetaData( mDRMAgent.getDAANDContextPtr(), nativeHandlePointer, metaData.ordinal() + 1 );
    }

    private DRMConstraint getConstraint( DRMPermission permission )
    {
        // The native call fills the fields of the passed object. A result of -1 means failure and
        // yields null; otherwise the raw status is translated, so native status 2 becomes VALID
        // and 4 becomes EXPIRED.
        DRMConstraint constraint = new DRMConstraint();

        int result = nativeGetConstraint( mDRMAgent.getDAANDContextPtr(), getFirstNativeHandle(), permission.ordinal() + 1, constraint );

        if ( result == -1 )
        {
            constraint = null;
        }
        else
        {
            constraint.setRightsStatus();
        }

        return constraint;
    }

    @Override
    public DRMContentState getDRMContentState()
    {
        return mDRMContentState;
    }

    /**
     * The play list, the Smooth Streaming manifest and the MP4 manifest must be set before the
     * native helper is created, because setupNativePlayerHelper passes the one matching the format
     * to the helper.
     */
    public void setPlayList( PlayList playList )
    {
        this.mPlayList = playList;
    }

    public void setMP4Manifest( MP4Manifest manifest )
    {
        this.mMP4Manifest = manifest;
    }

    public SubtitleManager getSubtitleManager() {
        // Creates the subtitle manager on first request, so the result is never null.
        ensureSubtitleManager();

        return mSubtitleManager;
    }

    public PlayList getPlayList()
    {
        return mPlayList;
    }

    public SmoothStreamingManifest getSmoothStreamingManifest()
    {
        return mSmoothStreamingManifest;
    }

    public MP4Manifest getMP4Manifest()
    {
        return mMP4Manifest;
    }

    public List<DRMHeaderInfo> getDRMHeaderInfos()
    {
        return mDRMHeaderInfos;
    }

    public void setDRMAgent( DRMAgentImpl context )
    {
        mDRMAgent = context;
    }

    /**
     * When set, rights checks, challenge generation and rights deletion use this helper instead of
     * the native constraint and rights calls.
     */
    public void setMediaDrmSessionHelper( MediaDrmSessionHelper helper )
    {
        mMediaDrmSessionHelper = helper;
    }

    public MediaDrmSessionHelper getMediaDrmSessionHelper()
    {
        return mMediaDrmSessionHelper;
    }

    public DownloadAndPlayRequest getDownloadAndPlayRequest()
    {
        return mDownloadAndPlayRequest;
    }

    public boolean isClosedCaptionEnabled()
    {
        return mEnableClosedCaptions;
    }

    public void setKeyExtensionManager( KeyExtensionManager keyExtensionManager )
    {
        this.mKeyExtensionManager = keyExtensionManager;
    }

    public KeyExtensionManager getKeyExtensionManager()
    {
        return mKeyExtensionManager;
    }

    public boolean isHeadlessHLS()
    {
        return mHeadlessHLS;
    }

    @Override
    public void stopPlayback()
    {
        // Does nothing once the content is closed, closing, released or releasing. Bindings taken
        // by open or retrieveMediaPlayer are not given back here.
        if ( mDRMContentState != DRMContentState.CLOSED && mDRMContentState != DRMContentState.CLOSING &&
             mDRMContentState != DRMContentState.RELEASED && mDRMContentState != DRMContentState.RELEASING )
        {
            getLock();
            try
            {
                if ( mNativePlayerHelper != null )
                {
                    DRMUtilities.v( TAG, "Native player in use, will stop" );
                    mNativePlayerHelper.stop();
                    // A Download and Play session that was open and downloading drops to
                    // DOWNLOADING; the complete and stopped download callbacks later turn that
                    // into CLOSED. Any other combination closes immediately.
                    if ( mDownloadAndPlay && mDRMContentState == DRMContentState.OPEN_AND_DOWNLOADING )
                        mDRMContentState = DRMContentState.DOWNLOADING;
                    else
                        mDRMContentState = DRMContentState.CLOSED;
                }
                else
                {
                    mDRMContentState = DRMContentState.CLOSED;
                }
            }
            finally
            {
                mNativePlayerHelperLock.unlock();
            }
        }
    }

    private void releaseNativeHandles()
    {
        // Counterpart of ensureBinding; cleartext content is never counted. Example: open leaves a
        // count of 1, a getAudioTracks call raises it to 2 and its finally block lowers it back to
        // 1, so the handles survive. Only the step from 1 to 0 frees them, and the assertion
        // rejects going below zero.
        if ( mDRMScheme != DRMScheme.CLEARTEXT )
        {
            getLock();
            try
            {
                mNativeHandleCount--;

                Assertions.checkArgument( mNativeHandleCount >= 0 );

                if ( mNativeHandleCount == 0 )
                {
                    releaseDRMHeaderInfos( this.mDRMHeaderInfos );
                }

            }
            finally
            {
                mNativePlayerHelperLock.unlock();
            }
        }
    }

    @Override
    public void release()
    {
        // Returns at once when the content is already RELEASED, so repeated calls do nothing.
        // Listeners hear onRelease while the static lock is held and are then dropped, so none is
        // called twice.
        getLock();
        try
        {
            if ( mDRMContentState == DRMContentState.RELEASED )
            {
                DRMUtilities.d( TAG, "Already released, will not do so again" );
                return;
            }

            mDRMContentState = DRMContentState.RELEASING;

            for ( DRMContentLifecycleListener drmContentLifecycleListener : _drmContentLifecycleListeners )
                drmContentLifecycleListener.onRelease();

            _drmContentLifecycleListeners.clear();

            // An online Download and Play session is cancelled through the download manager before
            // any native resource is freed.
            if ( mDownloadAndPlay && !DRMUtilities.OFFLINE_MODE && mDownloadAndPlayUUID != null )
            {
                DownloadManagerImpl downloadManager = (DownloadManagerImpl) getDRMAgentInstance().getDownloadManager();
                downloadManager.cancelDownload( mDownloadAndPlayUUID );
            }

            // Without a native helper the MP4 split context is released right away. The flag stops
            // the protected branch below from releasing it a second time.
            boolean mp4SplitContextReleased = false;
            if ( mNativePlayerHelper == null && mMP4Manifest != null )
            {
                MP4NativeBridge.releaseMP4SplitContext( mMP4Manifest );
                mp4SplitContextReleased = true;
            }

            // if we have DRM protection we always want to attempt to unbind
            if ( mDRMScheme != DRMScheme.CLEARTEXT || PlayerType.isNativePlayerType(mPlayerType) )
            {
                if ( mHeadlessHLS && null != mKeyExtensionManager )
                {
                    mKeyExtensionManager.close( mUUID );
                }

                // The helper is stopped before it is shut down and is then dropped, so a later
                // setupNativePlayerHelper would build a new one.
                if ( mNativePlayerHelper != null )
                {
                    DRMUtilities.v( TAG, "Native player in use and running, will stop" );
                    mNativePlayerHelper.stop();

                    DRMUtilities.v( TAG, "Native player in use, will release" );
                    mNativePlayerHelper.shutdown();
                    mNativePlayerHelper = null;
                }

                if ( mSubtitleManager != null )
                {
                    mSubtitleManager.close();
                }

                // Only warns; the media player reference is not cleared here, so a player still
                // held keeps pointing at this content.
                if ( mMediaPlayer != null )
                {
                    DRMUtilities.w( TAG, "#####################################################################################################" );
                    DRMUtilities.w( TAG, "WARNING, YOU ARE RELEASING THE DRMCONTENT INSTANCE WITH A VALID REFERENCE TO A MEDIAPLAYER INSTANCE!" );
                    DRMUtilities.w( TAG, "DID YOU FORGET TO RELEASE THE MEDIAPLAYER FIRST?" );
                    DRMUtilities.w( TAG, "DID YOU RETRIEVE MORE THAN 1 MEDIA PLAYER INSTANCE?" );
                    DRMUtilities.w( TAG, "#####################################################################################################" );
                }

                // Configuration decides whether cached data of live play lists and live Smooth
                // Streaming manifests is purged on release; non-live content always keeps its
                // cache here.
                Boolean clearLiveRootMdOnRelease = ConfigurationHelper.getValue( ConfigurationHelper.General.Cache.CLEAR_CACHED_LIVE_ROOT_MEDIA_DESCRIPTORS_ON_RELEASE );

                if ( clearLiveRootMdOnRelease )
                {
                    if ( mPlayList != null && mPlayList.isLive() )
                    {
                        mPlayList.clearCachedData();
                    }

                    if ( mSmoothStreamingManifest != null && mSmoothStreamingManifest.isLiveStream() )
                    {
                        CacheManager.clearCachedMediaContent( SmoothStreamingManifest.createName( mSmoothStreamingManifest.getURL() ), true );
                    }
                }

                // verify number of handles properly unlocked and released
                if ( mNativeHandleCount > 1 )
                {
                    // The handles are freed directly rather than through releaseNativeHandles, so
                    // at most the single binding held by an open may remain. A higher count is
                    // logged and then fails the assertion.
                    DRMUtilities.w( TAG, "#####################################################################################################" );
                    DRMUtilities.w( TAG, "WARNING, YOU ARE RELEASING DRMCONTENT WITH %d HANDLES REMAINING", mNativeHandleCount );
                    DRMUtilities.w( TAG, "THIS IS NOT IDEAL" );
                    DRMUtilities.w( TAG, "#####################################################################################################" );
                }

                Assertions.checkArgument( mNativeHandleCount <= 1 );

                releaseDRMHeaderInfos( this.mDRMHeaderInfos );

                if ( mMP4Manifest != null && !mp4SplitContextReleased )
                {
                    MP4NativeBridge.releaseMP4SplitContext( mMP4Manifest );
                }

                // Clearing the URI makes getPlaybackURIInternal demand a new open for proxied
                // native playback.
                mNativePlayerUri = null;

                DRMAgentNativeBridge.systemShakedown();

                mDRMContentState = DRMContentState.RELEASED;

                // Download statistics for this session are dumped last, after the state is
                // RELEASED.
                mQOSManager.dumpDownloadStatistics( TAG, mUUID );
            }
        }
        finally
        {
            mNativePlayerHelperLock.unlock();
        }
    }

    private void releaseDRMHeaderInfos( List<DRMHeaderInfo> drmHeaderInfos )
    {
        // For each entry still bound, releaseAllRelated uninitializes its handle. That call
        // unbinds every entry in the list, so later entries in the same pass are logged as not
        // initialized.
        for ( final DRMHeaderInfo drmHeaderInfo : drmHeaderInfos )
        {
            if ( drmHeaderInfo.isBound() )
            {
                DRMUtilities.v( TAG, "Content initialized, will release: %s (%d) @ 0x%x",
                                drmHeaderInfo.keyId, drmHeaderInfo.trackId, drmHeaderInfo.getNativeHandlePointer() );
                releaseAllRelated( drmHeaderInfo.getNativeHandlePointer(), drmHeaderInfo.keyId, drmHeaderInfos );
                DRMUtilities.v( TAG, "Content released" );
            }
            else
            {
                DRMUtilities.v( TAG, "Content not initialized, will not release: %s (%d)",
                                drmHeaderInfo.keyId, drmHeaderInfo.trackId );
            }
        }
    }

    /**
     * Unbinds all header infos and uninitializes the given native handle
     *
     * @param unlockedHandlePointer the native handle to uninitialize
     * @param keyIdentifier the key identifier of the handle
     */
    private void releaseAllRelated( long unlockedHandlePointer, String keyIdentifier, List<DRMHeaderInfo> drmHeaderInfos )
    {
        // Unbinds every entry of the list, not only those carrying the given key identifier, then
        // uninitializes the one native handle, which also lowers the global handle tally.
        for ( final DRMHeaderInfo drmHeaderInfo : drmHeaderInfos )
        {
            drmHeaderInfo.unbind();
        }

        uninitialize( unlockedHandlePointer );
    }

    @Override
    public void startConsumption()
    {

    }

    @Override
    public void stopConsumption()
    {

    }

    @Override
    public String retrieveChallenge( DRMScheme forceScheme, String customData )
    {
        // Binding demands protected content. Only WMDRM and PlayReady content can produce a
        // challenge, and only those two schemes may be forced.
        ensureBinding( true );

        try
        {
            if ( this.getDRMScheme() != DRMScheme.WMDRM && this.getDRMScheme() != DRMScheme.PLAYREADY )
                throw new DRMAgentException( this.getDRMScheme() + " does not support challenge generation" );

            if ( forceScheme != null && ( forceScheme != DRMScheme.WMDRM && forceScheme != DRMScheme.PLAYREADY ) )
                throw new DRMAgentException( "Can not force '" + forceScheme + "' for content" );

            // The scheme index is 0 for WMDRM and 1 otherwise, and a forced scheme overrides it.
            // Example: PlayReady content gives 1, but with forceScheme WMDRM the index becomes 0.
            int scheme = 0;

            if ( getDRMScheme() != DRMScheme.WMDRM )
                scheme = 1;

            if ( forceScheme != null )
            {
                if ( forceScheme == DRMScheme.WMDRM )
                    scheme = 0;
                else
                    scheme = 1;
            }

            if ( DRMUtilities.isLoggableD() )
            {
                DRMUtilities.d( TAG, "Generating challenge for: " + forceScheme );
                DRMUtilities.d( TAG, "Custom data: " + customData );
            }

            byte[] licenseChallenge = null;

            // With a MediaDrm session helper, a challenge is built only for Smooth Streaming, from
            // the content ID, the manifest's protection header and the content type. For other
            // formats the challenge stays null and the null check below raises
            // ENTITLEMENT_PREPARATION_ERROR.
            if ( null != mMediaDrmSessionHelper )
            {
                if ( mDRMContentFormat == DRMContentFormat.SMOOTH_STREAMING )
                {
                    licenseChallenge = mMediaDrmSessionHelper.getLicenseChallenge( getMetaData( DRMMetaData.CONTENT_ID ),
                                                                                   mSmoothStreamingManifest.getProtectionHeader(),
                                                                                   getContentType(),
                                                                                   1,
                                                                                   null );
                }
            }
            else
            {
                licenseChallenge = nativeGenerateLicenseChallenge( mDRMAgent.getDAANDContextPtr(), getFirstNativeHandle(), customData, scheme );
            }

            if ( licenseChallenge == null )
            {
                throw new DRMAgentException( "Generating challenge failed", DRMError.ENTITLEMENT_PREPARATION_ERROR );
            }

            // The bytes are decoded with the platform default charset.
            return new String( licenseChallenge );
        }
        catch ( Exception e )
        {
            // Every failure, including the DRMAgentExceptions thrown above, is wrapped again with
            // ENTITLEMENT_PREPARATION_ERROR.
            throw new DRMAgentException( "Generating challenge failed: " + e.getMessage(), DRMError.ENTITLEMENT_PREPARATION_ERROR, e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public String retrieveChallenge( DRMScheme forceScheme )
    {
        // Same as the two-argument form with no custom data.
        return retrieveChallenge( forceScheme, null );
    }

    @Override
    public boolean isDownloadAndPlay()
    {
        return mDownloadAndPlay;
    }

    @Override
    public DRMCacheInfo getDRMCacheInfo()
    {
        // The cache name is derived from the full URI string, so the same URI always maps to the
        // same cache; null means nothing is cached.
        String cacheName = CacheManager.makeCacheName( this.mUri.toString() );

        return !CacheManager.isCached( cacheName ) ? null : CacheManager.createDRMCacheInfo( cacheName );
    }

    @Override
    public boolean hasCachedData()
    {
        // same check as performed in getDRMCacheInfo above
        String cacheName = CacheManager.makeCacheName( this.mUri.toString() );
        // Uses the same cache name as getDRMCacheInfo, so the two never disagree.
        return CacheManager.isCached( cacheName );
    }

    @Override
    public boolean performCacheIntegrityCheck( boolean forceRepair )
    {
        String cacheName = CacheManager.makeCacheName( this.mUri.toString() );

        // forceRepair is passed straight to the cache manager together with the cache name derived
        // from the URI.
        return CacheManager.performIntegrityCheck( cacheName, forceRepair );
    }

    @Override
    public boolean clearCachedData()
    {
        // Clears whichever of the play list, Smooth Streaming manifest and MP4 manifest caches
        // exist, then the media cache named after the URI; the result is always true.
        if ( mPlayList != null )
            mPlayList.clearCachedData();

        if ( mSmoothStreamingManifest != null )
            mSmoothStreamingManifest.clearCachedData();

        if ( mMP4Manifest != null )
            mMP4Manifest.clearCachedData();

        String cacheName = CacheManager.makeCacheName( this.mUri.toString() );

        CacheManager.clearCachedMediaContent( cacheName, true );

        return true;
    }

    /**
     * Checks all the prerequisites before enabling download and play for the DRM Content
     *
     * Examples of checks:
     *
     * - has feature been properly licensed and loaded?
     * - content must be of a format that supports Download & Play
     */
    private void ensureDownloadAndPlayCanBeEnabled()
    {
        // Every failing check throws, so returning means Download and Play may start. The order
        // is: not already enabled, allowed player type, native feature check, format per player
        // kind, no live HLS or Smooth Streaming, and an HTTP-scheme location. isLive may bind and
        // create the native helper. Example: a local CFF file with a native player passes the
        // format checks but fails the last one.
        if ( mDownloadAndPlay )
            throw new DRMAgentException( "'Download & Play' is already initialized for this content", DRMError.INVALID_STATE );

        this.ensurePlayer( PlayerType.ANDROID_NATIVE, PlayerType.NXP_LIFEVIBES, PlayerType.NEXPLAYER, PlayerType.EXOPLAYER );

        nativeVerifyDownloadFeature( mDRMAgent.getDAANDContextPtr(), mDRMContentFormat.ordinal() );

        // Native players also accept PIFF and CFF; other players accept only HLS and Smooth
        // Streaming.
        if ( PlayerType.isNativePlayerType(mPlayerType) )
        {
            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                    break;

                default:
                    throw new DRMAgentException( "Unsupported DRM content format: " + mDRMContentFormat, DRMError.NOT_SUPPORTED );
            }
        }
        else
        {
            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                    break;

                default:
                    throw new DRMAgentException( "Unsupported DRM content format: " + mDRMContentFormat, DRMError.NOT_SUPPORTED );
            }
        }

        switch ( mDRMContentFormat )
        {
            case SMOOTH_STREAMING:
            case HTTP_LIVE_STREAMING:
                if ( isLive() )
                    throw new DRMAgentException( "'Download & Play' is not supported for live streams", DRMError.NOT_SUPPORTED );
                break;

            case PIFF:
            case CFF:
                break;

            default:
                throw new DRMAgentException( "'Download & Play' is only supported for HTTP_LIVE_STREAMING, SMOOTH_STREAMING and " +
                                             "progressively downloaded PIFF/CFF content", DRMError.NOT_SUPPORTED );
        }

        if ( !DRMUtilities.isHTTPScheme( mUri ) )
            throw new DRMAgentException( "'Download & Play' is not supported for local streams", DRMError.NOT_SUPPORTED );
    }

    /**
     *
     * @param videoQualityLevelToDownload the video quality level to download
     * @return a UUID for the started download and play session.
     */
    private UUID enableDownloadAndPlay( VideoQualityLevel videoQualityLevelToDownload )
    {
        // Builds a request for one video quality level. The audio track is the DEFAULT_AUDIO_TRACK
        // placeholder, which resolveAudioTracks later turns into the content's first track, and no
        // subtitles are requested.
        DRMUtilities.DEFENSE( "videoQualityLevelToDownload", videoQualityLevelToDownload );

        DownloadAndPlayRequest downloadAndPlayRequest = new DownloadAndPlayRequest();
        downloadAndPlayRequest.mVideoQualityLevel = videoQualityLevelToDownload;
        downloadAndPlayRequest.mAudioTracks = Collections.singletonList( DEFAULT_AUDIO_TRACK );
        downloadAndPlayRequest.mSubtitleTracks = Collections.emptyList();

        return enableDownloadAndPlay( downloadAndPlayRequest );
    }

    /**
     * Enables Download & Play support for this content
     *
     * @param downloadAndPlayRequest request parameters
     * @return a uuid to use for monitoring download status
     */
    @Override
    public UUID enableDownloadAndPlay( DownloadAndPlayRequest downloadAndPlayRequest ) throws DRMAgentException
    {
        // The checks run before binding, so a rejected request holds no binding. The caller's
        // request is never modified: a copy with resolved tracks and a settled video level is
        // validated and handed on, and the original is stored as given. The finally block gives
        // the binding back.
        DRMUtilities.DEFENSE( "downloadAndPlayRequest", downloadAndPlayRequest );

        ensureDownloadAndPlayCanBeEnabled();
        ensureBinding( false );

        try
        {
            DownloadAndPlayRequest downloadAndPlayRequestCopy = new DownloadAndPlayRequest();
            downloadAndPlayRequestCopy.mAudioQualityLevel = downloadAndPlayRequest.mAudioQualityLevel;
            // The copy carries resolved audio tracks, so the cache comparison and the download
            // manager see real tracks rather than placeholders.
            downloadAndPlayRequestCopy.mAudioTracks = resolveAudioTracks( downloadAndPlayRequest );
            downloadAndPlayRequestCopy.mVideoQualityLevel = downloadAndPlayRequest.mVideoQualityLevel;
            downloadAndPlayRequestCopy.mSubtitleTracks = downloadAndPlayRequest.mSubtitleTracks;

            if ( this.getDRMContentFormat() == DRMContentFormat.SMOOTH_STREAMING || this.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING )
            {
                // Deduplicated levels, cached after the first call.
                List<VideoQualityLevel> availableVideoQualityLevels = getVideoQualityLevels();
                VideoQualityLevel requestedVideoQualityLevel = downloadAndPlayRequestCopy.mVideoQualityLevel;

                // Definitely validate when someone specifies VideoQualityLevel
                if ( requestedVideoQualityLevel != null &&
                     !VideoQualityLevelHelper.isSameVideoQualityLevel( requestedVideoQualityLevel, SINGLE_VIDEO_QUALITY_LEVEL ) )
                {
                    // AUDIO_ONLY needs no lookup but is refused for HLS; any other explicit level
                    // must match one of the content's levels.
                    if ( !VideoQualityLevelHelper.isSameVideoQualityLevel( requestedVideoQualityLevel, AUDIO_ONLY_VIDEO_QUALITY_LEVEL ) )
                    {
                        boolean verificationSuccessful = false;

                        for ( VideoQualityLevel validVideoQualityLevel : availableVideoQualityLevels )
                        {
                            if ( VideoQualityLevelHelper.isSameVideoQualityLevel( validVideoQualityLevel, requestedVideoQualityLevel ) )
                            {
                                verificationSuccessful = true;
                                break;
                            }
                        }

                        if ( !verificationSuccessful )
                            throw new DRMAgentException( "Requested video quality level is not a valid quality level for the content",
                                                         DRMError.INVALID_PARAMETER );
                    }
                    else
                    {
                        // ensure no audio only for HLS
                        if ( mDRMContentFormat == DRMContentFormat.HTTP_LIVE_STREAMING )
                            throw new DRMAgentException( "Can not request the audio-only track for HTTP Live Streaming", DRMError.INVALID_PARAMETER );
                    }
                }
                else
                {
                    // A null or SINGLE_VIDEO_QUALITY_LEVEL request falls back to the first
                    // available level. With no levels the value stays null, and enabling fails
                    // further down with MEDIA_NO_STREAMS_AVAILABLE.
                    List<VideoQualityLevel> videoQualityLevels = getVideoQualityLevels();

                    // fall back to the first available quality level
                    requestedVideoQualityLevel = videoQualityLevels.isEmpty() ? null : videoQualityLevels.get( 0 );

                    if ( null == requestedVideoQualityLevel )
                        DRMUtilities.d( TAG, "No default videoQualityLevel found." );
                    else
                        DRMUtilities.d( TAG, "Using the default videoQualityLevel %d.", requestedVideoQualityLevel.mBitRate );
                }

                // used to update the download and play request (doesn't affect the given downloadAndPlayRequest)
                downloadAndPlayRequestCopy.mVideoQualityLevel = requestedVideoQualityLevel;

                // Data already cached must agree with the request on video level (unless
                // audio-only is requested), audio tracks and subtitle tracks, and each kind of
                // mismatch has its own error code.
                if ( this.hasCachedData() )
                {
                    DRMCacheInfo cache = this.getDRMCacheInfo();

                    VideoQualityLevel cachedVideoQualityLevel = cache.getCachedVideoQualityLevel();

                    DRMUtilities.d( TAG, "Cached data found: video quality level: %s audio tracks: %s subtitle tracks: %s", cachedVideoQualityLevel, cache.getCachedAudioTracks(), cache.getCachedSubtitleTracks() );

                    // validate cached data bitrate vs. requested one
                    if ( !VideoQualityLevelHelper.isSameVideoQualityLevel( cachedVideoQualityLevel, requestedVideoQualityLevel ) &&
                         !VideoQualityLevelHelper.isSameVideoQualityLevel( requestedVideoQualityLevel, AUDIO_ONLY_VIDEO_QUALITY_LEVEL ) )
                    {
                        throw new DRMAgentException( "The requested video quality level " + requestedVideoQualityLevel.mBitRate + " does not match the cached data" +
                                                     " video quality level " + cachedVideoQualityLevel.mBitRate + ". Please remove" +
                                                     " the cached files and restart the download",
                                                     DRMError.CONTENT_DOWNLOAD_PLAY_BITRATE_MISMATCH );
                    }

                    // validate the cached audio tracks against the requested ones
                    List<AudioTrack> cachedAudioTracksCopy = new ArrayList<>( cache.getCachedAudioTracks() );
                    // Sizes are compared first; then each cached track that has a matching
                    // requested track is removed, and anything left is a mismatch. Example: cached
                    // [en, fr] against requested [en, de] have equal sizes, but fr remains, so the
                    // request is rejected.
                    if ( cachedAudioTracksCopy.size() != downloadAndPlayRequestCopy.mAudioTracks.size() )
                    {
                        DRMUtilities.e( TAG, "Error while validating downloaded versus requested audio tracks - there is a mismatch in number of tracks: " +
                                        + cachedAudioTracksCopy.size() + " vs " + downloadAndPlayRequestCopy.mAudioTracks.size() );

                        throw new DRMAgentException( "Mismatch in the number of audio tracks: " + cachedAudioTracksCopy.size() +
                                                     " vs " + downloadAndPlayRequestCopy.mAudioTracks.size(),
                                                     DRMError.CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH );
                    }

                    // remove possible partial matches
                    for ( Iterator<AudioTrack> iterator = cachedAudioTracksCopy.iterator(); iterator.hasNext(); )
                    {
                        AudioTrack cachedAudioTrack = iterator.next();

                        for ( AudioTrack requestedAudioTrack : downloadAndPlayRequestCopy.mAudioTracks )
                        {
                            if ( AudioTrackHelper.isSame( requestedAudioTrack, cachedAudioTrack ) )
                            {
                                iterator.remove();
                                break;
                            }
                        }
                    }

                    if ( !cachedAudioTracksCopy.isEmpty() )
                    {
                        DRMUtilities.e( TAG, "Error while validating downloaded versus requested audio tracks" );
                        DRMUtilities.e( TAG, "  Cached Audio Tracks:      " + cache.getCachedAudioTracks() );
                        DRMUtilities.e( TAG, "  Requested Audio Tracks:   " + downloadAndPlayRequestCopy.mAudioTracks );
                        DRMUtilities.e( TAG, "  Difference:               " + cachedAudioTracksCopy );

                        throw new DRMAgentException( "Previously cached audio tracks does not match currently requested list of audio tracks: " +
                                                     cachedAudioTracksCopy,
                                                     DRMError.CONTENT_DOWNLOAD_PLAY_AUDIO_TRACK_NAME_MISMATCH );
                    }

                    // validate the cached subtitle tracks against the requested ones
                    List<SubtitleTrack> cachedSubtitleTracksCopy = new ArrayList<>( cache.getCachedSubtitleTracks() );
                    // Subtitle tracks go through the same size check and removal of matches as
                    // audio tracks.
                    if ( cachedSubtitleTracksCopy.size() != downloadAndPlayRequestCopy.mSubtitleTracks.size() )
                    {
                        DRMUtilities.e( TAG, "Error while validating downloaded versus requested subtitle tracks - there is a mismatch in number of tracks: " +
                                        + cachedSubtitleTracksCopy.size() + " vs " + downloadAndPlayRequestCopy.mSubtitleTracks.size() );

                        throw new DRMAgentException( "Mismatch in the number of subtitle tracks: " + cachedSubtitleTracksCopy.size() +
                                                     " vs " + downloadAndPlayRequestCopy.mSubtitleTracks.size(),
                                                     DRMError.CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH );
                    }

                    // remove possible partial matches
                    for ( Iterator<SubtitleTrack> iterator = cachedSubtitleTracksCopy.iterator(); iterator.hasNext(); )
                    {
                        SubtitleTrack cachedSubtitleTrack = iterator.next();

                        for ( SubtitleTrack requestedSubtitleTrack : downloadAndPlayRequestCopy.mSubtitleTracks )
                        {
                            if ( SubtitleTrackHelper.isSame( requestedSubtitleTrack, cachedSubtitleTrack ) )
                            {
                                iterator.remove();
                                break;
                            }
                        }
                    }

                    if ( !cachedSubtitleTracksCopy.isEmpty() )
                    {
                        DRMUtilities.e( TAG, "Error while validating downloaded versus requested subtitle tracks" );
                        DRMUtilities.e( TAG, "  Cached Subtitle Tracks:      " + cache.getCachedSubtitleTracks() );
                        DRMUtilities.e( TAG, "  Requested Subtitle Tracks:   " + downloadAndPlayRequestCopy.mSubtitleTracks );
                        DRMUtilities.e( TAG, "  Difference:                  " + cachedSubtitleTracksCopy );

                        throw new DRMAgentException( "Previously cached subtitle tracks does not match currently requested list of subtitle tracks: " +
                                                     cachedSubtitleTracksCopy,
                                                     DRMError.CONTENT_DOWNLOAD_PLAY_SUBTITLE_TRACK_MISMATCH );
                    }
                }

                if ( requestedVideoQualityLevel == null )
                {
                    DRMUtilities.e( TAG, "Could not enable Download & Play: no video quality level found." );
                    throw new DRMAgentException( "Could not enable Download & Play: no video quality level found.", DRMError.MEDIA_NO_STREAMS_AVAILABLE );
                }

                DRMUtilities.d( TAG, "Enabling Download & Play with video quality level %d.", requestedVideoQualityLevel.mBitRate );

                // Narrows the selectable levels to the chosen one through setVideoQualityLevels.
                // That call validates the level again and refuses when the content is already
                // open.
                setVideoQualityLevels( Collections.singletonList( requestedVideoQualityLevel ) );
            }

            try
            {
                // The flag is set before the helper exists and enableDownload runs. openContent
                // later reads the flag to start the download and to choose a downloading state.
                mDownloadAndPlay = true;

                setupNativePlayerHelper();

                mNativePlayerHelper.enableDownload();

                // If offline playback is requested then we dont do prepareForDownload
                if ( !DRMUtilities.OFFLINE_MODE )
                {
                    DownloadManagerImpl downloadManager = (DownloadManagerImpl) getDRMAgentInstance().getDownloadManager();
                    // The listener passes download progress and errors on to this content's
                    // listeners on the main thread.
                    mDownloadAndPlayUUID = downloadManager.prepareForDownload( downloadAndPlayRequestCopy, this, new NativeDownloadNotificationListenerImpl() );
                }

                mDownloadAndPlayRequest = downloadAndPlayRequest;
            }
            catch ( DRMAgentException e )
            {
                throw e;
            }
            catch ( Exception e )
            {
                throw new DRMAgentException( "Error setting up content " + e.getMessage(), e );
            }

            // In offline mode the download manager is skipped, so the UUID field is returned
            // unchanged, null unless set earlier.
            return mDownloadAndPlayUUID;
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    private void ensurePlayer( PlayerType... player )
    {
        // Returns quietly when the current player type is among those given; otherwise throws
        // NOT_SUPPORTED naming the type.
        for ( PlayerType type : player )
        {
            if ( type == mPlayerType )
                return;
        }

        throw new DRMAgentException( "Player does not support this mode (" + mPlayerType + ")", DRMError.NOT_SUPPORTED );
    }

    private List<AudioTrack> resolveAudioTracks( DownloadAndPlayRequest downloadAndPlayRequest )
    {
        // Turns placeholders into real tracks: an empty list becomes the currently selected track,
        // a lone DEFAULT_AUDIO_TRACK becomes the content's first track, and a lone
        // SINGLE_AUDIO_TRACK is kept as it is. Any other list is copied unchanged. The lookups go
        // through the native helper and bind only for their own duration.
        List<AudioTrack> resolvedAudioTracks = new ArrayList<AudioTrack>();

        // no audio track given, use the currently selected one
        if ( downloadAndPlayRequest.mAudioTracks.isEmpty() )
        {
            resolvedAudioTracks.add( this.getAudioTrack() );
        }
        // exactly 1 audio track labelled as default, use the first audio track of the content
        else if ( downloadAndPlayRequest.mAudioTracks.size() == 1 &&
                  downloadAndPlayRequest.mAudioTracks.get( 0 ).equals( DEFAULT_AUDIO_TRACK ) )
        {
            AudioTrack resolvedAudioTrack = this.getAudioTracks().get( 0 );

            resolvedAudioTracks.add( resolvedAudioTrack );
        }
        // if the requested audio tracks are the SINGLE_AUDIO_TRACK then we know what to do
        else if ( downloadAndPlayRequest.mAudioTracks.size() == 1 &&
                  downloadAndPlayRequest.mAudioTracks.get( 0 ).equals( SINGLE_AUDIO_TRACK ) )
        {
            resolvedAudioTracks.add( downloadAndPlayRequest.mAudioTracks.get( 0 ) );
        }
        // otherwise use whatever the caller has specified
        else
        {
            resolvedAudioTracks.addAll( downloadAndPlayRequest.mAudioTracks );
        }

        return resolvedAudioTracks;
    }

    @Override
    public MediaPlayer retrieveMediaPlayer( Context context )
    {
        // Only native player types hand out media players. The first call checks rights, opens the
        // content with playback initialized and wraps the URI in a media player; later calls
        // return that instance. Each successful call, including one that returns the existing
        // player, keeps its binding until releaseMediaPlayer. A failure gives the binding back at
        // once.
        if ( !PlayerType.isNativePlayerType( mPlayerType ) )
        {
            throw new DRMAgentException( "Not using media player: " + mPlayerType, DRMError.INVALID_STATE );
        }

        // the lock must be taken before binding
        getLock();
        try
        {
            ensureBinding( false );
            // The media-player lock is taken inside the static lock, so retrieval and position
            // queries never see a half-built player.
            mMediaPlayerLock.lock();
            try
            {
                if ( mMediaPlayer != null )
                {
                    return mMediaPlayer;
                }

                // A null handler means the one from the agent configuration is used if a license
                // has to be fetched.
                ensureRightsExists( null );

                URI uri = openContent( true );

                mMediaPlayer = (DelegatingMediaPlayer) MediaPlayerHelper.retrieveMediaPlayer( context, uri, this );

                return mMediaPlayer;
            }
            catch ( DRMAgentException e )
            {
                // releases the handle acquired by ensureBinding
                releaseNativeHandles();

                throw e;
            }
            catch ( Exception e )
            {
                // releases the handle acquired by ensureBinding
                releaseNativeHandles();

                // Failures that are not DRMAgentExceptions surface as
                // MEDIA_PLAYER_PREPARATION_ERROR carrying only the message of the cause.
                throw new DRMAgentException( "Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR );
            }
            finally
            {
                mMediaPlayerLock.unlock();
            }
        }
        finally
        {
            mNativePlayerHelperLock.unlock();
        }
    }

    @Override
    public MediaPlayer retrieveMediaPlayer( Context context, DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler )
            throws Exception
    {
        // Same flow as the one-argument form, except that a needed license is fetched with the
        // given handler.
        if ( !PlayerType.isNativePlayerType( mPlayerType ) )
        {
            throw new DRMAgentException( "Not using media player", DRMError.INVALID_STATE );
        }

        // the lock must be taken before binding
        getLock();
        try
        {
            ensureBinding( false );
            mMediaPlayerLock.lock();
            try
            {
                // MediaPlayer was already retrieved and has not been reset yet by calling release
                // on it.
                if ( mMediaPlayer != null )
                {
                    return mMediaPlayer;
                }

                ensureRightsExists( drmLicenseAcquisitionHandler );

                URI uri = openContent( true );

                mMediaPlayer = (DelegatingMediaPlayer) MediaPlayerHelper.retrieveMediaPlayer( context, uri, this );

                return mMediaPlayer;
            }
            catch ( DRMAgentException e )
            {
                // releases the handle acquired by ensureBinding
                releaseNativeHandles();

                throw e;
            }
            catch ( Exception e )
            {
                // releases the handle acquired by ensureBinding
                releaseNativeHandles();

                throw new DRMAgentException( "Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR );
            }
            finally
            {
                mMediaPlayerLock.unlock();
            }
        }
        finally
        {
            mNativePlayerHelperLock.unlock();
        }
    }

    @Override
    public URI open()
    {
        // Only for non-native players. Already open content returns its URI again without binding.
        // Otherwise binding demands protected content, so cleartext content fails with
        // INVALID_STATE before the try block. On success the binding stays held for playback until
        // release.
        if ( PlayerType.isNativePlayerType(mPlayerType) )
        {
            throw new DRMAgentException(
                "Native player is in use, please use the DRMAgent#retrieveMediaPlayer(...) method instead", DRMError.INVALID_STATE );
        }

        switch ( mDRMContentState )
        {
            case OPEN:
            case OPEN_AND_DOWNLOADING:
                // ensure we don't reopen already opened content
                return getPlaybackURIInternal();
            default:
                // From here on, a failure gives the binding back and is wrapped again as
                // MEDIA_PLAYER_PREPARATION_ERROR unless it already is a DRMAgentException.
                ensureBinding( true );

                try
                {
                    ensureRightsExists( null );

                    return openContent( true );
                }
                catch ( DRMAgentException e )
                {
                    // releases the handle acquired by ensureBinding
                    releaseNativeHandles();

                    throw e;
                }
                catch ( Exception e )
                {
                    // releases the handle acquired by ensureBinding
                    releaseNativeHandles();

                    throw new DRMAgentException( "Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR );
                }
        }
    }

    /**
     *
     * @param initializePlayback true if we have a reason to prepare playback, otherwise false
     */
    protected URI openContent( boolean initializePlayback )
    {
        // Shared by open, retrieveMediaPlayer and openWithoutPlayer. It validates the state
        // natively, starts a prepared download, and then either prepares a native helper or hands
        // the headers to the native layer. It then sets the open or downloading state and returns
        // the playback URI, or null when playback is not initialized. It binds no handles of its
        // own.
        DRMUtilities.d( TAG, "Opening content" );

        if ( DRMUtilities.isLoggableD() )
        {
            // With debug logging on, the listing below queries levels and tracks, which binds
            // temporarily and can create the native helper before the static lock is taken.
            DRMAgentNativeBridge.printVersionInfo( null );

            DRMUtilities.d( TAG, " URI:                              %s",        mUri.toString() );
            DRMUtilities.d( TAG, " Format:                           %s",        mDRMContentFormat.toString() );
            DRMUtilities.d( TAG, " DRM Scheme:                       %s",        mDRMScheme.toString() );
            DRMUtilities.d( TAG, " Enabled Player:                   %s",        mPlayerType );
            DRMUtilities.d( TAG, " Video Quality Level(s)" );
            DRMUtilities.d( TAG, "     Available:                    %s",        getVideoQualityLevels() );
            DRMUtilities.d( TAG, "     Selected:                     %s",        getSelectedVideoQualityLevels() );
            DRMUtilities.d( TAG, " Audio Track(s):                   %s",        getAudioTracks() );
            DRMUtilities.d( TAG, " Subtitle Track(s):                %s",        getSubtitleTracks() );
            DRMUtilities.d( TAG, " Download & Play:                  %s/%s",     mDownloadAndPlay ? "Yes" : "No",
                            DRMUtilities.OFFLINE_MODE ? "Offline" : "Online" );

            if ( mDownloadAndPlay )
            {
                DRMUtilities.d( TAG, "     Video Quality Level:        %s", this.mDownloadAndPlayRequest.mVideoQualityLevel );
                DRMUtilities.d( TAG, "     Audio Track(s):             %s", this.mDownloadAndPlayRequest.mAudioTracks );
                DRMUtilities.d( TAG, "     Audio Quality Level:        %s", this.mDownloadAndPlayRequest.mAudioQualityLevel );
                DRMUtilities.d( TAG, "     Subtitle Track(s):          %s", this.mDownloadAndPlayRequest.mSubtitleTracks );
            }

            DRMAgentNativeBridge.printRADInfo();
        }

        getLock();

        try
        {
            // isLive may bind and create the native helper while the static lock is already held,
            // which the reentrant lock allows.
            this.nativeValidateState( mDRMAgent.getDAANDContextPtr(),
                                      mDRMContentFormat.ordinal(),
                                      mUri.toString(),
                                      mPlayerType.ordinal(),
                                      isLive(),
                                      isProtected() );

            // The download prepared by enableDownloadAndPlay starts only here, when the content is
            // opened online.
            if ( mDownloadAndPlay && !DRMUtilities.OFFLINE_MODE )
            {
                DownloadManagerImpl nxDownloadManager = (DownloadManagerImpl) getDRMAgentInstance().getDownloadManager();
                nxDownloadManager.startDownload( mDownloadAndPlayUUID ) ;
            }

            if ( PlayerType.isNativePlayerType(mPlayerType) )
            {
                DRMUtilities.v( TAG, "Native player in use, will initialize" );

                // The helper is created once and told whether a proxy sits in front of it. When
                // playback is initialized it is started, and the playback URI is fixed immediately
                // afterwards.
                setupNativePlayerHelper();

                mNativePlayerHelper.setUsingProxy( PlayerType.usesProxy(mPlayerType) );

                if ( initializePlayback )
                {
                    mNativePlayerHelper.start();

                    // setup native player URI as soon as we can
                    mNativePlayerUri = PlayerType.usesProxy(mPlayerType) ? mNativePlayerHelper.getRootURL().toURI() : mUri;
                }
            }
            else if ( initializePlayback )
            {
                // Without a native player, the native layer receives every header info together
                // with the format, scheme, URI and session ID. The session ID must therefore be
                // set.
                int nativeContentSet = this.nativeSetContent( mDRMAgent.getDAANDContextPtr(),
                                                        getFirstNativeHandle(),
                                                        mDRMHeaderInfos.toArray( new DRMHeaderInfo[mDRMHeaderInfos.size()] ),
                                                        mDRMContentFormat.ordinal(),
                                                        mDRMScheme.ordinal(),
                                                        mUri.toString(),
                                                        mUUID.toString(),
                                                        mDownloadAndPlay );

                // The native result maps to a DRMError. Three errors get specific messages, and
                // any other error reports the raw code and the native last error.
                DRMError drmError = NativeErrorCode.getDRMErrorFromNativeResult( nativeContentSet );

                if ( drmError != DRMError.SUCCESS )
                {
                    switch ( drmError )
                    {
                        case PLAYER_VERIFICATION_FAILED:
                            throw new DRMAgentException( "Player verification failed", drmError );

                        case NOT_SUPPORTED:
                            throw new DRMAgentException( "Feature not supported", drmError );

                        case RAD_PARSE_ERROR:
                            throw new DRMAgentException( "Error parsing RAD", drmError );

                        default:
                            int lastError = DRMAgentNativeBridge.getLastError();

                            throw new DRMAgentException( "Error while initializing player: " + nativeContentSet + "(" + lastError + ")", drmError );
                    }
                }
            }

            // Example: Download and Play opened through openWithoutPlayer ends in DOWNLOADING, and
            // through open or retrieveMediaPlayer in OPEN_AND_DOWNLOADING. Without Download and
            // Play every path ends in OPEN.
            if ( mDownloadAndPlay )
            {
                if ( initializePlayback )
                    mDRMContentState = DRMContentState.OPEN_AND_DOWNLOADING;
                else
                    mDRMContentState = DRMContentState.DOWNLOADING;
            }
            else
            {
                mDRMContentState = DRMContentState.OPEN;
            }

            return !initializePlayback ? null : getPlaybackURIInternal();
        }
        catch ( NativeLayerException e )
        {
            // A NativeLayerException keeps its own DRMError in the rethrown exception.
            throw new DRMAgentException( "Error occurred while opening content", e.getDRMError() );
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            // Other unexpected failures become UNEXPECTED_CONTENT_ERROR with the cause attached.
            throw new DRMAgentException( "Error while opening content: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e );
        }
        finally
        {
            mNativePlayerHelperLock.unlock();
        }
    }

    private void setupNativePlayerHelper()
            throws Exception
    {
        // Creates the helper once, under the static lock, and picks its class by format; later
        // calls do nothing. The inputs come from fields that must already be set: header infos,
        // session ID, buffer size, and the play list or manifest for the format. Converting the
        // URI to a URL can throw, which callers wrap. Formats without a helper, such as PlayReady
        // ASF, raise NOT_SUPPORTED.
        getLock();
        try
        {
            if ( mNativePlayerHelper == null )
            {
                URLMapper.clear( mUUID );   // clears previously 'cached' UUID mapping

                switch ( this.mDRMContentFormat )
                {
                    case HTTP_LIVE_STREAMING:
                        mNativePlayerHelper = HLSNativePlayerHelper.create(this,
                                this.mDRMHeaderInfos,
                                mUri.toURL(),
                                mUUID,
                                mNativePlayerBufferSize,
                                mNativePlayerDecryptBufferSizeMultipler,
                                mHeadlessHLS,
                                mPlayList,
                                PlayerType.usesProxy(mPlayerType) );
                        break;

                    case SMOOTH_STREAMING:
                        mNativePlayerHelper = SmoothNativePlayerHelper.create( this,
                                this.mDRMHeaderInfos,
                                mUri.toURL(),
                                mUUID,
                                mNativePlayerBufferSize,
                                mSmoothStreamingManifest,
                                PlayerType.usesProxy(mPlayerType) );
                        break;

                    case PIFF:
                    case CFF:
                        mNativePlayerHelper = MP4NativePlayerHelper.create( this,
                                this.mDRMHeaderInfos,
                                mUri.toURL(),
                                mUUID,
                                mNativePlayerBufferSize,
                                mMP4Manifest,
                                PlayerType.usesProxy(mPlayerType) );
                        break;

                    case MPEG_DASH:
                        mNativePlayerHelper = DashNativePlayerHelper.create( this,
                                                                             mDRMHeaderInfos,
                                                                             mUri.toURL(),
                                                                             mUUID,
                                                                             mNativePlayerBufferSize,
                                                                             PlayerType.usesProxy(mPlayerType) );
                        break;

                    case MP4:
                        mNativePlayerHelper = PlainMP4NativePlayerHelper.create( this,
                                mDRMHeaderInfos,
                                mUri.toURL(),
                                mUUID,
                                mNativePlayerBufferSize );
                        break;

                    default:
                        throw new DRMAgentException( "Unsupported DRM content format when using native player: " + this.mDRMContentFormat, DRMError.NOT_SUPPORTED );
                }
            }
        }
        finally
        {
            mNativePlayerHelperLock.unlock();
        }
    }

    @Override
    public URI open( DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler )
    {
        // native players must be used through DRMContent#retrieveMediaPlayer(...)
        if ( PlayerType.isNativePlayerType(mPlayerType) )
        {
            // Same flow as open() with a caller-supplied license handler, except that native
            // players are refused with NOT_SUPPORTED rather than INVALID_STATE.
            throw new DRMAgentException(
                "Native player is in use, please use the DRMAgent#retrieveMediaPlayer(...) method instead", DRMError.NOT_SUPPORTED );
        }

        switch ( mDRMContentState )
        {
            case OPEN:
            case OPEN_AND_DOWNLOADING:
                // ensure we don't reopen already opened content
                return getPlaybackURIInternal();
            default:
                ensureBinding( true );

                try
                {
                    ensureRightsExists( drmLicenseAcquisitionHandler );

                    return openContent( true );
                }
                catch ( DRMAgentException e )
                {
                    // releases the handle acquired by ensureBinding
                    releaseNativeHandles();

                    throw e;
                }
                catch ( Exception e )
                {
                    // releases the handle acquired by ensureBinding
                    releaseNativeHandles();

                    throw new DRMAgentException( "Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR );
                }
        }
    }

    /**
     * Ensure there are rights available for the content before starting playback
     *
     * @param drmLicenseAcquisitionHandler the handler to use, or null for the configured one
     */
    private void ensureRightsExists( DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler )
    {
        // Does nothing for cleartext content. VALID and RIGHTS_ON_DEMAND count as playable; any
        // other status triggers a synchronous license acquisition using the given or configured
        // handler. Each getDRMRights call here evaluates again. Example: EXPIRED rights with no
        // handler configured fail with INVALID_STATE.
        if ( !isProtected() )
            return;

        if ( getDRMRights().getDRMRightsType() != DRMRightsType.VALID && getDRMRights().getDRMRightsType() != DRMRightsType.RIGHTS_ON_DEMAND )
        {
            DRMAgent drmAgent = DRMAgent.DRMAgentFactory.getInstance();

            DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandlerToUse =
                drmLicenseAcquisitionHandler == null ? drmAgent.getDRMAgentConfiguration().getDRMLicenseAcquisitionHandler() : drmLicenseAcquisitionHandler;

            if ( drmLicenseAcquisitionHandlerToUse == null )
                throw new DRMAgentException( "No rights exists and there is no DRMLicenseAcquisitioHandler available", DRMError.INVALID_STATE );

            AcquireLicenseRequest licenseRequest = new AcquireLicenseRequest( this, drmLicenseAcquisitionHandlerToUse );
            // Synchronous acquisition lets the check right after it see the newly installed
            // license.
            licenseRequest.setUseAsync( false );

            // Conditionally set the custom data
            if ( null != mDRMContentCustomData )
                licenseRequest.setCustomData( mDRMContentCustomData );

            drmAgent.acquireLicense( licenseRequest );

            // Ensure there *really* are rights now
            if ( getDRMRights().getDRMRightsType() != DRMRightsType.VALID )
            {
                throw new DRMAgentException( "No rights exists, even after license acquisition", DRMError.INVALID_STATE );
            }
        }
    }

    @Override
    public void deleteRights()
    {
        // Binding demands protected content. With a MediaDrm session helper the license for the
        // content ID is uninstalled. Otherwise rights are deleted through every header info's
        // handle, since multi-key content has several. The cached rights are cleared either way,
        // so the next cached query evaluates again.
        ensureBinding( true );

        try
        {
            if ( mMediaDrmSessionHelper != null )
            {
                mMediaDrmSessionHelper.uninstallLicense( getMetaData( DRMMetaData.CONTENT_ID ) );
            }
            else
            {
                // We need to delete rights for all handles
                for ( final DRMHeaderInfo drmHeaderInfo : mDRMHeaderInfos )
                {
                    nativeDeleteRights( mDRMAgent.getDAANDContextPtr(), drmHeaderInfo.getNativeHandlePointer() );
                }
            }
            mCachedRights = null;
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public void setHDMIControl( HDMIControl hdmiControl )
    {
        // Delegates to the agent, so the setting is not specific to this content.
        mDRMAgent.setHDMIControl( hdmiControl );
    }

    @Override
    public AudioTrack getAudioTrack()
    {
        // For cleartext content binding and the later release do nothing. HLS, Smooth Streaming,
        // PIFF, CFF and DASH ask the native helper, creating it if needed; other formats return
        // DEFAULT_AUDIO_TRACK.
        ensureBinding( false );

        try
        {
            AudioTrack audioTrack;

            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                    setupNativePlayerHelper();
                    audioTrack = mNativePlayerHelper.getAudioTrack();

                    break;

                default:
                    return DRMContent.DEFAULT_AUDIO_TRACK;
            }

            return audioTrack;
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while setting up audio track: " + e.getMessage(), e );
            // Failures other than DRMAgentException are logged and wrapped, keeping the cause.
            throw new DRMAgentException( "Error while setting up audio track: " + e.getMessage(), e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    public void setAudioTrack( AudioTrack audioTrack )
    {
        setAudioTrack( audioTrack, DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL );
    }

    public void setAudioTrack( AudioTrack audioTrack, AudioQualityLevel aql )
    {
        // Neither argument may be null, and the SINGLE_AUDIO_TRACK placeholder is refused. For
        // formats without a helper the call is ignored after binding.
        DRMUtilities.DEFENSE( "audioTrack", audioTrack );
        DRMUtilities.DEFENSE( "audioQualityLevel", aql );

        if ( audioTrack.equals( SINGLE_AUDIO_TRACK ) )
            throw new DRMAgentException( "Can not use DRMContent#SINGLE_AUDIO_TRACK", DRMError.INVALID_PARAMETER );

        ensureBinding( false );

        try
        {
            AudioQualityLevel audioQualityLevel = aql;

            // Compared by reference: only the DEFAULT_AUDIO_QUALITY_LEVEL constant itself is
            // replaced. It becomes the track's first quality level when the track lists any;
            // otherwise it is passed on unchanged.
            if ( aql == DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL )
            {
                if ( audioTrack.getAudioQualityLevels().size() > 0 )
                {
                    audioQualityLevel = audioTrack.getAudioQualityLevels().get( 0 );
                }
            }

            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                    setupNativePlayerHelper();
                    mNativePlayerHelper.setAudioTrack( audioTrack, audioQualityLevel );

                    break;

                default:
                    return;
            }
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while setting up audio track: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while setting up audio track: " + e.getMessage(), e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public List<AudioTrack> getAudioTracks()
    {
        // Returns a fresh copy of the helper's list for streaming and fragmented formats, and a
        // one-element list holding SINGLE_AUDIO_TRACK otherwise.
        ensureBinding( false );

        try
        {
            List<AudioTrack> audioTracks;

            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                    setupNativePlayerHelper();

                    audioTracks = new ArrayList<>( mNativePlayerHelper.getAudioTracks() );

                    break;

                default:
                    return Arrays.asList( SINGLE_AUDIO_TRACK );
            }

            return audioTracks;
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while retrieving audio tracks: " + e.getMessage(), e );
            // Unexpected failures are reported as UNEXPECTED_CONTENT_ERROR.
            throw new DRMAgentException( "Error while retrieving audio tracks: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public AudioQualityLevel getAudioQualityLevel()
    {
        // Formats without a helper report DEFAULT_AUDIO_QUALITY_LEVEL; the others ask the helper,
        // creating it if needed.
        ensureBinding( false );

        try
        {
            AudioQualityLevel audioQualityLevel;

            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                    setupNativePlayerHelper();

                    audioQualityLevel = mNativePlayerHelper.getAudioQualityLevel();

                    break;

                default:
                    return DEFAULT_AUDIO_QUALITY_LEVEL;
            }

            return audioQualityLevel;
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while retrieving audio quality level: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while retrieving audio quality level: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    private void getLock()
    {
        try
        {
            // Waits up to 30 seconds (30 * 1000 milliseconds) for the static lock; a timeout or an
            // interruption becomes INVALID_STATE. A caller that gets past this must unlock
            // mNativePlayerHelperLock itself.
            boolean lockAcquired = mNativePlayerHelperLock.tryLock( 30 * 1000, TimeUnit.MILLISECONDS );

            if ( !lockAcquired )
                throw new DRMAgentException( "Could not acquire lock after 30 seconds of waiting", DRMError.INVALID_STATE );
        }
        catch ( InterruptedException e )
        {
            DRMUtilities.e( TAG, "Error while getting lock!", e );
            throw new DRMAgentException( "Error while acquiring lock, interrupted", DRMError.INVALID_STATE );
        }
    }

    @Override
    public SubtitleTrack getSubtitleTrack()
    {
        // Plain MP4 is included here, unlike the audio queries. Sideloaded tracks take priority
        // over the helper's tracks; other formats give NO_SUBTITLE_TRACK.
        ensureBinding( false );

        try
        {
            SubtitleTrack subtitleTrack;

            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                case MP4:
                {
                    ensureSideloadedSubtitleManager();

                    // Checking for sideloaded tracks first means a sideloaded file hides the
                    // stream's own subtitle tracks.
                    if ( mSideloadedSubtitleManager.hasSideloadedSubtitleTracks() )
                    {
                        subtitleTrack = mSideloadedSubtitleManager.getSubtitleTrack();
                    }
                    else
                    {
                        setupNativePlayerHelper();

                        subtitleTrack = mNativePlayerHelper.getSubtitleTrack();
                    }

                    break;
                }

                default:
                    return NO_SUBTITLE_TRACK;
            }

            return subtitleTrack;
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while getting selected subtitle track: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while getting selected subtitle track: " + e.getMessage(), e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public List<SubtitleTrack> getSubtitleTracks()
    {
        // Returns a copy: sideloaded tracks when the shared subtitle manager holds any, otherwise
        // the helper's tracks. Formats outside the list give an empty list.
        ensureBinding( false );

        try
        {
            List<SubtitleTrack> subtitleTracks;

            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                case MP4:
                {
                    ensureSubtitleManager();

                    if ( mSubtitleManager.hasSideloadedSubtitleTracks() )
                    {
                        subtitleTracks = new ArrayList<>( mSubtitleManager.getSideloadedSubtitleTracks() );
                    }
                    else
                    {
                        setupNativePlayerHelper();

                        subtitleTracks = new ArrayList<>( mNativePlayerHelper.getSubtitleTracks() );
                    }

                    break;
                }

                default:
                    return Collections.emptyList();
            }

            return subtitleTracks;
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while getting subtitle tracks: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while getting subtitle tracks: " + e.getMessage(), e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public void setSubtitleTrack( SubtitleTrack subtitleTrack )
    {
        // The selection goes to the sideloaded manager when it holds tracks, otherwise to the
        // native helper. Every exception here, DRMAgentException included, is wrapped again with a
        // generic message.
        ensureBinding( false );

        try
        {
            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                case MP4:
                {
                    ensureSideloadedSubtitleManager();

                    if ( mSideloadedSubtitleManager.hasSideloadedSubtitleTracks() )
                    {
                        mSideloadedSubtitleManager.setSubtitleTrack( subtitleTrack );
                    }
                    else
                    {
                        setupNativePlayerHelper();

                        mNativePlayerHelper.setSubtitleTrack( subtitleTrack );
                    }

                    // Compared by reference: only the NO_SUBTITLE_TRACK constant closes delivery.
                    // Any other track switches the manager and starts delivery through the
                    // callback handler.
                    if ( subtitleTrack == NO_SUBTITLE_TRACK )
                    {
                        if (mSubtitleManager != null) {
                            mSubtitleManager.close();
                        }
                    }
                    else
                    {
                        ensureSubtitleManager();

                        mSubtitleManager.switchTrack();

                        setupSubtitleCallbackHandler();
                    }

                    break;
                }
                default:
                    // nothing to do for other formats
                    return;
            }
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while setting up subtitle track: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while setting up subtitle track: " + e.getMessage(), e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public void enableCloseCaptions()
    {
        // Only sets the flag that isClosedCaptionEnabled reports.
        mEnableClosedCaptions = true;
    }

    /**
     * Sideloads subtitles into the subtitle manager
     *
     * @param subtitleFilename path of the subtitle file
     */
    @Override
    public void setSubtitleFile(String subtitleFilename) {

        // extract file type
        final int lastIndexOfDot = subtitleFilename.lastIndexOf(".");

        // The extension is what follows the last dot, so "movie.srt" gives "srt". A name with no
        // dot, such as "movie", or ending in one, such as "movie.", is rejected before the file is
        // touched.
        if (lastIndexOfDot < 0 || lastIndexOfDot == subtitleFilename.length() - 1) {
            String message = "Subtitle file with no extension specified";
            DRMUtilities.e(TAG, message);
            throw new DRMAgentException(message, DRMError.INVALID_PARAMETER);
        }

        String fileExtension = subtitleFilename.substring(lastIndexOfDot + 1);

        // validate file type
        FourCC subtitleType = SubtitleManager.getFourCC(fileExtension);
        // getFourCC returns null for extensions the subtitle manager cannot parse, which are
        // reported as NOT_SUPPORTED.
        if (subtitleType == null) {
            String message = "Unsupported subtitle file format: " + fileExtension;
            DRMUtilities.e(TAG, message);
            throw new DRMAgentException(message, DRMError.NOT_SUPPORTED);
        }

        // verify sideload file existance
        File stFile = new File(subtitleFilename);
        FileInputStream fileInputStream;
        try {
            // Opening the stream doubles as the existence check; a path that cannot be opened is
            // reported as IO_FILE_NOT_FOUND.
            fileInputStream = new FileInputStream(stFile);
        } catch (FileNotFoundException e) {
            String message = "Subtitle file " + subtitleFilename + " doesn't exist";
            DRMUtilities.e(TAG, message);
            throw new DRMAgentException(message, DRMError.IO_FILE_NOT_FOUND);
        }

        try {
            BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);

            try {
                ensureSideloadedSubtitleManager();

                // The file becomes one track identified as "default" and labelled with its file
                // name, added at offset 0. Closing the buffered stream in the finally block also
                // closes the file stream. Other read failures become IO_ERROR.
                SubtitleTrack defaultTrack = new SubtitleTrack("default", stFile.getName(), SubtitleTrackType.SUBTITLE, Collections.emptyMap(), subtitleType);
                mSideloadedSubtitleManager.addSubtitles(defaultTrack, inputStream, 0L);
            } finally {
                inputStream.close();
            }

        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            String message = "Error reading from subtitle file: " + e.getMessage();
            DRMUtilities.e(TAG, message);
            throw new DRMAgentException(message, DRMError.IO_ERROR);
        }
    }

    private void setupSubtitleCallbackHandler()
    {
        // The callback is built once and reused. It reports the current subtitle track and
        // playback position, and forwards ready subtitles to the media player when one is held.
        if ( mSubtitleCallbackHandler == null )
        {
            mSubtitleCallbackHandler = new SubtitleManager.SubtitleCallbackHandler()
            {
                @Override
                public SubtitleTrack getSubtitleTrack()
                {
                    // Each call binds and releases a handle through getSubtitleTrack.
                    return DRMContentImpl.this.getCurrentSubtitleTrack();
                }

                @Override
                public long getTimestamp()
                {
                    return DRMContentImpl.this.getCurrentPosition();
                }

                @Override
                public void subtitleAvailable( Subtitle subtitle )
                {
                    if ( mMediaPlayer != null )
                        mMediaPlayer.subtitleAvailable( subtitle );
                }
            };
        }

        // Installs the callback and starts the manager on every call, so callers must create the
        // subtitle manager first.
        mSubtitleManager.setSubtitleCallbackHandler( mSubtitleCallbackHandler );
        mSubtitleManager.start();
    }

    @Override
    public Subtitle getSubtitle( int timeStamp )
    {
        // Returns null when no subtitle manager exists; otherwise it looks up the cue for the
        // current track at the given time.
        return mSubtitleManager != null ? mSubtitleManager.getSubtitle( getCurrentSubtitleTrack(), timeStamp ) : null;
    }

    // @see SubtitleManager#addSubtitles(com.obmelia.drmagent.v2.DRMContent.SubtitleTrack, java.util.List, boolean)
    @Override
    public void addSubtitles( List<Subtitle> subtitles )
    {
        ensureSubtitleManager();

        // The cues go into DEFAULT_SUBTITLE_TRACK, and delivery starts right away.
        mSubtitleManager.addSubtitles( DEFAULT_SUBTITLE_TRACK, subtitles, true );

        setupSubtitleCallbackHandler();
    }

    // @see SubtitleManager#parse(com.obmelia.drmagent.v2.DRMContent.FourCC, com.obmelia.drmagent.v2.DRMContent.SubtitleTrack, byte[], long, boolean)
    @Override
    public void addRawSubtitles( FourCC contentType, String filename, byte[] subtitleData, long offset )
    {
        ensureSubtitleManager();

        // The raw bytes are parsed into a track identified as "default" and labelled with the
        // given file name; delivery then starts.
        SubtitleTrack subtitleTrack = new SubtitleTrack( "default", filename, SubtitleTrackType.SUBTITLE, Collections.emptyMap() );

        mSubtitleManager.parse( contentType, subtitleTrack, subtitleData, offset, true );

        setupSubtitleCallbackHandler();
    }

    /**
     * Ensures that subtitle manager is setup
     */
    private void ensureSubtitleManager()
    {
        // Lazy creation, so the manager lives until release closes it.
        if ( mSubtitleManager == null )
            mSubtitleManager = new SubtitleManager();
    }

    /**
     * Ensures that the sideloaded subtitle manager is setup
     */
    private void ensureSideloadedSubtitleManager()
    {
        if ( mSideloadedSubtitleManager == null )
        {
            ensureSubtitleManager();

            // The sideloaded manager wraps the shared subtitle manager, so both see the same
            // sideloaded tracks.
            mSideloadedSubtitleManager = new SideloadedSubtitleManagerImpl( mSubtitleManager );
        }
    }

    /**
     * Retrieves the sideloaded subtitle track manager
     * Note: it is not supported when the Nexstreaming player is in use
     */
    @Override
    public SideloadedSubtitleManager getSideloadedSubtitleManager()
    {
        // NEXPLAYER, which is also the default player type, is refused. setPlayerType must
        // therefore choose another type before this call succeeds.
        if ( mPlayerType == PlayerType.NEXPLAYER )
            throw new DRMAgentException( "Nexstreaming player in use, not possible to retrieve SideloadedSubtitleManager", DRMError.NOT_SUPPORTED );

        ensureSideloadedSubtitleManager();

        return mSideloadedSubtitleManager;
    }

    public void setQOSManager( QOSManagerImpl qosManager )
    {
        mQOSManager = qosManager;
    }

    @Override
    public String toString()
    {
        // Appends Object's identity string via super.toString, so two equal contents still print
        // differently.
        return "DRMContentImpl{" +
               "mDRMContentFormat=" + mDRMContentFormat +
               ", mDRMScheme=" + mDRMScheme +
               ", mUri=" + mUri +
               ", mUUID=" + mUUID +
               "} " + super.toString();
    }

    @Override
    public boolean equals( Object o )
    {
        // Equality covers format, scheme, session ID and URI, null-safe. setURI and setSessionID
        // change these fields, so an instance kept in a hash-based collection must not be changed
        // while stored there.
        if ( this == o )
            return true;

        if ( !( o instanceof DRMContentImpl ) )
            return false;

        DRMContentImpl that = (DRMContentImpl) o;

        if ( mDRMContentFormat != that.mDRMContentFormat )
            return false;

        if ( mDRMScheme != that.mDRMScheme )
            return false;

        if ( mUUID != null ? !mUUID.equals( that.mUUID ) : that.mUUID != null )
            return false;

        if ( mUri != null ? !mUri.equals( that.mUri ) : that.mUri != null )
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result;

        // Combines the same four fields as equals with the usual factor of 31, so equal instances
        // hash alike.
        result = mDRMContentFormat != null ? mDRMContentFormat.hashCode() : 0;
        result = 31 * result + ( mDRMScheme != null ? mDRMScheme.hashCode() : 0 );
        result = 31 * result + ( mUri != null ? mUri.hashCode() : 0 );
        result = 31 * result + ( mUUID != null ? mUUID.hashCode() : 0 );

        return result;
    }

    protected void ensureBinding( boolean requiresProtectedContent )
    {
        // Cleartext content is never bound or counted; it only fails when the caller demands
        // protection. For protected content each call raises the binding count by one, even when
        // every header is already bound, so each call needs a matching releaseNativeHandles.
        if ( mDRMScheme == DRMScheme.CLEARTEXT )
        {
            if ( requiresProtectedContent )
                throw new DRMAgentException( "Content is not DRM protected, operation is not supported", DRMError.INVALID_STATE );
        }
        else
        {
            getLock();
            try
            {
                // Each header not yet bound gets a handle. PlayReady ASF is initialized from a
                // file path; other formats reuse the handle of a bound header with the same key
                // ID, or else create one from the header bytes. Headers sharing a key ID thus
                // share one handle.
                if (mDRMHeaderInfos.size() > 0) {
                    for ( final DRMHeaderInfo drmHeaderInfo : mDRMHeaderInfos ) {
                        if ( !drmHeaderInfo.isBound() ) {
                            switch ( this.mDRMContentFormat ) {
                                case PLAYREADY_ASF:
                                    initializeNativeHandleFromURI( drmHeaderInfo, false );
                                    break;

                                default:
                                    DRMUtilities.v( TAG, "Initializing the native handle from protected header bytes." );

                                    long nativeContentHandlerPointer = getNativeHandle( this.mDRMHeaderInfos, drmHeaderInfo.keyId );

                                    if ( nativeContentHandlerPointer == 0 ) {
                                        nativeContentHandlerPointer = initializeFromBytes( drmHeaderInfo.headerData );
                                    }

                                    prepareDRMContentMetadata( drmHeaderInfo, nativeContentHandlerPointer );

                                    break;
                            }
                        } else {
                            DRMUtilities.v( TAG, "Ensure binding handle: %d - already bound.", drmHeaderInfo.getNativeHandlePointer() );
                        }
                    }
                // no header infos known yet, initialize from the content location
                } else {
                    // With no header infos yet, a handle is created from the URI path or the
                    // protected header file and its new header info is appended, which needs a
                    // growable list.
                    initializeNativeHandleFromURI(new DRMHeaderInfo(), true);
                }

                // increase handle count
                mNativeHandleCount++;

                DRMUtilities.d( TAG, "Content initialized" );

                // Open and downloading states survive a new binding; any other state, including
                // CLOSED and RELEASED, becomes INITIALIZED.
                if ( mDRMContentState != DRMContentState.OPEN && mDRMContentState != DRMContentState.OPEN_AND_DOWNLOADING
                     && mDRMContentState != DRMContentState.DOWNLOADING )
                    mDRMContentState = DRMContentState.INITIALIZED;
            }
            finally
            {
                mNativePlayerHelperLock.unlock();
            }
        }
    }

    /**
     * This method call the native initialize method using either the uri or the file path depending on the mProtectedHeaderFile variable.
     * This method also prepareDRMContentMetadata with the DRM Header Infos (DRMHeaderInfo).
     *
     * @param drmHeaderInfo The DRM Header Infos to prepare DRMMetaData.
     * @param addToHeaderInfos true to add the header info to mDRMHeaderInfos
     */
    private void initializeNativeHandleFromURI(DRMHeaderInfo drmHeaderInfo, boolean addToHeaderInfos) {
        long nativeContentHandlerPointer;
        // Only the path component of the URI is used, so a file URI yields its file system path. A
        // protected header file, when set, takes precedence.
        String uriForNativeInitialize = mUri.getPath();

        if (null != mProtectedHeaderFile) {
            DRMUtilities.v(TAG, "ProtectedHeaderFile is not null; using it to set the uri to initialize.");
            uriForNativeInitialize = mProtectedHeaderFile.getPath();
        }

        DRMUtilities.v(TAG, "Initializing the native handle from uri %s.", uriForNativeInitialize);
        nativeContentHandlerPointer = initialize(uriForNativeInitialize);

        prepareDRMContentMetadata(drmHeaderInfo, nativeContentHandlerPointer);

        if (addToHeaderInfos) {
            // Only the empty-list branch of ensureBinding appends; the PlayReady ASF branch binds
            // a header info already in the list.
            this.mDRMHeaderInfos.add(drmHeaderInfo);
        }
    }

    /**
     * Retrieves the handle pointer of a bound header info with the given key identifier
     *
     * @param headerInfos the header infos to search
     * @param keyId       the keyid to search for
     * @return the native handle pointer, or 0 if none was found
     */
    private long getNativeHandle( List<DRMHeaderInfo> headerInfos, String keyId )
    {
        long nativeContentHandlerPointer = 0;

        // A null key ID never matches, so such headers always get a handle of their own. Only
        // bound entries are considered, and 0 means no handle was found.
        if ( null != keyId )
        {
            for ( DRMHeaderInfo drmHeaderInfo : headerInfos )
            {
                if ( drmHeaderInfo.keyId != null && drmHeaderInfo.keyId.equals( keyId ) )
                {
                    if ( drmHeaderInfo.isBound() )
                    {
                        DRMUtilities.d( TAG, "Found bound handle for %s - 0x%x", keyId, drmHeaderInfo.getNativeHandlePointer() );

                        nativeContentHandlerPointer = drmHeaderInfo.getNativeHandlePointer();

                        break;
                    }
                }
            }
        }

        return nativeContentHandlerPointer;
    }

    private void prepareDRMContentMetadata( DRMHeaderInfo drmHeaderInfo, long nativeContentHandlerPointer )
        throws DRMAgentException
    {
        // A pointer of 0 or -1 means native initialization failed, and the native last error picks
        // the message. The value -13 gets the message about input that is not DRM protected when a
        // scheme is set; any other value reports the raw error.
        if ( nativeContentHandlerPointer == 0 || nativeContentHandlerPointer == -1 )
        {
            DRMUtilities.e( TAG, "Could not initialize content (error " + nativeContentHandlerPointer + ")" );

            int lastError = DRMAgentNativeBridge.getLastError();

            switch ( lastError )
            {
                case -13:

                    if ( mDRMScheme != null )
                    {
                        throw new DRMAgentException( "Cannot initialize the content because the input file is not DRM protected" );
                    }

                    break;

                default:

                    throw new DRMAgentException( "Could not open content: " + lastError );
            }
        }

        // After binding, the content ID read from the handle fills in the key ID when none was
        // known. A differing known key ID only logs a warning and is kept.
        drmHeaderInfo.bind( nativeContentHandlerPointer );

        String keyId = getMetaData( nativeContentHandlerPointer, DRMMetaData.CONTENT_ID );

        if ( drmHeaderInfo.keyId == null )
        {
            DRMUtilities.d( TAG, "Setting up key identifier from recently loaded header: %s", keyId );

            drmHeaderInfo.keyId = keyId;
        }
        else
        {
            // correctness check
            DRMUtilities.d( TAG, "Key identifier is already set, evaluating for differences" );

            if ( !drmHeaderInfo.keyId.equals( keyId ) )
                DRMUtilities.w( TAG, "Key identifier in header does not match key identifier retrieved: %s != %s", drmHeaderInfo.keyId, keyId );
        }

        DRMUtilities.v( TAG, "NativeHandlePointer set to: 0x%x", drmHeaderInfo.getNativeHandlePointer() );
    }

    @Override
    public DRMContentListener getDRMContentListener()
    {
        return mDRMContentListener;
    }

    @Override
    public void setDRMContentListener( DRMContentListener DRMContentListener )
    {
        mDRMContentListener = DRMContentListener;
    }

    @Override
    public void setVideoQualityLevels( List<VideoQualityLevel> videoQualityLevels )
    {
        // must be removed if exists
        List<VideoQualityLevel> validatedVideoQualityLevels = VideoQualityLevelHelper.removeDuplicatesIfExist( videoQualityLevels );

        // essentially only getVideoQualityLevels() requires binding
        validateVideoQualityLevels( getVideoQualityLevels(), validatedVideoQualityLevels );

        // Only the two open states are refused; every other state continues.
        switch ( mDRMContentState )
        {
            case OPEN:
            case OPEN_AND_DOWNLOADING:
                throw new DRMAgentException( "DRM content is already open and video quality levels can not be set", DRMError.INVALID_STATE );
        }

        ensureBinding( false );

        try
        {
            switch ( this.mDRMContentFormat )
            {
                // HLS can not handle only the audio quality
                case HTTP_LIVE_STREAMING:
                    // HLS refuses an audio-only entry. Smooth Streaming, PIFF, CFF and DASH pass
                    // the list on to the helper, and other formats return after validation with
                    // nothing applied.
                    if ( DRMUtilities.hasAudioOnly(validatedVideoQualityLevels) )
                        throw new DRMAgentException( "Audio only is not supported by HTTP Live Streaming", DRMError.NOT_SUPPORTED );
                    break;

                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                    break;

                default:
                    return;
            }

            setupNativePlayerHelper();
            mNativePlayerHelper.setVideoQualityLevels( validatedVideoQualityLevels );
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while setting up video quality level: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while setting up video quality level: " + e.getMessage(), e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    private void validateVideoQualityLevels( List<VideoQualityLevel> videoQualityLevelsAvailable, List<VideoQualityLevel> videoQualityLevelsToAssign )
    {
        // Runs three checks. There may be no more levels than the content has: 3 requested against
        // 2 available fails. AUDIO_ONLY may appear only as the sole entry and only for Smooth
        // Streaming. Finally, every entry must match an available level.
        DRMUtilities.DEFENSE( "videoQualityLevels", videoQualityLevelsToAssign );

        // validate element count
        if ( videoQualityLevelsToAssign.size() > videoQualityLevelsAvailable.size() )
        {
            throw new DRMAgentException( "Detected more video quality levels than available in the content (" +
                                         videoQualityLevelsAvailable.size() + " vs " + videoQualityLevelsToAssign.size() + ")",
                                         DRMError.INVALID_PARAMETER );
        }
        else
        {
            // validate if only AUDIO_ONLY

            switch ( mDRMContentFormat )
            {
                // Smooth Streaming with exactly the audio-only level returns at once and skips the
                // availability check. Otherwise this case has no break, so control falls through
                // into the default branch.
                case SMOOTH_STREAMING:
                    // OK!
                    if ( videoQualityLevelsToAssign.size() == 1 && videoQualityLevelsToAssign.get( 0 ).equals( AUDIO_ONLY_VIDEO_QUALITY_LEVEL ) )
                        return;
                default:
                    // otherwise check for mixed

                    for ( VideoQualityLevel chosenVideoQualityLevel : videoQualityLevelsToAssign )
                    {
                        // can not have an AUDIO_ONLY if more than 1 entry detected (so we throw an error in this case)
                        if ( VideoQualityLevelHelper.isSameVideoQualityLevel( chosenVideoQualityLevel, AUDIO_ONLY_VIDEO_QUALITY_LEVEL ) )
                            throw new DRMAgentException( "Detected audio-only quality level mixed with video quality levels", DRMError.INVALID_PARAMETER );
                    }

                    break;
            }
        }

        // validate them against the available levels
        for ( VideoQualityLevel chosenVideoQualityLevel : videoQualityLevelsToAssign )
        {
            // Levels are matched with VideoQualityLevelHelper.isSameVideoQualityLevel rather than
            // equals; the first entry without a match raises INVALID_PARAMETER naming its bit
            // rate.
            boolean verificationSucceeded = false;

            for ( VideoQualityLevel availableVideoQualityLevel : videoQualityLevelsAvailable )
            {
                if ( VideoQualityLevelHelper.isSameVideoQualityLevel( chosenVideoQualityLevel, availableVideoQualityLevel ) )
                {
                    verificationSucceeded = true;

                    break;
                }
            }

            if ( !verificationSucceeded )
                throw new DRMAgentException( "Detected non-existent video quality level in list: " + chosenVideoQualityLevel.mBitRate, DRMError.INVALID_PARAMETER );
        }
    }

    @Override
    public void applyVideoQualityLevelSelector( String selectorKey, String selectorValue )
    {
        try
        {
            // Only Smooth Streaming applies selectors; every other format returns without doing
            // anything. No binding is taken here. The helper is created first, because the
            // selector extraction reads the levels through this content.
            switch ( mDRMContentFormat )
            {
                case SMOOTH_STREAMING:
                    setupNativePlayerHelper();

                    Set<String> availableSelectors;

                    availableSelectors = VideoQualityLevelHelper.extractAvailableSelectors( this );

                    // An empty set of selectors, or of values for the given key, raises
                    // INVALID_PARAMETER before the helper is asked to apply anything.
                    if ( availableSelectors.isEmpty() )
                        throw new DRMAgentException( "Not a valid selector: " + selectorKey, DRMError.INVALID_PARAMETER );

                    Set<String> availableSelectorValues = VideoQualityLevelHelper.extractAvailableSelectorValues( this, selectorKey );

                    if ( availableSelectorValues.isEmpty() )
                        throw new DRMAgentException( "Not a valid selector value: " + selectorValue, DRMError.INVALID_PARAMETER );

                    mNativePlayerHelper.applySelector( selectorKey, selectorValue );
                    break;
                case HTTP_LIVE_STREAMING:
                    break;
                default:
                    // no selectors including HLS
                    break;
            }
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while applying video quality level selector: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while applying video quality level selector: " + e.getMessage() );
        }
    }

    @Override
    public List<VideoQualityLevel> getVideoQualityLevels()
    {
        // once retrieved the video quality levels are served from the cached list
        if (mVideoQualityLevels != null)
        {
            // Once cached, the levels are served as a copy without binding. Formats without levels
            // return an empty list that is not cached, so each such call binds again.
            return new ArrayList<VideoQualityLevel>(mVideoQualityLevels);
        }

        ensureBinding( false );

        try
        {
            List<VideoQualityLevel> videoQualityLevels;

            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                    setupNativePlayerHelper();

                    // The deduplicated list is cached, and the caller gets its own copy.
                    mVideoQualityLevels = VideoQualityLevelHelper.removeDuplicatesIfExist(mNativePlayerHelper.getVideoQualityLevels());
                    videoQualityLevels = new ArrayList<>(mVideoQualityLevels);
                    break;
                default:
                    return Collections.emptyList();
            }

            return videoQualityLevels;
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while retrieving video quality levels: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while retrieving video quality levels: " + e.getMessage(), e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public List<VideoQualityLevel> getSelectedVideoQualityLevels()
    {
        // Not cached: the current selection is read from the helper on every call.
        ensureBinding( false );

        try
        {
            List<VideoQualityLevel> videoQualityLevels;

            switch ( mDRMContentFormat )
            {
                case HTTP_LIVE_STREAMING:
                case SMOOTH_STREAMING:
                case PIFF:
                case CFF:
                case MPEG_DASH:
                    setupNativePlayerHelper();

                    videoQualityLevels = new ArrayList<>( mNativePlayerHelper.getSelectedVideoQualityLevels() );

                    break;

                default:
                    return Collections.emptyList();
            }

            return videoQualityLevels;
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while retrieving video quality levels: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while retrieving video quality levels: " + e.getMessage(), e );
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public void embedLicenses()
    {
        // Only files on a local file system may be rewritten: a URI with the http or https scheme
        // is refused. Only PIFF, CFF and PlayReady envelope files qualify, and not while open or
        // downloading. Native failures become IO_ERROR with the native last error.
        if ( mUri.getScheme().equals( "http" ) || mUri.getScheme().equals( "https" ) )
            throw new DRMAgentException( "Licenses can only be embedded in files located on a local filesystem", DRMError.INVALID_STATE );

        switch ( mDRMContentFormat )
        {
            case PIFF:
            case CFF:
            case PLAYREADY_ENVELOPE:
                break;

            default:
                throw new DRMAgentException( "Licenses can only be embedded in PIFF/CFF or PlayReady Envelope files", DRMError.INVALID_STATE );
        }

        try
        {
            switch ( mDRMContentState )
            {
                case OPEN:
                case OPEN_AND_DOWNLOADING:
                case DOWNLOADING:
                    throw new DRMAgentException( "Licenses can only be embedded in files that are not being used for playback or downloading",
                                                 DRMError.INVALID_STATE );
            }

            // must in oder to unlock any locked native handle(s)
            release();

            // The file path comes from the URI's path component.
            int nativeResultCode = nativeEmbedLicenses( mDRMAgent.getDAANDContextPtr(), mUri.getPath() );

            if ( nativeResultCode != 0 )
            {
                int lastError = DRMAgentNativeBridge.getLastError();

                throw new DRMAgentException( "Error occurred while embedding licenses: " + nativeResultCode + "(" + lastError + ")", DRMError.IO_ERROR );
            }

            switch ( mDRMContentFormat )
            {
                case PIFF:
                case CFF:
                    // update mMP4Manifest just in case
                    mMP4Manifest = MP4NativeBridge.createMP4Manifest( mUri, mDRMContentFormat, DRMUtilities.sUseInMemoryCacheOnly,
                            DRMUtilities.getPlayerType() != PlayerType.EXOPLAYER ?
                                    MP4NativeBridge.sMinumumFragmentLength: 0 );
                    mDRMHeaderInfos =  mMP4Manifest.getDRMHeaderInfos();
                    break;
                default:
                    break;
            }

            // force rebind (initialize)
            ensureBinding( false );

            // release again
            releaseNativeHandles();
        }
        catch ( DRMAgentException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            DRMUtilities.e( TAG, "Error while embedding license: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while embedding license: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e );
        }
    }

    /**
     * Notifies the QOS Manager of an ongoing bitrate switch
     *
     * @param oldBitrate
     * @param newBitrate
     */
    public void signalBitrateSwitch( final int oldBitrate, final int newBitrate )
    {
        // The QOS event records the switch together with the playback position and wall-clock
        // time.
        int currentPosition = getCurrentPosition();

        QOSEvent.BitrateSwitchEvent bitrateSwitchEvent = new QOSEvent.BitrateSwitchEvent(
            mUUID,
            mUri,
            new QOSInfo.BitrateSwitch( oldBitrate, newBitrate, currentPosition, System.currentTimeMillis() )
        );

        mQOSManager.ingestEvent( bitrateSwitchEvent );

        // the listener is notified asynchronously on the main thread
        if ( mDRMContentListener != null )
        {
            // The listener is read again inside the runnable, so a listener removed before the
            // main thread runs it is skipped.
            _drmListenerHandler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    DRMContentListener listener = mDRMContentListener;
                    if ( listener != null )
                        listener.bitrateSwitch( oldBitrate, newBitrate );
                }
            } );
        }
    }

    /**
     * Helper method that retrieves the current subtitle track
     * as required by SubtitleManager#getSubtitle
     */
    private SubtitleTrack getCurrentSubtitleTrack()
    {
        // Each call binds and releases a handle through getSubtitleTrack.
        return getSubtitleTrack();
    }

    /**
     * Retrieves the current timestamp for the current media position
     */
    private int getCurrentPosition()
    {
        // A best-effort value: it is 0 when the media-player lock is not obtained within five
        // seconds, no player is held, the player is not playing, or anything throws. Failures are
        // logged as warnings.
        int currentPosition = 0;

        try
        {
            boolean locked = mMediaPlayerLock.tryLock( 5000, TimeUnit.MILLISECONDS );

            if ( locked )
            {
                try
                {
                    if ( mMediaPlayer != null && mMediaPlayer.isPlaying() )
                    {
                        currentPosition = mMediaPlayer.getCurrentPosition();
                    }
                }
                finally
                {
                    mMediaPlayerLock.unlock();
                }
            }
        }
        catch ( Exception e )
        {
            DRMUtilities.w( TAG, "Error while retrieving current position: " + e.getMessage(), e );
        }

        return currentPosition;
    }

    /**
     * Notifies the QOS Manager that a media segment was downloaded.
     *
     * @param isDownloadFromCDN true if the segment was downloaded from the CDN
     * @param mediaFragment the downloaded fragment
     */
    public void signalMediaSegmentDownloaded( boolean isDownloadFromCDN, QOSInfo.MediaFragment mediaFragment )
    {
        QOSEvent.MediaFragmentDownloadedEvent fragmentDownloadedEvent = new QOSEvent.MediaFragmentDownloadedEvent( mUUID, mUri );

        QOSInfo.MediaFragmentDownload mediaFragmentDownload = new QOSInfo.MediaFragmentDownload();

        // The caller's fragment object is stamped with the playback position and current time
        // before it is wrapped.
        mediaFragment.mPosition = getCurrentPosition();
        mediaFragment.mTimestamp = System.currentTimeMillis();

        fragmentDownloadedEvent.mMediaFragmentDownload = mediaFragmentDownload;

        // The download is tagged CDN or PLAYER by the caller's flag.
        mediaFragmentDownload.mDownloadClientType = isDownloadFromCDN ? QOSInfo.DownloadClientType.CDN : QOSInfo.DownloadClientType.PLAYER;
        mediaFragmentDownload.mMediaFragment = mediaFragment;

        mQOSManager.ingestEvent( fragmentDownloadedEvent );
    }

    /**
     * Determines whether this media content has any video quality levels.
     *
     * @return True if at least one video quality level is available, false otherwise.
     */
    @Override
    public boolean hasMultipleVideoQualityLevels()
    {
        // True for one or more levels, so content with a single level also yields true. Formats
        // without levels yield false.
        List<VideoQualityLevel> videoQualityLevels = getVideoQualityLevels();
        return videoQualityLevels != null && !videoQualityLevels.isEmpty();
    }

    @Override
    public boolean isHeaderless()
    {
        // Binding demands protected content, so cleartext content fails with INVALID_STATE. Only
        // CFF asks the MP4 manifest, which must then be set.
        ensureBinding( true );

        try
        {
            switch ( mDRMContentFormat )
            {
                case CFF:
                    return this.mMP4Manifest.isHeaderless();
                default:
                    return false;
            }
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public boolean isMultiKey()
    {
        // True when more than one header info exists. Binding first means content initialized from
        // its URI has its single header info in place before the count is read.
        ensureBinding( true );

        try
        {
            if ( mDRMHeaderInfos.size() <= 1 )
                return false;
            return true;
        }
        finally
        {
            releaseNativeHandles();
        }
    }

    @Override
    public boolean isLive()
    {
        // The first answer from the helper is cached. PIFF, CFF and PlayReady ASF are reported as
        // not live without binding or caching. Other formats bind only for the duration of the
        // call and create the helper if needed.
        boolean isLive = false;

        if ( null != mIsLive )
        {
            isLive = mIsLive;
        }
        else
        {
            switch ( mDRMContentFormat )
            {
                // CFF/PIFF/PlayReady ASF are treated as not live
                case PIFF:
                case CFF:
                case PLAYREADY_ASF:
                    break;

                default:
                    ensureBinding( false );

                    try
                    {
                        setupNativePlayerHelper();

                        isLive = mIsLive = mNativePlayerHelper.isLive();
                    }
                    catch ( DRMAgentException e )
                    {
                        throw e;
                    }
                    catch ( Exception e )
                    {
                        throw new DRMAgentException( "Error occurred while evaluating content", e );
                    }
                    finally
                    {
                        releaseNativeHandles();
                    }
            }
        }

        return isLive;
    }

    @Override
    public boolean isProtected()
    {
        // Only the scheme decides, so anything other than CLEARTEXT counts as protected.
        return this.getDRMScheme() != DRMScheme.CLEARTEXT;
    }

    private long initializeFromBytes(byte[] drmHeaderBytes) {
        // The tally rises before the native call, whatever its outcome; prepareDRMContentMetadata
        // judges the returned pointer.
        int numHandlesHeld = NUM_NATIVE_HANDLES.incrementAndGet();

        DRMUtilities.v(TAG, "Retrieving DRM handle: %d", numHandlesHeld);

        return nativeInitializeFromBytes(mDRMAgent.getDAANDContextPtr(), drmHeaderBytes);
    }

    private long initialize(String uri) {
        // Same as initializeFromBytes but creates the handle from a file path.
        int numHandlesHeld = NUM_NATIVE_HANDLES.incrementAndGet();

        DRMUtilities.v(TAG, "Retrieving DRM handle: %d", numHandlesHeld);

        return nativeInitialize(mDRMAgent.getDAANDContextPtr(), uri);
    }

    private int uninitialize(long nativeContentHandler) {
        // Lowers the tally and returns the native result code of the uninitialization.
        int numHandlesHeld = NUM_NATIVE_HANDLES.decrementAndGet();

        DRMUtilities.v(TAG, "Releasing DRM handle: %d", numHandlesHeld);

        return nativeUninitialize(mDRMAgent.getDAANDContextPtr(), nativeContentHandler);
    }

    public void addDRMContentLifecycleListener( DRMContentLifecycleListener drmContentLifecycleListener )
    {
        // Null listeners are refused by the assertion.
        Assertions.checkArgument( drmContentLifecycleListener != null );

        _drmContentLifecycleListeners.add( drmContentLifecycleListener );
    }

    public void removeDRMContentLifecycleListener( DRMContentLifecycleListener drmContentLifecycleListener )
    {
        Assertions.checkArgument( drmContentLifecycleListener != null );

        this._drmContentLifecycleListeners.remove( drmContentLifecycleListener );
    }

    public void releaseMediaPlayer()
    {
        // Gives back one binding taken by retrieveMediaPlayer, and drops the player only when no
        // bindings remain. Example: after one retrieval the count is 1, so one call frees the
        // handles and drops the player. A second retrieval that returned the same player raises
        // the count to 2, so two calls are needed.
        mMediaPlayerLock.lock();
        try
        {
            releaseNativeHandles();

            if ( mNativeHandleCount == 0 )
                mMediaPlayer = null;
        }
        finally
        {
            mMediaPlayerLock.unlock();
        }
    }

    public void signalReleaseMediaPlayer()
    {
        // Holding the media-player lock keeps these notifications from interleaving with
        // retrieveMediaPlayer or releaseMediaPlayer.
        mMediaPlayerLock.lock();
        try
        {
            for ( DRMContentLifecycleListener listener : _drmContentLifecycleListeners )
            {
                listener.onMediaPlayerRelease();
            }
        }
        finally
        {
            mMediaPlayerLock.unlock();
        }
    }

    public DRMAgentImpl getDRMAgentInstance()
    {
        return mDRMAgent;
    }

    @Override
    public void setDownloadEventListener( DownloadManager.DownloadEventListener downloadEventListener )
    {
        // Read when each download event runs on the main thread, so a replaced listener receives
        // only events dispatched afterwards.
        mDownloadEventListener = downloadEventListener;
    }

    @Override
    public DownloadManager.DownloadEventListener getDownloadEventListener()
    {
        return mDownloadEventListener;
    }

    /**
     * Constraint data filled in by nativeGetConstraint
     */
    private static class DRMConstraint
    {
        /**
         * nativeGetConstraint fills these fields. Each starts at -1, and the status at UNKNOWN, so
         * a field the native side leaves alone reads as absent. getDRMRights reads only the status
         * and the two dates.
         */
        private int nativeRightsStatus = -1;
        private DRMRightsType rightsStatus = DRMRightsType.UNKNOWN;

        private long count = -1;
        private long startDate = -1;
        private long endDate = -1;
        private long interval = -1;
        private long timer = -1;
        private long timedCount = -1;
        private long accumDuration = -1;

        DRMConstraint()
        {
        }

        private void setRightsStatus()
        {
            // Maps the native code: 1 NO_RIGHTS, 2 VALID, 3 RIGHTS_IN_FUTURE, 4 EXPIRED, 5
            // UNTRUSTED_TIME, 6 RIGHTS_ON_DEMAND. Zero and any other value, including the initial
            // -1, become UNKNOWN.
            switch ( this.nativeRightsStatus )
            {
                case 1:
                    rightsStatus = DRMRightsType.NO_RIGHTS;
                    break;

                case 2:
                    rightsStatus = DRMRightsType.VALID;
                    break;

                case 3:
                    rightsStatus = DRMRightsType.RIGHTS_IN_FUTURE;
                    break;

                case 4:
                    rightsStatus = DRMRightsType.EXPIRED;
                    break;

                case 5:
                    rightsStatus = DRMRightsType.UNTRUSTED_TIME;
                    break;

                case 6:
                    rightsStatus = DRMRightsType.RIGHTS_ON_DEMAND;
                    break;

                case 0:
                default:
                    rightsStatus = DRMRightsType.UNKNOWN;
                    break;
            }
        }
    }

    /**
     * Every native method takes the agent's context pointer as its first argument. Metadata and
     * permission indices are enum ordinals plus one, while format, scheme and player values are
     * passed as plain ordinals.
     */
    private native String nativeGetMetaData( long handle, long nativeContentHandlerPointer, int drmMetaDataIndex );

    private native long nativeInitialize( long handle, String uri );

    private native long nativeInitializeFromBytes( long handle, byte[] drmHeaderData );

    /**
     * Receives the first header's handle as well as the whole header array, for content that uses
     * several keys.
     */
    private native int nativeSetContent( long handle,
                                         long nativeContentHandlerPointer,
                                         DRMHeaderInfo[] headerInfos,
                                         int drmFormat,
                                         int drmScheme,
                                         String uri,
                                         String uuid,
                                         boolean downloadAndPlay );

    private native int nativeUninitialize( long handle, long nativeContentHandlerPointer );

    private native int nativeDeleteRights( long handle, long nativeContentHandlerPointer );

    private native int nativeGetConstraint( long handle, long nativeContentHandlerPointer, int drmPermissionIndex, DRMConstraint constraint );

    private native byte[] nativeGenerateLicenseChallenge( long handle, long nativeContentHandlerPointer, String customData, int scheme );

    private native void nativeGetLiveTvMetadata( long handle, int physicalDiskIndex, int infoId, DRMLiveTVMetadata drmLiveTVMetadata );

    private native int nativeVerifyDownloadFeature( long handle, int drmContentFormat );

    private native int nativeEmbedLicenses( long handle, String path );

    /**
     * Called at the start of openContent with the format, URI, player, live flag and protection
     * flag of the content.
     */
    private native void nativeValidateState( long handle, int format, String uri, int player, boolean liveStream, boolean protectedContent );

    /**
     * Registered with the download manager by enableDownloadAndPlay. Each callback posts its
     * listener calls to the main-thread handler, and any exception a listener throws is logged at
     * debug level and swallowed.
     */
    private class NativeDownloadNotificationListenerImpl implements DownloadNotificationListener
    {
        @Override
        public void started( URL url, final int totalSegmentsDownloaded, final int totalNumSegments, final int totalNumSecondsAvailableInCache )
        {
            // The counts are captured as final values, so the posted runnable reports them as they
            // were when the event arrived.
            _drmListenerHandler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if ( mDownloadEventListener != null )
                            mDownloadEventListener.started( DRMContentImpl.this, totalSegmentsDownloaded, totalNumSegments, totalNumSecondsAvailableInCache );
                    }
                    catch ( Exception e )
                    {
                        DRMUtilities.d( TAG, "Error while propagating event: " + e.getMessage() );
                    }
                }
            } );
        }

        @Override
        public void segmentDownloaded( URL url, final int segmentNumber, final int totalSegmentsDownloaded, final int totalNumSegments, final int totalNumSecondsAvailableInCache )
        {
            // Each downloaded segment is relayed with its number and the running totals.
            _drmListenerHandler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if ( mDownloadEventListener != null )
                            mDownloadEventListener.segmentDownloaded( DRMContentImpl.this, segmentNumber, totalSegmentsDownloaded, totalNumSegments, totalNumSecondsAvailableInCache );
                    }
                    catch ( Exception e )
                    {
                        DRMUtilities.d( TAG, "Error while propagating event: " + e.getMessage() );
                    }
                }
            } );
        }

        @Override
        public void error( final DRMError error )
        {
            // QOS is notified before the listeners
            int currentPosition = getCurrentPosition();

            // QOS hears of the error synchronously, through the global QOS manager, with the
            // current playback position. The content listener is then notified before the download
            // listener, both on the main thread.
            QOSEvent.ErrorEvent errorEvent = new QOSEvent.ErrorEvent( getSessionID(), mUri, new QOSInfo.Error( error, currentPosition, System.currentTimeMillis() ) );

            DRMUtilities.QOS_MANAGER.ingestEvent( errorEvent );

            _drmListenerHandler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if ( mDRMContentListener != null )
                            mDRMContentListener.error( error );

                        if ( mDownloadEventListener != null )
                            mDownloadEventListener.error( DRMContentImpl.this, error );
                    }
                    catch ( Exception e )
                    {
                        DRMUtilities.d( TAG, "Error while propagating event: " + e.getMessage() );
                    }
                }
            } );

        }

        @Override
        public void complete( URL url, final int totalNumSegments, final int totalDuration )
        {
            // only go there if we are really downloading right now (may have been set to OPEN or similar by stopPlayack etc)
            if ( mDRMContentState == DRMContentState.DOWNLOADING )
                mDRMContentState = DRMContentState.CLOSED;

            _drmListenerHandler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if ( mDownloadEventListener != null )
                            mDownloadEventListener.complete( DRMContentImpl.this, totalNumSegments, totalDuration );
                    }
                    catch ( Exception e )
                    {
                        DRMUtilities.d( TAG, "Error while propagating event: " + e.getMessage() );
                    }
                }
            } );

        }

        @Override
        public void stopped( URL url, final int totalSegmentsDownloaded, final int totalNumSegments, final int totalNumSecondsAvailableInCache )
        {
            // only go there if we are really downloading right now (may have been set to OPEN or similar by stopPlayack etc)
            if ( mDRMContentState == DRMContentState.DOWNLOADING )
                mDRMContentState = DRMContentState.CLOSED;

            _drmListenerHandler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if ( mDownloadEventListener != null )
                            mDownloadEventListener.stopped( DRMContentImpl.this, totalSegmentsDownloaded, totalNumSegments, totalNumSecondsAvailableInCache );
                    }
                    catch ( Exception e )
                    {
                        DRMUtilities.d( TAG, "Error while propagating event: " + e.getMessage() );
                    }
                }
            } );
        }
    }

    /**
     * Lets other components react when this content or its media player goes away. onRelease runs
     * inside release under the static lock, and onMediaPlayerRelease runs from
     * signalReleaseMediaPlayer under the media-player lock.
     */
    public interface DRMContentLifecycleListener
    {
        void onRelease();

        void onMediaPlayerRelease();
    }
}
