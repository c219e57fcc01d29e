package com.obmelia.drmagent.v2.internal;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMAgentVersionInfo;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.GenerateJoinDomainChallengeResponse;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.PKIType;
import com.obmelia.drmagent.v2.RetrieveJoinedDomainsResponse;
import com.obmelia.drmagent.v2.SecureDeviceResult;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.http.URLConnectionHelper;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.media.playlist.MediaPlaylistType;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.media.playlist.PlaylistGeneratingParserCallback;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.qos.QOSEvent;
import com.obmelia.drmagent.v2.internal.utils.Assertions;
import com.obmelia.drmagent.v2.internal.utils.StreamBufferUtils;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;

/**
 * This class represents the native bridging library which enables 2-way communication with the JNI layer in the DRM
 * Agent native library.
 *
 */
public class DRMAgentNativeBridge {
    /** Tag used in log messages. */
    public static final String TAG = "DRMAgentNativeBridge";

    /** Valid rights for content. */
    public static final int JNI_DRM_VALID_RIGHTS = 1;

    /** Success */
    public static final int JNI_DRM_SUCCESS = 0;

    /** General DRM failure */
    public static final int JNI_DRM_FAILURE = -1;

    //
    // Negative values indicate errors (Do NOT modify these!)
    //

    /** Rights are only valid in the future. */
    public static final int JNI_DRM_RIGHTS_IN_FUTURE = -5;

    /** Clock is not trusted */
    public static final int JNI_DRM_UNTRUSTED_CLOCK = -6;

    /** No rights available */
    public static final int JNI_DRM_NO_RIGHTS = -7;

    /** Playready interactive license acknowledgment required. */
    public static final int JNI_DRM_LICENSE_ACKNOWLEDGEMENT_REQUESTED = -11;

    /** Join domain required. */
    public static final int JNI_DRM_JOIN_DOMAIN_REQUIRED = -12;

    /** Rights are expired. */
    public static final int JNI_DRM_RIGHTS_EXPIRED = -13;

    /** No DRM context handle provided */
    public static final int JNI_DRM_NO_CONTEXT = -14;

    /** Null parameter provided where expected */
    public static final int JNI_DRM_NULL_PARAMETER = -15;

    /** Mismatch of the configured key while trying to access the internal database. */
    public static final int JNI_DRM_DATABASE_KEY_MISMATCH = -16;

    /** Player verification failed */
    public static final int JNI_DRM_PLAYER_VERIFICATION_FAILED = -10;

    /** Root detection - property check execution failed */
    private static final int JNI_ROOT_DETECTION_PROPERTY_CHECK_FAILED = 1 << 0;

    /** Root detection - file system check execution failed */
    private static final int JNI_ROOT_DETECTION_FILE_SYSTEM_CHECK_FAILED = 1 << 1;

    /** Root detection - executable check execution failed */
    private static final int JNI_ROOT_DETECTION_EXECUTABLE_CHECK_FAILED = 1 << 2;

    /** Root detection - directory permission check execution failed */
    private static final int JNI_ROOT_DETECTION_DIRECTORY_PERMISSION_CHECK_FAILED = 1 << 3;

    /**
     * Returned to native in HttpRequestCallbackResponse.mJNIError or matched in installLicense, so
     * the values must stay in step with the native codes.
     */
    public static final int JNI_DRM_NETWORK = -44;

    public static final int JNI_DRM_HTTP = -49;

    public static final int JNI_DRM_LICENSE = -50;

    public static final int JNI_DRM_BLACKOUT = -51;

    public static final int JNI_DRM_OFFLINE_MODE_ERROR = -52;

    public static final int JNI_DRM_API_USAGE_EXPIRED = -53;

    public static final int JNI_DRM_DEVICE_NOT_TIED = -54;

    public static final int JNI_DRM_PARSE_FAILED = -55;

    private static ActivityManager.MemoryInfo sMemoryInfo;

    private static RADInfo sRADInfo;

    private static boolean sPkiCredentialsLoaded = false;

    private static boolean sLibraryLoaded = false;

    static DRMNativeCallbackListener mDRMNativeCallbackListener;

    /**
     * A plain HashMap, read and written only inside the synchronized loadAgentLibrary. release()
     * leaves it intact, so libraries loaded earlier in the process are not loaded again.
     */
    private static Map<String, Boolean> LOADED_LIBRARIES = new HashMap<String, Boolean>();

    /**
     * Drops the listener and cached state so that the next initialize starts without PKI or RAD
     * information.
     */
    public static void release() {
        mDRMNativeCallbackListener = null;
        sMemoryInfo = null;
        sRADInfo = null;
        sPkiCredentialsLoaded = false;
        sLibraryLoaded = false;
    }

    /**
     * Retrieve any current Domain-related values.
     *
     * @param daandContextHandle DRM agent daand context.
     * @return domain status information corresponding to the provided daand context
     */
    public static RetrieveJoinedDomainsResponse[] domainsGetInfo(long daandContextHandle) {
        // Every failure, including a DRMAgentException from native, is rewrapped with this
        // message.
        try {
            return nativeDomainsGetInfo(daandContextHandle);
        } catch (Exception ex) {
            DRMUtilities.e(TAG, "Error while retrieving domains info", ex);
            throw new DRMAgentException("Error while retrieving domains info: " + ex.getMessage(), ex);
        }
    }

    /**
     * Generate a join domain challenge.
     *
     * @param daandContextHandle DRM agent daand context.
     * @param domainService contains the domain service data describing the domain the agent wishes to join
     * @param domainServiceLength the length of the domainService data
     * @param customData (optional) additional context data meaningful in the context of a specific server integration
     * @param domainFriendlyName friendly name of the domain
     * @return a valid JoinDomain challenge response if the challenge generation succeeded
     * @throws DRMAgentException on all errors
     */
    public static GenerateJoinDomainChallengeResponse generateJoinDomainChallenge(long daandContextHandle, InputStream domainService, int domainServiceLength, String customData, String domainFriendlyName) throws DRMAgentException {
        try {
            return nativeGenerateJoinDomainChallenge(daandContextHandle, domainService, domainServiceLength, customData, domainFriendlyName);
        } catch (Exception ex) {
            DRMUtilities.e(TAG, "Error while retrieving joinDomain challenge", ex);
            throw new DRMAgentException("Error while retrieving joinDomain challenge: " + ex.getMessage(), ex);
        }
    }

    /**
     * Obtain the REE DeviceID for Microsoft PlayReady
     *
     * @return the device id as a UUID derived from the native device id bytes.
     */
    public static UUID getPlayReadyDeviceID() {
        // nameUUIDFromBytes hashes the bytes into a version 3 UUID. The same device ID always
        // gives the same UUID, and the raw ID cannot be read back from it.
        byte[] result = nativeGetPlayReadyDeviceID();
        UUID uuid = UUID.nameUUIDFromBytes(result);
        return uuid;
    }


    public static void databaseStoreReset(Context applicationContext) throws DRMAgentException {
        DRMUtilities.d(TAG, "Performing database store reset");
        // With a null context the library must already be loaded, or the native call fails with
        // UnsatisfiedLinkError.
        if (applicationContext != null) {
            loadAgentLibrary(applicationContext);
        }
        int result = nativeDatabaseStoreReset();
        // Only JNI_DRM_FAILURE raises; any other return value is accepted.
        if (result == JNI_DRM_FAILURE) {
            throw new DRMAgentException("nativeDatabaseStoreReset() failed");
        }
    }

    public static SecureDeviceResult performSecureDeviceCheck(long daandContextHandle, Context applicationContext) throws DRMAgentException {
        loadAgentLibrary(applicationContext);

        // Any result other than success throws before the root checks run, so a returned
        // SecureDeviceResult always holds every check.
        final int result = nativeVerifyRootDetectionSupportFeature(daandContextHandle);
        SecureDeviceResult secureDeviceResult = new SecureDeviceResult();

        DRMError drmError = NativeErrorCode.getDRMErrorFromNativeResult(result);
        if (drmError != DRMError.SUCCESS) {
            switch (drmError) {
                case NOT_SUPPORTED:
                    throw new DRMAgentException("Root-check not supported", drmError);
                case RAD_PARSE_ERROR:
                    throw new DRMAgentException("Error parsing RAD", drmError);
                default:
                    throw new DRMAgentException("Unexpected error", drmError);
            }
        }

        // Each set bit marks one failed native check. Example: 5 (bits 0 and 2) sets the property
        // and executable flags only.
        int rootCheckResult = nativeIsDeviceRooted();

        if ((rootCheckResult & JNI_ROOT_DETECTION_PROPERTY_CHECK_FAILED) != 0) {
            secureDeviceResult.mPropertyCheckFailed = true;
        }

        if ((rootCheckResult & JNI_ROOT_DETECTION_FILE_SYSTEM_CHECK_FAILED) != 0) {
            secureDeviceResult.mFileSystemCheckFailed = true;
        }

        if ((rootCheckResult & JNI_ROOT_DETECTION_EXECUTABLE_CHECK_FAILED) != 0) {
            secureDeviceResult.mExecutableCheckFailed = true;
        }

        if ((rootCheckResult & JNI_ROOT_DETECTION_DIRECTORY_PERMISSION_CHECK_FAILED) != 0) {
            secureDeviceResult.mDirectoryPermissionCheckFailed = true;
        }

        // The blacklist checks run on the Java side, whatever the native bits say.
        secureDeviceResult.mBlackListedJavaPackages = DRMAgentRootDetection.intalledBlackListedJavaPackages(applicationContext);
        secureDeviceResult.mBlackListedInstalledApplications = DRMAgentRootDetection.installedBlackListedApks(applicationContext);

        return secureDeviceResult;
    }

    public static boolean isTimeTrusted(Context applicationContext) {
        if (applicationContext != null) {
            loadAgentLibrary(applicationContext);
        }

        // Any non-zero value counts as trusted.
        boolean result = nativeIsTimeTrusted() != 0 ? true : false;
        return result;
    }

    public static void setHDMIState(boolean plugged) throws DRMAgentException {
        // Only -1 is treated as failure here and in the other broadcast setters below.
        int result = nativeSetHdmiFromBroadcast(plugged);
        if (result == JNI_DRM_FAILURE) {
            throw new DRMAgentException("nativeSetHdmiFromBroadcast() failed");
        }
    }

