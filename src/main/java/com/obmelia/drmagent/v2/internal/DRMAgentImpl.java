package com.obmelia.drmagent.v2.internal;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.DEFENSE;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.d;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.e;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.i;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.v;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.w;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheStatus;
import com.obmelia.drmagent.v2.DRMCallbackListener;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMPurgeOption;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.GenerateJoinDomainChallengeResponse;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.JoinDomainRequest;
import com.obmelia.drmagent.v2.RetrieveJoinedDomainsResponse;
import com.obmelia.drmagent.v2.SecureDeviceResult;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.download.DownloadManagerImpl;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.http.URLConnectionHelper;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionInformation;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionsParserCallback;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.media.ProgressiveDownloadHeader;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.dash.Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest;
import com.obmelia.drmagent.v2.internal.pool.ByteArrayObjectPool;
import com.obmelia.drmagent.v2.internal.pool.ByteBufferObjectPool;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.utils.StreamBufferUtils;
import com.obmelia.drmagent.v2.qos.QOSManager;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMJoinDomainHandler;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DRMAgentImpl implements DRMAgent, DRMAgentNativeBridge.DRMNativeCallbackListener {

  /**
   * The Log tag to "DRMAgentImpl".
   */
  private static final String TAG = "DRMAgentImpl";

  /**
   * The application path
   */
  private String mApplicationPath;

  /**
   * The Set of {@link DRMCallbackListener}
   */
  private Set<DRMCallbackListener> mDRMCallbackListenerSet = new CopyOnWriteArraySet<DRMCallbackListener>();

  /**
   * The {@link android.os.Handler} to use to propagate DRM Callbacks
   */
  private final Handler drmCallbackHandler;

  /**
   * DRM Agent configuration
   */
  private DRMAgentConfiguration mDRMAgentConfiguration = new DRMAgentConfiguration();

  /**
   * The native DAAND context pointer
   */
  private long mDAANDContextPtr;

  /**
   * The previous error
   */
  private DRMError mPreviousError = null;

  /**
   * When the previous error occurred
   */
  private long mPreviousErrorOccurred = System.currentTimeMillis();

  /**
   * The lock to safely compare errors
   */
  private Lock mErrorLock = new ReentrantLock();

  /**
   * The {@link DownloadManager}
   */
  private DownloadManagerImpl mDownloadManager;

  /**
   * The {@link BroadcastReceiver} for HDMI events
   */
  private HDMIBroadcastReceiver mHDMIBroadcastReceiver;

  /**
   * To avoid multiple usage of this object this flag is set after construction, calling
   * {@link #uninitialize()} will set this to false
   */
  private boolean mInitialized = false;

  /**
   * Internal lock to be used as required
   */
  private Lock mLock = new ReentrantLock();

  /**
   * Helper class to handle session and license management when using native DRM agent, may be null
   * if not in use
   */
  private MediaDrmSessionHelper mMediaDrmSessionHelper = null;

  /**
   * Create a new instance of {@link DRMAgentImpl}
   *
   * @throws DRMAgentException
   *         if an error occurred during initialization
   */
  public DRMAgentImpl(final DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest drmAgentInstanceCreationRequest)
      throws DRMAgentException {
    DEFENSE("drmAgentInstanceCreationRequest", drmAgentInstanceCreationRequest);

    // Get Context
    final Context context = drmAgentInstanceCreationRequest.getContext();

    // Initialize DRM Utilities
    DRMUtilities.setLogLevel(drmAgentInstanceCreationRequest.getDRMLogLevel());

    // Share the configuration with DRM Utilities
    DRMUtilities.mDRMAgentConfiguration = this.mDRMAgentConfiguration;

    // Print version and memory information
    final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(memoryInfo);
    DRMAgentNativeBridge.printVersionInfo(memoryInfo);

    // Retrieve cache path
    mApplicationPath = DRMUtilities.retrieveApplicationPath(context);
    // And use it for the content cache
    mDRMAgentConfiguration.setContentCachePath(mApplicationPath + "content-cache");

    File f = new File(mDRMAgentConfiguration.getContentCachePath());
    if (f.exists() == false) {
      DRMUtilities.v(TAG, "Creating content cache directory in " + f.getPath());
      if (!f.mkdirs()) {
        DRMUtilities.e(TAG, "Error while creating cache directory, strange");
      }
    }
    CacheManager.sUseInMemoryCache = DRMUtilities.sUseInMemoryCacheOnly;
    CacheManager.sCacheDirectory = mDRMAgentConfiguration.getContentCachePath();

    // Add listener before native initialization
    DRMAgentNativeBridge.mDRMNativeCallbackListener = this;
    // Call native initialization
    mDAANDContextPtr =
        DRMAgentNativeBridge.initialize(context,
            drmAgentInstanceCreationRequest.getRuntimeActivationData(),
            drmAgentInstanceCreationRequest.getDRMLogLevel(),
            drmAgentInstanceCreationRequest.forceUseDeviceIdentifier());

    // Print RAD information
    DRMAgentNativeBridge.printRADInfo();

    // Set URL Connection Helper information
    DRMUtilities.sURLConnectionHelper = new URLConnectionHelper();
    DRMUtilities.sURLConnectionHelper._dataTimeout = 15;
    DRMUtilities.sURLConnectionHelper._connectionTimeout = 15;
    DRMUtilities.sURLConnectionHelper._userAgent = DRMUtilities.getUserAgent();
    DRMUtilities.sURLConnectionHelper._acceptUnsupportedByteRangeServers = ConfigurationHelper
        .getValue(ConfigurationHelper.General.Http.ACCEPT_UNSUPPORTED_BYTE_RANGE_SERVERS);

    // Initiate external output checks
    DRMUtilities.startExternalOutputChecks(context);

    // Create DRMCallbackHandler
    drmCallbackHandler = new Handler(Looper.getMainLooper());

    mInitialized = true;
  }

  /**
   * Sets the {@link HTTPConnectionHelper} instance to use by the DRM library.
   *
   * @param httpConnectionHelper
   *          The {@link HTTPConnectionHelper} instance to use by the DRM library or null to use
   *          default.
   */
  public void setHTTPConnectionHelper(final HTTPConnectionHelper httpConnectionHelper) {
    DRMUtilities.mHTTPConnectionHelper = httpConnectionHelper;
    mDRMAgentConfiguration.setHttpConnectionHelper(httpConnectionHelper);
  }

  /**
   * Add HDMI event broadcast receiver to {@link DRMAgent}
   *
   * @param context The Context to use
   */
  @Override
  public void addHDMIBroadcastReceiver(final Context context) {
    DEFENSE("context", context);
    synchronized (this) {
      ensureInitialized();
      if (mHDMIBroadcastReceiver == null) {
        DRMUtilities.v(TAG, "Registering HDMI broadcast receiver.");
        mHDMIBroadcastReceiver = new HDMIBroadcastReceiver();
        mHDMIBroadcastReceiver.registerBroadcastReceiver(context);
      }
    }
  }

  /**
   * Remove HDMI event broadcast receiver to {@link DRMAgent}
   *
   * @param context The Context to use
   */
  @Override
  public void removeHDMIBroadcastReceiver(final Context context) {
    DEFENSE("context", context);
    if (mHDMIBroadcastReceiver != null) {
      // Unregister receiver
      context.unregisterReceiver(mHDMIBroadcastReceiver);
      // Set the receiver to null
      mHDMIBroadcastReceiver = null;
    }
  }

  /**
   * Add the specified {@link DRMCallbackListener} to listeners
   *
   * @param drmCallbackListener
   *          The instance to add
   */
  @Override
  public void addDRMCallbackListener(final DRMCallbackListener drmCallbackListener) {
    DEFENSE("drmCallbackListener", drmCallbackListener);
    mDRMCallbackListenerSet.add(drmCallbackListener);
  }

  /**
   * Remove the specified {@link DRMCallbackListener} from listeners
   *
   * @param drmCallbackListener
   *          The instance to remove
   */
  @Override
  public void removeDRMCallbackListener(final DRMCallbackListener drmCallbackListener) {
    DEFENSE("drmCallbackListener", drmCallbackListener);
    mDRMCallbackListenerSet.remove(drmCallbackListener);
  }

  /**
   * Install the supplied {@link InstallEntitlementRequest} into this {@link DRMAgent}.
   *
   * @param installationEntitlementRequest
   *          The request to use
   * @return an {@link InstallEntitlementResponse} object.
   * @throws DRMAgentException
   *           if an error occurred during processing
   */
  @Override
  public InstallEntitlementResponse installEntitlement(
      final InstallEntitlementRequest installationEntitlementRequest) throws DRMAgentException {
    DEFENSE("installationEntitlementRequest", installationEntitlementRequest);
    synchronized (this) {
      try {
        ensureInitialized();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        StreamBufferUtils.copyStream(installationEntitlementRequest.getInputStream(),
            byteArrayOutputStream, 16192);
        // Create array to hold entitlement bytes
        byte[] entitlementDataBytes = byteArrayOutputStream.toByteArray();

        v(TAG, "Installing the license - data length: " + entitlementDataBytes.length
            + ", DRMEntitlementType: " + installationEntitlementRequest.getDRMEntitlementType().name()
            + ", custom data: " + installationEntitlementRequest.getCustomData());

        // Check if MediaDrm API in use
        if (mMediaDrmSessionHelper != null) {
          return mMediaDrmSessionHelper.installLicense(entitlementDataBytes);
        } else {
          // Pass the data to native function
          return DRMAgentNativeBridge.installLicense(mDAANDContextPtr, new ByteArrayInputStream(
                  entitlementDataBytes), entitlementDataBytes.length,
              installationEntitlementRequest.getDRMEntitlementType(),
              mDRMAgentConfiguration.getJoinDomainFriendlyName(),
              installationEntitlementRequest.getCustomData());
        }

      } catch (IOException e) {
        e(TAG, "Error while installing entitlement", e);
        throw new DRMAgentException("Error while installing entitlement: " + e.getMessage(),
            DRMError.IO_ERROR, e);
      } catch (InterruptedException e) {
        throw new DRMAgentException("Interrupted while installing entitlement", DRMError.INVALID_STATE, e);
      } catch (Exception e) {
        throw new DRMAgentException("Error while installing entitlement: " + e.getMessage(),
            DRMError.ENTITLEMENT_PROCESSING_ERROR, e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DRMContent getDRMContent(final URI uri, final DRMContentFormat drmContentFormat)
      throws DRMAgentException {
    // Resolve DRM Scheme from the content format
    final DRMScheme drmScheme;
    switch (drmContentFormat) {
      case OMA20_DCF:
        drmScheme = DRMScheme.OMA_V20;
        break;
      case WINDOWS_MEDIA:
        drmScheme = DRMScheme.WMDRM;
        break;
      case MP4:
        drmScheme = DRMScheme.CLEARTEXT;
        break;
      case PLAYREADY_ASF:
      case PLAYREADY_ENVELOPE:
      case HTTP_LIVE_STREAMING:
      case SMOOTH_STREAMING:
      case PIFF:
        drmScheme = DRMScheme.PLAYREADY;
        break;
      default:
        throw new IllegalStateException("Unhandled content format: " + drmContentFormat);
    }

    return getDRMContent(uri, drmContentFormat, drmScheme);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DRMContent getDRMContent(final URI uri, final DRMContentFormat drmContentFormat,
      final DRMScheme drmScheme) throws DRMAgentException {
    DEFENSE("uri", uri);
    DEFENSE("drmContentFormat", drmContentFormat);
    DEFENSE("drmScheme", drmScheme);
    synchronized (this) {
      ensureInitialized();

      // System shake down
      DRMAgentNativeBridge.systemShakedown();

      // Create our resulting DRMContent
      final DRMContent drmContent;

      // Host debugging information
      DRMUtilities.d(TAG, "Creating DRM content instance from URI: " + uri);
      DRMUtilities.v(TAG, "DRM content format: " + drmContentFormat);
      DRMUtilities.v(TAG, "DRM scheme: " + drmScheme);

      final long startTime = System.currentTimeMillis();
      boolean success = true;
      try {
        // Check content format
        switch (drmContentFormat) {
          case HTTP_LIVE_STREAMING: {
            ensureHttpURI(uri, drmContentFormat);
            ensureDRMScheme(drmScheme, DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY);
            drmContent = handleHttpLiveStreamingURI(uri, drmContentFormat, drmScheme);
          }
          break;
          case SMOOTH_STREAMING: {
            ensureHttpURI(uri, drmContentFormat);
            ensureDRMScheme(drmScheme, DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY);
            drmContent = handleSmoothStreamingURI(uri, drmContentFormat, drmScheme);
          }
          break;
          case PLAYREADY_ASF:
            // Check DRM Scheme
            ensureDRMScheme(drmScheme, DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY);
            if (DRMUtilities.isHTTPScheme(uri))
              drmContent = handleProgressiveDownload(uri, drmContentFormat, drmScheme);
            else
              drmContent = handleFileURI(uri, drmContentFormat, drmScheme);
            break;
          case PIFF:
          case CFF:
            // Check DRM Scheme
            ensureDRMScheme(drmScheme, DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY);
            if (DRMUtilities.isHTTPScheme(uri))
              drmContent = handleProgressiveDownload(uri, drmContentFormat, drmScheme);
            else
              drmContent = handleFileURI(uri, drmContentFormat, drmScheme);
            break;
          case WINDOWS_MEDIA:
            // Check DRM Scheme
            ensureDRMScheme(drmScheme, DRMScheme.CLEARTEXT, DRMScheme.WMDRM);

            if (DRMUtilities.isHTTPScheme(uri))
              drmContent = handleProgressiveDownload(uri, drmContentFormat, drmScheme);
            else
              drmContent = handleFileURI(uri, drmContentFormat, drmScheme);
            break;
          case MP4: {
            ensureDRMScheme(drmScheme, DRMScheme.CLEARTEXT);
            if (DRMUtilities.isHTTPScheme(uri))
              drmContent = handleProgressiveDownload(uri, drmContentFormat, drmScheme);
            else
              drmContent = handleFileURI(uri, drmContentFormat, drmScheme);
          }
          break;
          case MPEG_DASH: {
            ensureHttpURI(uri, drmContentFormat);
            ensureDRMScheme(drmScheme, DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY);
            drmContent = handleMpegDashURI(uri, drmContentFormat, drmScheme);
          }
          break;
          default:
            // Unknown content format/type, treat as a media file
            drmContent = handleFileURI(uri, drmContentFormat, drmScheme);
            break;
        }
      } catch (DRMAgentException e) {
        success = false;
        e(TAG, e.getMessage(), e);
        throw e;
      } catch (Exception e) {
        success = false;
        e(TAG, e.getMessage(), e);
        throw new DRMAgentException(e.getMessage(), e);
      } finally {
        if (success) {
          final long endTime = System.currentTimeMillis();
          DRMUtilities.v(TAG, "Content opened in " + (endTime - startTime) + " millisecond(s)");
        }
      }

      return drmContent;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DRMContent getDRMContent(final byte[] drmHeader, final DRMContentFormat drmContentFormat,
      final DRMScheme drmScheme) throws DRMAgentException {
    DEFENSE("drmHeader", drmHeader);
    DEFENSE("drmContentFormat", drmContentFormat);
    DEFENSE("drmScheme", drmScheme);
    synchronized (this) {
      ensureInitialized();

      // System shake down
      DRMAgentNativeBridge.systemShakedown();

      // Create our resulting DRMContent
      final DRMContentImpl drmContent;

      // Host debugging information
      DRMUtilities.d(TAG, "Retrieving content information from DRM header");
      DRMUtilities.v(TAG, "DRM content format: " + drmContentFormat);
      DRMUtilities.v(TAG, "DRM scheme: " + drmScheme);

      drmContent = new DRMContentImpl(drmContentFormat, drmScheme, drmHeader);
      setupDRMContent(drmContent);

      return drmContent;
    }
  }

  private void ensureDRMScheme(final DRMScheme drmScheme, final DRMScheme... checks) {
    // A scheme outside the checked ones is not rejected
    for (DRMScheme customDRMScheme : checks) {
      if (drmScheme == customDRMScheme)
        return;
    }
  }

  private void ensureHttpURI(final URI uri, final DRMContentFormat drmContentFormat) {
    if (DRMUtilities.isHTTPScheme(uri) == false) {
      throw new DRMAgentException("URI specified by '" + uri + "' is not HTTP as required by "
          + drmContentFormat, DRMError.INVALID_STATE);
    }
  }

  private void ensureFileURI(final URI uri, final DRMContentFormat drmContentFormat) {
    if (uri.getScheme() != null && ("file".equals(uri.getScheme()) == false)) {
      throw new DRMAgentException("URI specified by '" + uri
          + "' is not a valid file based URI as required by " + drmContentFormat,
          DRMError.INVALID_STATE);
    }
  }

  @SuppressWarnings("deprecation")
  private DRMContent handleFileURI(final URI uri, final DRMContentFormat drmContentFormat,
      final DRMScheme drmScheme) throws Exception {
    // Ensure content is a file
    ensureFileURI(uri, drmContentFormat);

    // Inspect for accessibility
    File f = new File(uri.getPath());
    if (f.exists() == false || f.canRead() == false) {
      e(TAG, "Content not found: " + uri);
      throw new FileNotFoundException("Content not found : " + uri.getPath());
    }

    DRMContent drmContent = null;

    switch (drmContentFormat) {
    case PIFF:
    case CFF:
      drmContent = handleProgressiveDownload(uri, drmContentFormat, drmScheme);
      break;
    default:
      // Check content
      final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();
      if (drmContentFormat != DRMContentFormat.PLAYREADY_ASF && drmScheme != DRMScheme.CLEARTEXT) {
        final byte[] protectedHeaderBytes = new byte[50000];
        final FileInputStream fileInputStream = new FileInputStream(new File(uri.getPath()));
        try {
          StreamBufferUtils.readStreamToBuffer(fileInputStream, 50000, protectedHeaderBytes);
        } finally {
          fileInputStream.close();
        }
        drmHeaderInfos.add(new DRMHeaderInfo(protectedHeaderBytes));
      }

      drmContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaderInfos);
      setupDRMContent((DRMContentImpl) drmContent);
      break;
    }
    
    return drmContent;
  }

  private DRMContent handleProgressiveDownload(final URI uri,
      final DRMContentFormat drmContentFormat, final DRMScheme drmScheme) throws Exception {
    final DRMContentImpl drmContent;

    // Proceed as a progressive download
    switch (drmContentFormat) {
    case PIFF:
    case CFF: {
      // Hand off the uri to MP4NativeBridge
      final MP4Manifest mp4Manifest = MP4NativeBridge.createMP4Manifest(uri, drmContentFormat,
          DRMUtilities.sUseInMemoryCacheOnly,
          DRMUtilities.getPlayerType() == PlayerType.EXOPLAYER ? 0
              : MP4NativeBridge.sMinumumFragmentLength);

      // Retrieve headers only if protected and scheme is not clear
      List<DRMHeaderInfo> drmHeaderInfos = Collections.emptyList();
      if (drmScheme != DRMScheme.CLEARTEXT) {
        drmHeaderInfos = mp4Manifest.getDRMHeaderInfos();
      }
      SmoothStreamingHelper.validateSmoothStreamingManifest(
          DRMUtilities.getPlayerType(), mp4Manifest.getClientManifest()
      );

      drmContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaderInfos);
      drmContent.setMP4Manifest(mp4Manifest);
    }
    break;
    case MP4: {
      // Nothing to do for MP4, no header required
      final List<DRMHeaderInfo> drmHeaderInfos = Collections.emptyList();
      drmContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaderInfos);
    }
    break;
    case PLAYREADY_ASF: {
      File f = new File(CacheManager.sCacheDirectory, "tmpasf.dat");
      if (drmScheme != DRMScheme.CLEARTEXT) {
        // Retrieve header and write to file
        final ProgressiveDownloadHeader progressiveDownloadHeader = ProgressiveDownloadHeader
            .retrieveHeader(uri.toURL(), drmScheme, drmContentFormat);
        final byte[] bytes = progressiveDownloadHeader.getmPDHeaderBytes();
        DataOutputStream os = new DataOutputStream(new FileOutputStream(f));
        try {
          os.write(bytes);
        } finally {
          os.close();
        }
      }
      drmContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, f.getAbsoluteFile());
    }
    break;
    default: {
      // Convert header to DRMHeaderInfo only if scheme is not clear
      final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();
      if (drmScheme != DRMScheme.CLEARTEXT) {
        // Retrieve header
        final ProgressiveDownloadHeader progressiveDownloadHeader = ProgressiveDownloadHeader
            .retrieveHeader(uri.toURL(), drmScheme, drmContentFormat);
        drmHeaderInfos.add(new DRMHeaderInfo(progressiveDownloadHeader.getmPDHeaderBytes()));
      }

      drmContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaderInfos);
    }
    break;
    }

    // Assign
    setupDRMContent(drmContent);

    return drmContent;
  }

  /**
   * Private helper method to handle smooth streaming content
   *
   * @param uri
   *          The uri provided by application layer
   * @param drmContentFormat
   *          The content format information
   * @param drmScheme
   *          The DRM scheme information
   * @return the resulting {@link DRMContentImpl}
   * @throws Exception
   *           if an error occurred
   */
  private DRMContent handleSmoothStreamingURI(final URI uri, final DRMContentFormat drmContentFormat,
      final DRMScheme drmScheme) throws Exception {
    try {
      final SmoothStreamingManifest smoothStreamingManifest = SmoothStreamingManifest
          .retrieveManifest(uri.toURL());

      // Validate if smooth streaming is supported
      SmoothStreamingHelper.validateSmoothStreamingManifest(
          DRMUtilities.getPlayerType(), smoothStreamingManifest
      );

      // Validate protection
      if (smoothStreamingManifest.isProtected() == false
            && drmScheme != DRMScheme.CLEARTEXT)
      {
        final String mismatchReport = "Content located at '" + uri + "' is "
            + "marked as DRM protected but the DRM Agent detected the content "
            + "to be CLEARTEXT.";
        d(TAG, mismatchReport);
        throw new DRMAgentException(mismatchReport, DRMError.INVALID_PARAMETER);
      }

      // Retrieve headers only if protected and scheme is not clear
      final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();
      if (drmScheme != DRMScheme.CLEARTEXT) {
        drmHeaderInfos.add(new DRMHeaderInfo(smoothStreamingManifest.getProtectionHeader()));
      }

      final DRMContentImpl drmContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaderInfos);
      drmContent.setSmoothStreamingManifest(smoothStreamingManifest);
      setupDRMContent(drmContent);

      return drmContent;
    } catch (DRMAgentException e) {
      throw e;
    } catch (Exception e) {
      // Mask error into DRMAgentException message
      e(TAG, "Error while retrieving/parsing manifest: " + e.getMessage(), e);
      throw new DRMAgentException("Error while retrieving/parsing manifest: " + e.getMessage(),
          DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
    }
  }

  private boolean usingNativePlayer() {
    return PlayerType.isNativePlayerType(DRMUtilities.getPlayerType());
  }

  /**
   * Private helper method to handle mpeg dash content
   *
   * @param uri
   *          The uri provided by application layer
   * @param drmContentFormat
   *          The content format information
   * @param drmScheme
   *          The DRM scheme information
   * @return the resulting {@link DRMContentImpl}
   * @throws Exception
   *           if an error occurred
   */
  private DRMContent handleMpegDashURI(final URI uri, final DRMContentFormat drmContentFormat,
                                       final DRMScheme drmScheme) throws Exception {
    // Retrieve the protected header for the manifest
    byte[] headerBytes = Manifest.getProtectedHeader(uri.toURL());

    // Reject content marked as protected that has no protected header
    if (headerBytes == null && drmScheme != DRMScheme.CLEARTEXT) {
      final String mismatchReport = "Content located at '" + uri + "' is "
          + "marked as DRM protected but the DRM Agent detected the content "
          + "to be CLEARTEXT.";
      d(TAG, mismatchReport);
      throw new DRMAgentException(mismatchReport, DRMError.INVALID_PARAMETER);
    }

    final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();

    // Retrieve headers only if protected and scheme is not clear
    if (drmScheme != DRMScheme.CLEARTEXT) {
      drmHeaderInfos.add(new DRMHeaderInfo(headerBytes));
    }

    final DRMContentImpl drmContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaderInfos);
    setupDRMContent(drmContent);

    return drmContent;
  }

  /**
   * Get {@link MediaDrmSessionHelper} instance to use when using Android DRM API
   *
   * @return a valid instance of {@link MediaDrmSessionHelper}
   */
  private MediaDrmSessionHelper getMediaDrmSessionHelper() {
    try {
      mLock.lock();
      // Create MediaDrmSessionHelper instance if not available
      if (mMediaDrmSessionHelper == null) {
        mMediaDrmSessionHelper = new MediaDrmSessionHelper();
      }
      return mMediaDrmSessionHelper;
    } finally {
      mLock.unlock();
    }
  }

  /**
   * Setup {@link DRMContentImpl} instance
   *
   * @param drmContent The instance to setup
   */
  private void setupDRMContent(final DRMContentImpl drmContent) {
    // Assign DRM Agent to content
    drmContent.setDRMAgent(this);
    // Assign MediaDrmSessionHelper if enabled
    Boolean useAndroidDrmApi = ConfigurationHelper
        .getValue(ConfigurationHelper.ExoPlayer.Extensions.USE_ANDROID_DRM_API);
    if (useAndroidDrmApi) {
      drmContent.setMediaDrmSessionHelper(getMediaDrmSessionHelper());
    }
    // Assign QOS Manager
    drmContent.setQOSManager(DRMUtilities.QOS_MANAGER);
    // Assign SessionID
    drmContent.setSessionID(UUID.randomUUID());
    // Set player type
    drmContent.setPlayerType(DRMUtilities.getPlayerType());

    // Determine native player buffer size
    int bufferSize = mDRMAgentConfiguration.getNativePlayerBufferSize();
    if (bufferSize == -1) {
      // Look up from default settings
      switch (drmContent.getDRMContentFormat()) {
        case SMOOTH_STREAMING:
          bufferSize = 10240;
          break;
        case HTTP_LIVE_STREAMING:
        case PLAYREADY_ASF:
        case CFF:
        case PIFF:
        case MP4:
        default:
          bufferSize = 10240;
          break;
      }
      d(TAG, "No buffer size configured, will use default: " + bufferSize);
    }
    // Determine and adjust if needed (configuration has priority over programmatic)
    if (ConfigurationHelper.isConfigured(ConfigurationHelper.General.NATIVE_BUFFER_SIZE)) {
      Integer configuredBufferSize = ConfigurationHelper
          .getValue(ConfigurationHelper.General.NATIVE_BUFFER_SIZE);
      if (configuredBufferSize > 0) {
        bufferSize = configuredBufferSize;
      }
    }
    // Assign the buffer size to the DRMContent
    drmContent.setNativePlayerBufferSize(bufferSize);

    // Indicate configured use of class and method name logging
    Boolean logClassMethodNames = ConfigurationHelper
        .getValue(ConfigurationHelper.General.LOG_CLASS_METHOD_NAMES);
    DRMUtilities.setLogClassMethodNames(logClassMethodNames);


    Integer nativePlayerDecryptBufferSizeMultipler = ConfigurationHelper
        .getValue(ConfigurationHelper.General.DECRYPT_BUFFER_SIZE_MULTIPLIER);
    drmContent.setNativePlayerDecryptBufferSizeMultipler(nativePlayerDecryptBufferSizeMultipler);

    // Headless configuration
    if (drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING) {
      drmContent.setUseHeadlessHLS(mDRMAgentConfiguration.useHeadlessHLS());
    }
  }

  private DRMContent handleHttpLiveStreamingURI(final URI uri, final DRMContentFormat drmContentFormat,
      final DRMScheme drmScheme) throws Exception {
    // Parse the play list
    final URL playlistURL = uri.toURL();
    PlayList playList = new PlayList(playlistURL, false);

    // Add Octoshape hacks if enabled
    Boolean octoshapeHacks = ConfigurationHelper
        .getValue(ConfigurationHelper.HttpLiveStreaming.Extensions.USE_OCTOSHAPE_HACKS);
    if (octoshapeHacks) {
      playList.setURLRewriter(new PlayList.OctoshapeURLRewriter());
    }

    // Parse for key extensions
    final KeyExtensionManager keyExtensionManager;
    final KeyExtensionsParserCallback keyExtensionsParserCallback;
    if (mDRMAgentConfiguration.useHeadlessHLS()) {
      keyExtensionManager = new KeyExtensionManager();
      keyExtensionsParserCallback = new KeyExtensionsParserCallback();

      // Required to parse through all content for include/exclude/identifiers
      playList.setLazyLoading(false);
    } else {
      keyExtensionManager = null;
      keyExtensionsParserCallback = null;
    }
    playList.parse(keyExtensionsParserCallback);

    final DRMContentImpl drmContent;
    if (mDRMAgentConfiguration.useHeadlessHLS() && keyExtensionsParserCallback.hasKeyExtensions()) {
      DRMUtilities.v(TAG, "Key extensions found during content parsing");
      KeyExtensionInformation keyExtensionInformationHolder = keyExtensionsParserCallback
          .getKeyExtensionInformation().get(0);
      final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();
      drmHeaderInfos.add(new DRMHeaderInfo(keyExtensionInformationHolder.mDRMHeader));

      // Do not redirect if using native player
      URL redirectedTo = null;
      if (usingNativePlayer() == false) {
        redirectedTo = playList.getRedirectedTo();
      }
      drmContent = new DRMContentImpl(redirectedTo == null ? uri : redirectedTo.toURI(),
          drmScheme, drmContentFormat, drmHeaderInfos);
      setupDRMContent(drmContent);
      drmContent.setPlayList(playList);
      drmContent.setKeyExtensionManager(keyExtensionManager);

      // Assign key extension information to key extension manager
      keyExtensionManager.update(drmContent.getSessionID(),
          keyExtensionsParserCallback.getKeyExtensionInformation(), uri.toString());
    } else {
      // Retrieve headers only if protected and scheme is not clear
      if (playList.isProtected() == false && drmScheme != DRMScheme.CLEARTEXT) {
        String mismatchReport = "Content located at '" + uri + "' is "
            + "marked as DRM protected but the DRM Agent detected the content "
            + "to be CLEARTEXT.";
        d(TAG, mismatchReport);
        throw new DRMAgentException(mismatchReport, DRMError.INVALID_PARAMETER);
      }
      final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();
      if (drmScheme != DRMScheme.CLEARTEXT) {
        drmHeaderInfos.add(new DRMHeaderInfo(retrieveProtectedHeader(playList)));
      }
      drmContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaderInfos);
      drmContent.setPlayList(playList);
      setupDRMContent(drmContent);
    }

    return drmContent;
  }

  private byte[] getFileBytes(PlayList playList) throws Exception {
    final byte[] fileBytes;

    // Determine header bytes from first protected segment that can be found
    final MediaSegment firstProtectedMediaSegment = playList.getFirstProtectedMediaSegment();
    if (firstProtectedMediaSegment != null) {
      // Retrieve header bytes from first protected media segment
      fileBytes = firstProtectedMediaSegment.retrieveSegment(20000);
    } else if (playList.hasVariantPlayList()) {
      // Call this method with first variant playlist
      fileBytes = getFileBytes(playList.getVariantPlayLists().get(0));
    } else if (playList.hasMediaSegments()) {
      // Use first available segment
      fileBytes = playList.getMediaSegment(0).retrieveSegment(20000);
    } else {
      d(TAG, "Protected header file could not be resolved");
      fileBytes = null;
    }

    return fileBytes;
  }

  private byte[] retrieveProtectedHeader(PlayList playList) throws Exception {
    // Holder of RMDRM header structure
    byte[] proHeader = null;
    boolean proFound = false;
    byte[] fileBytes = getFileBytes(playList);

    if (fileBytes == null) {
      throw new DRMAgentException("No data available", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
    }

    ensureEnvelopeBytesAvailable(fileBytes, 0, 4);
    if (fileBytes[0] != 'P' || fileBytes[1] != 'R' || fileBytes[2] != 'E' || fileBytes[3] != 7) {
      e(TAG, "[extractDRMHeaderFromStream] Could not find magic cookie, is this really a PR envelope?");
      throw new DRMAgentException(
          "Could not find magic cookie stream, suspect it is not a PR envelope",
          DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
    }

    int index = 44;
    ensureEnvelopeBytesAvailable(fileBytes, index, 2);
    // 2 byte integer length for orig_name
    int orig_len = (fileBytes[index] & 0xFF) + ((fileBytes[index + 1] & 0xFF) << 8);
    v(TAG, "Original name length: %d", orig_len);
    // Offset of the entry count, derived from the name length
    index = orig_len + 4 + 4 + 46;
    ensureEnvelopeBytesAvailable(fileBytes, index, 2);
    // 2 byte integer length for num_entries
    int entry_num = (fileBytes[index] & 0xFF) + ((fileBytes[index + 1] & 0xFF) << 8);
    index += 2;
    v(TAG, "Number of entries: %d", entry_num);

    // Advance past all entries
    for (int i = 0; i < entry_num; i++) {
      ensureEnvelopeBytesAvailable(fileBytes, index, 4);
      // Type of entry: 2 bytes
      int type = (fileBytes[index] & 0xFF) + ((fileBytes[index + 1] & 0xFF) << 8);
      index += 2;

      // Entry size (entry_len): 2 bytes
      int entry_len = (fileBytes[index] & 0xFF)
          + ((fileBytes[index + 1] & 0xFF) << 8);
      index += 2;

      v(TAG, "Found type: %d (%d bytes)", type, entry_len);

      if (type == 1) {
        v(TAG, "Found RM header type");
        ensureEnvelopeBytesAvailable(fileBytes, index, entry_len);
        proHeader = new byte[entry_len];
        System.arraycopy(fileBytes, index, proHeader, 0, entry_len);
        index += entry_len;
        proFound = true;
      } else {
        v(TAG, "Found other entry, will skip %d bytes", entry_len);
        // Skip header bytes for this entry
        index += entry_len;
      }
    }
    if (proFound) {
      v(TAG, "Found RM header (%d bytes)", proHeader.length);
    }

    return proHeader;
  }

  private static void ensureEnvelopeBytesAvailable(final byte[] bytes, final int offset,
      final int length) {
    if (offset < 0 || length < 0 || offset > bytes.length - length) {
      throw new DRMAgentException("Truncated or malformed PR envelope header",
          DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void cleanup(final DRMPurgeOption drmPurgeOption) throws DRMAgentException {
    DEFENSE("drmPurgeOption", drmPurgeOption);
    synchronized (this) {
      ensureInitialized();
      switch (drmPurgeOption) {
        case ALL:
          DRMAgentNativeBridge.databaseStoreReset(null);

          // Cleanup of cached files
          CacheManager.clearCachedFiles();

          // Clear QOS Statistics
          DRMUtilities.QOS_MANAGER.clearPlaybackStatistics();
          DRMUtilities.QOS_MANAGER.clearNetworkStatistics();

          // Release ALL pooled instances
          ObjectPool.releaseAllInstances();

          break;
        case LICENSES:
          if (mMediaDrmSessionHelper != null) {
            mMediaDrmSessionHelper.uninstallLicenses();
          } else {
            DRMAgentNativeBridge.databaseStoreReset(null);
          }
          break;
        case EXPIRED_LICENSES:
          DRMAgentNativeBridge.databaseStoreCleanup();
          break;
        case CACHED_MEDIA:
          // Cleanup of cached files
          CacheManager.clearCachedFiles();
          break;
        case POOLED_OBJECT_INSTANCES:
          // Release ALL pooled instances
          ObjectPool.releaseAllInstances();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Set {@link DRMAgentConfiguration} instance.
   *
   * @param drmAgentConfiguration the {@link DRMAgentConfiguration} to use
   */
  @Override
  public void setDRMAgentConfiguration(final DRMAgentConfiguration drmAgentConfiguration) {
    DEFENSE("drmAgentConfiguration", drmAgentConfiguration);
    synchronized (this) {
      ensureInitialized();

      DRMUtilities.validateDeviceProperties(drmAgentConfiguration.getDeviceProperties());

      mDRMAgentConfiguration.setDeviceProperties(drmAgentConfiguration.getDeviceProperties());
      mDRMAgentConfiguration.setUseHeadlessHLS(drmAgentConfiguration.useHeadlessHLS());
      mDRMAgentConfiguration.setHttpConnectionHelper(drmAgentConfiguration.getHttpConnectionHelper());
      mDRMAgentConfiguration.setHttpConnectionTimeout(drmAgentConfiguration.getHttpConnectionTimeout());
      mDRMAgentConfiguration.setHttpConnectionDataTimeout(drmAgentConfiguration.getHttpConnectionDataTimeout());
      mDRMAgentConfiguration.setHttpsTrustAllSSLCertificates(drmAgentConfiguration.isHttpsTrustAllSSLCertificates());
      mDRMAgentConfiguration.setNativePlayerBufferSize(drmAgentConfiguration.getNativePlayerBufferSize());
      mDRMAgentConfiguration.setUserAgent(drmAgentConfiguration.getUserAgent());
      mDRMAgentConfiguration.setJoinDomainFriendlyName(drmAgentConfiguration.getJoinDomainFriendlyName());

      // Verify whether this platform supports the QOS functionality
      if (drmAgentConfiguration.isQosEnabled()) {
        try {
          nativeVerifyQosApiSupportFeature(getDAANDContextPtr());
        } catch (NativeLayerException e) {
          throw new DRMAgentException("Error while enabling QoS API", e.getDRMError());
        }
      }
      mDRMAgentConfiguration.setQosEnabled(drmAgentConfiguration.isQosEnabled());
      DRMUtilities.QOS_MANAGER.setQoSEnabled(drmAgentConfiguration.isQosEnabled());

      // Assign Offline Mode
      mDRMAgentConfiguration.setOfflineMode(drmAgentConfiguration.isOfflineMode());
      DRMUtilities.OFFLINE_MODE = drmAgentConfiguration.isOfflineMode();

      DRMUtilities.mHTTPConnectionHelper = drmAgentConfiguration.getHttpConnectionHelper();

      DRMUtilities.sURLConnectionHelper._httpConnectionHelper = DRMUtilities.mHTTPConnectionHelper;
      DRMUtilities.sURLConnectionHelper._connectionTimeout = drmAgentConfiguration.getHttpConnectionTimeout();
      DRMUtilities.sURLConnectionHelper._dataTimeout = drmAgentConfiguration.getHttpConnectionDataTimeout();
      DRMUtilities.sURLConnectionHelper._userAgent = DRMUtilities.getUserAgent();
      DRMUtilities.sURLConnectionHelper._acceptUnsupportedByteRangeServers = ConfigurationHelper
          .getValue(ConfigurationHelper.General.Http.ACCEPT_UNSUPPORTED_BYTE_RANGE_SERVERS);

      // Reset proxy information
      DRMUtilities.sProxyDetails = null;
      if (ConfigurationHelper.isConfigured(ConfigurationHelper.General.Http.PROXY_HOST)
          && ConfigurationHelper.isConfigured(ConfigurationHelper.General.Http.PROXY_PORT)) {

        DRMUtilities.sProxyDetails = new URLConnectionHelper.ProxyDetails(
            ConfigurationHelper.getValue(ConfigurationHelper.General.Http.PROXY_HOST),
            ConfigurationHelper.getValue(ConfigurationHelper.General.Http.PROXY_PORT));
        d(TAG, "Proxy configuration received: " + DRMUtilities.sProxyDetails);
      }

      // Determine use of in-memory cache *including update of cache*
      Boolean useInMemoryDescriptorCache = ConfigurationHelper
          .getValue(ConfigurationHelper.General.USE_IN_MEMORY_CACHE);
      DRMUtilities.sUseInMemoryCacheOnly = useInMemoryDescriptorCache;
      CacheManager.sUseInMemoryCache = useInMemoryDescriptorCache;

      // Determine minimum fragment length for use by MP4NativeBridge
      MP4NativeBridge.sMinumumFragmentLength = ConfigurationHelper
          .getValue(ConfigurationHelper.MP4.MINIMUM_FRAGMENT_LENGTH);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MP4NativeBridge.sMinumumFragmentLength == 0) {
        MP4NativeBridge.sMinumumFragmentLength = 3;
      }

      MP4NativeBridge.sForceURIResolving = ConfigurationHelper
          .getValue(ConfigurationHelper.MP4.FORCE_URI_RESOLVING);

      mDRMAgentConfiguration.setDRMLicenseAcquisitionHandler(drmAgentConfiguration.getDRMLicenseAcquisitionHandler());

      // Object pools
      ByteBufferObjectPool._defaultSize = ConfigurationHelper
          .getValue(ConfigurationHelper.General.ObjectPools.BYTE_BUFFER_DEFAULT_SIZE);
      ByteArrayObjectPool._defaultSize = ConfigurationHelper
          .getValue(ConfigurationHelper.General.ObjectPools.BYTE_ARRAY_DEFAULT_SIZE);

      // Assign the configuration path
      String newContentCachePath = drmAgentConfiguration.getContentCachePath();
      if (newContentCachePath == null) {
        w(TAG, "New content path is null, will not replace existing path");
      } else if (mDRMAgentConfiguration.getContentCachePath().equals(newContentCachePath) == false) {
        File f = new File(newContentCachePath);
        if (f.exists() == false) {
          if (f.mkdirs() == false) {
            final String errorMessage = "New path " + newContentCachePath + " seems not "
                + "writeable, could not create cache directory";
            e(TAG, errorMessage);
            throw new DRMAgentException(errorMessage, DRMError.IO_FILE_ACCESS_DENIED);
          }
        } else if (f.canRead() == false || f.canWrite() == false) {
          final String errorMessage = "New path " + newContentCachePath + " seems not "
              + "writeable, could not create cache directory";
          e(TAG, errorMessage);
          throw new DRMAgentException(errorMessage, DRMError.IO_FILE_ACCESS_DENIED);
        }
        mDRMAgentConfiguration.setContentCachePath(newContentCachePath);
        CacheManager.sCacheDirectory = newContentCachePath;
      }

      // Output warning if native player and using incompatible version of Android
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && usingNativePlayer()) {
        w(TAG, "Native player support is only available on SDK version 14 (ICS) and above");
      }

      d(TAG, "Updated configuration: " + mDRMAgentConfiguration);
    }
  }

  /**
   * Returns the {@link DRMAgentConfiguration} instance for this DRM Agent.
   *
   * @return A copy of the current configuration. Changes to this instance DO NOT affect internal
   *         state.
   */
  @Override
  public DRMAgentConfiguration getDRMAgentConfiguration() {
    DRMAgentConfiguration drmAgentConfiguration = new DRMAgentConfiguration();
    drmAgentConfiguration
        .setHttpConnectionHelper(DRMUtilities.mHTTPConnectionHelper != null ? DRMUtilities.mHTTPConnectionHelper
            : mDRMAgentConfiguration.getHttpConnectionHelper());
    drmAgentConfiguration.setUserAgent(this.mDRMAgentConfiguration.getUserAgent());
    drmAgentConfiguration.setUseHeadlessHLS(this.mDRMAgentConfiguration.useHeadlessHLS());
    drmAgentConfiguration.setNativePlayerBufferSize(mDRMAgentConfiguration.getNativePlayerBufferSize());
    drmAgentConfiguration.setDRMLicenseAcquisitionHandler(mDRMAgentConfiguration.getDRMLicenseAcquisitionHandler());
    drmAgentConfiguration.setContentCachePath(mDRMAgentConfiguration.getContentCachePath());
    drmAgentConfiguration.setNumSecondsToIgnoreSameError(mDRMAgentConfiguration.getNumSecondsToIgnoreSameError());
    drmAgentConfiguration.setJoinDomainFriendlyName(mDRMAgentConfiguration.getJoinDomainFriendlyName());
    drmAgentConfiguration.setDeviceProperties(mDRMAgentConfiguration.getDeviceProperties());
    drmAgentConfiguration.setHttpsTrustAllSSLCertificates(mDRMAgentConfiguration.isHttpsTrustAllSSLCertificates());
    drmAgentConfiguration.setQosEnabled(mDRMAgentConfiguration.isQosEnabled());
    drmAgentConfiguration.setOfflineMode(mDRMAgentConfiguration.isOfflineMode());
    drmAgentConfiguration.setHttpConnectionDataTimeout(mDRMAgentConfiguration.getHttpConnectionDataTimeout());
    drmAgentConfiguration.setHttpConnectionTimeout(mDRMAgentConfiguration.getHttpConnectionTimeout());
    return drmAgentConfiguration;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obmelia.drmagent.v2.DRMAgent#getPlayReadyDeviceID()
   */
  @Override
  public UUID getPlayReadyDeviceID() {
    return DRMAgentNativeBridge.getPlayReadyDeviceID();
  }

  public int cancelAllPendingDownloads() {
    synchronized (this) {
      ensureInitialized();
      ensureDownloadManager();
      return mDownloadManager.cancelAllPendingDownloads();
    }
  }

  public List<DRMContent> retrieveDownloadingDRMContent() {
    synchronized (this) {
      ensureInitialized();
      ensureDownloadManager();
      return mDownloadManager.retrieveDownloadingDRMContent();
    }
  }

  public DRMCacheStatus retrieveDRMCacheStatus() {
    synchronized (this) {
      ensureInitialized();
      ensureDownloadManager();
      return mDownloadManager.retrieveDRMCacheStatus();
    }
  }

  public List<DRMCacheInfo> retrieveDRMCacheInfo() {
    synchronized (this) {
      ensureInitialized();
      ensureDownloadManager();
      return mDownloadManager.retrieveDRMCacheInfo();
    }
  }

  /**
   * Ensure this instance is ready for use.
   */
  private void ensureInitialized() {
    if (mInitialized == false) {
      throw new DRMAgentException("No longer initialized", DRMError.INVALID_STATE);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obmelia.drmagent.v2.DRMAgent#getDRMSecureStore()
   */
  @Override
  public Map<String, Object> getDRMSecureStore() {
    synchronized (this) {
      ensureInitialized();
      return new DRMSecureStoreImpl();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obmelia.drmagent.v2.DRMAgent#updateRevocationData(com.obmelia.drmagent.v2
   * .DRMScheme)
   */
  @Override
  public void updateRevocationData(final DRMScheme drmScheme) {
    DEFENSE("drmScheme", drmScheme);
    synchronized (this) {
      ensureInitialized();

      switch (drmScheme) {
        case PLAYREADY:
          byte[] revocationData = RevocationDataRetriever.retrieveRevocationData();
          final InstallEntitlementRequest installEntitlementRequest =
              new InstallEntitlementRequest(
                  InstallEntitlementRequest.InstallEntitlementRequestType.PR_REVOCATION_DATA,
                  revocationData);
          installEntitlement(installEntitlementRequest);
          break;
        default:
          throw new DRMAgentException(
              "Only PlayReady DRM supports updating of revocation data currently");
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obmelia.drmagent.v2.DRMAgent#performSecureDeviceCheck(android .content.Context)
   */
  @Override
  public SecureDeviceResult performSecureDeviceCheck(final Context context) {
    synchronized (this) {
      ensureInitialized();
      return DRMAgentNativeBridge.performSecureDeviceCheck(getDAANDContextPtr(), context);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obmelia.drmagent.v2.DRMAgent#isTimeTrusted()
   */
  @Override
  public boolean isTimeTrusted() {
    // Execute in separate thread
    final AtomicBoolean result = new AtomicBoolean(false);
    final Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        result.set(DRMAgentNativeBridge.isTimeTrusted(null));
      }
    });
    t.start();
    // Wait for result from thread
    try {
      t.join();
    } catch (InterruptedException e) {
      // Restore interrupt status
      Thread.currentThread().interrupt();
    }
    return result.get();
  }

  /**
   * Retrieves the QOS Manager after verifying that the native layer supports the QoS API.
   *
   * @return the QOS Manager
   * @throws DRMAgentException if the QoS API is not supported
   */
  @Override
  public QOSManager getQOSManager() throws DRMAgentException {
    synchronized (this) {
      try {
        ensureInitialized();
        // Verify QOS API support every time it is retrieved
        nativeVerifyQosApiSupportFeature(getDAANDContextPtr());
        return DRMUtilities.QOS_MANAGER;
      } catch (NativeLayerException e) {
        throw new DRMAgentException("Error while retrieving QoSManager", e.getDRMError());
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obmelia.drmagent.v2.DRMAgent#getDownloadManager
   */
  @Override
  public DownloadManager getDownloadManager() {
    synchronized (this) {
      ensureInitialized();
      ensureDownloadManager();
      return mDownloadManager;
    }
  }

  private void ensureDownloadManager() {
    if (mDownloadManager == null) {
      mDownloadManager = new DownloadManagerImpl();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.obmelia.drmagent.v2.DRMAgent#acquireLicense(AcquireLicenseRequest)
   */
  @Override
  public boolean acquireLicense(final AcquireLicenseRequest acquireLicenseRequest)
      throws DRMAgentException {
    DEFENSE("acquireLicenseRequest", acquireLicenseRequest);

    DRMUtilities.v(TAG, acquireLicenseRequest.toString());

    boolean performSilentLicenseAcquisition =
        acquireLicenseRequest.getDRMLicenseAcquisitionHandler() == null
            && mDRMAgentConfiguration.getDRMLicenseAcquisitionHandler() == null;

    if (performSilentLicenseAcquisition) {
      DRMUtilities.v(TAG, "Will perform silent license acquisition.");
      return initiateSilentLicenseAcquisition(acquireLicenseRequest);
    } else {
      DRMUtilities.v(TAG, "Will perform non-silent license acquisition.");

      return initiateDelegatedAcquisition(acquireLicenseRequest,
          acquireLicenseRequest.getDRMLicenseAcquisitionHandler() != null ? acquireLicenseRequest
              .getDRMLicenseAcquisitionHandler() : mDRMAgentConfiguration
              .getDRMLicenseAcquisitionHandler());
    }
  }

  /**
   * Initiates a silent license acquisition for the supplied {@link AcquireLicenseRequest}.
   *
   * @param acquireLicenseRequest
   *          The Acquire License Request
   * @return True if silent license acquisition was successfully initiated, false otherwise
   * @throws DRMAgentException
   *           if an error occurred during license acquisition initiation
   */
  private boolean initiateSilentLicenseAcquisition(
      final AcquireLicenseRequest acquireLicenseRequest) {

    try {
      // Retrieve valid DRM content object
      final DRMContentImpl drmContent = (DRMContentImpl) acquireLicenseRequest.getDRMContent();

      final DRMScheme contentDRMScheme = drmContent.getDRMScheme();
      final DRMScheme requestedDRMScheme = acquireLicenseRequest.getDRMScheme();

      validateDRMSchemes("%s does not support silent license acquisition", contentDRMScheme,
          requestedDRMScheme);
      validateDRMSchemeCombination(contentDRMScheme, requestedDRMScheme);

      final boolean success;
      if (drmContent.isHeaderless()) {
        success = silentLicenseAcquisitionFromInitiator(acquireLicenseRequest);
      } else {
        // Retrieve LA url
        final String laURLString =
            retrieveLaURL(acquireLicenseRequest.getLaUrlOverride(), drmContent.mLaUrlOverride,
                drmContent.getMetaData(DRMMetaData.RI_URL_SILENT));

        // Ensure LA URL is available
        if (laURLString == null || laURLString.length() == 0) {
          throw new DRMAgentException("Could not retrieve LA URL, received null",
              DRMError.INVALID_STATE);
        }
        for (DRMCallbackListener drmCallbackListener : mDRMCallbackListenerSet) {
          try {
            drmCallbackListener.silentEntitlementAcquisitionInitiated(acquireLicenseRequest);
          } catch (Throwable e) {
            e(TAG, "Error occurred while invoking callback on " + drmCallbackListener + " : " + e.getMessage(), e);
          }
        }

        // Construct challenge bytes
        final String challenge =
            drmContent.retrieveChallenge(acquireLicenseRequest.getDRMScheme(),
                acquireLicenseRequest.getCustomData());
        if (challenge == null) {
          throw new DRMAgentException("Error generating challenge, received null",
              DRMError.ENTITLEMENT_PREPARATION_ERROR);
        }

        if (contentDRMScheme == DRMScheme.PLAYREADY
            || (contentDRMScheme == DRMScheme.WMDRM && requestedDRMScheme == DRMScheme.PLAYREADY)) {

          final AtomicBoolean error = new AtomicBoolean(true);

          // Acquire the license through the PlayReady handler, recording failure
          PlayReadyDRMLicenseAcquisitionHandler playReadyDRMLicenseAcquisitionHandler =
              new PlayReadyDRMLicenseAcquisitionHandler() {

                @Override
                protected void error(final String message, final Exception exception) {
                  error.set(false);
                }

                @Override
                public void licenseInstalled() {
                  super.licenseInstalled();
                }
              };
          playReadyDRMLicenseAcquisitionHandler.acquireLicense(drmContent, new URL(laURLString),
              challenge);
          success = error.get();
        } else {
            success = false;
        }
      }

      return success;
    } catch (DRMAgentException drmAgentException) {
      e(TAG, "Error while acquiring license", drmAgentException);
      throw drmAgentException;
    } catch (Exception e) {
      e(TAG, "Error while acquiring license", e);
      throw new DRMAgentException(e.getMessage());
    }
  }

  /**
   * @param errorMessage
   *          Error message in case of violation
   * @param drmSchemes
   *          The schemes to be validated
   */
  private void validateDRMSchemes(String errorMessage, final DRMScheme... drmSchemes) {
    for (DRMScheme s : drmSchemes) {
      switch (s) {
        case PLAYREADY:
        case WMDRM:
          break;
        default:
          throw new DRMAgentException(String.format(errorMessage, s), DRMError.INVALID_PARAMETER);
      }
    }
  }

  /**
   * Initiates a non-silent license acquisition for the supplied {@link AcquireLicenseRequest}.
   *
   * @param acquireLicenseRequest
   *          The Acquire License Request
   * @return True if license acquisition was initiated, false otherwise
   * @throws DRMAgentException
   *           if an error occurred during license acquisition initiation
   */
  private boolean initiateDelegatedAcquisition(final AcquireLicenseRequest acquireLicenseRequest,
      final DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) throws DRMAgentException {

    try {
      // Retrieve valid DRM content object
      final DRMContentImpl drmContent = (DRMContentImpl) acquireLicenseRequest.getDRMContent();

      final DRMScheme contentDRMScheme = drmContent.getDRMScheme();
      final DRMScheme requestedDRMScheme = acquireLicenseRequest.getDRMScheme();

      validateDRMSchemes("%s does not support delegated license acquisition", contentDRMScheme,
          requestedDRMScheme);
      validateDRMSchemeCombination(contentDRMScheme, requestedDRMScheme);

      final boolean success;
      if (drmContent.isHeaderless()) {
        success = silentLicenseAcquisitionFromInitiator(acquireLicenseRequest);
        if (success) {
          ((PlayReadyDRMLicenseAcquisitionHandler) drmLicenseAcquisitionHandler).licenseInstalled();
        }
      } else {
        // Retrieve LA url
        final String laURLString =
            retrieveLaURL(acquireLicenseRequest.getLaUrlOverride(), drmContent.mLaUrlOverride,
                drmContent.getMetaData(DRMMetaData.RI_URL_SILENT));

        // Ensure LA URL is available
        if (laURLString == null || laURLString.length() == 0) {
          throw new DRMAgentException("Could not retrieve LA URL, received null",
              DRMError.INVALID_STATE);
        }

        for (DRMCallbackListener drmCallbackListener : mDRMCallbackListenerSet) {
          try {
            drmCallbackListener.silentEntitlementAcquisitionInitiated(acquireLicenseRequest);
          } catch (Throwable e) {
            e(TAG, "Error occurred while invoking callback on " + drmCallbackListener + " : " + e.getMessage(), e);
          }
        }

        // Construct challenge bytes
        final String challenge =
            drmContent.retrieveChallenge(requestedDRMScheme, acquireLicenseRequest.getCustomData());
        if (challenge == null) {
          throw new DRMAgentException("Error generating challenge, received null",
              DRMError.ENTITLEMENT_PREPARATION_ERROR);
        }

        // INVOKE METHOD THAT WILL NOTIFY APPLICATION LAYER
        // USING THE DRMLICENSEACQUISITIONHANDLER
        // TO ESTABLISH A CONNECTION TO LICENSING SERVER
        success =
            signalDelegatedLicenseAcquisition(drmContent, drmLicenseAcquisitionHandler, challenge,
                new URL(laURLString), acquireLicenseRequest.useAsync());
      }

      return success;
    } catch (DRMAgentException drmAgentException) {
      throw drmAgentException;
    } catch (Exception e) {
      throw new DRMAgentException(e.getMessage(), DRMError.ENTITLEMENT_PROCESSING_ERROR, e);
    }
  }

  private String retrieveLaURL(final String acquireLicenseRequestLaUrlOverride,
      final String drmContentLaUrlOverride, final String drmContentSilentUrl) {

    final String result;
    if (acquireLicenseRequestLaUrlOverride != null && acquireLicenseRequestLaUrlOverride.length() > 0) {
        // Use URL from AcquireLicenseRequest
        result = acquireLicenseRequestLaUrlOverride;
    } else if (drmContentLaUrlOverride != null && drmContentLaUrlOverride.length() > 0) {
        // Use URL from DRMContent
        result = drmContentLaUrlOverride;
    } else if (drmContentSilentUrl != null && drmContentSilentUrl.length() > 0) {
        // Use URL found on content
        result = drmContentSilentUrl;
    } else {
        result = null;
    }
    return result;
  }

  /**
   * Downloads the silent web initiator referenced by the content and installs it.
   *
   * @param acquireLicenseRequest
   *          The Acquire License Request
   * @return True if the web initiator was installed, false otherwise
   */
  private boolean silentLicenseAcquisitionFromInitiator(
      final AcquireLicenseRequest acquireLicenseRequest) {

    boolean success = true;

    final String webInitiatorURLString =
        acquireLicenseRequest.getDRMContent().getMetaData(
            DRMMetaData.WEB_INITIATOR_URL_SILENT);
    if (webInitiatorURLString == null || webInitiatorURLString.length() == 0) {
      e(TAG, "Error extracting initiator URL from content");
      throw new DRMAgentException("Error extracting initiator URL from content",
          DRMError.ENTITLEMENT_PREPARATION_ERROR);
    }
    i(TAG, "Web initiator URL: " + webInitiatorURLString);
    try {
      // Perform HTTP GET to retrieve initiator data
      final HttpDataRetriever.ContentRetrievalResponse crr =
          new HttpDataRetriever.ContentRetrievalResponse();
      final HttpDataRetriever.ContentRetrievalRequest crq =
          new HttpDataRetriever.ContentRetrievalRequest(HttpDataRetriever.HttpMethod.GET,
              new URL(webInitiatorURLString), 0);
      crq.returnInputStream = true;
      HttpDataRetriever.retrieveContentForURL(crq, crr);
      // Keep hold of InputStream reference
      final InputStream inputStream = crr.inputStream;
      try {
        // Call installEntitlement to install the web initiator
        final InstallEntitlementRequest installEntitlementRequest =
            new InstallEntitlementRequest(
                InstallEntitlementRequest.InstallEntitlementRequestType.PR_INITIATOR, inputStream);
        installEntitlement(installEntitlementRequest);
      } finally {
        // Close InputStream
        inputStream.close();
      }
    } catch (Exception e) {
      e(TAG, "Failed to download/install web initiator" + e.getMessage(), e);
      success = false;
    }

    return success;
  }

  /*
   * (non-Javadoc)
   * 
   */
  @Override
  public boolean joinDomain(JoinDomainRequest joinDomainRequest) throws DRMAgentException {
    DEFENSE("acquireJoinDomain", joinDomainRequest);

    if (joinDomainRequest.getDrmJoinDomainHandler() == null) {
      return initiateSilentJoinDomain(joinDomainRequest);
    } else {
      return initiateDelegatedJoinDomain(joinDomainRequest);
    }
  }

  /*
   * (non-Javadoc)
   * 
   */
  @Override
  public GenerateJoinDomainChallengeResponse retrieveJoinDomainChallenge(InputStream licenseRequestResponse,
      String customData) throws DRMAgentException {

    DEFENSE("licenseRequestResponse", licenseRequestResponse);
    InputStream jDAMLRequestInputStream = null;
    byte[] jDAMLRequestInputStreamBytes = null;
    int jDAMLRequestInputStreamBytesLength = 0;
    try {

      // Convert the InputStream to a byte[] and back to an InputStream
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      StreamBufferUtils.copyStream(licenseRequestResponse, byteArrayOutputStream, 16192);
      jDAMLRequestInputStreamBytes = byteArrayOutputStream.toByteArray();
      jDAMLRequestInputStreamBytesLength = jDAMLRequestInputStreamBytes.length;
      jDAMLRequestInputStream = new ByteArrayInputStream(jDAMLRequestInputStreamBytes);

      // forward byte content of InputStream to native interface
      final GenerateJoinDomainChallengeResponse generateJoinDomainChallengeResponse =
          DRMAgentNativeBridge.generateJoinDomainChallenge(mDAANDContextPtr,
              jDAMLRequestInputStream, jDAMLRequestInputStreamBytesLength, customData,
              mDRMAgentConfiguration.getJoinDomainFriendlyName());

      if (generateJoinDomainChallengeResponse == null) {
        throw new DRMAgentException("Generating Domain challenge failed",
            DRMError.ENTITLEMENT_PREPARATION_ERROR);
      }

      // Return our new instance to the caller
      return generateJoinDomainChallengeResponse;

    } catch (DRMAgentException e) {
      throw e;
    } catch (InterruptedException e) {
      throw new DRMAgentException("Interrupted while installing entitlement", DRMError.INVALID_STATE, e);
    } catch (IOException e) {
      // If we got here, it means we have been unable to retrieve
      // the Challenge for some reason
      e(TAG, "Error while retrieving joinDomain challenge", e);
      throw new DRMAgentException("Error while retrieving joinDomain challenge: " + e.getMessage(),
          DRMError.IO_ERROR, e);
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RetrieveJoinedDomainsResponse[] retrieveJoinedDomains() throws DRMAgentException {
    final RetrieveJoinedDomainsResponse[] domainsInfos;

    try {
      domainsInfos = DRMAgentNativeBridge.domainsGetInfo(mDAANDContextPtr);
    } catch (DRMAgentException e) {
      // If we got here, it means we have been unable to retrieve
      // the DomainsInfo at this operation
      e(TAG, "Error while calling domainsGetInfo", e);
      throw new DRMAgentException("Error while calling domainsGetInfo: " + e.getMessage(), e);
    }
    return domainsInfos;
  }

  /**
   * Performs a silent domain joining operation. Uses a PlayReadyDRMJoinDomainHandler to send the
   * join domain challenge to the domain controller.
   *
   * @param joinDomainRequest
   *          The request that will be used by the operation
   * @return True if the operation successful, false otherwise
   * @throws DRMAgentException
   *           if an error occurred during operation
   */
  private boolean initiateSilentJoinDomain(final JoinDomainRequest joinDomainRequest)
      throws DRMAgentException {

    try {

      if (joinDomainRequest.getAcquireLicenseResponse() == null) {
        throw new DRMAgentException("License Request response can not be null",
            DRMError.INVALID_PARAMETER);
      }

      // Generate the join domain challenge from the license request response
      final GenerateJoinDomainChallengeResponse challengeForDomainServer =
          retrieveJoinDomainChallenge(new ByteArrayInputStream(joinDomainRequest.getAcquireLicenseResponse()),
              joinDomainRequest.getCustomData());

      final String joinDomainChallenge = new String(challengeForDomainServer.mChallenge);
      final URL domainControllerUrl = new URL(challengeForDomainServer.mDomainControllerURL);

      final AtomicBoolean error = new AtomicBoolean(true);

      // Join the domain through the PlayReady handler, recording failure
      PlayReadyDRMJoinDomainHandler playReadyDRMJoinDomainHandler = new PlayReadyDRMJoinDomainHandler() {

        @Override
        protected void error(final String message, final Exception exception) {
          error.set(false);
        }

        @Override
        protected void joinDomainInstalled() {
          super.joinDomainInstalled();
        }
      };
      playReadyDRMJoinDomainHandler.joinDomain(domainControllerUrl, joinDomainChallenge);
      return error.get();
    } catch (DRMAgentException drmAgentException) {
      throw drmAgentException;
    } catch (Exception e) {
      throw new DRMAgentException(e.getMessage(), e);
    }
  }

  /**
   * Perform a non-silent domain joining operation.
   *
   * @param joinDomainRequest
   *          The request that will be used by the operation
   * @return a boolean indicating success or failure.
   * @throws DRMAgentException
   *           if an error occurred during joining domain.
   */
  private boolean initiateDelegatedJoinDomain(final JoinDomainRequest joinDomainRequest)
      throws DRMAgentException {

    try {
      // Generate the join domain challenge from the license request response
      final GenerateJoinDomainChallengeResponse challengeForDomainServer =
          retrieveJoinDomainChallenge(new ByteArrayInputStream(joinDomainRequest.getAcquireLicenseResponse()),
              joinDomainRequest.getCustomData());

      final String joinDomainChallenge = new String(challengeForDomainServer.mChallenge);
      final URL domainControllerUrl = new URL(challengeForDomainServer.mDomainControllerURL);

      return signalDelegatedJoinDomain(joinDomainRequest, domainControllerUrl, joinDomainChallenge);

    } catch (DRMAgentException drmAgentException) {
      throw drmAgentException;
    } catch (Exception e) {
      throw new DRMAgentException(e.getMessage(), e);
    }
  }

  /**
   * Signals the delegated domain joining operation.
   *
   * @param joinDomainRequest
   * @param domainControllerURL
   * @param joinDomainChallenge
   */
  private boolean signalDelegatedJoinDomain(final JoinDomainRequest joinDomainRequest,
                                            final URL domainControllerURL,
                                            final String joinDomainChallenge) {
    final Thread callbackThread = new Thread() {

      @Override
      public void run() {
        joinDomainRequest.getDrmJoinDomainHandler().joinDomain(domainControllerURL, joinDomainChallenge);
      }
    };
    callbackThread.start();
    return true;
  }

  private void validateDRMSchemeCombination(DRMScheme contentDRMScheme, DRMScheme requestedDRMScheme) {
    d(TAG, "Content DRM Scheme: " + contentDRMScheme);
    d(TAG, "Requested DRM Scheme: " + requestedDRMScheme);
    if (contentDRMScheme == DRMScheme.PLAYREADY && requestedDRMScheme != DRMScheme.PLAYREADY)
      throw new DRMAgentException(
          "Content protected with PlayReady can only be licensed using PlayReady",
          DRMError.INVALID_STATE);
  }

  private boolean signalDelegatedLicenseAcquisition(final DRMContent drmContent,
      final DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler, final String challenge,
      final URL laURL, final boolean async) {
    if (async) {
      // Create callback on new thread
      final Thread callbackThread = new Thread() {

        @Override
        public void run() {
          drmLicenseAcquisitionHandler.acquireLicense(drmContent, laURL, challenge);
        }
      };
      // Start thread
      callbackThread.start();
    } else {
      drmLicenseAcquisitionHandler.acquireLicense(drmContent, laURL, challenge);
    }

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge.DRMNativeCallbackListener#onError(int,
   * java.lang.String)
   */
  @Override
  public void onError(final int error, final String url) {
    try {
      final URI uri = url == null ? null : new URI(url);
      final DRMError drmError = resolveDRMError(uri, error);

      onError(drmError, uri);
    } catch (URISyntaxException e) {
      e(TAG, "Bad url received from native land: " + url);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge.DRMNativeCallbackListener#onError(DRMError,
   * java.net.URI)
   */
  @Override
  public void onError(final DRMError drmError, final URI uri) {
    mErrorLock.lock();
    try {

      long now = System.currentTimeMillis();
      if (mPreviousError != null) {
        // Check for same error received
        if (mPreviousError == drmError) {
          w(TAG, "The same error (%s) occurred before, examining last time",
              mPreviousError.name());

          // Check if error occurred less than the configured number of seconds ago
          if (now - mPreviousErrorOccurred < mDRMAgentConfiguration.getNumSecondsToIgnoreSameError() * 1000) {
            // Drop the error and return
            d(TAG, "Same error occurred less than 3 second(s) ago, will drop");
            mPreviousErrorOccurred = now;
            return;
          }
        }
      }

      mPreviousError = drmError;
      mPreviousErrorOccurred = now;
    } finally {
      mErrorLock.unlock();
    }

    drmCallbackHandler.post(new Runnable() {

      @Override
      public void run() {
        for (DRMCallbackListener drmCallbackListener : mDRMCallbackListenerSet) {
          try {
            drmCallbackListener.errorReceived(drmError, uri);
          } catch (Exception e) {
            e(TAG, "Error while propagating error", e);
          }
        }
      }
    });
  }

  /**
   * Notifies the registered listeners about the received media descriptor, enabling them to
   * change the content of the media descriptor.
   *
   * @param originalMediaDescriptorBytes The original media descriptor bytes received from network
   * @param sourceURL The URL used to retrieve the media descriptor from
   *
   * @return the originalMediaDescriptorBytes as received if unchanged or modification using
   *         callback as added by application code
   */
  public static byte[] onMediaDescriptorReceived(final byte[] originalMediaDescriptorBytes,
      final URL sourceURL) {
    byte[] result = originalMediaDescriptorBytes;
    // Retrieve DRMAgent instance
    if (DRMAgent.DRMAgentFactory.isInitialized()) {
      final DRMAgentImpl agent = (DRMAgentImpl) DRMAgent.DRMAgentFactory.getInstance();

      // Resolve source URL as URI
      URI sourceURI = null;
      try {
        sourceURI = sourceURL.toURI();
      } catch (URISyntaxException e) {
        e(TAG, "Error while converting URL to URI for mediaDescriptionReceived", e);
      }

      // Run callbacks
      if (agent.mDRMCallbackListenerSet.isEmpty() == false) {
        // Convert original bytes into string
        String originalMediaDescriptor;
        boolean wasChanged = false;

        // Resolve the encoding of the descriptor
        final String originalCharset = DRMUtilities.resolveEncodingAsString(originalMediaDescriptorBytes);
        try {
          originalMediaDescriptor = new String(originalMediaDescriptorBytes, originalCharset);
        } catch (Exception e) {
          e(TAG, "Error while making descriptor into string", e);
          throw new DRMAgentException("Error while converting descriptor into string: "
              + e.getMessage(), e);
        }

        for (DRMCallbackListener drmCallbackListener : agent.mDRMCallbackListenerSet) {
          try {
            String newMediaDescriptor =
                drmCallbackListener.mediaDescriptorReceived(originalMediaDescriptor, sourceURI);
            if (newMediaDescriptor != null) {
              wasChanged = true;
              originalMediaDescriptor = newMediaDescriptor;
            }
          } catch (Exception e) {
            // Just swallow the exception and continue to next listener
            e(TAG, "Error while invoking mediaDescriptorReceived", e);
          }
        }

        // Re-assign result
        if (wasChanged) {
          DRMUtilities.d(TAG, "New descriptor received via callback, will use");
          result = originalMediaDescriptor.getBytes(Charset.forName(originalCharset));
        }
      }
    }

    return result;
  }

  /**
   * See {@link #onMediaDescriptorReceived(byte[], URL)} for details about processing.
   *
   * @param originalMediaDescriptor The original media descriptor received from network
   * @param sourceURL The URL used to retrieve the media descriptor from
   *
   * @return the originalMediaDescriptor as received if unchanged or modification using callback as
   *         added by application code
   */
  public static String onMediaDescriptorReceived(final String originalMediaDescriptor, final URL sourceURL) {
    String result = originalMediaDescriptor;
    // Retrieve DRMAgent instance
    if (DRMAgent.DRMAgentFactory.isInitialized()) {
      final DRMAgentImpl agent = (DRMAgentImpl) DRMAgent.DRMAgentFactory.getInstance();

      // Resolve source URL as URI
      URI sourceURI = null;
      try {
        sourceURI = sourceURL.toURI();
      } catch (URISyntaxException e) {
        e(TAG, "Error while converting URL to URI for mediaDescriptionReceived", e);
      }

      // Run callbacks
      for (DRMCallbackListener drmCallbackListener : agent.mDRMCallbackListenerSet) {
        try {
          String newMediaDescriptor = drmCallbackListener.mediaDescriptorReceived(result, sourceURI);
          if (newMediaDescriptor != null) {
            result = newMediaDescriptor;
          }
        } catch (Exception e) {
          // Just swallow the exception and continue to next listener
          e(TAG, "Error while invoking mediaDescriptorReceived", e);
        }
      }
    }

    return result;
  }

  /**
   * Returns the latest {@link DRMAgentConfiguration} instance.
   * <p/>
   * Changes to this instance <b>MAY not be reflected</b> internally.
   *
   * @return the instance used internally
   */
  @Override
  public DRMAgentConfiguration getLatestDRMAgentConfiguration() {
    return mDRMAgentConfiguration;
  }

  /**
   * Resolve {@link DRMError} from uri and a potential negative value
   * 
   * @param uri
   *          The URI that was involved
   * @param errorNumber
   *          A potential error code
   * @return the resolved {@link DRMError}
   */
  private DRMError resolveDRMError(URI uri, int errorNumber) {
    DRMError result = null;
    switch (errorNumber) {
      case -8:
        result = DRMUtilities.isHTTPScheme(uri) ? DRMError.IO_HTTP_ERROR : DRMError.IO_ERROR;
        break;
      case -14:
        // DRM
        result = DRMError.NO_RIGHTS;
        break;
      case -20:
        // Secure time problem
        result = DRMError.UNTRUSTED_TIME;
        break;
      case -22:
        // ASF Policy check failed
        result = DRMError.POLICY_CHECK_FAILURE;
        break;
      default:
        result = DRMError.GENERAL_DRM_ERROR;
        break;
    }
    return result;
  }

  /**
   * Uninitialize the DRM Agent.
   *
   * <p>
   * This will stop external output checks and the download manager, uninitialize the native
   * layer and release any pooled instances.
   * </p>
   *
   * <p>
   * After calling this method any actions on the instance will fail.
   * </p>
   */
  public void uninitialize() {
    synchronized (this) {
      if (mInitialized) {
        mInitialized = false;
        // Stop checking for external output
        DRMUtilities.stopExternalOutputChecks();

        // Stop download manager
        if (mDownloadManager != null) {
          mDownloadManager.shutdown();
          mDownloadManager = null;
        }

        // Ask native land to uninitialize
        DRMAgentNativeBridge.uninitialize(mDAANDContextPtr);
        // Wipe internal DAAND context pointer
        mDAANDContextPtr = 0;

        // Clear the URL Mapper
        URLMapper.clear(null);

        // Clear QOS Statistics
        DRMUtilities.QOS_MANAGER.clearNetworkStatistics();
        DRMUtilities.QOS_MANAGER.clearPlaybackStatistics();

        // Release ALL pooled instances
        ObjectPool.releaseAllInstances();

        // Clear MediaDrm specific instances
        if (mMediaDrmSessionHelper != null) {
          // Wipe internal MediaDrmSessionHelper instance
          mMediaDrmSessionHelper.release();
          mMediaDrmSessionHelper = null;
        }
      }
    }
  }

  @Override
  public boolean isInitialized() {
    return mInitialized;
  }

  /**
   * Returns the native DAAND context pointer.
   *
   * @return the native context pointer of this initialized DRM Agent
   * @throws DRMAgentException - If the underlying DRMAgent has not been initialized.
   */
  public long getDAANDContextPtr() {
    synchronized (this) {
      ensureInitialized();
      return mDAANDContextPtr;
    }
  }

  /**
   * Sets the supplied {@link HDMIControl} to the underlying native layer API.
   *
   * @param hdmiControl The control to set
   * @throws DRMAgentException If an error occurred configuring the HDMI control for the internal
   *           DRM Agent
   */
  @Override
  public void setHDMIControl(HDMIControl hdmiControl) throws DRMAgentException {
    try {
      ensureInitialized();
      nativeSetHdmiControl(getDAANDContextPtr(), hdmiControl.ordinal());
    } catch (NativeLayerException e) {
      throw new DRMAgentException("Error while setting HDMI control", e.getDRMError());
    }
  }

  /**
   * Invoke native call to set the HDMI control
   *
   * @param daandContextPtr
   *          The context pointer
   * @param hdmiControl
   *          The ordinal of the HDMIControl
   */
  private native void nativeSetHdmiControl(long daandContextPtr, int hdmiControl);

  /**
   * Invoke native call to verify if QoS API is supported by Native layer.
   * 
   * @param contextPtr
   *          The context pointer
   */
  private native void nativeVerifyQosApiSupportFeature(long contextPtr);
}
