package com.cd.sdk.lib.obmelia.drm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.cd.sdk.lib.interfaces.drm.ICDDRMAgentInitDelegate;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.cd.sdk.lib.interfaces.security.IDeviceRootChecker;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.requests.RequestBase;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.DRMPurgeOption;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.PKIType;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;
import sdk.tordavia.common.utilities.StringUtility;

/**
 * Singleton class for the Inside Secure Agent.
 */
public class CDDrmAgent implements IDeviceRootChecker {

    // Whether acquireLicense parses the content info (AcquireLicenseRequest)
    // instead of installing a PlayReady initiator (InstallEntitlementRequest).
    private static boolean shouldParseContentInfo = false;

    // Lock to lock around checking if initialized and initializing locks.
    private static Lock initLock = new ReentrantLock();

    //Singleton instance
    private static CDDrmAgent instance = null;

    //Inside Secure DRM Agent
    private DRMAgent drmAgent;

    // Local flag if agent is initialized and is initializing
    private boolean initialized = false;
    private boolean initializing = false;

    // Local result holders for the agent.
    Enums.LicenseAcquisitionResult licenseAcquisitionResult = Enums.LicenseAcquisitionResult.NONE;

    // Context
    private Context context;
    private IPlayreadyResourceProvider resourceProvider;

    // Lock around accessing license results
    private Lock lock = new ReentrantLock();

    /**
     * Private so that getInstance is the only way to create the agent. The context and resource
     * provider stay fixed for the life of the singleton.
     */
    private CDDrmAgent(Context context, IPlayreadyResourceProvider resourceProvider) {
        this.context = context;
        this.resourceProvider = resourceProvider;
    }

    /**
     * @return Inside Secure DRM Agent
     */
    public DRMAgent getDRMAgent() {

        // Before initialization this only logs a warning and still returns null, so callers must
        // handle null.
        if (this.drmAgent == null)
            SdkLog.getLogger().log(Level.WARNING, "DRMAgent is not initialized");

        return this.drmAgent;
    }

    /**
     * public static method to instantiate if needed and return a single instance
     * of the agent.
     *
     * @return singleton instance of the agent, or null if it could not be created
     */
    public static CDDrmAgent getInstance(ICDDrmAgentInitDependencyContainer container) {

        // If we have not created an instance, we create one
        if (instance == null) {
            // With no container, nothing is created and null is returned. A later call with a
            // container can still create the instance.
            if (container == null) {
                SdkLog.getLogger().log(Level.SEVERE, "Could not initialize agent! No initialization options specified.");
            } else {
                // Only the first non-null container takes effect. Later containers are ignored,
                // including their shouldParseContentInfo value.
                instance = new CDDrmAgent(container.getContext(), container.getPlayReadyResourceProvider());
                CDDrmAgent.shouldParseContentInfo = container.getAcquireLicenseShouldParseContentInfo();
            }
        }

        return instance;
    }