    public static void setHDCPState(boolean hdcpEnabled) throws DRMAgentException {
        int result = nativeSetHdcpFromBroadcast(hdcpEnabled);
        if (result == JNI_DRM_FAILURE) {
            throw new DRMAgentException("nativeSetHdcpFromBroadcast() failed: " + result);
        }
    }

    public static void setMiracastState(boolean miracastEnabled) throws DRMAgentException {
        int result = nativeSetMiracastFromBroadcast(miracastEnabled);
        if (result == JNI_DRM_FAILURE) {
            throw new DRMAgentException("nativeSetMiracastFromBroadcast() failed: " + result);
        }
    }

    public static void databaseStoreCleanup() throws DRMAgentException {
        int result = nativeDatabaseStoreCleanup();
        if (result == JNI_DRM_FAILURE) {
            throw new DRMAgentException("nativeDatabaseStoreCleanup() failed: " + result);
        }
    }

    /**
     * Call the native layer to set up the DRM Agent.
     * @param applicationContext the agent will run in
     * @param agentId initialization data passed to the native layer
     * @param logLevel for native library
     * @param forceUseDeviceIdentifier true in case the provided device identifier should be used for tied devices
     * @return the result of the native initialization
     */
    public static long initialize(Context applicationContext, byte[] agentId, DRMLogLevel logLevel, boolean forceUseDeviceIdentifier) throws DRMAgentException {
        // Before anything else, ensure Native library logging is set
        DRMUtilities.setLogLevel(logLevel);

        loadAgentLibrary(applicationContext);

        final String applicationPath = DRMUtilities.retrieveApplicationPath(applicationContext);

        // Non-short-circuit OR, so the key file check always runs. The result is only logged: the
        // native call below receives sPkiCredentialsLoaded, not pkiAvailable.
        final boolean pkiAvailable = sPkiCredentialsLoaded | validateKeyFile(applicationPath);
        DRMUtilities.d(TAG, "PKI availability: " + (pkiAvailable ? "present" : "not present"));

        // A fresh RADInfo is passed to the native initialization. printRADInfo reads it, so it can
        // only be used after initialize and before release.
        sRADInfo = new RADInfo();

        String nativeLibraryDir;
        try {
            nativeLibraryDir = DRMUtilities.retrieveNativeLibraryDir(applicationContext);
        } catch (Exception expt) {
            DRMUtilities.w(DRMAgentNativeBridge.TAG, "Unable to find application directory, will default to /system/lib/");
            nativeLibraryDir = "/system/lib/";
        }

        final int result;
        try {
            // logLevel.ordinal() crosses the JNI boundary, so reordering DRMLogLevel constants
            // changes the level the native layer applies.
            result = nativeInitializeAgent(applicationPath, nativeLibraryDir, DRMUtilities.getDeviceParam(
                    applicationContext, forceUseDeviceIdentifier), logLevel.ordinal(), agentId, sPkiCredentialsLoaded, sRADInfo);
        } catch(NativeLayerException e)
        {
            DRMUtilities.e(TAG, "Error initializing agent: " + e.getMessage(), e);
            // Only NativeLayerException is translated here; any other exception from the native
            // call propagates unchanged.
            switch(e.getDRMError())
            {
            case RAD_PARSE_ERROR:
                throw new DRMAgentException("Error parsing RAD", DRMError.RAD_PARSE_ERROR);
            case API_USAGE_EXPIRED:
                throw new DRMAgentException("API usage expired", DRMError.API_USAGE_EXPIRED);
            case DEVICE_NOT_TIED:
                throw new DRMAgentException("Device not tied", DRMError.DEVICE_NOT_TIED);
            case DRM_DATABASE_KEY_MISMATCH:
                throw new DRMAgentException("Could not unlock DRM store", DRMError.DRM_DATABASE_KEY_MISMATCH);
            default:
                throw new DRMAgentException("Failed to initialize the DRM Agent: " + e.getDRMError(), e.getDRMError());
            }
        }
        return result;
    }

    /**
     * Check whether the key file is present and readable
     * @param applicationPath for the resolution of the key file
     * @return true  if the key file is readable
     */
    private static boolean validateKeyFile(final String applicationPath) {
        File keyFile = new File(applicationPath, "keyfile.dat");
        if (keyFile.exists() && keyFile.canRead()) {
            return true;
        }
        return false;
    }

    /**
     * Attempt to load the native agent library.
     *
     * @param applicationContext application context
     */
    private static synchronized void loadAgentLibrary(final Context applicationContext) {
        // Below API 16 only the plain library is tried. From 16 on, the two exoplayer variants are
        // tried quietly first, and any failure falls back to the plain library with full error
        // logging.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            loadAgentLibrary(applicationContext, false, "libdrmagent_downloadable_jni.so");
        } else {
            try {
                loadAgentLibrary(applicationContext, true,
                      "libdrmagent_downloadable_exoplayer_jni.so", "libdrmagent_downloadable_jni_exoplayer.so");
            } catch (final Exception ex) {
                loadAgentLibrary(applicationContext, false, "libdrmagent_downloadable_jni.so");
            }
        }
    }

    /**
     * Attempt to load the native agent library.
     *
     * @param applicationContext application context
     * @param isNonCriticalLoad if true, error logging is suppressed while attempting to load
     * @param jniLibraries file names of the libraries to try, in order
     */
    public static synchronized void loadAgentLibrary(final Context applicationContext,
            final boolean isNonCriticalLoad, String... jniLibraries) {
        boolean loaded = false;
        File nativeLibrary = null;

        // If any one of the candidate names was loaded earlier, the whole request counts as
        // satisfied and nothing else is loaded.
        for (String jniLibrary : jniLibraries) {
            final Boolean internalLoaded = LOADED_LIBRARIES.get(jniLibrary);
            if (internalLoaded != null && internalLoaded.booleanValue()) {
                // Previously loaded
                DRMUtilities.d(TAG, "Library %s already loaded, will skip this time", jniLibrary);
                return;
            }
        }

        DRMUtilities.d(TAG, "Request to load agent library");

        String nativeLibraryDir;

        try {
            nativeLibraryDir = DRMUtilities.retrieveNativeLibraryDir(applicationContext);
        } catch (Exception expt) {
            nativeLibraryDir = "/system/lib/";
            if (!isNonCriticalLoad) {
                DRMUtilities.e(TAG, "Error loading native library directory: + " + expt.getMessage());
                DRMUtilities.e(TAG, "Will fall back to system loading using: " + nativeLibraryDir);
            }
        }

        // Names are tried in the given order. A name whose file is absent from the library
        // directory is skipped entirely: the /system/lib and plain-load fallbacks below apply only
        // when the file exists but fails to load.
        for (String jniLibrary : jniLibraries) {
            nativeLibrary = new File(nativeLibraryDir, jniLibrary);

            if (!nativeLibrary.exists()) {
                DRMUtilities.w(TAG,
                        "Attempt to load DRM agent native library from " + nativeLibrary.getAbsolutePath()
                                + " failed, file does not exist");
            } else {
                DRMUtilities.d(TAG, "Attempting to load DRM agent native library from: " + nativeLibrary.getAbsolutePath());
                try {
                    loadLibraryAtPath(nativeLibrary);
                    loaded = true;
                } catch (Throwable trw) {
                    if (!isNonCriticalLoad) {
                        DRMUtilities.e(TAG, "Error loading library: " + trw.getMessage(), trw);
                        DRMUtilities
                                .w(TAG, "Could not load from provided native library directory, will try system");
                    }

                    File anotherLibraryPath = new File("/system/lib/" + jniLibrary);

                    try {
                        loadLibraryAtPath(anotherLibraryPath);
                        loaded = true;
                    } catch (Throwable trw2) {
                        if (!isNonCriticalLoad) {
                            DRMUtilities.e(TAG, "Error loading library: " + trw2.getMessage(), trw2);

                            DRMUtilities
                                    .w(TAG,
                                            "Could not load from provided native library directory, will plain load - this is not ideal - will attempt to load %s",
                                            jniLibrary.substring(3, jniLibrary.length() - 3));
                        }

                        // Plain load by library name, without the "lib" prefix and ".so" suffix
                        try {
                            // Strips the "lib" prefix and ".so" suffix for System.loadLibrary. For
                            // example, "libdrmagent_downloadable_jni.so" becomes
                            // "drmagent_downloadable_jni". Every name passed in must have both
                            // parts, or the substring is wrong or throws.
                            System.loadLibrary(jniLibrary.substring(3, jniLibrary.length() - 3));
                            loaded = true;
                            DRMUtilities.w(TAG, "Native library loaded via plain load, not ideal but works for now");
                        } catch (Throwable trw3) {
                            if (!isNonCriticalLoad) {
                                DRMUtilities.e(TAG, "Could not load native library: " + trw3.getMessage(), trw3);
                            }
                        }
                    }
                }

                // Only the name that actually loaded is recorded, and the first success ends the
                // search.
                if (loaded) {
                    LOADED_LIBRARIES.put(jniLibrary, true);
                    DRMUtilities.d(TAG, "Library %s loaded successfully", jniLibrary);
                    break;
                }
            }
        }

        // Thrown even for non-critical loads. The single-argument loadAgentLibrary relies on this
        // to fall back to the plain library.
        if (!loaded) {
            throw new DRMAgentException("Could not load native library", DRMError.NATIVE_LIBRARY_LOAD_ERROR);
        }
    }

    /**
     * Load the native library at the specified location.
     *
     * @param nativeLibrary native library location on file system
     * @throws DRMAgentException in case an error occurs while loading the library
     */
    private static void loadLibraryAtPath(final File nativeLibrary) {
        // These checks give distinct DRMError codes before System.load, whose UnsatisfiedLinkError
        // is an Error and is wrapped below. Callers catch Throwable, so every failure here leads
        // on to the next fallback.
        if (!nativeLibrary.exists()) {
            throw new DRMAgentException("Native library not found: " + nativeLibrary, DRMError.IO_FILE_NOT_FOUND);
        }
        if (!nativeLibrary.canRead()) {
            throw new DRMAgentException("Native library can not be read: " + nativeLibrary,
                    DRMError.IO_FILE_ACCESS_DENIED);
        }
        try {
            DRMUtilities.d(TAG, "Loading DRM agent native library from: " + nativeLibrary.getAbsolutePath());
            System.load(nativeLibrary.getAbsolutePath());
            DRMUtilities.d(TAG, "DRM agent native library successfully loaded from: "
                    + nativeLibrary.getAbsolutePath());
        } catch (Error err) {
            DRMUtilities.e(TAG, "Error occurred while loading native library: " + err.getMessage(), err);
            throw new DRMAgentException("Error occurred while loading native library: " + err.getMessage(),
                    DRMError.NATIVE_LIBRARY_LOAD_ERROR, err);
        }
    }

    /**
     * Uninitialize the native layer and associated data.
     *
     * @param daandContextHandle handle of the native DAAND context.
     */
    public static void uninitialize(long daandContextHandle) {
        nativeUninitializeAgent(daandContextHandle);
        // The next initialize passes false for PKI unless installPKI succeeds again before it.
        sPkiCredentialsLoaded = false;
    }

    /**
     * Install an entitlement license.
     *
     * @param daandContextHandle
     *      daand context handle
     * @param drmBuffer
     *      input stream for the DRM license
     * @param drmBufferLength
     *      length of the license
     * @param acquireLicense
     *      type of license request
     * @param domainFriendlyName
     *      friendly name of the domain
     * @param customData
     *      custom data
     * @return the response of the entitlement installation
     * @throws DRMAgentException in case an error occurs
     */
    public static InstallEntitlementResponse installLicense(long daandContextHandle, InputStream drmBuffer,
            final int drmBufferLength, InstallEntitlementRequest.InstallEntitlementRequestType acquireLicense, String domainFriendlyName, String customData) throws DRMAgentException {

        final NativeInstallLicenseResponseHolder nativeInstallLicenseResponseHolder = new NativeInstallLicenseResponseHolder();
        DRMUtilities.d(TAG, "Calling nativeInstallDrmData() with EntitlementRequestType: "+acquireLicense.name()+" (ordinal: "+acquireLicense.ordinal()+"), joinDomainFriendlyName: "+domainFriendlyName+", custom data: "+customData);

        // acquireLicense.ordinal() is what native receives, so the order of
        // InstallEntitlementRequestType constants must not change.
        final int result = nativeInstallDrmData(daandContextHandle, drmBuffer, drmBufferLength, acquireLicense.ordinal(), domainFriendlyName, customData, nativeInstallLicenseResponseHolder);

        final InstallEntitlementResponse retValue;

        // Success, license-acknowledgement-requested (-11) and join-domain-required (-12) all
        // yield a response built from the native holder. valueOf throws if the native response
        // type string names no InstallEntitlementResponseType constant. The shakedown outcome is
        // only logged.
        switch (result) {
            case JNI_DRM_SUCCESS:
            case JNI_DRM_LICENSE_ACKNOWLEDGEMENT_REQUESTED:
            case JNI_DRM_JOIN_DOMAIN_REQUIRED:
                systemShakedown();

                retValue = new InstallEntitlementResponse();
                retValue.setInstallEntitlementResponseBuffer(nativeInstallLicenseResponseHolder.responseData);
                retValue.setInstallEntitlementResponseType(InstallEntitlementResponse.InstallEntitlementResponseType.valueOf(nativeInstallLicenseResponseHolder.responseType));
                break;
            case JNI_DRM_FAILURE:
                int error = getLastError();
                // The flag is set in nativeMakeHttpRequestCallback when the configured license
                // acquisition handler served the request instead of HTTP. In that case a native
                // failure with last error -27 is reported as SUCCESS, and the flag is cleared so
                // the next install starts fresh. The flag is thread-local, so this applies only
                // when the callback ran on the thread calling installLicense.
                if (error == -27 && DRMAgentNativeBridge.sUseLicenseAcquisitionHandler.get()) {
                    DRMAgentNativeBridge.sUseLicenseAcquisitionHandler.set(false);
                    retValue = new InstallEntitlementResponse();
                    retValue.setInstallEntitlementResponseType(InstallEntitlementResponse.InstallEntitlementResponseType.SUCCESS);
                } else {
                    throw new DRMAgentException("Error installing entitlement: " + result, DRMError.GENERAL_DRM_ERROR);
                }
                break;
            case JNI_DRM_LICENSE:
                throw new DRMAgentException("Error installing entitlement: " + result, DRMError.ENTITLEMENT_PROCESSING_ERROR);
            case JNI_DRM_HTTP:
                throw new DRMAgentException("Error installing entitlement: " + result, DRMError.IO_HTTP_ERROR);
            case JNI_DRM_NETWORK:
                throw new DRMAgentException("Error installing entitlement: " + result, DRMError.IO_NETWORK_ERROR);
            default:
                throw new DRMAgentException("Error installing entitlement: " + result, DRMError.GENERAL_DRM_ERROR);
        }

        return retValue;
    }

    /**
     * Install the specified PKI data into the native library.
     *
     * @param applicationContext application context
     * @param pkiType type of PKI
     * @param pkiStream data
     * @throws DRMAgentException in case something goes wrong
     */
    public static void installPKI(Context applicationContext, PKIType pkiType, InputStream pkiStream) {
        DRMUtilities.d(TAG, "Importing PKI");
        final String applicationPath = DRMUtilities.retrieveApplicationPath(applicationContext);

        loadAgentLibrary(applicationContext);

        try {
            // The caller's stream is consumed to its end and closed here, so it cannot be reused.
            final byte[] pkiData = readBytes(pkiStream);
            pkiStream.close();
            // pkiType.ordinal() is the value native sees, so PKIType order is part of the native
            // contract.
            int result = nativeLoadPkiCredentials(pkiData, pkiData.length, pkiType.ordinal(), applicationPath);
            if (result == JNI_DRM_FAILURE) {
                throw new DRMAgentException("Error installing PKI: " + result, DRMError.PKI_INSTALLATION_INVALID_DATA);
            }
        }
        catch (DRMAgentException agentExpt) {
            // Stop exception cascade
            throw agentExpt;
        }
        catch (Exception expt) {
            throw new DRMAgentException("Error installing PKI: " + expt.getMessage(), DRMError.PKI_INSTALLATION_INVALID_DATA);
        }

        // Set only after the native load returned something other than JNI_DRM_FAILURE. The next
        // initialize passes this flag to native.
        sPkiCredentialsLoaded = true;
    }

    /**
     * Perform a simple check of the internals of the system.
     *
     * @return true if the system looks fine
     */
    public static boolean systemShakedown() {
        DRMUtilities.d(TAG, "Initiating system shakedown");
        final int result = nativeShakedown();
        // Only 0 counts as passing, and any other native value is a failure.
        final boolean passed = result == 0;
        DRMUtilities.d(TAG, "System shakedown completed: %s", passed ? "ok" : "failed (" + result + ")");
        return passed;
    }

    /**
     * Synchronously consume the specified input stream up to its end.
     *
     * @param input source
     * @return data
     */
    public static byte[] readBytes(InputStream input) {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamBufferUtils.copyStream(input, baos, 16192);
            return baos.toByteArray();
        }
        catch (IOException e) {
            // IOException maps to IO_ERROR, and an interrupt maps to INVALID_STATE.
            throw new DRMAgentException(e.getMessage(), DRMError.IO_ERROR, e);
        } catch (InterruptedException e) {
            throw new DRMAgentException("Interrupted while reading bytes", DRMError.INVALID_STATE, e);
        }
    }

    /**
     * Retrieve the last error that occurred while handling a request.
     *
     * @return The Error that occurred.
     */
    public static int getLastError() {
        return nativeGetLastError();
    }

    /**
     * This API is used by the native layer to trigger an event in the Java library. NOTE - the method signature must
     * not be modified! (the native layer is configured to look/call this specific method).
     *
     * @param error The error code.
     * @param url The URL that is tied to the error.
     */
    public static void nativeErrorCallback(final int error, final String url) {
        // Catches Throwable so that no exception returns into the native caller.
        try {
            DRMUtilities.w(TAG, "Error callback invoked: error=" + error + " url=" + url);

            if (mDRMNativeCallbackListener != null) {
                mDRMNativeCallbackListener.onError(error, url);
            } else {
                DRMUtilities.w(TAG, "No error callback listener available to handle error!");
            }
        } catch (Throwable trw) {
            DRMUtilities.e(TAG, "Error while propagating error callback: " + trw.getMessage(), trw);
        }
    }

    /**
     * This API is used by the native layer to trigger an event in the Java library. NOTE - the method signature must
     * not be modified! (the native layer is configured to look/call this specific method).
     *
     * @param error The error code.
     * @param url The URL that is tied to the error.
     */
    public static void nativeErrorCallback(final DRMError error, final URL url) {
        try {
            DRMUtilities.w(TAG, "Error callback invoked: error=" + error + " url=" + url);

            URI uri = null;

            if (url != null) {
                try {
                    // A URL that does not convert is logged, and the listener then receives a null
                    // URI.
                    uri = url.toURI();
                } catch (URISyntaxException ex) {
                    DRMUtilities.e(TAG, "Error while converting url: " + ex.getMessage(), ex);
                }
            }

            if (mDRMNativeCallbackListener != null) {
                mDRMNativeCallbackListener.onError(error, uri);
            } else {
                DRMUtilities.w(TAG, "No error callback listener available to handle error!");
            }

        } catch (Throwable trw) {
            DRMUtilities.e(TAG, "Error while propagating error callback: " + trw.getMessage(), trw);
        }
    }

    /**
     * The available HTTP request types for the native https callback.
     */
    public static enum HttpRequestType {
        GET, POST, HEAD, DELETE
    }

    /**
     * This API is used by the native layer to trigger an event in the Java library. NOTE - the method signature must
     * not be modified! (the native layer is configured to look/call this specific method).
     *
     * @param path URL to request
     * @param type The request type. Will be a key of the HttpMethod enum.
     * @param relativeUrl request headers
     * @param postData for any request made using POST
     * @return An object containing the response details from the actual request that was made.
     */
    public static Object nativeMakeHttpRequestCallback(String path, final String type, final String relativeUrl,
            final byte[] postData) {
        // Errors are reported to native through mJNIError instead of being thrown, and the
        // response is always returned. An unknown type string still throws from HttpMethod.valueOf
        // below, since that call sits before the try. relativeUrl carries the request headers
        // text: it is parsed by extractHttpHeaders and resolveRequestType.
        final HttpRequestCallbackResponse response = new HttpRequestCallbackResponse();

        // Turning the String value of the HTTP request type into its
        // associated value of the enum class.
        final HttpDataRetriever.HttpMethod httpRequestType = HttpDataRetriever.HttpMethod.valueOf(type);
        boolean useCache;
        CachedMediaContent cachedMediaContent = null;
        boolean isCached = false;

        try {
            URL url = null;
            boolean connectionCompleted = false;

            if (DRMUtilities.isLoggableV()) {
                DRMUtilities.v(TAG, String.format("HTTP request callback invoked: url=%s type=%s", path, type));
                DRMUtilities.v(TAG, String.format("Request headers: %s", relativeUrl));
            }

            final NativeHTTPRequestContext httpRequestContext = getNativeHTTPRequestContext();


            // The request context is per thread, and only reset() clears it. With an override set,
            // the last recorded redirect wins over both the override and path, even one recorded
            // by an earlier request on this thread.
            if (httpRequestContext.hasURLOverride()) {

                if (httpRequestContext.hasRedirects()) {
                    final String lastRedirectedTo = httpRequestContext._redirects
                            .get(httpRequestContext._redirects.size() - 1);

                    if (!lastRedirectedTo.equals(path)) {
                        path = lastRedirectedTo;
                    }
                } else if (!httpRequestContext._urlOverride.equals(path)) {
                    DRMUtilities.v(TAG, "URL override in place, replacing " + path + " with "
                            + httpRequestContext._urlOverride);
                    path = httpRequestContext._urlOverride;
                }
            }

            // The key covers the final path, the method and the headers text, so the same URL with
            // different headers is cached separately.
            final String cacheName = CacheManager.makeCacheName(path, type, relativeUrl);

            // Both flags are thread-local and default to false, so caching applies only to threads
            // that enabled it.
            useCache = sEnableHTTPCaching.get() || sEnableInMemoryHTTPCaching.get();

            // Logic to avoid caching parallel requests of same content...
            while (!CacheManager.markInProgress(cacheName)) {
                Thread.sleep(100);
            }

            HTTPConnectionHelper.RequestType requestType = null;
            HttpURLConnection aConnection = null;

            try {
                // Try to find cached version of request
                if (useCache) {
                    isCached = CacheManager.isCached(cacheName);

                    if (isCached) {
                        DRMUtilities.v(TAG, "Content found in cache for %s", path);
                    }
                }

                // If loading the cached item fails it returns null, and the request falls through
                // to the network as on a miss.
                if (isCached) {
                    // Note this can be null if CacheManager#loadCachedMediaContent fails
                    cachedMediaContent = CacheManager.loadCachedMediaContent(cacheName);

                    if (cachedMediaContent != null) {

                        final int responseBodySize = cachedMediaContent.getResponseBodySize();

                        if (responseBodySize > 0) {
                            // The pooled buffer is cleared before filling and flipped after,
                            // leaving position 0 and limit equal to the body size. A zero-size
                            // cached body leaves the buffer null and the length 0.
                            response.mResponseBodyByteBuffer = acquireByteBufferFromPool(responseBodySize);
                            response.mResponseBodyByteBuffer.clear();

                            final InputStream cachedIn = cachedMediaContent.getInputStream();

                            try {
                                StreamBufferUtils.readStreamToByteBuffer(cachedIn, responseBodySize,
                                        response.mResponseBodyByteBuffer);
                            } finally {
                                cachedIn.close();
                            }

                            response.mResponseBodyByteBuffer.flip();
                            response.mResponseBodyLength = responseBodySize;
                        }

                        response.mResponseHeaders = cachedMediaContent.mResponseHeaders;
                        response.mResponseCode = cachedMediaContent.mResponseCode;
                        connectionCompleted = true;
                    }
                }

                if (!connectionCompleted) {
                    // Reached only on a cache miss, so cached content is still served in offline
                    // mode. This maps to JNI_DRM_OFFLINE_MODE_ERROR in the catch below.
                    if (DRMUtilities.OFFLINE_MODE) {
                        DRMUtilities.w(TAG, "In offline mode, will not download required data");
                        throw new DRMAgentException("In offline mode, can not download data",
                                DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
                    }

                    final Map<String, List<String>> headers = new HashMap<String, List<String>>();

                    // The request type decides URL rewriting, handler use and helper hooks.
                    // Unmatched headers give UNKNOWN.
                    requestType = resolveRequestType(relativeUrl);

                    url = new URL(path);

                    if (DRMUtilities.mHTTPConnectionHelper != null) {
                        url = DRMUtilities.mHTTPConnectionHelper.rewriteURL(requestType, url);
                    }

                    final DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler;
                    if (requestType == HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION && (drmLicenseAcquisitionHandler = DRMUtilities
                            .mDRMAgentConfiguration.getDRMLicenseAcquisitionHandler()) != null) {

                        // Read and cleared by installLicense on the same thread. No HTTP call is
                        // made: the response is a bare 200 with no headers and no body. new
                        // String(postData) decodes with the platform default charset.
                        sUseLicenseAcquisitionHandler.set(true);
                        drmLicenseAcquisitionHandler.acquireLicense(null, url, new String(postData));
                        response.mResponseCode = HttpURLConnection.HTTP_OK;
                        connectionCompleted = true;

                    } else {
                        final URLConnectionHelper.DataRequest dataRequest = new URLConnectionHelper.DataRequest(url);

                        dataRequest._headers = headers;

                        if (DRMUtilities.mHTTPConnectionHelper != null) {
                            DRMUtilities.mHTTPConnectionHelper.addHeaders(requestType, url, headers);
                        }

                        // Added after the helper's headers with put, so a native header overrides
                        // a helper header of the same (case-sensitive) name.
                        addHeaders(headers, DRMUtilities.extractHttpHeaders(relativeUrl));

                        if (DRMUtilities.sProxyDetails != null) {
                            DRMUtilities.v(TAG,
                                    "Proxy enabled, will add to outbound request: " + DRMUtilities.sProxyDetails);
                            dataRequest._proxyDetails = DRMUtilities.sProxyDetails;
                        }

                        aConnection = DRMUtilities.sURLConnectionHelper.retrieveConnection(httpRequestType, dataRequest);

                        if (DRMUtilities.mHTTPConnectionHelper != null) {
                            // setupClient runs before connect() below, while the connection can
                            // still be configured.
                            DRMUtilities.mHTTPConnectionHelper.setupClient(aConnection, url);
                        }
                    }
                }

                if (!connectionCompleted) {

                    final HttpURLConnection httpConnection = aConnection;

                    try {
                        // Interruption is checked before connecting and again after the status
                        // line, so a cancelled request never reads a body.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Thread interrupted before http request");
                        }

                        httpConnection.connect();

                        // The body is written only for POST. DELETE reaches the default branch,
                        // and its IllegalStateException surfaces as JNI_DRM_NETWORK.
                        switch (httpRequestType) {
                            case POST:
                                writeOutboundData(httpConnection, postData);
                                // Fall through with no break is intended.
                            case GET:
                            case HEAD:
                                break;

                            default:
                                throw new IllegalStateException("Unhandled HTTP request type: " + type);
                        }

                        // Timed after the POST body is written, so the figure covers only the wait
                        // for the status line.
                        final long t0 = System.currentTimeMillis();
                        final int responseCode = httpConnection.getResponseCode();

                        DRMUtilities.v(TAG, "Response: " + responseCode + " (%d ms)", System.currentTimeMillis() - t0);

                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Thread interrupted during http request");
                        }

                        if (DRMUtilities.mHTTPConnectionHelper != null) {
                            DRMUtilities.mHTTPConnectionHelper.processHeaders(requestType, url,
                                    httpConnection.getHeaderFields());
                        }

                        // Only 200 and 206 produce a body and only they are cached. 404, 401, 500
                        // and any other code become JNI_DRM_HTTP.
                        switch (responseCode) {
                            case HttpURLConnection.HTTP_OK:
                            case HttpURLConnection.HTTP_PARTIAL:

                                response.mResponseCode = responseCode;
                                response.mResponseHeaders = readHeaders(httpConnection);

                                switch (httpRequestType) {
                                    case POST:
                                    case GET:
                                        readResponse(httpConnection, response);
                                        break;

                                    case HEAD:
                                        break;

                                    default:
                                        throw new IllegalStateException("Unhandled HTTP request type: " + type);
                                }

                                DRMUtilities.v(TAG, "Request completed - read %d bytes in %d ms",
                                        response.mResponseBodyLength, System.currentTimeMillis() - t0);

                                // Every successful response is stored while the in-progress mark
                                // is still held, so waiters see a complete entry.
                                if (useCache) {
                                    cachedMediaContent = CacheManager.createCachedMediaContent(cacheName, type,
                                            response.mResponseCode, response.mResponseHeaders,
                                            response.mResponseBodyLength, response.mResponseBodyByteBuffer);

                                    CacheManager.storeCacheItem(cachedMediaContent);
                                }

                                connectionCompleted = true;

                                break;

                            case HttpURLConnection.HTTP_MOVED_PERM:
                            case HttpURLConnection.HTTP_MOVED_TEMP:
                            case HttpURLConnection.HTTP_SEE_OTHER:
                            case 307:
                                final String headerField = httpConnection.getHeaderField("Location");
                                DRMUtilities.d(TAG, "Received redirect from server, following it: " + headerField);
                                httpRequestContext.addRedirectedVia(headerField);
                                return nativeMakeHttpRequestCallback(headerField, type, relativeUrl, postData);

                            case HttpURLConnection.HTTP_NOT_FOUND:
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                DRMUtilities
                                        .e(TAG, "Error occurred while executing HTTP callback: " + responseCode);
                                throw new DRMAgentException("Error occurred while executing HTTP callback: "
                                        + responseCode, DRMError.IO_HTTP_ERROR);

                            default:
                                throw new DRMAgentException("Unhandled response code: " + responseCode,
                                        DRMError.IO_HTTP_ERROR);
                        }
                    } finally {
                        DRMUtilities.cleanupRequest(httpConnection, null);
                    }
                }
            } finally {
                CacheManager.unmarkInProgress(cacheName);
            }
        } catch (DRMAgentException daex) {
            DRMUtilities.e(TAG, "Error while performing outbound HTTP request: " + daex.getMessage(), daex);

            // The response code set before the failure is kept. Headers and body are cleared, and
            // a pooled buffer goes back to the pool so it is not leaked.
            response.mResponseHeaders = null;
            response.mResponseBodyLength = 0;

            if (response.mResponseBodyByteBuffer != null) {
                ObjectPool.getByteBufferObjectPool().releaseObject(response.mResponseBodyByteBuffer);
            }

            response.mResponseBodyByteBuffer = null;
            int jniError;

            switch (daex.getDRMError()) {
                case IO_HTTP_ERROR:
                    jniError = JNI_DRM_HTTP;
                    break;

                case IO_HTTP_OFFLINE_MODE_ERROR:
                    jniError = JNI_DRM_OFFLINE_MODE_ERROR;
                    break;

                default:
                    jniError = JNI_DRM_NETWORK;
                    break;
            }

            response.mJNIError = jniError;
        } catch (Exception ex) {

            DRMUtilities.e(TAG, "Error while performing outbound HTTP request: " + ex.getMessage(), ex);

            response.mResponseHeaders = null;

            if (response.mResponseBodyByteBuffer != null) {
                ObjectPool.getByteBufferObjectPool().releaseObject(response.mResponseBodyByteBuffer);
            }

            response.mResponseBodyByteBuffer = null;
            response.mResponseBodyLength = 0;
            response.mJNIError = JNI_DRM_NETWORK;
        }

        return response;
    }

    /**
     * Called after connect(), and only for POST. The stream is closed, which completes the request
     * body.
     */
    private static void writeOutboundData(final HttpURLConnection aConnection, final byte[] postData) throws IOException {
        final OutputStream os = new BufferedOutputStream(aConnection.getOutputStream());
        os.write(postData);
        os.flush();
        os.close();
    }

    private static HTTPConnectionHelper.RequestType resolveRequestType(final String relativeUrl) {
        final HTTPConnectionHelper.RequestType requestType;
        // Matches SOAP action strings anywhere in the headers text, with the first match in this
        // order winning. The link checked last is treated as a revocation list request.
        if (relativeUrl.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain")) {
            requestType = HTTPConnectionHelper.RequestType.PLAYREADY_JOIN_DOMAIN;
        } else if (relativeUrl.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense")) {
            requestType = HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACKNOWLEDGEMENT;
        } else if (relativeUrl.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense")) {
            requestType = HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION;
        } else if (relativeUrl.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain")) {
            requestType = HTTPConnectionHelper.RequestType.PLAYREADY_LEAVE_DOMAIN;
        } else if (relativeUrl.contains("http://go.microsoft.com/fwlink/?LinkId=110086")) {
            requestType = HTTPConnectionHelper.RequestType.PLAYREADY_REVOCATION_LIST_RETRIEVAL;
        } else {
            requestType = HTTPConnectionHelper.RequestType.UNKNOWN;
        }
        return requestType;
    }

    private static void addHeaders(final Map<String, List<String>> headers, List<String[]> headerList) {
        for (final String[] header : headerList) {
            // Names starting with "Host" (case-sensitive) are skipped so the connection keeps its
            // own Host header. Each name keeps one value, and a repeated name keeps the last.
            if (!header[0].startsWith("Host")) {
                headers.put(header[0], Arrays.asList(new String[] {
                    header[1]
                }));
            }
        }
    }

    /**
     * Read the headers for the provided connection.
     *
     * @param aConnection
     *            connection
     * @return headers
     */
    private static String readHeaders(final HttpURLConnection aConnection) {
        final Map<String, List<String>> headerFields = aConnection.getHeaderFields();
        final StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, List<String>> header : headerFields.entrySet()) {
            // HttpURLConnection reports the status line under a null key; it is skipped here. Only
            // the first value of each header is kept. Example: {Content-Type: [text/xml]} gives
            // "Content-Type: text/xml\r\n", and an empty value list gives `Name: ""`.
            if (header.getKey() != null) {
                sb.append(header.getKey());
                sb.append(": ");
                if (header.getValue() == null || header.getValue().isEmpty()) {
                    sb.append("\"\"");
                } else {
                    sb.append(header.getValue().get(0));
                }
                sb.append("\r\n");
            }
        }

        if (DRMUtilities.isLoggableV()) {
            DRMUtilities.v(TAG, "Found headers: " + sb.toString());
        }

        return sb.toString();
    }

    /**
     * Read the data to the local staging area.
     *
     * @param aHttpConnection
     *            connection
     * @param response
     *            structure to fill in
     */
    private static void readResponse(final HttpURLConnection aHttpConnection,
            final HttpRequestCallbackResponse response) throws InterruptedException {
        final int contentLength = aHttpConnection.getContentLength();
        DRMUtilities.v(TAG, "Response content length: " + contentLength);

        response.mResponseBodyByteBuffer = null;
        response.mResponseBodyLength = 0;

        try {
            // A body is read only with a positive Content-Length. With -1 (unknown length, e.g.
            // chunked), the response keeps a null buffer and length 0.
            if (contentLength > 0) {
                final InputStream aInputStream = aHttpConnection.getInputStream();

                try {
                    final ByteBuffer responseBuffer = acquireByteBufferFromPool(contentLength);
                    response.mResponseBodyByteBuffer = responseBuffer;
                    response.mResponseBodyByteBuffer.clear();


                    long len = StreamBufferUtils.readStreamToByteBuffer(
                            new BufferedInputStream(aInputStream), contentLength, responseBuffer);

                    response.mResponseBodyByteBuffer.flip();
                    // The length is the number of bytes actually read, which may differ from
                    // contentLength.
                    response.mResponseBodyLength = (int) len;
                } finally {
                    DRMUtilities.cleanupRequest(aHttpConnection, aInputStream);
                }
            }
        } catch (final InterruptedException e) {
            throw e;
        } catch (IOException e1) {
            // IOException maps to IO_HTTP_ERROR and hence JNI_DRM_HTTP in the caller. Anything
            // else maps to IO_ERROR and hence JNI_DRM_NETWORK.
            DRMUtilities.e(TAG, "Error while reading data: " + e1.getMessage(), e1);
            throw new DRMAgentException("Error while reading data", DRMError.IO_HTTP_ERROR, e1);
        } catch (Exception e2) {
            DRMUtilities.e(TAG, "Error while reading data: " + e2.getMessage(), e2);
            throw new DRMAgentException("Error while reading data", DRMError.IO_ERROR);
        }
    }

    /**
     * This callback is used to notify when a playlist has been received.
     *
     * Important Note: The method signature must not be modified (the native layer is configured to look/call this
     * specific method).
     *
     * @param customObject
     *            The object that was holding the DRMContent instance.
     * @param playlistUUID
     *            The UUID associated to the downloaded playlist.
     * @param baseURI
     *            The baseURL of the playlist download.
     * @param playlistURI
     *            The URI of the playlist that is being downloaded.
     * @param playlist
     *            The playlist.
     */
    public static void nativePlaylistDownloadedCallback(final Object customObject, final String playlistUUID,
            final String baseURI, final String playlistURI, final String playlist) {

        // customObject must be a DRMContentImpl. A ClassCastException here escapes to the native
        // caller because it sits outside the try.
        final DRMContentImpl drmContent = (DRMContentImpl) customObject;
        DRMAgentConfiguration configuration = null;

        if (mDRMNativeCallbackListener != null) {
            configuration = mDRMNativeCallbackListener.getLatestDRMAgentConfiguration();
        }

        // Nothing is processed unless a listener is set and its latest configuration enables
        // headless HLS.
        if (configuration != null && configuration.useHeadlessHLS()) {
            try {
                DRMUtilities.d(TAG, String.format("Playlist downloaded: uuid=%s baseURL=%s url=%s", playlistUUID,
                        baseURI, playlistURI));
                DRMUtilities.v(TAG, String.format("Playlist downloaded: playlist=%s", playlist));

                drmContent.getKeyExtensionManager().processPlaylist(playlistUUID, baseURI, playlistURI, playlist,
                        drmContent.isHeadlessHLS());

            } catch (Exception ex) {
                // Just in case...
                DRMUtilities.e(TAG, "Error while handling downloaded playlist: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Native API to retrieve key information.
     *
     * Important Note: The method signature must not be modified (the native layer is configured to look/call this
     * specific method).
     *
     * @param customObject
     *            The object that was holding the DRMContent instance.
     * @param playlistUUID
     *            The UUID associated to the downloaded playlist.
     * @param baseURL
     *            The baseURL of the playlist.
     * @param playlistURL
     *            The URL of the playlist that is being downloaded.
     * @param keyURI
     *            The key URI.
     * @return The retrieved key information, or null if none was obtained.
     */
    public static Object nativeRetriveKeyInformation(final Object customObject, final String playlistUUID,
            final String baseURL, final String playlistURL, final String keyURI) {

        Object retValue = null;

        // Like the playlist callback, this cast happens before any try, and non-headless content
        // returns null at once.
        final DRMContentImpl drmContent = (DRMContentImpl) customObject;

        if (drmContent.isHeadlessHLS()) {
            DRMUtilities.d(TAG, "Retrieving key information: uuid=" + playlistUUID + " baseURL=" + baseURL + " url="
                    + playlistURL + " target=" + keyURI);

            final URI theURI;

            if (!keyURI.startsWith("http://") && !keyURI.startsWith("https://")) {
                // Resolve the relative key URI against the playlist location
                final URI baseJavaNetURI;

                if (!baseURL.equals(playlistURL)) {
                    final String dirBaseURL = URI.create(baseURL).resolve(".").toString();
                    final String normalizedURL = dirBaseURL + playlistURL;
                    baseJavaNetURI = URI.create(normalizedURL);
                } else {
                    baseJavaNetURI = URI.create(baseURL);
                }

                theURI = URI.create(baseJavaNetURI.resolve(".").toString() + keyURI);

            } else {
                theURI = URI.create(keyURI);
            }

            final Exchanger<KeyExtensionManager.KeyInformation> exchanger = new Exchanger<KeyExtensionManager.KeyInformation>();
            final Thread t = new Thread(new Runnable() {

                public void run() {

                    KeyExtensionManager.KeyInformation keyInformation = null;

                    try {
                        try {
                            keyInformation = drmContent.getKeyExtensionManager().getKeyInformation(theURI.toString());
                            DRMUtilities.d(TAG, "Key information received, pursuing exchange");
                        } finally {
                            // The exchange sits in finally so the waiting caller is released even
                            // when retrieval throws; it then receives null.
                            exchanger.exchange(keyInformation, 20, TimeUnit.SECONDS);
                        }
                    } catch (Exception ex) {
                        DRMUtilities.e(TAG,
                                "Error occurred during key information retrieval: " + ex.getMessage(), ex);
                    }
                }
            });

            t.start();

            DRMUtilities.d(TAG, "Thread started, awaiting exchange");

            try {
                // Waits at most 20 s. A timeout or interrupt is logged and the method returns
                // null.
                retValue = exchanger.exchange(null, 20, TimeUnit.SECONDS);
            } catch (Exception ignore) {
                // Just in case...
                DRMUtilities.e(TAG, "Error occurred while waiting for key information: " + ignore.getMessage(), ignore);
            }
        }

        return retValue;
    }

    /**
     * Native call to retrieve cached data.
     *
     * @param customObject
     *            The object that was holding the DRMContent instance.
     * @param baseURI
     *            The base URI for which the data is retrieved for.
     * @param relativePath
     *            The relative path.
     * @param rangeStart
     *            Where to begin when retrieving byte data.
     * @param rangeEnd
     *            Where to stop when retrieving byte data.
     * @return The cached data.
     */
    public static byte[] nativeHttpRetrieveCachedData(final Object customObject, final String baseURI,
            final String relativePath, final long rangeStart, final long rangeEnd) {

        byte[] retValue = null;

        try {
            // A malformed relativePath throws here and the whole call returns null through the
            // catch below.
            final URI uri = URI.create(relativePath);

            final DRMContentImpl content = (DRMContentImpl) customObject;

            // See if the Playlist needs to be supported
            if (DRMContentFormat.HTTP_LIVE_STREAMING == content.getDRMContentFormat()
                    && uri.getPath().endsWith("m3u8")) {

                final PlayList playList = content.getPlayList();

                // True only when it is master
                if (baseURI.equals(relativePath) && !playList.isVariantPlayList()) {
                    final DRMContent.DownloadAndPlayRequest dpReq = content.getDownloadAndPlayRequest();

                    // Create the parsing callback and do the initial document version & start
                    final PlaylistGeneratingParserCallback pgpc = new PlaylistGeneratingParserCallback();
                    pgpc.startParse(uri.toURL(), 1000);

                    pgpc.versionFound(4);

                    // Filter audio & subs
                    final List<PlayList> mediaPlayLists = playList.getMediaPlayLists();

                    // We use this play list object as a proxy for all the information
                    // that is present in the master playlist
                    PlayList copy = new PlayList(playList.getURL(), playList.mPlayList);

                    final List<DRMContent.SubtitleTrack> subtitleTracks = dpReq.mSubtitleTracks;
                    // Each selected track adds its first matching media playlist. A selection with
                    // no match adds nothing.
                    for (DRMContent.SubtitleTrack toSelect : subtitleTracks) {
                        for (PlayList subPlaylist : mediaPlayLists) {
                            if (subPlaylist.getMediaPlayListType() == MediaPlaylistType.SUBTITLES
                                    && SubtitleTrackHelper.isSame(subPlaylist.getSubtitleTrack(), toSelect)) {

                                copy.setPlaylistTag(rewritePlayListTag(subPlaylist, "SUBTITLES", "subs"));
                                pgpc.mediaPlayListFound(copy);
                                break;
                            }
                        }
                    }

                    final List<DRMContent.AudioTrack> audioTracks = dpReq.mAudioTracks;
                    for (DRMContent.AudioTrack toSelect : audioTracks) {
                        for (PlayList audioPlaylist : mediaPlayLists) {
                            if (audioPlaylist.getMediaPlayListType() == MediaPlaylistType.AUDIO
                                    && AudioTrackHelper.isSame(audioPlaylist.getAudioTrack(), toSelect)) {

                                copy.setPlaylistTag(rewritePlayListTag(audioPlaylist, "AUDIO", "audio"));
                                pgpc.mediaPlayListFound(copy);
                                break;
                            }
                        }
                    }

                    PlayList theVariantPlayList = playList.getVariantPlayListByVideoQualityLevel(dpReq
                            .mVideoQualityLevel);

                    // This one is for the Master playlist for variant playlist usage
                    final Map<String, PlayList.PlayListAttribute> attributes = theVariantPlayList.getAttributes();
                    // The tag's group names must stay equal to those used by rewritePlayListTag
                    // above ("subs", "audio"), or the player cannot link the variant to the
                    // selected tracks. Example: bandwidth 800000, one subtitle and one audio
                    // selection, and RESOLUTION raw 640x360 give
                    // "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000,SUBTITLES="subs",AUDIO="audio",RESOLUTION=640x360".
                    StringBuilder playlistTag = new StringBuilder("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=");
                    playlistTag.append(theVariantPlayList.getBandwidth());

                    if (!subtitleTracks.isEmpty()) {
                        playlistTag.append(",SUBTITLES=\"subs\"");
                    }

                    if (!audioTracks.isEmpty()) {
                        playlistTag.append(",AUDIO=\"audio\"");
                    }

                    for (Iterator<Map.Entry<String, PlayList.PlayListAttribute>> iterator = attributes.entrySet().iterator(); iterator
                            .hasNext();) {
                        Map.Entry<String, PlayList.PlayListAttribute> entry = iterator.next();

                        // Skip particularly sensitive items
                        if ("GROUP-ID".equals(entry.getKey()) || "AUTOSELECT".equals(entry.getKey())
                                || "DEFAULT".equals(entry.getKey()) || "SUBTITLES".equals(entry.getKey())
                                || "AUDIO".equals(entry.getKey())) {
                            continue;
                        }

                        playlistTag.append(',');
                        playlistTag.append(entry.getKey());
                        playlistTag.append('=');
                        playlistTag.append(entry.getValue().mRawEntry);
                    }

                    // This is the tag for the Master playlist
                    copy.setPlaylistTag(playlistTag.toString());
                    // This will setup the url location
                    copy.setPlaylistLocation(theVariantPlayList.getPlaylistLocation());
                    // And finally deliver this
                    pgpc.variantPlaylistFound(copy);

                    // Finally get the synthetic playlist
                    retValue = pgpc.getPlaylist();

                    // The generated master playlist must be non-empty before it is handed to
                    // native.
                    Assertions.checkArgument(retValue != null);
                    Assertions.checkArgument(retValue.length > 0);

                    if (DRMUtilities.isLoggableV()) {
                        DRMUtilities.v(TAG, "Generated playlist for Download & Play");
                        DRMUtilities.v(TAG, "NEX-Playlist: " + new String(retValue));
                    }

                    return retValue;
                }

                // Look up cached entries
                final String differentiator = createDifferentiator(content, baseURI, relativePath);
                final String cacheName = CacheManager.makeCacheName(baseURI, differentiator, null);

                CachedMediaContent cachedMediaContent = CacheManager.loadCachedMediaContent(cacheName);

                if (cachedMediaContent != null) {
                    DRMUtilities.v(TAG, "Found cached bytes for %s, will return", uri);
                    return cachedMediaContent.getResponseBody();
                }
            }

            DRMUtilities.v(TAG, "Retrieving cached data for %s (%s) - %d/%d", uri, baseURI, rangeStart, rangeEnd);
            final String differentiator = createDifferentiator(content, baseURI, relativePath);

            final String cacheName = CacheManager.makeCacheName(baseURI, differentiator, null);

            // Handle case of when multiple parallel requests are attempted for the same
            // content which in the case of
            // playlists is common.
            if (!CacheManager.markInProgress(cacheName)) {
                int tries = 50;
                DRMUtilities.v(TAG, "Content download is in progress, waiting...");
                boolean isCached;
                do {
                    try {
                        Thread.sleep(200);
                        isCached = CacheManager.isCached(cacheName);
                    } catch (InterruptedException ex) {
                        DRMUtilities.e(TAG, "Interrupted while waiting for cached entry" + ex.getMessage(), ex);
                        throw ex;
                    }
                } while (!isCached && tries-- > 0);

                DRMUtilities.d(TAG, "Content is no" + (isCached ? "w" : "t") + " cached after waiting for %d ms. ",
                        10000 - (tries * 200));

                // Check once more after waiting
                if (!isCached) {
                    isCached = CacheManager.isCached(cacheName);
                }
            } else {
                // Immediately unmark the fact that this entry is in progress
                // as this is just a test run
                CacheManager.unmarkInProgress(cacheName);
            }

            CachedMediaContent cachedMediaContent = CacheManager.loadCachedMediaContent(cacheName);

            if (cachedMediaContent != null) {
                DRMUtilities.v(TAG, "Found cached bytes for %s, will return", uri);
                retValue = cachedMediaContent.getResponseBody();
            } else {
                DRMUtilities.v(TAG, "No data found for %s, will return empty handed", uri);
            }
        } catch (Exception ex) {
            DRMUtilities.e(TAG, "Error while attempting to retrieve cached data: " + ex.getMessage(), ex);
            retValue = null;
        }

        return retValue;
    }

    /**
     * Rewrite a playlist tag for its import in a master playlist.
     *
     * @param playlist
     *            The source playlist.
     * @param servicePlaylistType
     *            The media type to write into the tag.
     * @param groupId
     *            The HLS group identifier to use.
     * @return A rewritten playlist tag for master playlist importing.
     */
    private static String rewritePlayListTag(final PlayList playlist, final String servicePlaylistType,
            final String groupId) {

        final Map<String, PlayList.PlayListAttribute> attributes = playlist.getAttributes();

        // Example: type AUDIO, group "audio", attributes LANGUAGE="en" and URI="a.m3u8" give
        // `#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="audio",LANGUAGE="en",URI="a.m3u8"`. Raw entries are
        // appended as is, so their quotes are kept, and their order follows the map's iteration
        // order.
        final StringBuilder playlistTag = new StringBuilder("#EXT-X-MEDIA:TYPE=");

        playlistTag.append(servicePlaylistType);
        playlistTag.append(",GROUP-ID=\"");
        playlistTag.append(groupId);
        playlistTag.append("\"");

        final Set<Map.Entry<String, PlayList.PlayListAttribute>> entries = attributes.entrySet();

        for (Iterator<Map.Entry<String, PlayList.PlayListAttribute>> iterator = entries.iterator(); iterator.hasNext();) {
            Map.Entry<String, PlayList.PlayListAttribute> entry = iterator.next();

            // Skip particularly sensitive items
            if ("GROUP-ID".equals(entry.getKey()) || "AUTOSELECT".equals(entry.getKey())
                    || "DEFAULT".equals(entry.getKey()) || "TYPE".equals(entry.getKey())) {
                continue;
            }

            playlistTag.append(',');
            playlistTag.append(entry.getKey());
            playlistTag.append('=');
            playlistTag.append(entry.getValue().mRawEntry);
        }

        return playlistTag.toString();
    }

    /**
     * Attempt to figure out what the differentiator is for the provided HTTP information.
     *
     * @param content
     *            the content the request pertains to, may be null
     * @param baseURI
     *            for the content
     * @param uri
     *            for the content
     * @return The best guess for the differentiator.
     */
    private static String createDifferentiator(final DRMContentImpl content, final String baseURI, final String uri) {
        String differentiator = null;
        final String uriLowerCase = uri.toLowerCase();

        if (!baseURI.equals(uri)) {
            // && binds tighter than ||, so the extension checks apply whether or not content is
            // given. nativeHttpStoreCachedData passes null content and relies on them to reach the
            // same key as the lookup here. Examples: "seg1.ts" gives "seg1.ts", "data.bin" with
            // null content gives "GET: data.bin", and a base equal to ".../x.ism/Manifest" gives
            // "MEDIA-DESCRIPTOR". Any other uri equal to its base gives null.
            if (content != null && (DRMContentFormat.HTTP_LIVE_STREAMING == content.getDRMContentFormat())
                    || uriLowerCase.contains(".m3u8") || uriLowerCase.contains(".ts") || uriLowerCase.contains(".aac")
                    || uriLowerCase.contains(".webvtt") || uriLowerCase.contains(".vtt")) {
                differentiator = uri;
            } else {
                differentiator = "GET: " + uri;
            }

        } else {
            if (uriLowerCase.contains(".ism/manifest")) {
                differentiator = "MEDIA-DESCRIPTOR";
            }
        }

        return differentiator;
    }

    /**
     * Native call to store cached HTTP data.
     *
     * @param baseURI The base URI for which the data is stored for.
     * @param relativePath The relative path.
     * @param rangeStart Where to begin when storing byte data.
     * @param rangeEnd Where to stop when storing byte data.
     * @param totalLength The number of bytes the call wants to store.
     * @param payload The payload of the operation.
     * @return always null
     */
    public static String nativeHttpStoreCachedData(final String baseURI, final String relativePath,
            final long rangeStart, final long rangeEnd, final long totalLength, final byte[] payload) {

        try {
            DRMUtilities.d(TAG, "Storing cached data for %s (%s) - %d/%d/%d/%d", relativePath, baseURI,
                    rangeStart, rangeEnd, totalLength, payload.length);

            String differentiator = null;
            final String contentType = "";

            // Null content here must give the same key that nativeHttpRetrieveCachedData computes
            // for the same URIs, or stored data is never found.
            differentiator = createDifferentiator(null, baseURI, relativePath);

            final String cacheName = CacheManager.makeCacheName(baseURI, differentiator, null);

            // Stored as a 200 with an empty content type and no headers. The payload array length
            // is used, not rangeStart, rangeEnd or totalLength.
            CachedMediaContent cachedMediaContent = CacheManager.createCachedMediaContent(cacheName, contentType,
                    HttpURLConnection.HTTP_OK, null, payload.length, payload);

            CacheManager.storeCacheItem(cachedMediaContent);
        }
        catch (Exception expt) {
            DRMUtilities.e(TAG, "Error while attempting to retrieve cached data: " + expt.getMessage(), expt);
        }
        return null;
    }

    /**
     * Report download events for the QOS service.
     *
     * @param uuid UUID of the download
     * @param uri uri of the download
     * @param bitrate The bitrate used for the Download
     * @param index of the Object downloaded
     * @param contentType of the Object downloaded
     * @param requestStartTime Request Start Time
     * @param durationUntilData Duration Until Data
     * @param durationInIO Duration in IO
     * @param requestEndTime Request End Time
     * @param dataSize of the Object Downloaded
     */
    public static void nativeReportDownload(final String uuid, final String uri, final int bitrate,
            final int index, final String contentType, final long requestStartTime, final int durationUntilData,
            int durationInIO, final long requestEndTime, final int dataSize) {

        try {
            if (DRMUtilities.QOS_MANAGER.isQOSEnabled()) {
                if (DRMUtilities.isLoggableV()) {
                    DRMUtilities.v(TAG, "Reporting Download Event");
                    DRMUtilities.v(TAG, "  UUID:               %s", uuid);
                    DRMUtilities.v(TAG, "  URI:                %s", uri);
                    DRMUtilities.v(TAG, "  Bitrate:            %d", bitrate);
                    DRMUtilities.v(TAG, "  Index:              %d", index);
                    DRMUtilities.v(TAG, "  Content Type:       %s", contentType);
                    DRMUtilities.v(TAG, "  Request Start Time: %d", requestStartTime);
                    DRMUtilities.v(TAG, "  Request End Time:   %d", requestEndTime);
                    DRMUtilities.v(TAG, "  Duration To Data:   %d", durationUntilData);
                    DRMUtilities.v(TAG, "  Duration In IO:   %d", durationInIO);
                    DRMUtilities.v(TAG, "  Data Size:          %d", dataSize);
                }

                // A malformed uuid or uri throws, and the catch below drops the event after
                // logging it.
                final QOSEvent.MediaFragmentDownloadedEvent qosEvent = new QOSEvent.MediaFragmentDownloadedEvent(
                        UUID.fromString(uuid), URI.create(uri));

                final QOSInfo.MediaFragmentDownload fragmentDownload = new QOSInfo.MediaFragmentDownload();

                // The download client is the player
                fragmentDownload.mDownloadClientType = QOSInfo.DownloadClientType.PLAYER;

                final QOSInfo.MediaFragment mediaFragment = new QOSInfo.MediaFragment();
                mediaFragment.mDataSize = dataSize;
                // Duration is the end time minus the start time. Example: start 1000 and end 1450
                // give 450.
                mediaFragment.mDuration = requestEndTime - requestStartTime;
                mediaFragment.mForCache = false;
                mediaFragment.mBitrate = bitrate;

                final QOSInfo.DownloadedDataFragment downloadedFragment = new QOSInfo.DownloadedDataFragment(
                        contentType, dataSize, requestEndTime - requestStartTime, HttpURLConnection.HTTP_OK, index);
                downloadedFragment.mDurationUntilData = durationUntilData;
                downloadedFragment.mStartTime = requestStartTime;
                downloadedFragment.mEndTime = requestEndTime;
                downloadedFragment.mDurationInIO = durationInIO;
                downloadedFragment.setURL(new URL(uri));

                mediaFragment.addDownloadedDataFragment(downloadedFragment);

                fragmentDownload.mMediaFragment = mediaFragment;
                qosEvent.mMediaFragmentDownload = fragmentDownload;

                DRMUtilities.QOS_MANAGER.ingestEvent(qosEvent);

            }

        } catch (Exception ex) {
            // Just in case...
            DRMUtilities.e(TAG, "Error while creating download event: " + ex.getMessage(), ex);
        }
    }

    /** Thread local storage enabling the tracking of native HTTP request contextual data. */
    static ThreadLocal<NativeHTTPRequestContext> sNativeHTTPRequestContext = new ThreadLocal<NativeHTTPRequestContext>() {

        @Override
        protected NativeHTTPRequestContext initialValue() {
            return new NativeHTTPRequestContext();
        };

    };

    /** Thread local storage indicating that the license acquisition handler was used. */
    static ThreadLocal<Boolean> sUseLicenseAcquisitionHandler = new ThreadLocal<Boolean>() {

        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        };

    };

    /**
     * Set the native HTTP request context in use.
     *
     * @param httpRequestContext to use.
     */
    public static void setNativeHTTPRequestContext(NativeHTTPRequestContext httpRequestContext) {
        // Replaces the context for the calling thread only.
        sNativeHTTPRequestContext.set(httpRequestContext);
    }

    /**
     * Retrieves the HTTP request context.
     *
     * @return The Native HTTP Request Context.
     */
    public static NativeHTTPRequestContext getNativeHTTPRequestContext() {
        return sNativeHTTPRequestContext.get();
    }

    // Thread local variables

    /** A thread local variable that sets whether HTTP caching is on or off. */
    static ThreadLocal<Boolean> sEnableHTTPCaching = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    static ThreadLocal<Boolean> sEnableInMemoryHTTPCaching = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Allows enabling the HTTP response caching for the running thread.
     */
    public static void enableHTTPCachingForThread() {
        sEnableHTTPCaching.set(Boolean.TRUE);
    }

    /**
     * Allows disabling the HTTP response caching for the running thread.
     */
    public static void disableHTTPCachingForThread() {
        sEnableHTTPCaching.set(Boolean.FALSE);
    }

    /**
     * Print some information about the current setup of the DRM agent to the console.
     *
     * @param memInfo to record
     */
    public static void printVersionInfo(ActivityManager.MemoryInfo memInfo) {
        // A null argument keeps the earlier sMemoryInfo. At least one non-null call must have
        // happened, or the memory lines below dereference null.
        if (memInfo != null) {
            sMemoryInfo = memInfo;
        }

        final DRMAgentVersionInfo versionInfo = DRMAgent.DRMAgentFactory.getDRMVersion();

        final String cpuInfo = readCPUInfo();
        // Each field has two key names, because /proc/cpuinfo layouts differ between CPU families.
        // When both are absent the value is "UNKNOWN".
        String cpuModel = getCPUInfoField(cpuInfo, "model name");

        if (cpuModel == null) {
            cpuModel = getCPUInfoField(cpuInfo, "Processor");
        }

        if (cpuModel == null) {
            cpuModel = "UNKNOWN";
        }

        String vendorId = getCPUInfoField(cpuInfo, "vendor_id");

        if (vendorId == null) {
            vendorId = getCPUInfoField(cpuInfo, "Hardware");
        }

        if (vendorId == null) {
            vendorId = "UNKNOWN";
        }

        DRMUtilities
                .d(TAG,
                        "=============================================================================================================");
        DRMUtilities
                .d(TAG,
                        "++===========================================================================================================");
        DRMUtilities.d(TAG, "|| INSIDE Secure DRM Fusion Downloadable Agent");
        DRMUtilities.d(TAG, "||     API Version:          v" + versionInfo.getAPIVersion() + " built on "
                + versionInfo.getAPIBuildDate());
        DRMUtilities.d(TAG, "||     Platform Information: " + Build.MODEL + "/" + Build.PRODUCT + "/"
                + Build.VERSION.SDK_INT + "/" + Build.MANUFACTURER);
        DRMUtilities.d(TAG, "||     OS Information:       " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT
                + ") - " + System.getProperty("os.name") + "/" + System.getProperty("os.version") + "/"
                + System.getProperty("os.arch"));
        DRMUtilities.d(TAG, "||     CPU Vendor:           " + vendorId);
        DRMUtilities.d(TAG, "||     CPU Model:            " + cpuModel);
        DRMUtilities.d(TAG, "||     Memory Information");
        DRMUtilities.d(TAG, "||         Available/Total: %s/%s",
                DRMUtilities.readableFileSize(sMemoryInfo.availMem), getTotalMemoryAvailable(sMemoryInfo));

        DRMUtilities.d(TAG, "||         Threshold/Low:   %s/%s",
                DRMUtilities.readableFileSize(sMemoryInfo.threshold), sMemoryInfo.lowMemory ? "yes" : "no");

        DRMUtilities
                .d(TAG,
                        "++===========================================================================================================");
        DRMUtilities
                .d(TAG,
                        "=============================================================================================================");

    }

    /**
     * Print the RAD information of the DRM agent to the console.
     */
    public static void printRADInfo() {

        DRMUtilities
                .d(TAG,
                        "=============================================================================================================");
        DRMUtilities
                .d(TAG,
                        "++===========================================================================================================");
        DRMUtilities.d(TAG, "|| INSIDE Secure DRM Fusion Downloadable Agent");

        DRMUtilities.d(TAG, "||     RAD Information");
        if (sRADInfo.customerIdentifier != -1) {
            DRMUtilities.d(TAG, "||         Customer Identifier: %s", sRADInfo.getCustomerIdentifier());
        }
        if (sRADInfo.generationDate != -1) {
            DRMUtilities.d(TAG, "||         Generation Date:     %s", sRADInfo.getGenerationDate());
        }
        DRMUtilities.d(TAG, "||         Expiration Date:     %s", sRADInfo.getExpirationDate());
        if (sRADInfo.type != -1) {
            DRMUtilities.d(TAG, "||         Type:                %s", sRADInfo.getType());
        }

        DRMUtilities
                .d(TAG,
                        "++===========================================================================================================");
        DRMUtilities
                .d(TAG,
                        "=============================================================================================================");

    }

    /**
     * Retrieve total memory available. Note that this constant was present only on API >= 16
     *
     * @param memoryInfo memory info fetched from API
     * @return the human readable size
     */
    private static String getTotalMemoryAvailable(final ActivityManager.MemoryInfo memoryInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return "Not Available";
        }

        return getTotalMemoryCompatV16(memoryInfo);

    }

    /**
     * Kept in its own method so the API 16 field totalMem is referenced only after the version
     * check in the caller.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static String getTotalMemoryCompatV16(final ActivityManager.MemoryInfo memoryInfo) {
        return DRMUtilities.readableFileSize(memoryInfo.totalMem);
    }

    /**
     * Reads and returns /proc/cpuinfo
     *
     * @return contents of /proc/cpuinfo
     */
    private static String readCPUInfo() {
        // Returns "" when the file is missing or unreadable. Every line read is ended with "\n".
        String result = "";

        boolean foundFile = new File("/proc/cpuinfo").exists();

        try {
            if (foundFile) {
                BufferedReader brCpuInfo = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                if (brCpuInfo != null) {
                    try {
                        String aLine;
                        while ((aLine = brCpuInfo.readLine()) != null) {
                            result += aLine + "\n";
                        }
                    } finally {
                        brCpuInfo.close();
                    }
                }
            }
        } catch (IOException ex) {
            // Just in case
            DRMUtilities.e(TAG, "Error while extracting CPU information: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Retrieve the key value for the specific key in /proc/cpuinfo
     *
     * @param cpuInfo
     *            Previously retrieved info using {@link #readCPUInfo()}
     * @param field_name
     *            The field to be retrieved
     * @return The value in the file for the field specified
     */
    private static String getCPUInfoField(String cpuInfo, String field_name) {
        // Example: "model name\t: ARMv7\n" yields "ARMv7". The fallback form needs a leading
        // newline, so it cannot match on the very first line. Text from readCPUInfo ends every
        // line with "\n", so end_pos is always found for a match.
        String find_str = field_name + "\t: ";
        int start_pos = cpuInfo.indexOf(find_str);

        // For slightly different format...
        if (start_pos < 0) {
            find_str = "\n" + field_name + ": ";
            start_pos = cpuInfo.indexOf(find_str);
            if (start_pos < 0) {
                return null;
            }
        }
        int val_start_pos = start_pos + find_str.length();
        int end_pos = cpuInfo.indexOf("\n", val_start_pos);

        return cpuInfo.substring(val_start_pos, end_pos);
    }

    /**
     * Allows enabling the in memory HTTP response caching for the running thread.
     */
    public static void enableInMemoryHTTPCachingForThread() {
        sEnableInMemoryHTTPCaching.set(Boolean.TRUE);
    }

    /**
     * Allows disabling the in memory HTTP response caching for the running thread.
     */
    public static void disableInMemoryHTTPCachingForThread() {
        sEnableInMemoryHTTPCaching.set(Boolean.FALSE);
    }

    /**
     * Returns a ByteBuffer to the pool.
     *
     * @param byteBuffer the buffer to release
     */
    public static void returnByteBufferToPool(ByteBuffer byteBuffer) {
        ObjectPool.getByteBufferObjectPool().releaseObject(byteBuffer);
    }

    /**
     * Represents the response fields of an HttpResponse in the native layer.
     */
    public static class HttpRequestCallbackResponse {
        /** Body of the response */
        public ByteBuffer mResponseBodyByteBuffer;

        /** Headers of the response */
        public String mResponseHeaders;

        /** Native http call error */
        public int mJNIError = JNI_DRM_SUCCESS;

        /** HTTP response code */
        public int mResponseCode = -1;

        /** Length of body */
        public int mResponseBodyLength = 0;
    }

    /**
     * Listener for callbacks coming from the native layer.
     */
    public interface DRMNativeCallbackListener {
        /**
         * Error reported by the native layer.
         *
         * @param error Error code
         * @param url Target of the current HTTP request
         */
        public void onError(int error, String url);

        public void onError(DRMError error, URI url);

        public DRMAgentConfiguration getLatestDRMAgentConfiguration();
    }

    /**
     * Represents an object to keep track of native HTTP request context data.
     */
    public static class NativeHTTPRequestContext {

        public String _urlOverride;

        public List<String> _redirects = new ArrayList<String>(3);

        public String _originalURL;

        public NativeHTTPRequestContext() {
        }

        public boolean hasRedirects() {
            return _redirects.size() > 0;
        }

        public void addRedirectedVia(String redirectTo) {
            _redirects.add(redirectTo);
        }

        public boolean hasURLOverride() {
            return _urlOverride != null;
        }

        public void reset() {
            _urlOverride = null;
            _originalURL = null;
            _redirects.clear();
        }

    }

    /**
     * Retrieves a ByteBuffer from the pool.
     *
     * @return A ByteBuffer.
     */
    public static ByteBuffer acquireByteBufferFromPool(int requestedLength) {
        // Buffers acquired here are returned through returnByteBufferToPool or released on the
        // error paths of the HTTP callback.
        return ObjectPool.getByteBufferObjectPool().acquireObject(Integer.valueOf(requestedLength));
    }

    public static native ByteBuffer createByteBuffer(final int length);

    public static native void releaseByteBuffer(final ByteBuffer buffer);

    public static native void free(final long pointer);

    public static native long nativeResolveDaandContextHandle();

    private static native byte[] nativeGetPlayReadyDeviceID();

    private static native int nativeDatabaseStoreReset();

    private static native int nativeDatabaseStoreCleanup();

    private static native int nativeSetHdmiFromBroadcast(boolean hdmiConnected);

    private static native int nativeSetHdcpFromBroadcast(boolean hdcpConnected);

    private static native int nativeSetMiracastFromBroadcast(boolean miracastConnected);

    private static native int nativeGetLastError();

    private static native int nativeShakedown();

    private static native int nativeIsDeviceRooted();

    /**
     * Wrapper for native API IsTimeTrusted
     * @return 0 if the clock is not trusted
     */
    private static native int nativeIsTimeTrusted();

    private static native int nativeUninitializeAgent(long daandContextPtr);

    private static native int nativeVerifyRootDetectionSupportFeature(long daandContextHandle);

    private static native int nativeInitializeAgent(String applicationPath, String nativeLibraryPath,
            String deviceParam, int logLevel, byte[] agentId, boolean pkiPresent, RADInfo radInfo);

    private static native int nativeInstallDrmData(long daandContextPtr, InputStream input, int size,
        int acquireLicense, String friendlyName, String customData, NativeInstallLicenseResponseHolder nativeInstallLicenseResponseHolder);

    private static native int nativeLoadPkiCredentials(byte[] pkiData, int pkiDataLength, int pkiType, String applicationPath);

    private static native RetrieveJoinedDomainsResponse[] nativeDomainsGetInfo(long daandContextPtr);

    private static native GenerateJoinDomainChallengeResponse nativeGenerateJoinDomainChallenge(long daandContextPtr, InputStream domainService, int domainServiceLength, String customData, String domainFriendlyName);

}