    /**
     * Initializes the Inside Secure DRM Agent synchronously.
     * Note this method blocks and should not be called from the main thread; use initializeAsync there.
     * acquireLicense also initializes the agent lazily when needed.
     */
    public synchronized void initialize() throws DRMDownloadException {

        try {
            // Waits at most 2.5 s for the shared init lock. A timeout is thrown here and rewrapped
            // by the catch below as a DRMDownloadException.
            if (!initLock.tryLock(2500, TimeUnit.MILLISECONDS)) {
                SdkLog.getLogger().log(Level.SEVERE, "Timeout received while waiting for lock");

                initialized = false;
                throw new DRMAgentException("Timeout received while waiting for lock");
            }

            // initLock is reentrant and this method is synchronized, because
            // setDRMAgentconfiguration calls back into initialize on the same thread. That inner
            // call sees initializing == true and skips all work.
            if (!initializing && !initialized) {
                initializing = true;

                // With no agent yet, a new one is created. Otherwise the existing agent only gets
                // its configuration reapplied.
                if (drmAgent == null) {
                    if (DRMAgent.DRMAgentFactory.isInitialized())
                        SdkLog.getLogger().log(Level.SEVERE, "Agent instance already initialized, but we have no reference to it");

                    SdkLog.getLogger().log(Level.INFO, "Initializing DrmAgent");

                    DRMLogLevel level;
                    // CDLog levels below Log.INFO (VERBOSE, DEBUG) map to the agent's DETAIL
                    // level; everything else maps to INFO.
                    if (CDLog.getLogLevel() < Log.INFO) {
                        level = DRMLogLevel.DETAIL;
                    } else {
                        level = DRMLogLevel.INFO;
                    }

                    // Passed to the agent factory as bytes through StringUtility.toByte.
                    String initParamsString = "494e5349010000003011aa24b50bb0176d44a3a905546ceb1200000000000000d00100002c4563bd2e2f7198264969cc3a6beb439dbeed741c1ba96f8199ecd832702369e56cdb1ff7c74815d09573a03e25cf60a7e5687b2b219c57af2c1219b6d0f23a42b28f652f6f52403de035fba7402e3894a910ae10f367b30acf8650b284c33d23c1e4706714dfcd0e1e85d93e67e2ddb943bf6de0f8ec37f8046739596bb3e8a35d7da829f922f0b42a42e2445c63763345f316bc7f95add66d22ae8b57d104491da86a041d3aa70cea9571e2001663b569cbd6248bcbd831cc8879d51595126cf0f55946b3ef3440c446a3d14003d16205d2342e91b8954752fc7278ed188d3bdbf0543ec6986cc8327aad1f77fc9f76e3ae7236393ef22aa74a52afb05bffe5f18b12bcd7488f1d6dd61a57f799398e57e99cb512cbe56d8abf9eb27a85c19933f0a8e2d45c329875cf6addf9304228e5e1e35786007e39b01fc3a02f09f65249914a6d6dbe417fed487a0f3bd2eb73a3394e17fe1bcb2f0fe4c80f008b4f0df92d7f11778a26acc7ed389fd7752aba24f775dc6634db7e72a9bc486826c1e531827e468b36e16bcb1648cd87acb6b9b3d70fa6c68df0eee5aae925799721b53fce450c42e1de3e21caeb32b963cd25aeb466231fa8d9f117a3683cacd4c81041e60d40c66e1b39d42d6c362e4c6ddbf4d74b515f0328c3307360039e0b3d03bac8fc";

                    // Will contain all of our certificates and keys
                    List drmAgentInitList = new ArrayList();

                    // Any failure reading a key or certificate from the resource provider aborts
                    // initialization. The outer catch reports it as
                    // ModelCertificateInvalidException.
                    try {
                        SdkLog.getLogger().log(Level.FINE, "Importing certificates and keys via new DRM init: ");

                        // Cross System Certificates and Private Key
                        drmAgentInitList.add(new Pair(PKIType.WMDRMPD_PRIVATE_KEY, resourceProvider.getWMPrivateKeyResource()));
                        drmAgentInitList.add(new Pair(PKIType.WMDRMPD_TEMPLATE_CERTIFICATE, resourceProvider.getWMCertificateResource()));

                        // PlayReady Keys and Certificates
                        drmAgentInitList.add(new Pair(PKIType.PLAYREADY_MODEL_PRIVATE_KEY, resourceProvider.getPRPrivateKeyResource()));
                        drmAgentInitList.add(new Pair(PKIType.PLAYREADY_MODEL_CERTIFICATE, resourceProvider.getPRCertificateResource()));

                        SdkLog.getLogger().log(Level.INFO, "Certificates and keys imported");
                    } catch (Exception e) {
                        SdkLog.getLogger().log(Level.WARNING, "Could not import certificates and keys: ", e);

                        initialized = false;
                        throw e;
                    }

                    SdkLog.getLogger().log(Level.INFO, "Initializing Agent instance");

                    DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest drmAgentCreationRequest =
                            new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(context,
                                    StringUtility.toByte(initParamsString),
                                    drmAgentInitList);

                    drmAgentCreationRequest.setDRMLogLevel(level);
                    // Asks the agent to use the device identifier; getDeviceIdentifier reads the
                    // PlayReady device ID back from the agent.
                    drmAgentCreationRequest.setForceUseDeviceIdentifier(true);

                    // create the DRMAgent instance
                    drmAgent = DRMAgent.DRMAgentFactory.getInstance(drmAgentCreationRequest);
                    // Ensure all configuration is set correctly
                    setDRMAgentconfiguration();

                    SdkLog.getLogger().log(Level.INFO, "Completed Initializing Inside Secure Library");
                    // Set only after setDRMAgentconfiguration succeeds, so a configuration failure
                    // leaves the agent uninitialized.
                    initialized = true;
                } else {
                    SdkLog.getLogger().log(Level.INFO, "Already initialized, will not do that again");
                    // Reached when an agent exists but initialized is false, for example after an
                    // earlier failed attempt.
                    setDRMAgentconfiguration();
                    initialized = true;
                }
            }

        } catch (Exception ex) {
            // Every failure, including the lock timeout and the configuration step, surfaces as
            // ModelCertificateInvalidException with the cause attached.
            SdkLog.getLogger().log(Level.WARNING, "Error initializing DRMAgent. Please ensure you called deletePlayREadyStoreFile", ex);
            initialized = false;
            throw new DRMDownloadException(
                    "There was an error while initializing the Inside Secure Library.  Please check your certificates and private keys.",
                    Enums.CDDRMDownloadExceptionType.ModelCertificateInvalidException, ex);
        } finally {
            // Cleared on every exit path so that a failed attempt does not block later attempts at
            // the guard above.
            initializing = false;
            initLock.unlock();
        }
    }

    /**
     * Initiates initialization of the Inside Secure Agent in a background task.
     * Provides an asynchronous way to initialize and provides a callback when initialization is complete.
     *
     * @param asyncInitializedDelegate delegate to let the caller know that initialization is complete.
     */
    public synchronized void initializeAsync(RequestBase askModel, ICDDRMAgentInitDelegate asyncInitializedDelegate) {
        // Initialization runs through AgentInitTask with an empty parameter array. The delegate is
        // handed to that task.
        new AgentInitTask(this, asyncInitializedDelegate).execute(new RequestBase[0]);
    }

    /**
     * Sets DRM Agent properties and the license acquisition handler, then ensures the agent is initialized.
     * acquireLicense calls setDRMAgentconfiguration if needed.
     *
     * @throws DRMDownloadException
     */
    public void setDRMAgentconfiguration() throws DRMDownloadException {

        // Only configure once the agent instance exists
        if (this.drmAgent != null) {

            // Build Local Configuration.
            // These values control request lengths and if the client is in offline mode.
            DRMAgentConfiguration config = this.drmAgent.getDRMAgentConfiguration();

            // Headless HLS is disabled
            config.setUseHeadlessHLS(false);

            // Local settings
            config.setHttpConnectionTimeout(30);
            // Both HTTP timeouts are in seconds: 30 s to connect and 60 s for data.
            config.setHttpConnectionDataTimeout(60);// in seconds
            config.setOfflineMode(false);
            // Offline mode is turned off, so the agent may contact license servers.
            config.setNativePlayerBufferSize(10000);

            config.setUserAgent("ObmeLia/X (DRM Fusion Agent Reference Player)");

            // Get the license acquisition handler
            DRMLicenseAcquisitionHandler licenseHander = new AgentLicenseHandler(this);
            ((PlayReadyDRMLicenseAcquisitionHandler) licenseHander).setAcknowledgeLicenseAsynchronously(false);

            // Set the handler on the DRMAgent to configure the license acquisition
            config.setDRMLicenseAcquisitionHandler(licenseHander);

            // set the configuration on the DRMAgent instance
            this.drmAgent.setDRMAgentConfiguration(config);

            // When the agent is already initialized, initialize returns at its guard, so this is
            // cheap on repeated calls. Failures are rewrapped as GENERAL_DRM_ERROR.
            try {
                this.initialize();

            } catch (DRMDownloadException e) {
                SdkLog.getLogger().log(Level.SEVERE, "DRM Agent initialization failed");
                throw new DRMDownloadException("DRM Agent initialization failed", Enums.CDDRMDownloadExceptionType.GENERAL_DRM_ERROR, e);
            }
        }

    }

    /**
     * Acquire a PlayReady license which allows you to either as an entitelement, playback or download content.
     * This is the actual low level license acquisition.
     *
     * @param requestLicenseModel the AcquireLicenseModel object containing all the data required to acquire a license
     * @return the license response when the license was acquired
     */
    public AcquireLicenseResponse acquireLicense(AcquireLicenseRequest requestLicenseModel) throws DRMDownloadException {

        // Each call on an initialized agent reapplies the configuration, which installs a fresh
        // AgentLicenseHandler. This blocks, so it should not run on the main thread.
        if (!initialized || initializing) {
            // If this is called on background thread initialize will block until complete.
            initialize();
        } else {
            //Ensure config is set correctly if already initialized
            setDRMAgentconfiguration();
        }

        return acquireLicenseInternal(requestLicenseModel);
    }

    private AcquireLicenseResponse acquireLicenseInternal(AcquireLicenseRequest requestLicenseModel) throws DRMDownloadException {

        // The result is reset to NONE first because updateLicenseResult only overwrites NONE or
        // LICENSE_ACKNOWLEDGEMENT_REQUESTED. Without the reset, a SUCCESS or ERROR from an earlier
        // request would stick.
        boolean licenseAcquired = false;

        // Reset license result
        this.licenseAcquisitionResult = Enums.LicenseAcquisitionResult.NONE;

        AcquireLicenseResponse acquireLicenseResponse;

        // This static flag comes from the first container passed to getInstance.
        if (shouldParseContentInfo) {

            // Uses AcquireLicenseRequest -- parses content info
            SdkLog.getLogger().log(Level.FINE, "Acquiring license using AcquireLicenseRequest (parses content info)");

            DRMContent drmContent;
            try {
                // PlayReady is always requested here. An unrecognized URL format also ends as
                // ERROR, which toLicenseResponse turns into an exception.
                drmContent = getDRMContentForURL(requestLicenseModel.contentURL, true);
            } catch (Exception e) {
                SdkLog.getLogger().log(Level.SEVERE, "Error accessing the content.  Please check the content URL or Path.", e);
                this.updateLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
                return this.toLicenseResponse(licenseAcquisitionResult);
            }

            // The returned response depends only on licenseAcquisitionResult. licenseAcquired is
            // only logged, so a true return with the result still NONE still throws.
            DRMLicenseAcquisitionHandler licenseHandler = new RequestLicenseHandler(this, requestLicenseModel);
            ((PlayReadyDRMLicenseAcquisitionHandler) licenseHandler).setAcknowledgeLicenseAsynchronously(false);

            try {
                com.obmelia.drmagent.v2.AcquireLicenseRequest agentRequest =
                        new com.obmelia.drmagent.v2.AcquireLicenseRequest(drmContent, licenseHandler);
                agentRequest.setDRMScheme(licenseHandler.getRequiredDRMScheme());
                agentRequest.setCustomData(requestLicenseModel.authToken);
                // Asks the agent to run the request synchronously on this thread.
                agentRequest.setUseAsync(false);
                licenseAcquired = this.drmAgent.acquireLicense(agentRequest);
            } catch (DRMAgentException d) {
                SdkLog.getLogger().log(Level.SEVERE, "DRMAgentException: ", d);
                this.updateLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
                licenseAcquired = false;
            } catch (Exception e) {
                SdkLog.getLogger().log(Level.SEVERE, "DRMAgentException: ", e);
                this.updateLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
                licenseAcquired = false;
            }

            SdkLog.getLogger().log(Level.FINE, "License Acquisition: " + licenseAcquired + " Result: " + this.licenseAcquisitionResult);
            acquireLicenseResponse = this.toLicenseResponse(licenseAcquisitionResult);

        } else {
            // InstallEntitlementRequestType: Uses an InstallEntilementRequest and return based on InstallEntitlementResponse
            SdkLog.getLogger().log(Level.FINE, "Acquiring license using InstallEntitlementRequest (uses web initiator)");

            try {
                // A throwaway request carries only the services domain, so
                // getlicenseAcquisitionURL derives the license URL from that domain alone.
                String servicesDomain = requestLicenseModel.ServicesDomain;
                AcquireLicenseRequest domainRequest = new AcquireLicenseRequest();
                domainRequest.ServicesDomain = servicesDomain;
                String licenseUrl = domainRequest.getlicenseAcquisitionURL();

                // The initiator has an empty KID and uses the same URL for both LA_URL and
                // LUI_URL. The URL is appended as-is.
                StringBuilder initiator = new StringBuilder();
                initiator.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                initiator.append("<PlayReadyInitiator xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols/\">");
                initiator.append("<LicenseAcquisition>");
                initiator.append("<Header>");
                initiator.append("<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">");
                initiator.append("<DATA>");
                initiator.append("<PROTECTINFO>");
                initiator.append("<KEYLEN>16</KEYLEN>");
                initiator.append("<ALGID>AESCTR</ALGID>");
                initiator.append("</PROTECTINFO>");
                initiator.append("<KID></KID>");
                initiator.append("<LA_URL>").append(licenseUrl).append("</LA_URL>");
                initiator.append("<LUI_URL>").append(licenseUrl).append("</LUI_URL>");
                initiator.append("</DATA>");
                initiator.append("</WRMHEADER>");
                initiator.append("</Header>");
                initiator.append("</LicenseAcquisition>");
                initiator.append("</PlayReadyInitiator>");

                String initiatorString = initiator.toString();

                InstallEntitlementRequest request =
                        new InstallEntitlementRequest(InstallEntitlementRequest.InstallEntitlementRequestType.PR_INITIATOR, initiatorString);

                request.setCustomData(requestLicenseModel.authToken);

                InstallEntitlementResponse response = this.drmAgent.installEntitlement(request);
                InstallEntitlementResponse.InstallEntitlementResponseType code = response.getInstallEntitlementResponseType();

                // Only SUCCESS leads to a returned response. LICENSE_ACKNOWLEDGEMENT_REQUESTED and
                // JOIN_DOMAIN_REQUIRED fall to toLicenseResponse's default branch and throw. An
                // unknown code maps to NONE, which also throws.
                switch (code) {
                    case SUCCESS:
                        this.updateLicenseResult(Enums.LicenseAcquisitionResult.SUCCESS);
                        SdkLog.getLogger().log(Level.FINE, "InstallEntitlementResponseType returned SUCCESS");
                        licenseAcquired = true;
                        break;
                    case LICENSE_ACKNOWLEDGEMENT_REQUESTED:
                        this.updateLicenseResult(Enums.LicenseAcquisitionResult.LICENSE_ACKNOWLEDGEMENT_REQUESTED);
                        SdkLog.getLogger().log(Level.FINE, "InstallEntitlementResponseType returned LICENSE_ACKNOWLEDGEMENT_REQUESTED");
                        break;
                    case JOIN_DOMAIN_REQUIRED:
                        this.updateLicenseResult(Enums.LicenseAcquisitionResult.JOIN_DOMAIN_REQUIRED);
                        SdkLog.getLogger().log(Level.FINE, "InstallEntitlementResponseType returned JOIN_DOMAIN_REQUIRED");
                        break;
                    default:
                        this.updateLicenseResult(Enums.LicenseAcquisitionResult.NONE);
                        SdkLog.getLogger().log(Level.FINE, "InstallEntitlementResponseType returned unknown code: " + code.toString());
                        break;
                }
            } catch (DRMAgentException d) {
                SdkLog.getLogger().log(Level.SEVERE, "DRMAgentException: ", d);
                this.updateLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
            } catch (Exception e) {
                SdkLog.getLogger().log(Level.SEVERE, "DRMAgentException: ", e);
                this.updateLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
            }

            SdkLog.getLogger().log(Level.FINE, "License Acquisition: " + licenseAcquired + " Result: " + this.licenseAcquisitionResult);
            acquireLicenseResponse = this.toLicenseResponse(licenseAcquisitionResult);
        }

        return acquireLicenseResponse;
    }

    /**
     * This initializes or reconfigures the agent just like acquireLicense. A null usePlayReady
     * throws NullPointerException when it is unboxed below.
     */
    public DRMContent getDRMContentForURL(String uri, Boolean usePlayReady) throws Exception {
        if (!initialized || initializing) {
            // If this is called on background thread initialize will block until complete.
            initialize();
        } else {
            //Ensure config is set correctly if already initialized
            setDRMAgentconfiguration();
        }

        DRMContentFormat dcFormat = null;

        // First determine if we can support it
        Boolean isSupportedUri = true;
        URI playbackUri;

        // Convert to URI first.
        try {
            playbackUri = new URI(uri);
        } catch (URISyntaxException e) {
            // The URISyntaxException is kept as the cause of the generic exception thrown here.
            throw new Exception("Unable to convert url to URI:", e);
        }

        // Format is chosen by the first matching suffix, so branch order matters. The first four
        // checks are case-sensitive, and "m3u8" has no dot. For example, "a.m3u8?t=1" matches
        // nothing and throws, and "movie.WMV" throws too. "x.ismv/Manifest" becomes PIFF rather
        // than SMOOTH_STREAMING because ".ismv" is matched anywhere, ignoring case.
        if (playbackUri.toString().endsWith("m3u8")
                ||
                playbackUri.toString().endsWith("m3u")) {
            dcFormat = DRMContentFormat.HTTP_LIVE_STREAMING;
        } else if (playbackUri.toString().endsWith(".wmv")
                ||
                playbackUri.toString().endsWith(".wma")) {
            dcFormat = DRMContentFormat.WINDOWS_MEDIA;
        } else if (playbackUri.toString().endsWith(".pyv")
                ||
                playbackUri.toString().endsWith(".pya")
                ||
                playbackUri.toString().endsWith(".asf")) {
            dcFormat = DRMContentFormat.PLAYREADY_ASF;
        } else if (playbackUri.toString().endsWith(".piff")
                ||
                playbackUri.toString().toLowerCase().contains(".ismv")) {
            dcFormat = DRMContentFormat.PIFF;
        } else if (playbackUri.toString().toLowerCase().endsWith("/manifest")) {
            dcFormat = DRMContentFormat.SMOOTH_STREAMING;
        } else if (playbackUri.toString().toLowerCase().endsWith(".uvu")
                ||
                playbackUri.toString().toLowerCase().endsWith(".uvvu")) {
            dcFormat = DRMContentFormat.CFF;

        } else if (playbackUri.toString().toLowerCase().endsWith(".epub")
                ||
                playbackUri.toString().toLowerCase().endsWith(".enc")) {
            dcFormat = DRMContentFormat.PLAYREADY_ENVELOPE;

        } else {
            isSupportedUri = false;
        }

        if (!isSupportedUri) {
            throw new Exception("Format not recognized from url.");
        }

        SdkLog.getLogger().log(Level.FINE, "Sufficient information available, will populate an object instance for " + playbackUri);

        // Create a DRMContent instance
        DRMScheme scheme = DRMScheme.PLAYREADY;
        // false selects CLEARTEXT; true selects PLAYREADY.
        if (!usePlayReady) {
            scheme = DRMScheme.CLEARTEXT;
        }

        SdkLog.getLogger().log(Level.FINE, "Creating drm content with uri: " + playbackUri.toString() + " drmContentFormat: " + dcFormat.toString() + " scheme: " + scheme.toString());
        DRMContent drmAgentContent = this.drmAgent.getDRMContent(playbackUri, dcFormat, scheme);

        return drmAgentContent;
    }

    /**
     * Wrapper method for requesting a license async.
     *
     * @param requestLicenseModel the AcquireLicenseModel object containing all the data required to acquire a license
     * @param licenseDelegate     callback from the license acquisition thread
     */
    public void acquireLicenseAsync(AcquireLicenseRequest requestLicenseModel, DRMDownloadClientDelegate<AcquireLicenseResponse> licenseDelegate) {

        // While another initialization is still in progress, this takes the else branch. A
        // configuration error there is only logged, and acquisition proceeds.
        if (!initialized && !initializing) {
            AcquireLicenseInitDelegate asyncAcquireLicenseInitDelegate = new AcquireLicenseInitDelegate(this, requestLicenseModel, licenseDelegate);

            // Initialize in the background first.
            this.initializeAsync(requestLicenseModel, asyncAcquireLicenseInitDelegate);
        } else {
            try {
                setDRMAgentconfiguration();
            } catch (DRMDownloadException ex) {
                SdkLog.getLogger().log(Level.SEVERE, "Unable to set drmAgent config", ex);
            }
            acquireLicenseAsyncAfterInitialize(requestLicenseModel, licenseDelegate);
        }
    }

    /**
     * The latch counts 1 and is shared by the license thread and the await task.
     */
    public void acquireLicenseAsyncAfterInitialize(AcquireLicenseRequest requestLicenseModel, DRMDownloadClientDelegate<AcquireLicenseResponse> licenseDelegate) {
        // Create a counter latch.  We are only waiting on 1.
        CountDownLatch latch = new CountDownLatch(1);
        Thread licenseThread = new LicenseAcquireThread(this, requestLicenseModel, latch);
        AsyncTask<Object, Object, Boolean> awaitThread = new AwaitLicenseTask(this, latch, licenseDelegate);

        // Start thread and begin background task
        licenseThread.start();
        // THREAD_POOL_EXECUTOR lets the await task run in parallel instead of queuing behind tasks
        // on AsyncTask's serial default executor.
        awaitThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Update the license result unless a final result has already been recorded.
     *
     * @param result - is the result of license acquisition
     */
    void updateLicenseResult(final Enums.LicenseAcquisitionResult result) {
        // Once a final result (SUCCESS, ERROR, TIMEOUT, JOIN_DOMAIN_REQUIRED) is recorded, later
        // updates are ignored until the next reset. For example, ERROR followed by SUCCESS stays
        // ERROR.
        lock.lock();

        try {
            if (this.licenseAcquisitionResult == null || this.licenseAcquisitionResult == Enums.LicenseAcquisitionResult.NONE || this.licenseAcquisitionResult == Enums.LicenseAcquisitionResult.LICENSE_ACKNOWLEDGEMENT_REQUESTED)
                this.licenseAcquisitionResult = result;
        } finally {
            lock.unlock();
        }
    }

    final AcquireLicenseResponse toLicenseResponse(final Enums.LicenseAcquisitionResult result) throws DRMDownloadException {
        // Only SUCCESS returns a response; every other result throws LicenseAcquisitionException.
        // The default branch logs the field, not the argument.
        switch (result) {
            case ERROR:
                throw new DRMDownloadException("License request error.", Enums.CDDRMDownloadExceptionType.LicenseAcquisitionException);
            case SUCCESS:
                SdkLog.getLogger().log(Level.FINE, "license success");
                AcquireLicenseResponse response = new AcquireLicenseResponse();
                return response;
            case TIMEOUT:
                SdkLog.getLogger().log(Level.WARNING, "License request timed out");
                throw new DRMDownloadException("License request timed out.", Enums.CDDRMDownloadExceptionType.LicenseAcquisitionException);
            case NONE:
                throw new DRMDownloadException("License request error.", Enums.CDDRMDownloadExceptionType.LicenseAcquisitionException);
            default:
                SdkLog.getLogger().log(Level.FINE, "Invalid license acquisition result = " + this.licenseAcquisitionResult);
                throw new DRMDownloadException("License request error.", Enums.CDDRMDownloadExceptionType.LicenseAcquisitionException);
        }
    }

    /**
     * Gets the DRM Content for a particular URL as well as the DRM Encryption Scheme (i.e. PlayReady or Cleartext)
     *
     * @param uri             - the content uri
     * @param drmContentFormat - the format of the content
     * @param scheme          - the drm encryption scheme
     * @return a DRMContent instance for use during the play back
     *
     * @throws DRMDownloadException Thrown if the DRM Agent cannot be initialized or configured
     */
    public DRMContent getDRMContent(URI uri, DRMContentFormat drmContentFormat, DRMScheme scheme) throws DRMDownloadException {

        SdkLog.getLogger().log(Level.FINE, "CDDRMAGent mIsInitialized: " + initialized);
        SdkLog.getLogger().log(Level.FINE, "CDDRMAGent mIsInitializing: " + initializing);

        // Same lazy initialization and reconfiguration as acquireLicense. This call blocks while
        // initialization runs.
        if (!initialized || initializing) {
            SdkLog.getLogger().log(Level.FINE, "Starting to initialize DrmAgent" + initialized);
            initialize();
        } else {
            //Ensure config is set correctly if already initialized
            setDRMAgentconfiguration();
        }

        DRMContent drmAgentContent = this.drmAgent.getDRMContent(uri, drmContentFormat, scheme);

        return drmAgentContent;
    }

    @Override
    public boolean isDeviceRooted() {
        // The loader asks before anything else has initialised the agent: initialise it first, as
        // getDRMContent does (this blocks while initialization runs). A failed initialization
        // leaves getDRMAgent null, and dereferencing it throws.
        if (!initialized || initializing) {
            try {
                initialize();
            } catch (DRMDownloadException e) {
                SdkLog.getLogger().log(Level.SEVERE, "DRM Agent initialization failed", e);
            }
        }
        boolean isRooted = !getDRMAgent().performSecureDeviceCheck(context).isSecureDevice();

        SdkLog.getLogger().log(Level.FINE, "isDeviceRooted check: " + isRooted);
        return isRooted;
    }

    /**
     * Cleans up the DRM Agent Cache removing all downloaded content from the DRM Agent.
     */
    public void cleanUp() {
        // Purges everything the agent holds. Any exception, including a missing agent, is logged
        // and swallowed.
        try {
            SdkLog.getLogger().log(Level.WARNING, "Starting clean up on downloaded content.");
            getDRMAgent().cleanup(DRMPurgeOption.ALL);
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Error cleaning up downloaded content through the DRM Agent.");
        }
    }

    /**
     * Deletes the PlayReady store (HDS) file from the application's data directory.
     *
     * @return true if the file existed and was deleted
     */
    public static boolean deletePlayReadyStoreFile(Context context) {
        boolean deleteHDSFile = false;

        // Device Storage
        try {
            // The file sits in the parent of the files directory. For example,
            // "/data/data/app/files" gives "/data/data/app/playready.hds".
            String hdsFilePath = context.getFilesDir().getParent() + File.separator + "playready.hds";
            SdkLog.getLogger().log(Level.WARNING, "Attempting to delete the PlayReadyStore file at " + hdsFilePath);

            File hdsFile = new File(hdsFilePath);
            // Returns false both when the file is absent and when deletion fails. Exceptions are
            // logged, not thrown.
            if (hdsFile.exists())
                deleteHDSFile = hdsFile.delete();

            if (deleteHDSFile)
                SdkLog.getLogger().log(Level.WARNING, "Succesfully deleted the HDS file :" + deleteHDSFile);
            else
                SdkLog.getLogger().log(Level.WARNING, "Drm db file not deleted");
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Failed to delete the PlayReadyStore file.", ex);
        }

        return deleteHDSFile;
    }

    public UUID getDeviceIdentifier() {
        UUID uuid = null;
        // Returns null until the agent has been created.
        if (getDRMAgent() != null) {
            uuid = getDRMAgent().getPlayReadyDeviceID();
        }
        return uuid;
    }
}
